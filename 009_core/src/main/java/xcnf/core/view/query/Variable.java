package xcnf.core.view.query;

import java.util.Optional;

import xcnf.core.view.model.ViewModel;

/**
 * A variable of a view query, written {@code ${xcnf.<name>}} within the query text.
 *
 * @see Variables
 */
public interface Variable {

	/**
	 * @return the name of the variable without the {@code xcnf.} prefix
	 */
	String getName();

	/**
	 * @return the type of the variable's value
	 */
	Class<?> getType();

	/**
	 * @return the SQL text that stands for the variable when it has no value
	 */
	String getDefault();

	/**
	 * Returns the current value of the variable for a view model: a String is put into the query
	 * as it is, a {@link QueryPart} with its bindings.
	 *
	 * @param viewModel the model whose query is built
	 * @return the value, or empty if the default applies
	 */
	Optional<?> getValue(ViewModel viewModel);
}
