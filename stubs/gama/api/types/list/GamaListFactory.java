// Stand-in for the host's list factory: lists typed by their content type.
package gama.api.types.list;

import gama.api.gaml.types.IType;
import gama.api.gaml.types.Types;

import java.util.ArrayList;

public final class GamaListFactory {

	private GamaListFactory() {}

	public static <T> IList<T> create() { return create(Types.NO_TYPE); }

	public static <T> IList<T> create(final IType<?> contentType) { return new GamaList<>(contentType); }

	private static final class GamaList<T> extends ArrayList<T> implements IList<T> {
		private final IType<?> type;

		GamaList(final IType<?> contentType) { type = Types.container("list", contentType); }

		@Override
		public IType<?> getGamlType() { return type; }
	}
}
