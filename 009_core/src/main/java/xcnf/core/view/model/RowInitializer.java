package xcnf.core.view.model;

/**
 * Gives the initial values of a row inserted into a view model.
 */
public interface RowInitializer {

	/**
	 * Sets the initial values of the new row, before the values of the master row are taken over.
	 *
	 * @param viewModel the model
	 * @param rowIndex the new row
	 */
	void initRow(ViewModel viewModel, int rowIndex);

	/**
	 * Sets the initial values that depend on the values taken over from the master row.
	 *
	 * @param viewModel the model
	 * @param rowIndex the new row
	 */
	void initRowAfterLinkInitialization(ViewModel viewModel, int rowIndex);
}
