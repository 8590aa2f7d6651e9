// Stand-in for the host's annotations: an example in the documentation.
package gama.annotations;

public @interface example {
	String value();
	boolean isExecutable() default true;
}
