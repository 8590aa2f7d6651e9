// Stand-in for the host's GAML types.
package gama.api.gaml.types;

import gama.api.compilation.descriptions.ITypeDescription;

public interface IType<T> {
	int id();
	IType<?> getContentType();
	boolean isAgentType();
	ITypeDescription getSpecies();
}
