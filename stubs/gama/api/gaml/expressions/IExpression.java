// Stand-in for the host's compiled GAML expressions.
package gama.api.gaml.expressions;

import gama.api.gaml.types.IType;
import gama.api.runtime.scope.IScope;

public interface IExpression {
	Object value(IScope scope);
	IType<?> getGamlType();

	/** A literal map, such as the ["column"::expression] of a save's attributes facet. */
	interface Map extends IExpression {
		java.util.Map<IExpression, IExpression> getElements();
	}
}
