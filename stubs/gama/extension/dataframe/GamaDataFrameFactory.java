// Stand-in for the dataframe extension: frames made of column lists, whose types are the lists' content types.
package gama.extension.dataframe;

import gama.api.gaml.types.IType;
import gama.api.gaml.types.Types;
import gama.api.runtime.scope.IScope;
import gama.api.types.list.GamaListFactory;
import gama.api.types.list.IList;
import gama.api.types.misc.IContainer;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class GamaDataFrameFactory {

	private GamaDataFrameFactory() {}

	public static IDataFrame create(final String[] columnNames) {
		final IList<String> names = GamaListFactory.create(Types.STRING);
		final IList<Object> columns = GamaListFactory.create();
		for (final String name : columnNames) {
			names.add(name);
			columns.add(GamaListFactory.create());
		}
		return new Frame(names, columns);
	}

	public static IDataFrame createFromColumns(final IScope scope, final IList<String> names, final IList<Object> columns) {
		return new Frame(names, columns);
	}

	/** A plain frame can't be changed; this one, with the same columns, can. */
	public static IDataFrame mutable(final IDataFrame frame) {
		final Frame plain = (Frame) frame;
		return new Mutable(plain.names, plain.columns);
	}

	private static class Frame implements IDataFrame {
		final IList<String> names;
		final IList<Object> columns;

		Frame(final IList<String> names, final IList<Object> columns) {
			this.names = names;
			this.columns = columns;
		}

		@Override
		public IList<String> getColumns() { return names; }

		@Override
		public List<?> getColumnValues(final String column) { return (List<?>) columns.get(names.indexOf(column)); }

		@Override
		public List<IType<?>> getColumnTypes() {
			return columns.stream().map(column -> ((IList<?>) column).getGamlType().getContentType())
					.collect(Collectors.toList());
		}

		@Override
		public int getRows() { return columns.isEmpty() ? 0 : ((List<?>) columns.get(0)).size(); }

		@Override
		public IType<?> getGamlType() { return Types.container("dataframe", Types.NO_TYPE); }

		@Override
		public Iterable<Object> iterable(final IScope scope) { return columns; }

		@Override
		public boolean equals(final Object other) {
			return other instanceof Frame frame && frame.names.equals(names) && frame.columns.equals(columns);
		}

		@Override
		public int hashCode() { return columns.hashCode(); }

		@Override
		public String toString() {
			return IntStream.range(0, names.size()).mapToObj(i -> names.get(i) + "=" + columns.get(i))
					.collect(Collectors.joining(", ", "dataframe[", "]"));
		}
	}

	private static final class Mutable extends Frame implements IContainer.Addressable, IContainer.Modifiable {
		Mutable(final IList<String> names, final IList<Object> columns) { super(names, columns); }
	}
}
