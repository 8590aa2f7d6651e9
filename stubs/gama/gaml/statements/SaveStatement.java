// Stand-in for the host's save statement: the built-in agent attributes that are never saved.
package gama.gaml.statements;

import java.util.Set;

public final class SaveStatement {

	public static final Set<String> NON_SAVEABLE_ATTRIBUTE_NAMES = Set.of("location", "shape", "host", "peers");

	private SaveStatement() {}
}
