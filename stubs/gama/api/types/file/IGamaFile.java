// Stand-in for the host's files.
package gama.api.types.file;

import gama.api.runtime.scope.IScope;

public interface IGamaFile {
	Object getContents(IScope scope);
}
