package xcnf.core.swing;

/**
 * Tells a running task whether it was cancelled, so it can stop early.
 */
@FunctionalInterface
public interface Cancellable {

	/**
	 * @return true if the task was cancelled
	 */
	boolean isCancelled();
}
