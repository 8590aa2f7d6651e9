// Stand-in for the host's agents, with the plain species, location and agent that the host's part makes.
package gama.api.kernel.agent;

import gama.api.compilation.descriptions.ITypeDescription;
import gama.api.runtime.scope.IScope;

import java.util.Map;

public interface IAgent {
	Species getSpecies();
	String getName();
	Location getLocation();
	Object getDirectVarValue(IScope scope, String name);

	/** One instance a species. */
	record Species(ITypeDescription getDescription) {}

	record Location(double getX, double getY, double getZ) {}

	record Plain(Species getSpecies, String getName, Location getLocation, Map<String, Object> values) implements IAgent {
		@Override
		public Object getDirectVarValue(final IScope scope, final String name) { return values.get(name); }
	}
}
