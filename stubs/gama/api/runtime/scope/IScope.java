// Stand-in for the host's execution scope: it only knows the agent it runs for.
package gama.api.runtime.scope;

import gama.api.gaml.expressions.IExpression;
import gama.api.kernel.agent.IAgent;

public interface IScope {

	interface ExecutionResult { Object getValue(); }

	default IAgent getAgent() { return null; }

	/** Computes the expression with the agent as the current one. */
	default ExecutionResult evaluate(final IExpression expression, final IAgent agent) {
		final Object value = expression.value(new IScope() {
			@Override
			public IAgent getAgent() { return agent; }
		});
		return () -> value;
	}
}
