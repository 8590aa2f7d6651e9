/*
 * Turns a collection of agents of a single species into an R data frame for RDS export. The frame
 * always starts with name, x, y and z columns. Further columns come from the attributes selection.
 * A literal map gives column name to per-agent expression, and a list gives attribute names. With
 * no selection, the species attributes are used, minus non-saveable ones and the four fixed names.
 * The row count is attached through RdsConverter.withRows.
 */
package gama.extension.rds;

import gama.api.compilation.descriptions.ITypeDescription;
import gama.api.compilation.descriptions.IVariableDescription;
import gama.api.gaml.expressions.IExpression;
import gama.api.gaml.types.IType;
import gama.api.gaml.types.Types;
import gama.api.kernel.agent.IAgent;
import gama.api.runtime.scope.IScope;
import gama.api.types.list.GamaListFactory;
import gama.api.types.list.IList;
import gama.api.types.misc.IContainer;
import gama.gaml.statements.SaveStatement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.renjin.sexp.ListVector;
import org.renjin.sexp.SEXP;

/** Builds agent snapshots for RDS export. */
final class RdsAgents {

	private RdsAgents() {}

	/**
	 * Returns true when the container's declared content type is an agent type, or when a list
	 * holds at least one agent. Null and non-containers give false.
	 */
	static boolean isAgentCollection(final Object value) {
		if (!(value instanceof IContainer<?, ?> container)) return false;
		if (container.getGamlType().getContentType().isAgentType()) return true;
		return value instanceof IList<?> list && list.stream().anyMatch(IAgent.class::isInstance);
	}

	static SEXP snapshot(final IScope scope, final IContainer<?, ?> container, final Object attributes) {
		final List<IAgent> agents = new ArrayList<>();
		for (final Object item : container.iterable(scope)) {
			if (!(item instanceof IAgent agent)) {
				throw RdsConverter.error(scope, "Agent collections cannot contain nil or non-agents");
			}
			// Species are compared by reference against the first agent, so the collection must be
			// uniform.
			if (!agents.isEmpty() && agent.getSpecies() != agents.get(0).getSpecies()) {
				throw RdsConverter.error(scope, "Agent collections must contain a single species");
			}
			agents.add(agent);
		}
		// An empty collection has no agent to ask, so the species comes from the declared content
		// type. This can be null, which later makes any column without an expression an unknown
		// attribute.
		final ITypeDescription type = agents.isEmpty()
				? container.getGamlType().getContentType().getSpecies()
				: agents.get(0).getSpecies().getDescription();
		final Map<String, IExpression> columns = new LinkedHashMap<>();
		// In map form, each key is evaluated and must be a new non-empty string. The value
		// expression is evaluated per agent rather than read as an attribute.
		if (attributes instanceof IExpression.Map map) {
			for (final var entry : map.getElements().entrySet()) {
				final Object key = entry.getKey().value(scope);
				if (!(key instanceof final String name) || name.isEmpty()) {
					throw RdsConverter.error(scope, "Attribute column names must be non-empty strings");
				}
				if (columns.put(name, entry.getValue()) != null) {
					throw RdsConverter.error(scope, "Duplicate attribute column: " + name);
				}
			}
		} else if (attributes instanceof IExpression nameExpression) {
			if (!(nameExpression.value(scope) instanceof IList<?> names)) {
				throw RdsConverter.error(scope, "attributes must be a list of names or a literal map");
			}
			for (final Object name : names) {
				if (!(name instanceof final String attrName) || attrName.isEmpty() || columns.containsKey(attrName)) {
					throw RdsConverter.error(scope, "Attribute names must be unique, non-empty strings");
				}
				columns.put(attrName, null);
			}
		} else if (attributes != null) {
			throw RdsConverter.error(scope, "Unsupported attributes selection");
		} else if (type != null) {
			for (final String name : type.getAttributeNames()) {
				if (!SaveStatement.NON_SAVEABLE_ATTRIBUTE_NAMES.contains(name)
						&& !List.of("name", "x", "y", "z").contains(name)) {
					columns.put(name, null); // `null` means direct species-attribute value.
				}
			}
		}
		final ListVector.NamedBuilder frame = new ListVector.NamedBuilder();
		final IList<String> names = GamaListFactory.create(Types.STRING);
		final IList<Double> xs = GamaListFactory.create(Types.FLOAT);
		final IList<Double> ys = GamaListFactory.create(Types.FLOAT);
		final IList<Double> zs = GamaListFactory.create(Types.FLOAT);
		for (final IAgent agent : agents) {
			names.add(agent.getName());
			xs.add(agent.getLocation().getX());
			ys.add(agent.getLocation().getY());
			zs.add(agent.getLocation().getZ());
		}
		frame.add("name", RdsConverter.toR(scope, names));
		frame.add("x", RdsConverter.toR(scope, xs));
		frame.add("y", RdsConverter.toR(scope, ys));
		frame.add("z", RdsConverter.toR(scope, zs));
		for (final var entry : columns.entrySet()) {
			// Only user-chosen names can hit this, since the default branch already excludes them.
			// For example, attributes ['x'] is rejected.
			if (List.of("name", "x", "y", "z").contains(entry.getKey())) {
				throw RdsConverter.error(scope, "Attribute column conflicts with a snapshot column: " + entry.getKey());
			}
			final IVariableDescription description = type == null ? null : type.getAttribute(entry.getKey());
			if (entry.getValue() == null && description == null) {
				throw RdsConverter.error(scope, "Unknown agent attribute: " + entry.getKey());
			}
			// The column's element type is the attribute's declared type for direct reads, or the
			// expression's type when an expression is given.
			final IType<?> elementType = entry.getValue() == null ? description.getGamlType()
					: entry.getValue().getGamlType();
			final IList<Object> values = GamaListFactory.create(elementType);
			for (final IAgent agent : agents) {
				// Without an expression, the attribute value is read directly from the agent.
				values.add(entry.getValue() == null ? agent.getDirectVarValue(scope, entry.getKey())
						: scope.evaluate(entry.getValue(), agent).getValue());
			}
			frame.add(entry.getKey(), RdsConverter.toR(scope, values));
		}
		// Row count equals the agent count, so three agents give a three-row frame, and an empty
		// collection gives zero rows with the same columns.
		return RdsConverter.withRows(frame.build(), agents.size());
	}

}
