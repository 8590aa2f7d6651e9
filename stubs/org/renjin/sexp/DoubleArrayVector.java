// Stand-in for the R library: a double vector held in an array.
package org.renjin.sexp;

public final class DoubleArrayVector extends DoubleVector {
	private final double[] values;

	public DoubleArrayVector(final double... values) { this.values = values; }
	@Override public int length() { return values.length; }
	@Override public double getElementAsDouble(final int index) { return values[index]; }
}
