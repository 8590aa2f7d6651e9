// Stand-in for the host's matrices, indexed (col, row).
package gama.api.types.matrix;

import gama.api.runtime.scope.IScope;
import gama.api.types.misc.IContainer;

public interface IMatrix<T> extends IContainer<Integer, T>, IContainer.Addressable, IContainer.Modifiable {
	int getRows(IScope scope);
	int getCols(IScope scope);
	T get(IScope scope, int col, int row);
	void set(IScope scope, int col, int row, Object value);
}
