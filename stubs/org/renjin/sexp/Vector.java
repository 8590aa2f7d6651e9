// Stand-in for the R library: an R vector, read element by element.
package org.renjin.sexp;

import java.util.stream.IntStream;

public abstract class Vector extends SEXP {
	public abstract boolean isElementNA(int index);
	public abstract double getElementAsDouble(int index);
	public abstract String getElementAsString(int index);
	// As in R, NaN and NA both become the integer NA.
	public int getElementAsInt(final int index) { final double d = getElementAsDouble(index); return Double.isNaN(d) ? IntVector.NA : (int) d; }
	public boolean isElementTrue(final int index) { return !isElementNA(index) && getElementAsDouble(index) != 0; }
	public boolean anyNA() { return IntStream.range(0, length()).anyMatch(this::isElementNA); }
}
