// Stand-in for the host's attribute declarations.
package gama.api.compilation.descriptions;

import gama.api.gaml.types.IType;

public interface IVariableDescription {
	IType<?> getGamlType();
}
