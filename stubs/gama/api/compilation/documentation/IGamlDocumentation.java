// Stand-in for the host's documentation: its text through toString().
package gama.api.compilation.documentation;

public interface IGamlDocumentation {}
