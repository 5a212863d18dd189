package xcnf.core.view.column;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Modifiers (prefixes) for queries.
 */
public enum Modifier {
	/**
	 * The empty prefix for NONE is never matched by of, which returns NONE for an empty string
	 * before searching.
	 */
	NONE(""),
	EQ("="),
	AND("&"),
	OR("|"),
	NORMAL("*"),
	NUMBER("#"),
	DATE(":");

	private final String value;

	/**
	 * Constructor.
	 * @param aValue Prefix character(s) of the modifier.
	 */
	private Modifier(final String aValue) {
		value = aValue;
	}

	/**
	 * Read-only.
	 * @return Prefix character(s) of the modifier.
	 */
	public String value() {
		return value;
	}

	/**
	 * Returns the modifier for the given prefix, {@link #NONE} for a null or empty one.
	 */
	public static Modifier of(String text) {

		// An unknown prefix such as "~" throws NoSuchElementException rather than falling back to
		// NONE.
		return Strings.isNullOrEmpty(text)
				? NONE
				: Arrays.stream(Modifier.values())
						.filter(m -> m.value().equals(text))
						.findFirst()
						.orElseThrow(() -> new NoSuchElementException(text));
	}

}
