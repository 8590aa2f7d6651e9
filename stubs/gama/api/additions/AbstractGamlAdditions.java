// Stand-in for the host's additions registry: keeps the file types and operators a plug-in registers.
package gama.api.additions;

import gama.api.runtime.scope.IScope;
import gama.api.types.file.IGamaFile;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Executable;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractGamlAdditions {

	public interface GamaHelper { Object run(IScope scope, Object... args); }

	protected static final Class<?> B = Boolean.class, GF = IGamaFile.class;
	/** File builders by extension, operators by "name/arity" (or by name when no method tells the arity). */
	public static final Map<String, GamaHelper> FILES = new HashMap<>(), OPERATORS = new HashMap<>();

	public abstract void initialize() throws SecurityException, NoSuchMethodException;

	protected static String[] S(final String... strings) { return strings; }

	protected static int[] I(final int... ints) { return ints; }

	// The int and boolean arguments describe types to the host's compiler and are not used here.
	protected void _file(final String name, final Class<?> type, final GamaHelper builder, final int bufferType,
			final int contentType, final int keyType, final String[] extensions) {
		for (final String extension : extensions) { FILES.put(extension, builder); }
	}

	protected void _operator(final String[] names, final AccessibleObject method, final String doc,
			final int[] argumentTypes, final Class<?> returnType, final boolean constant, final int type,
			final int contentType, final int keyType, final int contentContentType, final GamaHelper helper,
			final boolean iterator) {
		register(names, method, helper);
	}

	protected void _operator(final String[] names, final AccessibleObject method, final int type,
			final int[] argumentTypes, final Class<?> returnType, final boolean constant, final String plugin,
			final GamaHelper helper) {
		register(names, method, helper);
	}

	private static void register(final String[] names, final AccessibleObject method, final GamaHelper helper) {
		// The scope is the first parameter of a Java operator and no argument of the GAML one.
		final String arity = method instanceof Executable executable ? "/" + (executable.getParameterCount() - 1) : "";
		for (final String name : names) { OPERATORS.put(name + arity, helper); }
	}

	/** Calls the operator registered under this name for this number of arguments. */
	public static Object call(final IScope scope, final String name, final Object... args) {
		return OPERATORS.getOrDefault(name + "/" + args.length, OPERATORS.get(name)).run(scope, args);
	}
}
