// Stand-in for the R library: an R double vector.
package org.renjin.sexp;

public abstract class DoubleVector extends Vector {
	// R's NA_real_ is the NaN with these bits; any other NaN is a plain NaN.
	public static final double NA = Double.longBitsToDouble(0x7FF00000000007A2L);

	@Override public String getTypeName() { return "double"; }
	@Override public boolean isElementNA(final int index) { return Double.doubleToRawLongBits(getElementAsDouble(index)) == Double.doubleToRawLongBits(NA); }
	@Override public String getElementAsString(final int index) { return isElementNA(index) ? null : String.valueOf(getElementAsDouble(index)); }
}
