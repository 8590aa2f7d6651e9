// Stand-in for the host's lists.
package gama.api.types.list;

import gama.api.runtime.scope.IScope;
import gama.api.types.misc.IContainer;

import java.util.List;

public interface IList<E> extends IContainer<Integer, E>, List<E>, IContainer.Addressable, IContainer.Modifiable {

	@Override
	default Iterable<E> iterable(final IScope scope) { return this; }
}
