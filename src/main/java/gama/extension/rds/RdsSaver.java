/*
 * Saves GAML data to an RDS file. The save statement's entry point evaluates the item and hands it
 * to the static write method. There, a file is replaced by its contents, an agent collection
 * becomes a snapshot limited to the requested attributes, and any other container is converted by
 * RdsConverter. RdsIO then writes the result, and values that are not containers are rejected.
 */
package gama.extension.rds;

import gama.api.gaml.expressions.IExpression;
import gama.api.runtime.scope.IScope;
import gama.api.types.file.IGamaFile;
import gama.api.types.misc.IContainer;
import gama.api.utils.files.SaveOptions;
import gama.gaml.statements.save.AbstractSaver;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.renjin.sexp.SEXP;

public final class RdsSaver extends AbstractSaver {

	@Override
	public boolean handlesAttributes() { return true; }

	@Override
	public void save(final IScope scope, final IExpression item, final File file, final SaveOptions options)
			throws IOException {
		write(scope, item.value(scope), file, options.rewrite(), options.attributesToSave());
	}

	static void write(final IScope scope, final Object data, final File file, final boolean rewrite,
			final Object attributes) throws IOException {
		// This is checked before any conversion, so nothing is computed when an existing file
		// would otherwise be appended to.
		if (!rewrite && file.exists()) {
			throw RdsConverter.error(scope, "Appending is not supported; use rewrite: true or a new destination");
		}
		final Object source = data instanceof IGamaFile gamaFile ? gamaFile.getContents(scope) : data;
		if (source instanceof IContainer<?, ?> container) {
			final SEXP value;
			if (RdsAgents.isAgentCollection(source)) {
				value = RdsAgents.snapshot(scope, container, attributes);
			} else {
				// A null attributes value means none were requested; any other value with a
				// container that is not an agent collection is rejected.
				if (attributes != null) {
					throw RdsConverter.error(scope, "attributes is only supported for agent snapshots");
				}
				value = RdsConverter.toR(scope, source);
			}
			RdsIO.write(value, file.toPath(), rewrite);
		} else {throw RdsConverter.error(scope, "Expected a list, map, matrix, dataframe, or agent collection");}
	}

	@Override
	protected Set<String> computeFileTypes() { return Set.of("rds"); }
}
