// Stand-in for the host's annotations: declares a file type.
package gama.annotations;

public @interface file {
	String name();
	String[] extensions();
	int buffer_type();
	String[] concept() default {};
	doc[] doc() default {};
}
