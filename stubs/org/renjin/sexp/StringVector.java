// Stand-in for the R library: an R character vector (a null element is NA).
package org.renjin.sexp;

import java.util.Iterator;
import java.util.stream.IntStream;

public abstract class StringVector extends Vector implements Iterable<String> {
	@Override public String getTypeName() { return "character"; }
	@Override public boolean isElementNA(final int index) { return getElementAsString(index) == null; }
	/**
	 * Text that is not a Java number throws here, unlike Renjin, which gives NA.
	 */
	@Override public double getElementAsDouble(final int index) { return isElementNA(index) ? DoubleVector.NA : Double.parseDouble(getElementAsString(index)); }
	@Override public Iterator<String> iterator() { return IntStream.range(0, length()).mapToObj(this::getElementAsString).iterator(); }
	@Override public String toString() { return IntStream.range(0, length()).mapToObj(this::getElementAsString).toList().toString(); }
}
