// Stand-in for the host's save options: the rewrite facet and the attributes facet (or null).
package gama.api.utils.files;

import gama.api.gaml.expressions.IExpression;

public record SaveOptions(boolean rewrite, IExpression attributesToSave) {}
