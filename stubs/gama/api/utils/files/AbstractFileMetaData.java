// Stand-in for the host's navigator metadata: its own property string is the file's modification stamp.
package gama.api.utils.files;

import gama.api.compilation.documentation.IGamlDocumentation;

import org.eclipse.core.resources.IFile;

public abstract class AbstractFileMetaData {

	private final long modificationStamp;

	public AbstractFileMetaData(final IFile file) { modificationStamp = file.getModificationStamp(); }

	public AbstractFileMetaData(final String propertyString) { modificationStamp = Long.parseLong(split(propertyString)[0]); }

	public static String[] split(final String propertyString) { return propertyString.split("_!_"); }

	public abstract void appendSuffix(StringBuilder builder);

	public abstract IGamlDocumentation getDocumentation();

	public String toPropertyString() { return String.valueOf(modificationStamp); }
}
