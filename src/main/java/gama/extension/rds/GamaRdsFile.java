/*
 * Reads and writes GAMA containers as RDS version-2 files. Reading is lazy: fillBuffer runs the
 * raw file through RdsIO.read and RdsConverter.fromR, then passes the result through the same root
 * check used by the writing constructor. Saving hands the contents, the target file, the rewrite
 * flag and the attributes expression to RdsSaver.write. If the file is remote, the upload happens
 * only after the local write succeeds.
 */
package gama.extension.rds;

import gama.annotations.doc;
import gama.annotations.example;
import gama.annotations.file;
import gama.api.exceptions.GamaRuntimeException;
import gama.api.gaml.expressions.IExpression;
import gama.api.gaml.symbols.Facets;
import gama.api.gaml.types.Cast;
import gama.api.runtime.scope.IScope;
import gama.api.types.file.GamaFile;
import gama.api.types.list.IList;
import gama.api.types.map.IMap;
import gama.api.types.matrix.IMatrix;
import gama.api.types.misc.IContainer;
import gama.extension.dataframe.GamaDataFrameFactory;
import gama.extension.dataframe.IDataFrame;

import java.io.IOException;

/** File type for RDS version-2 files. */
@file (name = "rds", extensions = { "rds" }, buffer_type = 16, concept = { "file" },
		doc = @doc ("Reads and writes RDS serialization version 2, gzip-compressed or uncompressed. "
				+ "Export input in R with saveRDS(object, path, version = 2). "
				+ "Atomic vectors remain lists, including singletons."))
public final class GamaRdsFile<C extends IContainer.Addressable & IContainer.Modifiable>
		extends GamaFile<C, Object> {

	/** Opens an RDS file, which must contain a supported list, map, matrix or dataframe. */
	@doc (value = "Opens an RDS version-2 file containing a list, map, matrix or dataframe.",
			examples = @example (value = "file f <- rds_file('data.rds');", isExecutable = false))
	public GamaRdsFile(final IScope scope, final String pathName) { super(scope, pathName); }

	/** Creates a writable RDS file from a GAMA root object. */
	@doc (value = "Stores a container in an RDS file object; use save to write it.",
			examples = @example (value = "file f <- rds_file('out.rds', [1, 2]); save f;", isExecutable = false))
	public GamaRdsFile(final IScope scope, final String pathName, final IContainer container) {
		super(scope, pathName, checkedBuffer(scope, container));
	}

	// Accepts only a root that is a list, map, matrix or dataframe and also addressable and
	// modifiable. A null root fails every instanceof test, so it reaches the error. A dataframe is
	// first passed through GamaDataFrameFactory.mutable before it is tested.
	private static <C extends IContainer.Addressable & IContainer.Modifiable> C checkedBuffer(final IScope scope,
			final Object value) {
		final Object root = value instanceof IDataFrame dataFrame ? GamaDataFrameFactory.mutable(dataFrame) : value;
		if (root instanceof IList || root instanceof IMap || root instanceof IMatrix || root instanceof IDataFrame) {
			if (root instanceof IContainer.Addressable && root instanceof IContainer.Modifiable) {
				@SuppressWarnings ("unchecked")
				final C typedRoot = (C) root;
				return typedRoot;
			}
		}
		throw RdsConverter.error(scope,
				"The root must be a list, map, matrix or dataframe, not NULL or an unsupported value");
	}

	@Override
	protected void fillBuffer(final IScope scope) {
		// A buffer set by the container constructor, or by an earlier read, is kept, so the file
		// is not read again.
		if (getBuffer() != null) return;
		try {
			// Applies the same root check to data read from disk as to a container given in GAML,
			// so an RDS holding NULL or an unsupported value is rejected here.
			setBuffer(checkedBuffer(scope, RdsConverter.fromR(scope, RdsIO.read(getFile(scope).toPath()))));
		} catch (final IOException e) {
			throw GamaRuntimeException.error(
					"Cannot read RDS file '" + getPath(scope) + "': " + e.getMessage(), scope);
		}
	}

	@Override
	protected void flushBuffer(final IScope scope, final Facets params) {
		try {
			// When the rewrite facet is absent, rewrite defaults to true.
			final IExpression rewriteFacet = params.getExpr("rewrite");
			RdsSaver.write(scope, getContents(scope), getFile(scope),
					rewriteFacet == null ? true : Cast.asBool(scope, rewriteFacet.value(scope)),
					params.getExpr("attributes"));
		} catch (final IOException e) {
			throw GamaRuntimeException.error(
					"Cannot write RDS file '" + getPath(scope) + "': " + e.getMessage(), scope);
		}
	}

	@SuppressWarnings ("rawtypes")
	@Override
	public void save(final IScope scope, final Facets params) {
		// Rejects the save before anything is written when the file is not writable.
		if (!writable) throw RdsConverter.error(scope, "File " + getName(scope) + " is not writable");
		flushBuffer(scope, params);
		// The remote send follows flushBuffer, so it only runs after a successful local write.
		if (isRemote()) { sendToURL(scope); }
	}

	@SuppressWarnings ("unchecked")
	@Override
	public IList<String> getAttributes(final IScope scope) {
		// For a dataframe root, its column names serve as the file's attributes.
		return getContents(scope) instanceof IDataFrame dataFrame ? dataFrame.getColumns() : super.getAttributes(scope);
	}

}
