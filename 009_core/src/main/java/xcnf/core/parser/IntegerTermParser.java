package xcnf.core.parser;

/**
 * Reads a comparison of an integer column: {@code 5}, {@code >=5}, {@code <>5} or a list
 * {@code 1,2,3}.
 */
public class IntegerTermParser extends ComparisonTermParser {

	@Override
	protected boolean isListAllowed() {
		// A comma can't be part of an integer, so it always separates list items.
		return true;
	}
}
