// Stand-in for the host's annotations: the documentation of a file type or an operator.
package gama.annotations;

public @interface doc {
	String value();
	example[] examples() default {};
}
