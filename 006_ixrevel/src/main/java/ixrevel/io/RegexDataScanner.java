package ixrevel.io;

import java.util.LinkedList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This {@link RegexDataScanner} does scan in-memory character sequences for
 * regular expression groups.
 */
public final class RegexDataScanner extends AbstractDataScanner {

	/**
	 * Number of already read characters from the data input source.
	 */
	private int nread;

	/**
	 * Data input source.
	 */
	private final CharSequence input;

	/**
	 * Compiled regex used for matching.
	 */
	private Pattern regex;

	/**
	 * Internal matcher.
	 * */
	private Matcher matcher;

	/**
	 * Internal cache for groups in order to be able to create one logical
	 * dataobject {@link DataObject} and prepare all matches.
	 * */
	private final LinkedList<String> groupCache = new LinkedList<String>();

	/**
	 * Indicates whether or not regex__scanner still has unmatched text.
	 * */
	private boolean moreFollows = true;

	/**
	 * Creates a {@link RegexDataScanner} for the specified input character
	 * sequence. All other properties are kept at its default.
	 * 
	 * @param input
	 *            the character sequence to read from.
	 * @see RegexDataScanner
	 */
	public RegexDataScanner(CharSequence input) {
		this.input = Objects.requireNonNull(input);
	}

	/**
	 * Not supported here; always throws an
	 * {@link UnsupportedOperationException}.
	 */
	@Override
	public void setCommentIndicators(String commentIndicators) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Compiles the specified regular expression pattern and uses the compiled
	 * pattern for scanning the underlying character sequence.
	 * <p>
	 * If the regular expression has groups, then each group of a match is one
	 * token. If it has no groups, the entire match is the token.
	 * </p>
	 * 
	 * @param regex
	 *            the regular expression to compile.
	 * @throws PatternSyntaxException
	 *             if the regular expression's syntax is invalid.
	 * @see #getRegex()
	 */
	public void setRegex(String regex) throws PatternSyntaxException {
		this.regex = Pattern.compile(Objects.requireNonNull(regex));
	}

	/**
	 * Returns the regular expression to be matched.
	 * 
	 * @return the regular expression pattern.
	 * @see #setRegex(String)
	 */
	public String getRegex() {
		return regex.pattern();
	}

	@Override
	public String scanToken() {
		String token = null;

		if (!groupCache.isEmpty()) {
			// re-use previously matched tokns
			token = groupCache.removeFirst();
		} else if (regex != null) {

			if (matcher == null) {
				matcher = regex.matcher(input);
			}

			// Once find has failed, moreFollows stays false and find is not called again until
			// reset.
			if (moreFollows && (moreFollows = matcher.find())) {
				rowread++;// increment read rows

				int count = matcher.groupCount();
				if (count == 0) {
					String match = matcher.group();
					token = ensureToken(match);
				} else {
					// first token is returned,
					// remaining token cached
					// since we need to parse all groups
					String match = matcher.group(1);
					token = ensureToken(match);
					// The post-increment makes the loop read groups 2 through count: for count 3
					// it caches groups 2 and 3 after group 1 is returned.
					int group = 1;
					while (group++ < count) {
						match = matcher.group(group);
						groupCache.add(ensureToken(match));
					}
				}
				// Position is the end offset of the last match, not a row count.
				nread = matcher.end();
			}
		}
		return token;
	}

	@Override
	public void reset() {
		// The matcher is kept, so a reset does not start the scan from the beginning again; a
		// later find goes on from where the matcher stopped.
		groupCache.clear();
		moreFollows = true;
		super.reset();
	}

	@Override
	public int position() {
		return nread;
	}

}
