package xcnf.core.util;

import java.util.function.Function;

/**
 * Adapters for lambdas that throw checked exceptions.
 */
public final class Lambdas {

	private Lambdas() {
		// hidden
	}

	/**
	 * @param <T> the type of the input
	 * @param <R> the type of the result
	 * @param <E> the type of the checked exception
	 * @param function the function throwing a checked exception
	 * @return a function that throws the checked exception as it is, undeclared
	 */
	public static <T, R, E extends Exception> Function<T, R> rethrowFunction(FunctionThatThrows<T, R, E> function) {
		return input -> {
			try {
				return function.applyThrows(input);
			} catch (Exception exc) {
				// This throw is never reached; it only tells the compiler that the lambda ends
				// here. The checked exception itself propagates unwrapped.
				throw Lambdas.<RuntimeException>sneakyThrow(exc);
			}
		};
	}

	/**
	 * @param <T> the type of the input
	 * @param <R> the type of the result
	 * @param <E> the type of the checked exception
	 * @param function the function throwing a checked exception
	 * @return a function that throws the checked exception wrapped in an
	 *         {@link UncheckedFunctionException}
	 */
	public static <T, R, E extends Exception> Function<T, R> uncheck(FunctionThatThrows<T, R, E> function) {
		// The default apply of FunctionThatThrows does the wrapping.
		return function::apply;
	}

	@SuppressWarnings("unchecked")
	private static <X extends Throwable> X sneakyThrow(Throwable throwable) throws X {
		// The cast is erased and never fails. Inferring X as RuntimeException spares the caller a
		// throws clause.
		throw (X) throwable;
	}
}
