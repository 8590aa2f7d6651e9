// Stand-in for the host's file type registry.
package gama.api.gaml.types;

public final class GamaFileType {

	private GamaFileType() {}

	public static boolean verifyExtension(final String extension, final String path) {
		return path != null && path.toLowerCase().endsWith("." + extension);
	}
}
