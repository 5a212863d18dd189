package xcnf.core.util;

import java.util.function.BiFunction;

/**
 * A {@link BiFunction} whose work may throw a checked exception. Called as {@link BiFunction} the
 * checked exception arrives wrapped in an {@link UncheckedFunctionException}.
 *
 * @param <T> the type of the first input
 * @param <U> the type of the second input
 * @param <R> the type of the result
 * @param <E> the type of the checked exception
 */
@FunctionalInterface
public interface BiFunctionThatThrows<T, U, R, E extends Exception> extends BiFunction<T, U, R> {

	/**
	 * @param first the first input
	 * @param second the second input
	 * @return the result
	 * @throws E if the work fails
	 */
	R applyThrows(T first, U second) throws E;

	@Override
	default R apply(T first, U second) {
		try {
			return applyThrows(first, second);
		} catch (RuntimeException exc) {
			// Unchecked exceptions pass unchanged. This catch must stay before the one for
			// Exception, or they would be wrapped as well.
			throw exc;
		} catch (Exception exc) {
			// Only checked exceptions reach here.
			throw new UncheckedFunctionException(exc);
		}
	}
}
