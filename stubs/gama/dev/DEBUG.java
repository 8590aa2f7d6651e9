// Stand-in for the host's debug log.
package gama.dev;

public final class DEBUG {

	private DEBUG() {}

	public static void ERR(final String message) { System.err.println(message); }
}
