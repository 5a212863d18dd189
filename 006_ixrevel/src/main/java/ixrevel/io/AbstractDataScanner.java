package ixrevel.io;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Base class for {@link DataScanner} implementations.
 * 
 */
public abstract class AbstractDataScanner implements DataScanner {

	/**
	 * This sentinel marks a null field. It is produced by ensureToken and turned back into null or
	 * "" by nextToken, depending on emptyAsNull.
	 */
	final static String NULL_VALUE = "NULL_VALUE";
	protected boolean emptyAsNull;
	protected boolean strict;

	/**
	 * Always a step ahead of the actually (already) scanned tokens, used to check
	 * whether {@link #nextValue()} and {@link #next()} are permitted to scan
	 * further tokens.
	 */
	protected String tokenCache;
	/**
	 * Row of the last scanned token.
	 */
	protected int rowread;
	/**
	 * Current row.
	 */
	protected int row;
	protected boolean moreValues;
	protected String commentIndicators = "";

	abstract String scanToken() throws IOException;

	@Override
	public final void setStrict(boolean strict) {

		this.strict = strict;
	}

	@Override
	public final boolean isStrict() {

		return strict;
	}

	@Override
	public final int getRow() {
		
		return row;
	}

	@Override
	public final boolean next() throws IOException {

		// Leftover tokens of the current row are skipped until a token from a later row has been
		// read ahead.
		while (hasMoreTokens() && row == rowread)
			nextToken();

		// Success requires that the look-ahead token belongs to a later row; at end of input
		// rowread stays equal to row, so next returns false.
		moreValues = row < rowread;

		if (moreValues)
			row = rowread;

		return moreValues;
	}

	@Override
	public final boolean hasMoreValues() throws IOException {

		if (moreValues)
			moreValues = hasMoreTokens() && row == rowread;

		return moreValues;
	}

	@Override
	public final String nextValue() throws IOException {

		if (!hasMoreValues())
			throw new NoSuchElementException();

		return nextToken();
	}

	public final boolean hasMoreTokens() throws IOException {

		// One token is read ahead and cached, so the row check can compare rowread before the
		// token is consumed.
		if (tokenCache == null)
			tokenCache = scanToken();

		return tokenCache != null;
	}

	public final String nextToken() throws IOException {

		String token;

		if (tokenCache != null) {
			token = tokenCache;
			tokenCache = null;
		} else
			token = scanToken();

		if (token == null)
			throw new NoSuchElementException();

		// A literal field text equal to "NULL_VALUE" is also treated as null, because the
		// comparison is by string content.
		return NULL_VALUE.equals(token) ? emptyAsNull ? null : "" : token;
	}

	@Override
	public void setCommentIndicators(String commentIndicators) {
	
		// Null is rejected here, even though the interface describes null as disabling comments;
		// an empty string disables them instead.
		if (commentIndicators == null)
			throw new IllegalArgumentException();
		
		this.commentIndicators = commentIndicators;
	}

	/**
	 * Returns the token of the object, the null token if the object equals null.
	 * 
	 * @param match the object
	 * @return the object string representation or the null token
	 */
	static String ensureToken(final String match) {

		return match == null ? NULL_VALUE : match;
	}

	/**
	 * Resets the scanning state without closing.
	 */
	public void reset() {
		
		tokenCache = null;
		rowread = 0;
		row = 0;
		moreValues = false;
	}
}
