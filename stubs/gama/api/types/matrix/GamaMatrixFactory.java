// Stand-in for the host's matrix factory: matrices typed by their content type.
package gama.api.types.matrix;

import gama.api.gaml.types.IType;
import gama.api.gaml.types.Types;
import gama.api.runtime.scope.IScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GamaMatrixFactory {

	private GamaMatrixFactory() {}

	/**
	 * Any content type gets the same object-backed matrix in this stub, unlike the host's factory,
	 * which builds an int or float matrix for those content types.
	 */
	public static <T> IMatrix<T> create(final int cols, final int rows, final IType<?> contentType) {
		return new GamaMatrix<>(cols, rows, contentType);
	}

	public static <T> IMatrix<T> createObjectMatrix(final int cols, final int rows, final IType<?> contentType) {
		return new GamaMatrix<>(cols, rows, contentType);
	}

	private static final class GamaMatrix<T> implements IMatrix<T> {
		private final int cols, rows;
		private final IType<?> type;
		private final Object[] cells;

		GamaMatrix(final int cols, final int rows, final IType<?> contentType) {
			this.cols = cols;
			this.rows = rows;
			type = Types.container("matrix", contentType);
			cells = new Object[cols * rows];
		}

		@Override
		public int getRows(final IScope scope) { return rows; }

		@Override
		public int getCols(final IScope scope) { return cols; }

		@SuppressWarnings ("unchecked")
		@Override
		public T get(final IScope scope, final int col, final int row) { return (T) cells[col * rows + row]; }

		@Override
		public void set(final IScope scope, final int col, final int row, final Object value) { cells[col * rows + row] = value; }

		@Override
		public IType<?> getGamlType() { return type; }

		@SuppressWarnings ("unchecked")
		@Override
		public Iterable<T> iterable(final IScope scope) { return (List<T>) Arrays.asList(cells); }

		@Override
		public boolean equals(final Object other) {
			return other instanceof GamaMatrix<?> matrix && matrix.rows == rows && Arrays.equals(matrix.cells, cells);
		}

		@Override
		public int hashCode() { return Arrays.hashCode(cells); }

		@Override
		public String toString() {
			// One line a row, as the matrix is shown.
			final List<List<Object>> lines = new ArrayList<>();
			for (int row = 0; row < rows; row++) {
				final List<Object> line = new ArrayList<>();
				for (int col = 0; col < cols; col++) { line.add(cells[col * rows + row]); }
				lines.add(line);
			}
			return "matrix" + lines;
		}
	}
}
