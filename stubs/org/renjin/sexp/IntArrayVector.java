// Stand-in for the R library: an integer vector held in an array.
package org.renjin.sexp;

public final class IntArrayVector extends IntVector {
	private final int[] values;

	public IntArrayVector(final int... values) { this.values = values; }
	@Override public int length() { return values.length; }
	@Override public int getElementAsInt(final int index) { return values[index]; }
}
