// Stand-in for the host's containers.
package gama.api.types.misc;

import gama.api.gaml.types.IType;
import gama.api.runtime.scope.IScope;

public interface IContainer<K, V> {

	/** Its content type is the type of the elements. */
	IType<?> getGamlType();

	Iterable<? extends V> iterable(IScope scope);

	interface Addressable {}

	interface Modifiable {}
}
