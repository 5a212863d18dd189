package xcnf.core.view.model;

import java.util.EventObject;

/**
 * Tells a {@link ViewModelListener} that a view model was cleared, loaded or refreshed.
 */
public class ViewModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the model the event is about
	 */
	public ViewModelEvent(ViewModel source) {
		super(source);
	}

	@Override
	public ViewModel getSource() {
		// The constructor accepts only a ViewModel, so this cast cannot fail.
		return (ViewModel) super.getSource();
	}
}
