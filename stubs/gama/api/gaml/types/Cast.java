// Stand-in for the host's casts.
package gama.api.gaml.types;

import gama.api.runtime.scope.IScope;

public final class Cast {

	private Cast() {}

	public static String asString(final IScope scope, final Object value) { return value == null ? null : value.toString(); }

	/**
	 * Any number gives false here, unlike the host's cast, which treats any non-zero number as
	 * true.
	 */
	public static boolean asBool(final IScope scope, final Object value) {
		return value instanceof Boolean bool ? bool : Boolean.parseBoolean(String.valueOf(value));
	}
}
