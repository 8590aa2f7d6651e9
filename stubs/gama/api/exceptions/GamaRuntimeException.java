// Stand-in for the host's runtime error.
package gama.api.exceptions;

import gama.api.runtime.scope.IScope;

public class GamaRuntimeException extends RuntimeException {

	private GamaRuntimeException(final String message) { super(message); }

	/**
	 * The scope is ignored in this stub, unlike the host's error, which keeps it to report where
	 * the error arose.
	 */
	public static GamaRuntimeException error(final String message, final IScope scope) {
		return new GamaRuntimeException(message);
	}
}
