// Stand-in for the R library: any R value, with its attributes.
package org.renjin.sexp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class SEXP {
	// Kept in insertion order because R writes and lists attributes in order.
	private final Map<Symbol, SEXP> attributes = new LinkedHashMap<>();

	public record Attributes(List<Symbol> names) {}

	public abstract String getTypeName();
	public abstract int length();
	public Attributes getAttributes() { return new Attributes(List.copyOf(attributes.keySet())); }
	public SEXP getAttribute(final Symbol name) { return attributes.getOrDefault(name, Null.INSTANCE); }
	public SEXP setAttribute(final String name, final SEXP value) { attributes.put(Symbol.get(name), value); return this; }
	public StringVector getS3Class() { return getAttribute(Symbol.get("class")) instanceof StringVector c ? c : new StringArrayVector(); }
	public boolean inherits(final String name) {
		for (final String c : getS3Class()) if (name.equals(c)) return true;
		return false;
	}
}
