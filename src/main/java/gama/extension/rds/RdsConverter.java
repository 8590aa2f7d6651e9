/*
 * Maps R values decoded by Renjin to GAMA values and back. Import goes through fromR, which checks
 * class and attributes before shape: data frames first, then factors, then matrices (values with a
 * dim attribute), then generic lists and atomic vectors. Each case rejects any attribute or class
 * outside a small allow-list, and fromR recurses into list elements and data frame columns. Export
 * goes through toR, which creates a fresh Exporter per call; its convert method recurses through
 * data frames, matrices, maps and lists, and its vector method picks one R vector type for a whole
 * list. Both directions report failures as GAMA runtime errors built by error.
 */
package gama.extension.rds;

import gama.api.exceptions.GamaRuntimeException;
import gama.api.gaml.types.IType;
import gama.api.gaml.types.Types;
import gama.api.runtime.scope.IScope;
import gama.api.types.list.GamaListFactory;
import gama.api.types.list.IList;
import gama.api.types.map.GamaMapFactory;
import gama.api.types.map.IMap;
import gama.api.types.matrix.GamaMatrixFactory;
import gama.api.types.matrix.IMatrix;
import gama.extension.dataframe.GamaDataFrameFactory;
import gama.extension.dataframe.IDataFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.renjin.sexp.DoubleArrayVector;
import org.renjin.sexp.DoubleVector;
import org.renjin.sexp.IntArrayVector;
import org.renjin.sexp.IntVector;
import org.renjin.sexp.ListVector;
import org.renjin.sexp.LogicalArrayVector;
import org.renjin.sexp.LogicalVector;
import org.renjin.sexp.Null;
import org.renjin.sexp.SEXP;
import org.renjin.sexp.StringArrayVector;
import org.renjin.sexp.StringVector;
import org.renjin.sexp.Symbol;
import org.renjin.sexp.Vector;

/** Converts a closed, finite subset of R values in both directions. */
public final class RdsConverter {

	private RdsConverter() {}

	/**
	 * The class checks run before the dim check, so a classed matrix is rejected as an unsupported
	 * class rather than read as a matrix. R NULL becomes Java null, a named list becomes a map
	 * keyed by name, an unnamed list becomes a GAMA list, and an atomic vector becomes a typed
	 * list whose NA elements are null.
	 */
	public static Object fromR(final IScope scope, final SEXP value) {
		if (value == Null.INSTANCE) return null;
		if (value.inherits("data.frame") && value instanceof ListVector vector) {
			checkAttributes(scope, value, Set.of("names", "class", "row.names"));
			checkClasses(scope, value, Set.of("data.frame"));
			return dataframe(scope, vector);
		}
		if (value.inherits("factor")) {
			checkAttributes(scope, value, Set.of("class", "levels"));
			checkClasses(scope, value, Set.of("factor", "ordered"));
			return factor(scope, value);
		}
		if (value.getAttribute(Symbol.get("class")) != Null.INSTANCE)
			throw error(scope, "Unsupported R class " + value.getS3Class());
		SEXP dim = value.getAttribute(Symbol.get("dim"));
		if (dim != Null.INSTANCE) {
			checkAttributes(scope, value, Set.of("dim", "dimnames"));
			return matrix(scope, value, dim);
		}
		if (value instanceof ListVector list) {
			checkAttributes(scope, value, Set.of("names"));
			// Names become map keys, so they must be non-empty and distinct; list(a = 1, a = 2) is
			// rejected instead of keeping one of the two values.
			if (list.getAttribute(Symbol.get("names")) != Null.INSTANCE) {
				IMap<String, Object> map = GamaMapFactory.create(Types.STRING, Types.NO_TYPE);
				for (int i = 0; i < list.length(); i++) {
					String key = list.getName(i);
					if (key == null || key.isEmpty() || map.containsKey(key))
						throw error(scope, "R named lists require unique, non-empty names");
					map.put(key, fromR(scope, list.getElementAsSEXP(i)));
				}
				return map;
			}
			IList<Object> result = GamaListFactory.create();
			for (int i = 0; i < list.length(); i++) result.add(fromR(scope, list.getElementAsSEXP(i)));
			return result;
		}
		if (value instanceof Vector vector) {
			if (vector.getAttribute(Symbol.get("names")) != Null.INSTANCE)
				throw error(scope, "Named atomic vectors are not supported");
			checkAttributes(scope, value, Set.of());
			IList<Object> result = GamaListFactory.create((IType) vectorType(scope, vector));
			for (int i = 0; i < vector.length(); i++) result.add(element(scope, vector, i));
			return result;
		}
		throw error(scope, "Unsupported R value: " + value.getTypeName());
	}

	/**
	 * Throws on the first attribute whose name is not in allowed, so an empty set rejects every
	 * attribute.
	 */
	private static void checkAttributes(final IScope scope, final SEXP value, final Set<String> allowed) {
		for (Symbol name : value.getAttributes().names()) {
			if (!allowed.contains(name.getPrintName()))
				throw error(scope, "Unsupported R attribute '" + name.getPrintName() + "'");
		}
	}

	private static void checkClasses(final IScope scope, final SEXP value, final Set<String> allowed) {
		for (String name : value.getS3Class()) {
			if (!allowed.contains(name)) throw error(scope, "Unsupported R class " + name);
		}
	}

	/**
	 * Logical, integer, double and character vectors map to GAMA bool, int, float and string; any
	 * other vector kind is an error.
	 */
	private static IType<?> vectorType(final IScope scope, final Vector value) {
		if (value instanceof LogicalVector) return Types.BOOL;
		if (value instanceof IntVector)
			return Types.INT;
		if (value instanceof DoubleVector)
			return Types.FLOAT;
		if (value instanceof StringVector)
			return Types.STRING;
		throw error(scope, "Unsupported R vector: " + value.getTypeName());
	}

	private static Object element(final IScope scope, final Vector value, final int index) {
		// The result is unused; the call is there only so that vector kinds element cannot convert
		// throw here. NA in any kind becomes null, and logical values are read with isElementTrue.
		vectorType(scope, value);
		if (value.isElementNA(index)) return null;
		if (value instanceof LogicalVector) return value.isElementTrue(index);
		if (value instanceof IntVector) return value.getElementAsInt(index);
		if (value instanceof DoubleVector) return value.getElementAsDouble(index);
		return value.getElementAsString(index);
	}

	/**
	 * R stores a factor as 1-based integer codes plus a levels string vector, and each code is
	 * replaced by its label. For example, codes 3, NA, 1 with levels a, b, c give [c, null, a]. A
	 * code of 0, or one above the level count, is an error.
	 */
	private static IList<String> factor(final IScope scope, final SEXP value) {
		SEXP rawLevels = value.getAttribute(Symbol.get("levels"));
		if (!(value instanceof IntVector indices) || !(rawLevels instanceof StringVector levels))
			throw error(scope, "Invalid R factor");
		IList<String> result = GamaListFactory.create(Types.STRING);
		for (int i = 0; i < indices.length(); i++) {
			if (indices.isElementNA(i)) {
				result.add(null);
				continue;
			}
			int level = indices.getElementAsInt(i) - 1;
			if (level < 0 || level >= levels.length()) throw error(scope, "Invalid R factor level index");
			result.add(levels.getElementAsString(level));
		}
		return result;
	}

	/**
	 * The product of rows and cols is computed as a long so that large dimensions cannot overflow
	 * into a false match with the vector length. A 0 x 0 matrix is accepted, but 0 x 3 is rejected
	 * because the GAMA matrix would lose the non-zero dimension.
	 */
	private static IMatrix<?> matrix(final IScope scope, final SEXP value, final SEXP rawDim) {
		if (!(rawDim instanceof IntVector dim) || dim.length() != 2 || !(value instanceof Vector vector)) {
			throw error(scope, "Only two-dimensional R matrices are supported");
		}
		if (value.getAttribute(Symbol.get("dimnames")) != Null.INSTANCE) {
			throw error(scope, "Matrix dimension names are not supported");
		}
		int rows = dim.getElementAsInt(0);
		int cols = dim.getElementAsInt(1);
		if (rows < 0 || cols < 0 || (long) rows * cols != vector.length()) {
			throw error(scope, "Invalid R matrix dimensions");
		}
		if ((rows == 0) != (cols == 0)) {
			throw error(scope, "GAMA cannot preserve an empty matrix with a non-zero dimension");
		}
		IType<?> type = vectorType(scope, vector);
		// Vectors with NA values are stored in a generic object matrix.
		IMatrix result = vector.anyNA()
				? GamaMatrixFactory.createObjectMatrix(cols, rows, Types.NO_TYPE)
				: GamaMatrixFactory.create(cols, rows, type);
		// R stores matrices in column-major order.
		for (int col = 0; col < cols; col++) {
			for (int row = 0; row < rows; row++) {
				// GAMA matrices are indexed column first. R's column-major storage puts cell (row,
				// col) at col * rows + row, so in a 2 x 3 matrix, row 1 of column 2 is element 5.
				result.set(scope, col, row, element(scope, vector, col * rows + row));
			}
		}
		return result;
	}

	/**
	 * Each column is converted through fromR and must come back as a list. Atomic vectors and
	 * factors therefore pass, while named lists and matrices are rejected. Every column must have
	 * the same length as the first one.
	 */
	private static IDataFrame dataframe(final IScope scope, final ListVector value) {
		IList<String> names = GamaListFactory.create(Types.STRING);
		IList<Object> columns = GamaListFactory.create();
		int rows = -1;
		Set<String> uniqueNames = new HashSet<>();
		for (int i = 0; i < value.length(); i++) {
			String name = value.getName(i);
			names.add(name);
			if (name == null || name.isEmpty() || !uniqueNames.add(name))
				throw error(scope, "Dataframe columns require unique, non-empty names");
			Object column = fromR(scope, value.getElementAsSEXP(i));
			if (!(column instanceof IList<?> entries))
				throw error(scope, "Unsupported dataframe column " + name);
			if (rows != -1 && rows != entries.size()) throw error(scope, "R dataframe columns have different lengths");
			rows = entries.size();
			columns.add(entries);
		}
		// A zero-column dataframe is only accepted when it also has no rows.
		if (value.length() == 0) {
			// With no columns, the length of the row.names attribute is the only row count
			// available.
			int declaredRows = value.getAttribute(Symbol.get("row.names")).length();
			if (declaredRows != 0) throw error(scope, "A dataframe with rows but no columns is not supported");
			return GamaDataFrameFactory.create(new String[0]);
		}
		return GamaDataFrameFactory.mutable(GamaDataFrameFactory.createFromColumns(scope, names, columns));
	}

	/**
	 * A new Exporter per call keeps cycle tracking local to one export.
	 */
	public static SEXP toR(final IScope scope, final Object value) {
		return new Exporter(scope).convert(value);
	}

	private static final class Exporter {
		private final IScope scope;
		/**
		 * Holds, by identity, the values on the current recursion path. Each value is added on
		 * entry to convert and removed in its finally block, so a value shared by two siblings is
		 * exported twice, while a container that holds itself is reported as a cycle.
		 */
		private final Set<Object> ancestors = Collections.newSetFromMap(new IdentityHashMap<>());

		Exporter(final IScope scope) {
			this.scope = scope;
		}

		SEXP convert(final Object value) {
			if (value == null) return Null.INSTANCE;
			if (!ancestors.add(value)) throw error(scope, "Cyclic containers cannot be exported to RDS");
			try {
				if (value instanceof IDataFrame frame) {
					// Each column becomes a vector using the frame's declared type for that
					// column; withRows then adds the data.frame class and row names.
					ListVector.NamedBuilder columns = new ListVector.NamedBuilder();
					for (String column : frame.getColumns()) {
						columns.add(column,
								vector(frame.getColumnValues(column),
										frame.getColumnTypes().get(frame.getColumns().indexOf(column))));
					}
					return withRows(columns.build(), frame.getRows());
				}
				if (value instanceof IMatrix<?> matrix) {
					int rows = matrix.getRows(scope);
					int cols = matrix.getCols(scope);
					// Cells are collected column by column to match R's column-major order, which
					// is why dim is then set as (rows, cols).
					List<Object> column = new ArrayList<>();
					for (int c = 0; c < cols; c++) {
						for (int r = 0; r < rows; r++) column.add(matrix.get(scope, c, r));
					}
					IType<?> elementType = matrix.getGamlType().getContentType();
					// An untyped matrix whose cells are all null would otherwise become a generic
					// list and be rejected below; treating it as float gives a numeric matrix of
					// NA values.
					IType<?> vectorType = elementType == Types.NO_TYPE
							&& column.stream().allMatch(Objects::isNull) ? Types.FLOAT : elementType;
					SEXP values = vector(column, vectorType);
					if (values instanceof ListVector)
						throw error(scope, "Mixed/list R matrices are not supported");
					return values.setAttribute("dim", new IntArrayVector(rows, cols));
				}
				if (value instanceof IMap<?, ?> map) {
					ListVector.NamedBuilder result = new ListVector.NamedBuilder();
					for (Map.Entry<?, ?> entry : map.entrySet()) {
						if (!(entry.getKey() instanceof String key) || key.isEmpty())
							throw error(scope, "RDS maps require non-empty string keys");
						result.add(key, convert(entry.getValue()));
					}
					// The names attribute is built from keySet, which iterates in the same order
					// as the entries added above.
					return result.build().setAttribute("names",
							new StringArrayVector(map.keySet().toArray(String[]::new)));
				}
				// The declared content type only seeds vector; the non-null elements can change
				// the R type chosen.
				if (value instanceof IList<?> list) return vector(list, list.getGamlType().getContentType());
				return scalar(value);
			} finally {
				ancestors.remove(value);
			}
		}

		/**
		 * Integer.MIN_VALUE is exported as a double because R reserves that integer value as
		 * NA_integer_. Every NaN is normalised to Double.NaN, since R tells NA apart from other
		 * NaNs by the NaN payload.
		 */
		private SEXP scalar(final Object value) {
			if (value instanceof Boolean b) return new LogicalArrayVector(b);
			if (value instanceof String s) return new StringArrayVector(s);
			if (value instanceof Byte || value instanceof Short || value instanceof Integer) {
				int i = ((Number) value).intValue();
				return i == Integer.MIN_VALUE ? new DoubleArrayVector(i) : new IntArrayVector(i);
			}
			if (value instanceof Long l) {
				// Longs become doubles only within the exactly representable range of +/-2^53.
				if (l < -9_007_199_254_740_992L || l > 9_007_199_254_740_992L)
					throw error(scope, "Integer outside the exact R numeric range: " + l);
				return new DoubleArrayVector(l.doubleValue());
			}
			if (value instanceof Float || value instanceof Double) {
				double d = ((Number) value).doubleValue();
				return new DoubleArrayVector(Double.isNaN(d) ? Double.NaN : d);
			}
			throw error(scope, "Unsupported value for RDS export: " + value.getClass().getSimpleName());
		}

		/**
		 * The declared type id is only the starting kind: the first non-null element replaces it,
		 * and later elements can widen it. For example, [1, null, 2.5] goes from kind 1 to kind 2
		 * and becomes the doubles 1, NA, 2.5. [1, "a"] becomes kind 5, a list whose items are
		 * converted one by one. An all-null list keeps the declared kind, so a list declared int
		 * becomes integer NAs.
		 */
		SEXP vector(final List<?> raw, final IType<?> declared) {
			// Kinds follow GAMA type ids: 1 int, 2 float, 3 bool, 4 string; anything else is a generic list.
			int kind = declared.id();
			boolean seen = false;
			for (Object value : raw) {
				if (value == null) continue;
				int nextKind = scalarKind(value);
				if (!seen) {
					kind = nextKind;
					seen = true;
				} else if (kind != nextKind) {
					// Only int/float mixtures can be promoted; other mixtures become a generic list.
					kind = (kind == 1 || kind == 2)
							&& (nextKind == 1 || nextKind == 2) ? 2
									: 5;
				}
			}
			if (kind == 1) {
				int[] values = new int[raw.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = raw.get(i) == null ? IntVector.NA : ((Number) raw.get(i)).intValue();
				return new IntArrayVector(values);
			}
			// Each non-null value goes through numeric and therefore through scalar, so a Long
			// beyond 2^53 still throws here.
			if (kind == 2) {
				double[] values = new double[raw.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = raw.get(i) == null ? DoubleVector.NA
							: ((DoubleVector) numeric(raw.get(i))).getElementAsDouble(0);
				return new DoubleArrayVector(values);
			}
			// A logical NA is stored as the LogicalVector.NA code, true as 1 and false as 0.
			if (kind == 3) {
				int[] values = new int[raw.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = raw.get(i) == null ? LogicalVector.NA : Boolean.TRUE.equals(raw.get(i)) ? 1 : 0;
				return new LogicalArrayVector(values);
			}
			if (kind == 4)
				return new StringArrayVector(raw.toArray(String[]::new));
			// Kind 5 lands here, as does a declared id outside 1 to 4 when no element is non-null.
			// Elements go through convert, so nested containers are converted recursively and
			// checked for cycles.
			ListVector.Builder result = new ListVector.Builder();
			for (Object value : raw) result.add(convert(value));
			return result.build();
		}

		/**
		 * Widens scalar's IntVector results to doubles, so integer and floating values mixed in
		 * one list end up in the same double vector.
		 */
		private SEXP numeric(final Object value) {
			SEXP converted = scalar(value);
			return converted instanceof IntVector ints ? new DoubleArrayVector(ints.getElementAsDouble(0)) : converted;
		}

		/**
		 * Must agree with scalar: Integer.MIN_VALUE is kind 2 because scalar exports it as a
		 * double.
		 */
		private int scalarKind(final Object value) {
			if (value instanceof Boolean) return 3;
			if (value instanceof String) return 4;
			if (value instanceof Byte || value instanceof Short || value instanceof Integer) {
				int integer = ((Number) value).intValue();
				return integer == Integer.MIN_VALUE ? 2 : 1;
			}
			if (value instanceof Long || value instanceof Float || value instanceof Double) return 2;
			return 5;
		}
	}

	/**
	 * Row names are written as the integers 1 to rows; 3 rows give 1, 2, 3.
	 */
	static SEXP withRows(final ListVector columns, final int rows) {
		int[] rowNames = new int[rows];
		for (int i = 0; i < rows; i++) rowNames[i] = i + 1;
		return columns.setAttribute("class", new StringArrayVector(new String[] { "data.frame" }))
				.setAttribute("row.names", new IntArrayVector(rowNames));
	}

	/**
	 * Returns the exception instead of throwing it, so callers write throw error(...) and the
	 * compiler sees that the branch ends there.
	 */
	static GamaRuntimeException error(final IScope scope, final String message) {
		return GamaRuntimeException.error("RDS: " + message, scope);
	}
}
