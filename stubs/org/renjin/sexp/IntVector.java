// Stand-in for the R library: an R integer vector.
package org.renjin.sexp;

/**
 * Offers only a small subset of the methods Renjin's real IntVector provides.
 */
public abstract class IntVector extends Vector {
	public static final int NA = Integer.MIN_VALUE;

	@Override public String getTypeName() { return "integer"; }
	@Override public boolean isElementNA(final int index) { return getElementAsInt(index) == NA; }
	@Override public double getElementAsDouble(final int index) { return isElementNA(index) ? DoubleVector.NA : getElementAsInt(index); }
	@Override public String getElementAsString(final int index) { return isElementNA(index) ? null : String.valueOf(getElementAsInt(index)); }
}
