package xcnf.core.util;

import java.util.Optional;

/**
 * Helpers for examining the chain of causes of a throwable.
 */
public final class Throwables {

	private Throwables() {
		// hidden
	}

	/**
	 * @param <T> the type looked for
	 * @param throwable the throwable, may be {@code null}
	 * @param type the type looked for
	 * @return the throwable itself or the first of its causes that is of the type
	 */
	public static <T extends Throwable> Optional<T> getCausalCause(Throwable throwable, Class<T> type) {
		// A null throwable gives an empty result.
		Throwable current = throwable;
		while (current != null) {
			if (type.isInstance(current)) {
				return Optional.of(type.cast(current));
			}
			// Stops at a throwable that names itself as cause, where getCause would return the
			// same object forever.
			if (current.getCause() == current) {
				break;
			}
			current = current.getCause();
		}
		return Optional.empty();
	}

	/**
	 * @param throwable the throwable, may be {@code null}
	 * @param type the type looked for
	 * @return true if the throwable or one of its causes is of the type
	 */
	public static boolean isCausedBy(Throwable throwable, Class<? extends Throwable> type) {
		return getCausalCause(throwable, type).isPresent();
	}
}
