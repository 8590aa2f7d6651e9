// Stand-in for the dataframe extension: a frame of named columns.
package gama.extension.dataframe;

import gama.api.gaml.types.IType;
import gama.api.types.list.IList;
import gama.api.types.misc.IContainer;

import java.util.List;

public interface IDataFrame extends IContainer<String, Object> {
	IList<String> getColumns();
	List<?> getColumnValues(String column);
	/** In the order of getColumns. */
	List<IType<?>> getColumnTypes();
	int getRows();
}
