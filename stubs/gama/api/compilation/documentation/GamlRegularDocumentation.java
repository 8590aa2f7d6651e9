// Stand-in for the host's documentation: text appended in order.
package gama.api.compilation.documentation;

public class GamlRegularDocumentation implements IGamlDocumentation {

	private final StringBuilder text = new StringBuilder();

	public GamlRegularDocumentation append(final String string) {
		text.append(string);
		return this;
	}

	@Override
	public String toString() { return text.toString(); }
}
