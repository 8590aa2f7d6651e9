// Stand-in for the host's maps.
package gama.api.types.map;

import gama.api.runtime.scope.IScope;
import gama.api.types.misc.IContainer;

import java.util.Map;

public interface IMap<K, V> extends IContainer<K, V>, Map<K, V>, IContainer.Addressable, IContainer.Modifiable {

	@Override
	default Iterable<V> iterable(final IScope scope) { return values(); }
}
