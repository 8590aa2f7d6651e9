// Stand-in for the host's map factory: maps that keep insertion order, typed by their value type.
package gama.api.types.map;

import gama.api.gaml.types.IType;
import gama.api.gaml.types.Types;

import java.util.LinkedHashMap;

public final class GamaMapFactory {

	private GamaMapFactory() {}

	public static <K, V> IMap<K, V> create(final IType<?> keyType, final IType<?> valueType) {
		return new GamaMap<>(valueType);
	}

	private static final class GamaMap<K, V> extends LinkedHashMap<K, V> implements IMap<K, V> {
		private final IType<?> type;

		GamaMap(final IType<?> valueType) { type = Types.container("map", valueType); }

		@Override
		public IType<?> getGamlType() { return type; }
	}
}
