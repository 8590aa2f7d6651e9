// Stand-in for the host's expression compiler: the few expressions that the host's part builds.
package gama.api.gaml.expressions;

import gama.api.gaml.types.IType;
import gama.api.gaml.types.Types;
import gama.api.kernel.agent.IAgent;
import gama.api.runtime.scope.IScope;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public final class Expressions {

	private Expressions() {}

	public static IExpression constant(final Object value, final IType<?> type) {
		return ofAgent(type, agent -> value);
	}

	/** An expression computed from the agent that the scope evaluates it with. */
	public static IExpression ofAgent(final IType<?> type, final Function<IAgent, Object> function) {
		return new IExpression() {
			@Override
			public Object value(final IScope scope) { return function.apply(scope.getAgent()); }

			@Override
			public IType<?> getGamlType() { return type; }
		};
	}

	/** A literal map of string keys to expressions, in order. */
	public static IExpression.Map map(final Map<String, IExpression> entries) {
		final Map<IExpression, IExpression> elements = new LinkedHashMap<>();
		entries.forEach((key, value) -> elements.put(constant(key, Types.STRING), value));
		return new IExpression.Map() {
			@Override
			public Object value(final IScope scope) { return elements; }

			@Override
			public IType<?> getGamlType() { return Types.container("map", Types.NO_TYPE); }

			@Override
			public java.util.Map<IExpression, IExpression> getElements() { return elements; }
		};
	}
}
