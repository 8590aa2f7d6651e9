// Stand-in for the host's species declarations, and a plain one with typed attributes in order.
package gama.api.compilation.descriptions;

import gama.api.gaml.types.IType;

import java.util.Map;

public interface ITypeDescription {
	Iterable<String> getAttributeNames();
	IVariableDescription getAttribute(String name);

	record Plain(String name, Map<String, IType<?>> attributes) implements ITypeDescription {
		@Override
		public Iterable<String> getAttributeNames() { return attributes.keySet(); }

		@Override
		public IVariableDescription getAttribute(final String attribute) {
			final IType<?> type = attributes.get(attribute);
			return type == null ? null : () -> type;
		}
	}
}
