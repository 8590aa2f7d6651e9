// Stand-in for the R library: a logical vector held in an array.
package org.renjin.sexp;

import java.util.stream.IntStream;

public final class LogicalArrayVector extends LogicalVector {
	private final int[] values;

	public LogicalArrayVector(final boolean... values) { this(IntStream.range(0, values.length).map(i -> values[i] ? 1 : 0).toArray()); }
	public LogicalArrayVector(final int... values) { this.values = values; }
	@Override public int length() { return values.length; }
	@Override public int getElementAsInt(final int index) { return values[index]; }
}
