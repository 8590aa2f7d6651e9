// Stand-in for the R library: a character vector held in an array.
package org.renjin.sexp;

public final class StringArrayVector extends StringVector {
	private final String[] values;

	public StringArrayVector(final String... values) { this.values = values; }
	@Override public int length() { return values.length; }
	@Override public String getElementAsString(final int index) { return values[index]; }
}
