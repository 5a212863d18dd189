package xcnf.core.swing.progress;

import xcnf.core.swing.Cancellable;

/**
 * Receives the progress of a running task (a bounded range and messages) and tells it whether it
 * was cancelled.
 */
public interface ProgressTracker extends Cancellable {

	/**
	 * @return the completed part, from 0.0 to 1.0
	 */
	double getPercentComplete();

	/**
	 * @return the current value
	 */
	int getValue();

	/**
	 * @return the lowest value
	 */
	int getMinimum();

	/**
	 * @return the highest value
	 */
	int getMaximum();

	/**
	 * @param current the current value
	 */
	void setValue(int current);

	/**
	 * @param min the lowest value
	 */
	void setMinimum(int min);

	/**
	 * @param max the highest value
	 */
	void setMaximum(int max);

	/**
	 * @param enable true to show the completed percentage
	 */
	void setPercentPainted(boolean enable);

	/**
	 * @param newValue true while the extent of the work is unknown
	 */
	void setIndeterminate(boolean newValue);

	/**
	 * @return true while the extent of the work is unknown
	 */
	boolean isIndeterminate();

	/**
	 * Adds a message to the task's log.
	 *
	 * @param message the message
	 * @param continued true if the next message continues the same line
	 */
	void info(String message, boolean continued);

	/**
	 * Adds a message line to the task's log.
	 *
	 * @param message the message
	 */
	default void info(String message) {
		// The message ends its line.
		info(message, false);
	}

	/**
	 * Advances the current value by one.
	 */
	default void increaseValue() {
		// This goes through setValue, so an implementation that clamps keeps the value at the
		// maximum.
		setValue(getValue() + 1);
	}

	/**
	 * Shows a short note on what the task does now.
	 *
	 * @param news the note
	 */
	void issue(String news);

	/**
	 * @return a tracker for a task run without feedback: it keeps the range and is never
	 *         cancelled
	 */
	static ProgressTracker idle() {
		return new ProgressTracker() {
			private int value;
			private int minimum;
			// The default range is 0 to 100, like JProgressBar.
			private int maximum = 100;
			private boolean indeterminate;

			@Override
			public boolean isCancelled() {
				// The tracker is never cancelled, so the task always runs to its end.
				return false;
			}

			@Override
			public double getPercentComplete() {
				// Equal bounds give 0 instead of dividing by zero. Example: min 0, max 200 and
				// value 50 give 0.25.
				return maximum == minimum ? 0d : (double) (value - minimum) / (maximum - minimum);
			}

			@Override
			public int getValue() {
				return value;
			}

			@Override
			public int getMinimum() {
				return minimum;
			}

			@Override
			public int getMaximum() {
				return maximum;
			}

			@Override
			public void setValue(int current) {
				// The value is clamped to the range: with 0 to 100, setting 150 stores 100.
				// Changing a bound later does not clamp the stored value again.
				value = Math.max(minimum, Math.min(maximum, current));
			}

			@Override
			public void setMinimum(int min) {
				minimum = min;
			}

			@Override
			public void setMaximum(int max) {
				maximum = max;
			}

			@Override
			public void setPercentPainted(boolean enable) {
				// nothing is painted
			}

			@Override
			public void setIndeterminate(boolean newValue) {
				indeterminate = newValue;
			}

			@Override
			public boolean isIndeterminate() {
				return indeterminate;
			}

			@Override
			public void info(String message, boolean continued) {
				// no log is shown
			}

			@Override
			public void issue(String news) {
				// no note is shown
			}
		};
	}
}
