// Stand-in for the R library: R's NULL.
package org.renjin.sexp;

public final class Null extends SEXP {
	public static final Null INSTANCE = new Null();

	private Null() {}
	@Override public String getTypeName() { return "NULL"; }
	@Override public int length() { return 0; }
}
