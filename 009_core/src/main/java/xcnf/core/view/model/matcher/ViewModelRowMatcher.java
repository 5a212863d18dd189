package xcnf.core.view.model.matcher;

import xcnf.core.view.model.ViewModel;

/**
 * Tells whether a row of a view model matches a condition, e.g. whether it may be selected.
 *
 * @param <T> the type of the model
 */
@FunctionalInterface
public interface ViewModelRowMatcher<T extends ViewModel> {

	/**
	 * @param viewModel the model
	 * @param rowIndex the row of the model
	 * @return true if the row matches
	 */
	boolean matches(T viewModel, int rowIndex);
}
