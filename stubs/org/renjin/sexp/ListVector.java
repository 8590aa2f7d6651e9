// Stand-in for the R library: an R list (a vector of values), with its builders.
package org.renjin.sexp;

import java.util.ArrayList;
import java.util.List;

public final class ListVector extends Vector {
	private final SEXP[] values;

	public ListVector(final SEXP... values) { this.values = values; }
	@Override public String getTypeName() { return "list"; }
	@Override public int length() { return values.length; }
	public SEXP getElementAsSEXP(final int index) { return values[index]; }
	public String getName(final int index) { return getAttribute(Symbol.get("names")) instanceof StringVector n ? n.getElementAsString(index) : ""; }
	// As R's is.na on a list: only a single NA value counts.
	@Override public boolean isElementNA(final int index) { return values[index] instanceof Vector v && v.length() == 1 && v.isElementNA(0); }
	/**
	 * An element longer than one gives its first value here, whereas Renjin throws unless the
	 * element is an atomic vector of length one.
	 */
	@Override public double getElementAsDouble(final int index) { return ((Vector) values[index]).getElementAsDouble(0); }
	@Override public String getElementAsString(final int index) { return ((Vector) values[index]).getElementAsString(0); }

	public static class Builder {
		private final List<SEXP> values = new ArrayList<>();

		public Builder add(final SEXP value) { values.add(value); return this; }
		public ListVector build() { return new ListVector(values.toArray(SEXP[]::new)); }
	}

	public static class NamedBuilder {
		private final Builder values = new Builder();
		private final List<String> names = new ArrayList<>();

		public NamedBuilder add(final String name, final SEXP value) { names.add(name); values.add(value); return this; }
		public ListVector build() { return (ListVector) values.build().setAttribute("names", new StringArrayVector(names.toArray(String[]::new))); }
	}
}
