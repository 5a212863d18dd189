package ixrevel.io;

import java.io.Reader;

/**
 * Scans delimiter separated text the way Excel writes it: unlike {@link CSVChopper}, blanks and
 * tabs around a field are significant and kept as part of it.
 */
public final class CSVChopper4Excel extends CSVChopper {

	public CSVChopper4Excel(Reader reader) {

		super(reader);
	}

	/**
	 * Whitespace is ordinary text here, so it is never cut from a field.
	 */
	@Override
	protected int predefinedCharacterCodePointToLexicalStateMap(int codePoint) {

		final int state = super.predefinedCharacterCodePointToLexicalStateMap(codePoint);
		// Only whitespace changes; a blank before a quote makes the field unquoted, so " "a""
		// stays as written.
		return state == WHITESPACE ? NORMAL : state;
	}
}
