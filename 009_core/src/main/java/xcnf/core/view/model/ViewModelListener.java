package xcnf.core.view.model;

import java.util.EventListener;

/**
 * Listens to the life cycle of the data of a view model; each method does nothing unless
 * overridden.
 */
public interface ViewModelListener extends EventListener {

	/**
	 * The rows of the model were discarded.
	 */
	default void viewModelCleared(ViewModelEvent event) {
		// no reaction unless overridden
	}

	/**
	 * The model started to query its rows.
	 */
	default void viewModelRefreshStarted(ViewModelEvent event) {
		// no reaction unless overridden
	}

	/**
	 * The model finished the query of its rows, successfully or not.
	 */
	default void viewModelRefreshEnded(ViewModelEvent event) {
		// no reaction unless overridden
	}

	/**
	 * The queried rows were loaded into the model.
	 */
	default void viewModelLoaded(ViewModelEvent event) {
		// no reaction unless overridden
	}
}
