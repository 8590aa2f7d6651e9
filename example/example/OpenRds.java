// Stand-in for the host platform's part: registers the plug-in, opens an .rds file through what it registered,
// prints its contents and navigator metadata, and saves the contents to a second path when one is given.
package example;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.exceptions.GamaRuntimeException;
import gama.api.gaml.symbols.Facets;
import gama.api.runtime.scope.IScope;
import gama.api.types.file.GamaFile;
import gama.extension.dataframe.IDataFrame;
import gama.extension.rds.RdsInfo;
import gaml.additions.rds.GamlAdditions;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;

public final class OpenRds {

	public static void main(final String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: OpenRds file.rds [copy.rds]");
			System.exit(2);
		}
		final IScope scope = new IScope() {};
		new GamlAdditions().initialize();
		try {
			System.out.println("is_rds: " + AbstractGamlAdditions.call(scope, "is_rds", args[0]));
			final GamaFile<?, ?> file = (GamaFile<?, ?>) AbstractGamlAdditions.call(scope, "rds_file", args[0]);
			final Object contents = file.getContents(scope);
			System.out.println(contents);
			if (contents instanceof IDataFrame) { System.out.println("columns: " + file.getAttributes(scope)); }
			final RdsInfo info = new RdsInfo(workspaceFile(Path.of(args[0])));
			final StringBuilder suffix = new StringBuilder();
			info.appendSuffix(suffix);
			System.out.println("metadata: " + suffix);
			System.out.println(info.getDocumentation());
			if (args.length > 1) {
				((GamaFile<?, ?>) AbstractGamlAdditions.call(scope, "rds_file", args[1], contents)).save(scope, new Facets());
				System.out.println("saved " + args[1]);
			}
		} catch (final GamaRuntimeException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/** The workspace's part: an IFile that answers the calls RdsInfo and the metadata stand-in make. */
	public static IFile workspaceFile(final Path path) {
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getContents" -> Files.newInputStream(path);
					case "getName" -> path.getFileName().toString();
					case "getModificationStamp" -> Files.getLastModifiedTime(path).toMillis();
					default -> throw new UnsupportedOperationException(method.getName());
				});
	}
}
