package xcnf.core.view.column;

import java.util.Arrays;
import java.util.Locale;

/**
 * Column holding the state of a row to merge: inserted, updated or deleted. An entered state may
 * be abbreviated, e.g. "u" for UPDATED.
 */
public final class ColumnDescState extends ColumnDescString {

	private static final long serialVersionUID = 1L;

	/**
	 * The states of a merged row.
	 */
	public enum State {
		INSERTED, UPDATED, DELETED
	}

	public ColumnDescState() {
		super();
	}

	public ColumnDescState(final String name) {
		super(name);
	}

	/**
	 * @return the name of the state the text abbreviates
	 * @throws IllegalArgumentException if the text abbreviates no state
	 */
	@Override
	public Object checkValue(final Object value) {
		// Null or blank goes to the inherited check and not to the abbreviation match.
		if (value == null || value.toString().isBlank()) {
			return super.checkValue(value);
		}
		// Case and surrounding spaces are ignored, e.g. " upd " gives UPDATED. The states start
		// with different letters, so one letter already names one state.
		final String text = value.toString().trim().toUpperCase(Locale.ROOT);
		return Arrays.stream(State.values()).map(State::name).filter(name -> name.startsWith(text)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("kein Zustand: " + value));
	}
}
