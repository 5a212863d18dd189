package xcnf.core.util;

import java.util.function.Function;

/**
 * A {@link Function} whose work may throw a checked exception. Called as {@link Function} the
 * checked exception arrives wrapped in an {@link UncheckedFunctionException}.
 *
 * @param <T> the type of the input
 * @param <R> the type of the result
 * @param <E> the type of the checked exception
 */
@FunctionalInterface
public interface FunctionThatThrows<T, R, E extends Exception> extends Function<T, R> {

	/**
	 * @param input the input
	 * @return the result
	 * @throws E if the work fails
	 */
	R applyThrows(T input) throws E;

	@Override
	default R apply(T input) {
		try {
			return applyThrows(input);
		} catch (RuntimeException exc) {
			// Unchecked exceptions pass unchanged. This catch must stay before the one for
			// Exception, or they would be wrapped as well.
			throw exc;
		} catch (Exception exc) {
			throw new UncheckedFunctionException(exc);
		}
	}
}
