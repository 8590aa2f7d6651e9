// Stand-in for the host's built-in types: the ids 0 to 4 that RdsConverter relies on, containers and species.
package gama.api.gaml.types;

import gama.api.compilation.descriptions.ITypeDescription;

public final class Types {

	public static final IType<Object> NO_TYPE = new Type<>(0, "unknown", null, null);
	public static final IType<Integer> INT = new Type<>(1, "int", null, null);
	public static final IType<Double> FLOAT = new Type<>(2, "float", null, null);
	public static final IType<Boolean> BOOL = new Type<>(3, "bool", null, null);
	public static final IType<String> STRING = new Type<>(4, "string", null, null);

	private Types() {}

	/**
	 * Every container gets id 5 here, whatever its name, unlike the host, which gives list, map
	 * and matrix types distinct ids.
	 */
	public static <T> IType<T> container(final String name, final IType<?> content) {
		return new Type<>(5, name, content, null);
	}

	public static <T> IType<T> species(final ITypeDescription species) {
		return new Type<>(6, "agent", null, species);
	}

	record Type<T>(int id, String name, IType<?> content, ITypeDescription getSpecies) implements IType<T> {
		@Override
		public IType<?> getContentType() { return content == null ? NO_TYPE : content; }

		@Override
		public boolean isAgentType() { return getSpecies != null; }

		@Override
		public String toString() { return content == null ? name : name + "<" + content + ">"; }
	}
}
