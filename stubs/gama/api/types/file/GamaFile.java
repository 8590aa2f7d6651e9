// Stand-in for the host's file base class: a local file whose contents are read on first use.
package gama.api.types.file;

import gama.api.gaml.symbols.Facets;
import gama.api.gaml.types.Types;
import gama.api.runtime.scope.IScope;
import gama.api.types.list.GamaListFactory;
import gama.api.types.list.IList;

import java.io.File;

public abstract class GamaFile<C, V> implements IGamaFile {

	private final String path;
	private C buffer;
	/** Only a file made with its contents can be saved. */
	protected boolean writable;

	public GamaFile(final IScope scope, final String pathName) { path = pathName; }

	public GamaFile(final IScope scope, final String pathName, final C contents) {
		this(scope, pathName);
		buffer = contents;
		writable = true;
	}

	protected abstract void fillBuffer(IScope scope);

	protected abstract void flushBuffer(IScope scope, Facets facets);

	protected C getBuffer() { return buffer; }

	protected void setBuffer(final C contents) { buffer = contents; }

	public File getFile(final IScope scope) { return new File(path); }

	public String getPath(final IScope scope) { return path; }

	public String getName(final IScope scope) { return getFile(scope).getName(); }

	// fillBuffer itself keeps a buffer that is already set.
	@Override
	public C getContents(final IScope scope) {
		fillBuffer(scope);
		return buffer;
	}

	public boolean isRemote() { return false; }

	// No file here is remote, so there is nothing to send.
	public void sendToURL(final IScope scope) {}

	public void save(final IScope scope, final Facets facets) { flushBuffer(scope, facets); }

	public IList<String> getAttributes(final IScope scope) { return GamaListFactory.create(Types.STRING); }
}
