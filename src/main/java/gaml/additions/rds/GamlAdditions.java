/*
 * Registers the rds file type and its GAML operators when initialize runs: the rds extension
 * mapping, an is_rds test on a path's extension, and two rds_file constructors, one taking just a
 * path and one also taking a container.
 */
package gaml.additions.rds;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.gaml.types.Cast;
import gama.api.gaml.types.GamaFileType;
import gama.api.runtime.scope.IScope;
import gama.api.types.misc.IContainer;
import gama.extension.rds.GamaRdsFile;

public class GamlAdditions extends AbstractGamlAdditions {

	@Override
	public void initialize() throws SecurityException, NoSuchMethodException {
		initializeFile();
	}

	public void initializeFile() throws SecurityException, NoSuchMethodException {
		_file("rds", GamaRdsFile.class, (scope, args) -> new GamaRdsFile<>(scope, (String) args[0]), 16, -13, -13,
				S("rds"));

		_operator(S("is_rds"), null, "Returns true if the parameter is a rds file", I(0), B, true, 3, 0, 0, 0,
				(scope, args) -> GamaFileType.verifyExtension("rds", Cast.asString(scope, args[0])), false);
		// The two rds_file overloads share one name and differ only by the extra container
		// argument, so the arguments given in GAML decide which one applies.
		_operator(S("rds_file"), GamaRdsFile.class.getConstructor(IScope.class, String.class), -13, I(0), GF, false,
				"rds", (scope, args) -> new GamaRdsFile<>(scope, (String) args[0]));
		_operator(S("rds_file"), GamaRdsFile.class.getConstructor(IScope.class, String.class, IContainer.class), -13,
				I(0), GF, false, "rds",
				(scope, args) -> new GamaRdsFile<>(scope, (String) args[0], (IContainer<?, ?>) args[1]));
	}
}
