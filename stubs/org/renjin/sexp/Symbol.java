// Stand-in for the R library: an R symbol (a name).
package org.renjin.sexp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Symbol extends SEXP {
	// Interned, so one name is one instance and identity works as equality.
	private static final Map<String, Symbol> TABLE = new ConcurrentHashMap<>();
	private final String name;

	private Symbol(final String name) { this.name = name; }
	public static Symbol get(final String name) { return TABLE.computeIfAbsent(name, Symbol::new); }
	public String getPrintName() { return name; }
	@Override public String getTypeName() { return "symbol"; }
	@Override public int length() { return 1; }
}
