// Stand-in for the host's save formats.
package gama.gaml.statements.save;

import gama.api.gaml.expressions.IExpression;
import gama.api.runtime.scope.IScope;
import gama.api.utils.files.SaveOptions;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public abstract class AbstractSaver {

	public boolean handlesAttributes() { return false; }

	public abstract void save(IScope scope, IExpression item, File file, SaveOptions options) throws IOException;

	protected abstract Set<String> computeFileTypes();
}
