/*
 * Long counterpart of the multiple-choice column: a value is the sum of the Long keys of the
 * chosen keylist symbols. parseParams reads three tokens plus a quoted separator and resolves the
 * keylist. loadInitialValue then sums the keys of a symbol string. getRenderer lazily builds a
 * MultipleChoiceLongRenderer from the same parameters, and getValueForSort uses its sort text once
 * it exists. SQL for selection comes from ColumnDescs.buildMultipleChoiceSql.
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
import xcnf.core.view.column.renderer.MultipleChoiceLongRenderer;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.MultipleChoiceSelectField;

public final class ColumnDescMultipleChoiceLong extends ColumnDescLong {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ColumnDescMultipleChoiceLong.class);

	private String myKeyColumn;
	private String myValueColumn;
	private String mySeparator;
	private Keylist<Long, String> myKl;

	public ColumnDescMultipleChoiceLong() {
		super();
	}

	@Override
	public void parseParams() {
		// The string typeParams should contain 3 keywords (the
		// keylistName, the key column and the value column) and a separator between quotes.
		String params = parseClasses();
		try {
			StringTokenizer tokenizer = new StringTokenizer(params);

			// Fewer than three tokens throws NoSuchElementException, rethrown as
			// IllegalArgumentException carrying typeParams.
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
	 * Same quote rule as the Integer variant: the text between the first pair of double quotes, or
	 * null when the pair is incomplete.
	 */
	private static String parseSeparator(String params) {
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

	public final Keylist<Long, String> getKeylist() {
		return myKl;
	}

	@Override
	public Object loadInitialValue(Object value) {
		// An empty string loads as 0L. Otherwise each whitespace-separated symbol adds its key:
		// with "X"=2 and "Y"=8, "X Y" gives 10.
		if (value instanceof String stringValue) {
			if (stringValue.isEmpty()) {
				return loadValue(0L);
			}
			long result = 0;
			StringTokenizer tokenizer = new StringTokenizer(stringValue);
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				Long key = myKl.getKey(token);
				if (key != null) {
					result += key.longValue();
				} else {
					try {
						// On an unknown token the entire string is tried as a Long, so "42"
						// returns 42. If that fails, the token is skipped and the loop goes on.
						return Long.valueOf(stringValue);
					} catch (NumberFormatException ignored) {
						Loggers.logIgnoredThrowable(logger, ignored);
					}
				}
			}
			return Long.valueOf(result);
		}
		// Every other value, null included, is converted by loadValue.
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
			// The renderer must be stored before init is called, because init is reached through
			// the stored instance.
			setCellRenderer(new MultipleChoiceLongRenderer(getViewContext()));
			((MultipleChoiceLongRenderer) getCellRenderer()).init(keylistName, myKeyColumn, myValueColumn, mySeparator);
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
		// Null becomes 0L. Non-numeric text throws NumberFormatException, and false is returned
		// otherwise.
		setSelectValue(value == null ? Long.valueOf(0) : Long.valueOf(value));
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
