// Stand-in for the R library: an R logical vector (1, 0 or NA).
package org.renjin.sexp;

/**
 * Offers only a small subset of the methods Renjin's real LogicalVector provides.
 */
public abstract class LogicalVector extends Vector {
	public static final int NA = Integer.MIN_VALUE;

	@Override public String getTypeName() { return "logical"; }
	@Override public boolean isElementNA(final int index) { return getElementAsInt(index) == NA; }
	@Override public double getElementAsDouble(final int index) { return isElementNA(index) ? DoubleVector.NA : getElementAsInt(index); }
	@Override public String getElementAsString(final int index) { return isElementNA(index) ? null : getElementAsInt(index) != 0 ? "TRUE" : "FALSE"; }
}
