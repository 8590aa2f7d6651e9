/*
 * Tests the RDS plug-in the way the host drives it: registers the plug-in's additions once, then
 * reaches the rds_file and is_rds operators through the static registry and calls RdsSaver
 * directly. Fixtures are read from src/test/resources, and anything written goes into a temporary
 * folder for each test. The helpers either open a path (one argument to rds_file), make a writable
 * file from a path and contents (two arguments), or save through RdsSaver with SaveOptions and
 * read the result back. Failures are checked by a substring of the GamaRuntimeException message,
 * and RdsInfo is checked through its suffix and documentation text.
 */
package gama.extension.rds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.compilation.descriptions.ITypeDescription;
import gama.api.exceptions.GamaRuntimeException;
import gama.api.gaml.expressions.Expressions;
import gama.api.gaml.expressions.IExpression;
import gama.api.gaml.symbols.Facets;
import gama.api.gaml.types.IType;
import gama.api.gaml.types.Types;
import gama.api.kernel.agent.IAgent;
import gama.api.runtime.scope.IScope;
import gama.api.types.file.GamaFile;
import gama.api.types.list.GamaListFactory;
import gama.api.types.list.IList;
import gama.api.types.map.GamaMapFactory;
import gama.api.types.map.IMap;
import gama.api.types.matrix.IMatrix;
import gama.api.utils.files.SaveOptions;
import gama.extension.dataframe.IDataFrame;
import gaml.additions.rds.GamlAdditions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import example.OpenRds;

/** One test a job, through what GamlAdditions registers, as the host calls it; then the rules the jobs rest on. */
class RdsJobsTest {

	/**
	 * One shared scope with no agent; per-agent values in the snapshot tests come through
	 * IScope.evaluate, which makes a scope for each agent.
	 */
	private static final IScope SCOPE = new IScope() {};

	/**
	 * JUnit gives each test method a fresh folder, so files never carry over between tests, while
	 * a second save inside one test writes over the first.
	 */
	@TempDir
	Path dir;

	/**
	 * initialize fills the static FILES and OPERATORS maps; without it call finds no helper and
	 * fails with a NullPointerException instead of running the operator.
	 */
	@BeforeAll
	static void register() throws Exception { new GamlAdditions().initialize(); }

	private static String fixture(final String name) { return "src/test/resources/" + name; }

	/**
	 * call chooses "rds_file/1" or "rds_file/2" by the number of arguments, so a path alone opens
	 * a file and a path with contents makes a writable one.
	 */
	private static GamaFile<?, ?> file(final Object... args) {
		return (GamaFile<?, ?>) AbstractGamlAdditions.call(SCOPE, "rds_file", args);
	}

	private static Object open(final String path) { return file(path).getContents(SCOPE); }

	/**
	 * The container is written through a writable file and then read by a new file made from the
	 * path alone, so the result comes from disk rather than from the first file's buffer.
	 */
	private Object roundTrip(final Object container) {
		final String path = dir.resolve("out.rds").toString();
		file(path, container).save(SCOPE, new Facets());
		return open(path);
	}

	/**
	 * The item is passed as a constant of NO_TYPE and the attributes as given (null means no
	 * attributes facet); the result is read back through rds_file.
	 */
	private Object saved(final Object item, final IExpression attributes) throws IOException {
		final File file = dir.resolve("saved.rds").toFile();
		// The first SaveOptions argument is true here; savesInTheRdsFormat shows that false on an
		// existing file is refused as appending.
		new RdsSaver().save(SCOPE, Expressions.constant(item, Types.NO_TYPE), file, new SaveOptions(true, attributes));
		return open(file.getPath());
	}

	/**
	 * assertThrows fails the test if nothing, or another exception type, is thrown; the message is
	 * returned for substring checks.
	 */
	private static String error(final Executable action) {
		return assertThrows(GamaRuntimeException.class, action).getMessage();
	}

	/**
	 * Builds a list whose content type is STRING, the form an attributes facet of names takes
	 * here.
	 */
	private static IList<String> strings(final String... values) {
		final IList<String> list = GamaListFactory.create(Types.STRING);
		list.addAll(List.of(values));
		return list;
	}

	private static String suffix(final RdsInfo info) {
		final StringBuilder builder = new StringBuilder();
		info.appendSuffix(builder);
		return builder.toString();
	}

	@Test
	void readsListMapMatrixAndDataframe() {
		// The file type registered for the extension opens a file as the operator does.
		assertEquals(Arrays.asList(1, null, 3),
				((GamaFile<?, ?>) AbstractGamlAdditions.FILES.get("rds").run(SCOPE, fixture("ints.rds"))).getContents(SCOPE));
		// The keys keep the file's order, a NULL element reads as null and a nested list stays
		// nested.
		assertEquals("{a=[1.5], b=[x], c=[true], d=null, e=[[1], [y]]}", ((IMap<?, ?>) open(fixture("named.rds"))).toString());
		final IMatrix<?> matrix = (IMatrix<?>) open(fixture("matrix.rds"));
		// get takes the column first: get(2, 1) is the last column of the second row.
		assertEquals(List.of(3, 2, 6.0, 2.0), List.of(matrix.getCols(SCOPE), matrix.getRows(SCOPE),
				matrix.get(SCOPE, 2, 1), matrix.get(SCOPE, 0, 1)));
		final GamaFile<?, ?> frameFile = file(fixture("frame.rds"));
		final IDataFrame frame = (IDataFrame) frameFile.getContents(SCOPE);
		assertEquals(List.of("x", "y", "x"), frame.getColumnValues("kind"));
		// The missing value in the double column reads back as null.
		assertEquals(Arrays.asList(0.5, null, 2.0), frame.getColumnValues("w"));
		// For a data frame, getAttributes lists the column names in column order.
		assertEquals(List.of("id", "kind", "w", "ok", "label"), frameFile.getAttributes(SCOPE));
	}

	@Test
	void isRdsChecksTheExtension() {
		// Only the extension is checked, so neither path needs to exist.
		assertEquals(true, AbstractGamlAdditions.call(SCOPE, "is_rds", "data/in.rds"));
		assertEquals(false, AbstractGamlAdditions.call(SCOPE, "is_rds", "data/in.csv"));
	}

	@Test
	void writesAContainerThroughRdsFile() {
		final Object frame = open(fixture("frame.rds"));
		assertEquals(frame, roundTrip(frame));
		// A file made from a path alone is not writable, so saving it is refused.
		assertTrue(error(() -> file(fixture("ints.rds")).save(SCOPE, new Facets())).contains("not writable"));
	}

	@Test
	void savesInTheRdsFormat() throws IOException {
		final IMap<String, Object> map = GamaMapFactory.create(Types.STRING, Types.NO_TYPE);
		map.put("list", open(fixture("ints.rds")));
		map.put("matrix", open(fixture("matrix.rds")));
		// Nested containers inside a map, a list with a null and a matrix, come back equal after a
		// save with no attributes facet.
		assertEquals(map, saved(map, null));
		// The file the previous saved call just wrote, so the append case meets an existing file.
		final File existing = dir.resolve("saved.rds").toFile();
		assertTrue(error(() -> new RdsSaver().save(SCOPE, Expressions.constant(map, Types.NO_TYPE), existing,
				new SaveOptions(false, null))).contains("Appending is not supported"));
		// An attributes facet is refused for anything but agents.
		assertTrue(error(() -> saved(strings("a"), Expressions.constant(strings("a"), Types.NO_TYPE)))
				.contains("only supported for agent snapshots"));
	}

	@Test
	void savesAgentsAsADataFrameSnapshot() throws IOException {
		// Insertion order fixes age before location; location does not become a column of its own,
		// since the snapshot always begins with name, x, y and z.
		final Map<String, IType<?>> attributes = new LinkedHashMap<>();
		attributes.put("age", Types.INT);
		attributes.put("location", Types.NO_TYPE);
		final ITypeDescription description = new ITypeDescription.Plain("people", attributes);
		final IAgent.Species people = new IAgent.Species(description);
		final IList<Object> agents = GamaListFactory.create(Types.species(description));
		agents.add(new IAgent.Plain(people, "p0", new IAgent.Location(1, 2, 0), Map.of("age", 30)));
		agents.add(new IAgent.Plain(people, "p1", new IAgent.Location(3, 4, 5), Map.of("age", 40)));
		IDataFrame frame = (IDataFrame) saved(agents, null);
		assertEquals(List.of("name", "x", "y", "z", "age"), frame.getColumns());
		assertEquals(List.of("p0", "p1"), frame.getColumnValues("name"));
		// The second agent stands at (3, 4, 5), so its x and y come back as 3.0 and 4.0.
		assertEquals(List.of(3.0, 4.0), List.of(frame.getColumnValues("x").get(1), frame.getColumnValues("y").get(1)));
		// A list of names chooses which attributes follow the fixed columns.
		frame = (IDataFrame) saved(agents, Expressions.constant(strings("age"), Types.NO_TYPE));
		assertEquals(List.of(30, 40), frame.getColumnValues("age"));
		// A map facet names the column and computes its value for each agent: ages 30 and 40 give
		// 60 and 80.
		frame = (IDataFrame) saved(agents, Expressions.map(Map.of("double_age", Expressions.ofAgent(Types.INT,
				agent -> (Integer) agent.getDirectVarValue(SCOPE, "age") * 2))));
		assertEquals(List.of("name", "x", "y", "z", "double_age"), frame.getColumns());
		assertEquals(List.of(60, 80), frame.getColumnValues("double_age"));

		// mixed has no content type, unlike agents, and its third agent belongs to another Species
		// instance.
		final IList<Object> mixed = GamaListFactory.create();
		mixed.addAll(agents);
		mixed.add(new IAgent.Plain(new IAgent.Species(description), "other", new IAgent.Location(0, 0, 0), Map.of()));
		assertTrue(error(() -> saved(mixed, null)).contains("single species"));
		// With the odd agent replaced by null, the error changes to the nil-or-non-agent check.
		mixed.set(2, null);
		assertTrue(error(() -> saved(mixed, null)).contains("nil or non-agents"));
		assertTrue(error(() -> saved(agents, Expressions.constant(strings("weight"), Types.NO_TYPE)))
				.contains("Unknown agent attribute: weight"));
		// An attribute named like a fixed column is refused rather than written twice.
		assertTrue(error(() -> saved(agents, Expressions.constant(strings("x"), Types.NO_TYPE)))
				.contains("conflicts with a snapshot column: x"));
	}

	@Test
	void describesTheFileInTheNavigator() throws IOException {
		// The proxy answers only getContents, getName and getModificationStamp; any other IFile
		// call throws.
		final RdsInfo info = new RdsInfo(OpenRds.workspaceFile(Path.of(fixture("frame.rds"))));
		assertEquals("RDS | version 2 | gzip", suffix(info));
		assertTrue(info.getDocumentation().toString().contains("Encoding: XDR<br/>Written by R: 4.2.2"));
		// Built from its property string alone, the copy gives the same suffix and documentation
		// without reading the file again.
		final RdsInfo copy = new RdsInfo(info.toPropertyString());
		assertEquals(suffix(info), suffix(copy));
		assertEquals(info.getDocumentation().toString(), copy.getDocumentation().toString());
		// A version 3 header is still described, flagged as unsupported, though opening such a
		// file fails.
		assertEquals("RDS v3 (unsupported) | version 3 | gzip",
				suffix(new RdsInfo(OpenRds.workspaceFile(Path.of(fixture("version3.rds"))))));
		// A file with the .rds extension that holds plain text gives the unreadable-header
		// description instead of an exception.
		final Path text = Files.writeString(dir.resolve("text.rds"), "not R");
		final RdsInfo unreadable = new RdsInfo(OpenRds.workspaceFile(text));
		assertEquals("RDS (unreadable header)", suffix(unreadable));
		assertTrue(unreadable.getDocumentation().toString().contains("Status: Cannot read RDS header"));
	}

	@Test
	void refusesWhatItCannotReadBack() {
		assertTrue(error(() -> open(fixture("version3.rds"))).contains("version 3 is not supported. Re-export in R"));
		assertTrue(error(() -> open(fixture("date.rds"))).contains("Unsupported R class [Date]"));
		assertTrue(error(() -> open(fixture("named-vector.rds"))).contains("Named atomic vectors"));
		assertTrue(error(() -> open(fixture("dimnames.rds"))).contains("dimension names"));
	}

	@Test
	void keepsNumberKindsOnExport() {
		// An int list with a null comes back equal and keeps INT as its content type.
		final IList<Integer> ints = GamaListFactory.create(Types.INT);
		ints.addAll(Arrays.asList(1, null));
		final IList<?> back = (IList<?>) roundTrip(ints);
		assertEquals(ints, back);
		assertEquals(Types.INT, back.getGamlType().getContentType());
		final IList<Object> numbers = GamaListFactory.create();
		numbers.addAll(Arrays.asList(1, 2.5, Double.NaN, null));
		// An int among floats is promoted; NaN stays NaN, not R's NA.
		assertEquals(Arrays.asList(1.0, 2.5, Double.NaN, null), roundTrip(numbers));
		// The list contains itself, which the writer must detect instead of recursing without end.
		final IList<Object> cycle = GamaListFactory.create();
		cycle.add(cycle);
		assertTrue(error(() -> roundTrip(cycle)).contains("Cyclic containers"));
	}
}
