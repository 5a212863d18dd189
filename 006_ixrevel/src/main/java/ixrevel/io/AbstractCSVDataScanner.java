package ixrevel.io;

import java.io.Reader;
import java.io.Serializable;

import org.eclipse.collections.api.block.function.Function0;
import org.eclipse.collections.api.block.procedure.primitive.IntIntProcedure;
import org.eclipse.collections.impl.map.mutable.primitive.CharObjectHashMap;
import org.eclipse.collections.impl.map.mutable.primitive.IntIntHashMap;

/**
 * Base class for {@link CSVDataScanner} implementations. Provides support for
 * distributed string escaping based on special characters.
 * 
 */
public abstract class AbstractCSVDataScanner extends AbstractDataScanner implements CSVDataScanner {

	/**
	 * These sample characters are used to look up the predefined lexical states for ordinary text
	 * and for whitespace.
	 */
	private final static char NORMAL_CHARACTER = 97, WHITESPACE_CHARACTER = 9;
	private final static char DEFAULT_DELIMITER = ',', DEFAULT_QUOTE = '"';
	/**
	 * Table of special characters mapped to their equivalent allowed replacement
	 * characters.
	 */
	private final CharObjectHashMap<String> equivalentCharacterToReplacementChars = new CharObjectHashMap<>();
	/**
	 * Custom code points map to lexical states that override the predefined table; the default
	 * characters themselves are remapped to the normal state.
	 */
	private final IntIntHashMap equivalentCodePointToLexicalStateMap = new IntIntHashMap();
	protected String escapes = "";
	protected String[] replacements;

	/**
	 * Clears all custom character mappings.
	 * 
	 * @param reader handed to this scanner
	 */
	public void reset(Reader reader) {
		
		// Only custom mappings are dropped. The reader argument is not used here, and afterwards
		// the delimiters and quotes fall back to their defaults.
		equivalentCharacterToReplacementChars.clear();
		equivalentCodePointToLexicalStateMap.clear();
	}

	/**
	 * Returns the lexical state, predefined by this parser specialization.
	 * 
	 * @param codePoint the character to map
	 * @return the lexical state, predefined by this parser specialization
	 */
	protected abstract int predefinedCharacterCodePointToLexicalStateMap(int codePoint);

	/**
	 * Returns the custom defined equivalent of the character code point. Falls back
	 * to predefined mappings.
	 * 
	 * @param codePoint the character to map
	 * @return the custom defined lexical state value if available or the predefined
	 */
	protected final int customCharacterCodePointToLexicalStateMap(int codePoint) {

		// The predefined state is evaluated even when a custom mapping exists, because it is
		// passed eagerly as the default.
		return equivalentCodePointToLexicalStateMap.getIfAbsent(codePoint, predefinedCharacterCodePointToLexicalStateMap(codePoint));
	}

	@Override
	public final void setDelimiters(String delims) {

		setEquivalent(DEFAULT_DELIMITER, delims);
	}

	@Override
	public final String getDelimiters() {

		return getEquivalent(DEFAULT_DELIMITER);
	}

	@Override
	public final void setQuotes(String quotes) {

		setEquivalent(DEFAULT_QUOTE, quotes);
	}

	@Override
	public final String getQuotes() {

		return getEquivalent(DEFAULT_QUOTE);
	}

	private final String getEquivalent(final char ec) {

		// If no custom set is stored, the default character itself is returned, for example ","
		// for delimiters.
		return (String) equivalentCharacterToReplacementChars.getIfAbsent(ec, (Function0 & Serializable) () -> String.valueOf(ec));
	}

	private final void setEquivalent(final char ec, final String chars) {

		final int equivalenceState = toEquivalenceState(ec);

		// Earlier replacement characters for this state are removed first, so a second call
		// replaces the set instead of adding to it.
		clearToEquivalentStateMappings(equivalenceState);

		final int normalState = predefinedCharacterCodePointToLexicalStateMap(NORMAL_CHARACTER);
		// The default character is demoted to a normal character, so with delimiters ";" a ',' no
		// longer splits tokens.
		equivalentCodePointToLexicalStateMap.put(ec, normalState);

		// Fill the table of equivalent allowed characters and the equivalent table:
		for (int i = chars.length(); i-- > 0;) {
			final char c = chars.charAt(i);
			// Each replacement must currently be normal or whitespace. This stops a delimiter from
			// also being a quote, and characters already added in this loop count as special, so
			// duplicates in chars throw.
			if (!isNormal(c))
				throw new IllegalArgumentException("Usage of character '" + c + "' is unsave (currently used as special).");

			equivalentCodePointToLexicalStateMap.put(c, equivalenceState);
		}

		// The map is only updated after all characters pass validation. On an exception, the state
		// mappings already made in this call remain.
		equivalentCharacterToReplacementChars.put(ec, chars);
	}

	private int toEquivalenceState(final char ec) {

		return predefinedCharacterCodePointToLexicalStateMap(ec);
	}

	private void clearToEquivalentStateMappings(final int equivalenceState) {

		// Remove all char to equivalent lexical state mappings.
		new IntIntHashMap(equivalentCodePointToLexicalStateMap).forEachKeyValue((IntIntProcedure & Serializable) (key, value) -> {

			if (value == equivalenceState)
				equivalentCodePointToLexicalStateMap.removeKey(key);
		});
	}

	private final boolean isNormal(char input) {

		int customState = customCharacterCodePointToLexicalStateMap(input);
		return customState == predefinedCharacterCodePointToLexicalStateMap(NORMAL_CHARACTER)
				|| customState == predefinedCharacterCodePointToLexicalStateMap(WHITESPACE_CHARACTER);
	}
}
