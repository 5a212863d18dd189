/*
 * loadValue splits the text, maps each symbol through mapTo and adds the results. mapTo fetches
 * the keylist on first use. When a map spec exists, mapTo builds a lower-cased symbol-to-key map
 * from it on first use and falls back to the keylist for symbols the map lacks. Symbols that map
 * to nothing count as 0 and are logged. Unlike the parent's parseParams, this one neither resolves
 * the keylist nor reads a separator, and check returns false.
 */
package xcnf.core.view.column;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.parser.XmlIn;

/**
 * Converts a list of symbols, separated by ',' or ';', into the sum of their
 * keylist keys. An optional mapping spec after a colon in the params maps
 * symbols to keys.
 */
public final class ColumnDescMultipleChoiceRevert extends ColumnDescMultipleChoice {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ColumnDescMultipleChoiceRevert.class);

	private String myMapSpec;

	private Map<String, Integer> myMap;

	private Keylist<Integer, String> myKeyList;

	public ColumnDescMultipleChoiceRevert() {
		super();
	}

	@Override
	public void parseParams() {
		String params = parseClasses();
		int pos = params.indexOf(':');
		if (pos != -1) {
			// the part after the colon holds the symbol mapping spec
			myMapSpec = params.substring(pos + 2);
			params = params.substring(0, pos - 1);
		}
		// The string typeParams should contain 3 keywords (the
		// keylistName, the key column and the value column).
		StringTokenizer tokenizer = new StringTokenizer(params);

		// A missing token throws NoSuchElementException unwrapped.
		keylistName = tokenizer.nextToken();
		myKeyColumn = tokenizer.nextToken();
		myValueColumn = tokenizer.nextToken();
	}

	@Override
	public boolean check() {
		return false;
	}

	@Override
	public Object loadValue(Object value) {
		if (value == null) {
			return null;
		}
		// The value must be a String. ';' is treated like ',', so "A; B,,C" yields symbols A, B
		// and C, and the empty piece is skipped.
		String val = ((String) value).replace(';', ',');
		int result = 0;
		int pos = -1;
		// pos starts at -1 so the first piece begins at index 0. The loop ends after the piece
		// that follows the last comma.
		do {
			int lastPos = pos + 1;
			pos = val.indexOf(',', lastPos);
			String symbol = pos != -1 ? val.substring(lastPos, pos) : val.substring(lastPos);

			symbol = symbol.trim();
			if (!symbol.isEmpty()) {
				result += mapTo(symbol);
			}
		} while (pos != -1);
		return Integer.valueOf(result);
	}

	private int mapTo(String value) {
		if (value == null) {
			return 0;
		}
		if (myKeyList == null) {
			try {
				// A failed lookup leaves myKeyList null, so the next call tries again.
				myKeyList = ViewContexts.getKeylist(getViewContext(), keylistName);
			} catch (NoSuchElementException exc) {
				logger.atError().setMessage("can't get keylist: {}").addArgument(keylistName).setCause(exc).log();
				return 0;
			}
		}
		Integer result;
		if (myMapSpec == null) {
			String val = value.trim();
			result = myKeyList.getKey(val);
		} else {
			if (myMap == null) {
				mapSpec();
			}
			// Map lookups ignore case because both the stored symbols and the probe are
			// lower-cased. The keylist fallback uses the original case, trimmed.
			String val = value.toLowerCase().trim();
			result = myMap.get(val);
			if (result == null) {
				result = myKeyList.getKey(value.trim());
			}
		}
		if (result == null) {
			logger.info("can't map {}: '{}'", columnName, value);
			return 0;
		}
		return result.intValue();
	}

	/**
	 * Reads repeated pairs: an element "s" holding the symbol, then an element holding its integer
	 * key. A key that isn't an integer throws NumberFormatException.
	 */
	private void mapSpec() {
		myMap = new HashMap<String, Integer>();
		XmlIn xmlIn = new XmlIn(myMapSpec);
		while (xmlIn.checkStartTag("s")) {
			String value = xmlIn.readContents();
			xmlIn.nextEndTag();
			xmlIn.nextStartTag();
			String keyStr = xmlIn.readContents();
			Integer key = Integer.valueOf(keyStr);
			value = value.toLowerCase();
			myMap.put(value, key);
			xmlIn.nextEndTag();
		}
	}
}
