package xcnf.core;

import java.util.Optional;

/**
 * An object that may wrap another one (e.g. a filter model wrapping its view model).
 */
public interface Wrapper {

	/**
	 * @return the wrapped instance; an object that wraps nothing has none.
	 */
	default Optional<Wrapper> getWrappedInstance() {
		// For objects that wrap nothing; wrappers override it.
		return Optional.empty();
	}
}
