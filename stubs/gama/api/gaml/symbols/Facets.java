// Stand-in for the host's statement facets: expressions by facet name.
package gama.api.gaml.symbols;

import gama.api.gaml.expressions.IExpression;

import java.util.HashMap;

public class Facets extends HashMap<String, IExpression> {

	public IExpression getExpr(final String name) { return get(name); }
}
