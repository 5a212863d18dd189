/*
 * Integer column whose value combines several keylist entries by adding their keys. parseParams
 * reads the keylist name, key column, value column and a quoted separator, then looks up the
 * keylist. loadInitialValue turns a list of symbols into the sum of their keys. The renderer is
 * built lazily from the same parameters, and getValueForSort switches to its sort text once it
 * exists. Select conditions are delegated to ColumnDescs.buildMultipleChoiceSql.
 */
package xcnf.core.view.column;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.MultipleChoiceRenderer;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.MultipleChoiceSelectField;

public class ColumnDescMultipleChoice extends ColumnDescInteger {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ColumnDescMultipleChoice.class);

	protected String myKeyColumn;
	protected String myValueColumn;
	private String mySeparator;
	private Keylist<Integer, String> myKl;

	public ColumnDescMultipleChoice() {
		super();
	}

	@Override
	public void parseParams() {
		// The string typeParams should contain 3 keywords (the
		// keylistName, the key column and the value column) and a separator between quotes.
		String params = parseClasses();
		try {
			StringTokenizer tokenizer = new StringTokenizer(params);

			// Tokens come from the parseClasses result, while the separator is searched in
			// typeParams. A missing token surfaces as IllegalArgumentException naming typeParams.
			keylistName = tokenizer.nextToken();
			myKeyColumn = tokenizer.nextToken();
			myValueColumn = tokenizer.nextToken();

			mySeparator = parseSeparator(typeParams);

			myKl = ViewContexts.getKeylist(getViewContext(), keylistName);
		} catch (NoSuchElementException exc) {
			throw new IllegalArgumentException("can't parse params " + typeParams, exc);
		}
	}

	/**
	 * Returns the text between the first two double quotes: for kl key val ";" it gives ";", and
	 * "" gives an empty string. With fewer than two quotes it returns null.
	 */
	protected static String parseSeparator(String params) {
		// Separator must be between quotes
		int startPos = params.indexOf('"');
		if (startPos == -1) {
			return null;
		}
		int endPos = params.indexOf('"', startPos + 1);
		if (endPos == -1) {
			return null;
		}
		return params.substring(startPos + 1, endPos);
	}

	public Keylist<Integer, String> getKeylist() {
		return myKl;
	}

	@Override
	public Object loadInitialValue(Object value) {
		// Whitespace-separated symbols are summed by key. With "A"=1 and "B"=4, "A B" gives 5. An
		// empty string becomes loadValue(0).
		if (value instanceof String stringValue) {
			if (stringValue.isEmpty()) {
				return loadValue(0);
			}
			int result = 0;
			StringTokenizer tokenizer = new StringTokenizer(stringValue);
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				Integer key = myKl.getKey(token);
				if (key != null) {
					result += key.intValue();
				} else {
					// An unknown token makes the whole string a candidate number. "6" returns 6,
					// but for "A 6" the parse fails, is logged, and the result stays 1.
					try {
						return Integer.valueOf(stringValue);
					} catch (NumberFormatException ignored) {
						Loggers.logIgnoredThrowable(logger, ignored);
					}
				}
			}
			return Integer.valueOf(result);
		}
		// Non-strings, null included, are converted by the inherited loadValue.
		return loadValue(value);
	}

	@Override
	public Object getValueForSort(int rowIndex, Object value) {
		if (getCellRenderer() != null) {
			return getCellRenderer().getSortText(getViewModel(), value, rowIndex, columnIndex);
		} else {
			return value;
		}
	}

	@Override
	public CellRenderer getRenderer() {
		if (getCellRenderer() == null) {
			MultipleChoiceRenderer renderer = new MultipleChoiceRenderer(getViewContext());
			renderer.init(keylistName, myKeyColumn, myValueColumn, mySeparator);
			setCellRenderer(renderer);
		}
		return getCellRenderer();
	}

	@Override
	public MaskField createDataField() {
		return new LovField();
	}

	@Override
	public MaskField createSelectField() {
		MultipleChoiceSelectField mcsf = new MultipleChoiceSelectField();
		mcsf.setMultipleEdit(true);
		mcsf.setSelectMode(true);
		return mcsf;
	}

	@Override
	public boolean loadSelectValue(String value) {
		// A null select value counts as 0, and non-numeric text throws NumberFormatException. The
		// method returns false in every case.
		setSelectValue(value == null ? Integer.valueOf(0) : Integer.valueOf(value));
		return false;
	}

	@Override
	public Object checkValue(Object value) {
		return value;
	}

	@Override
	public Object checkSelectValue(Object value) {
		return value;
	}

	@Override
	protected String getSql() {
		return ColumnDescs.buildMultipleChoiceSql(getColumnSQL(), getSelectValue(), getModifier());
	}
}
