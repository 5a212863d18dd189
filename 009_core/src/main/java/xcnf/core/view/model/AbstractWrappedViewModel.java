package xcnf.core.view.model;

import java.util.Objects;

/**
 * A view model that passes its calls to a wrapped model, which can be exchanged; subclasses
 * override the calls they handle themselves.
 */
public abstract class AbstractWrappedViewModel extends ForwardingViewModel {

	/**
	 * Null until setWrappedViewModel is called, and every forwarded call fails before then.
	 */
	protected ViewModel wrappedViewModel;

	/**
	 * @param wrappedViewModel the model the calls go to
	 */
	public void setWrappedViewModel(ViewModel wrappedViewModel) {
		// Null is rejected here, so null in the field only ever means "not yet set".
		this.wrappedViewModel = Objects.requireNonNull(wrappedViewModel);
	}

	/**
	 * Final, so subclasses cannot bypass the check for an unset model.
	 */
	@Override
	protected final ViewModel delegate() {
		if (wrappedViewModel == null) {
			throw new IllegalStateException("no wrapped view model set");
		}
		return wrappedViewModel;
	}
}
