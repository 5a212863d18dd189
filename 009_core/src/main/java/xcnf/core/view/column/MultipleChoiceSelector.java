/*
 * Selection criterion whose filter value is an integer sum of keylist keys. Parameters name the
 * keylist, its key and value columns and a separator. Values load either as an integer or as
 * whitespace-separated value strings turned into the sum of their keys. getCondition puts that
 * integer into the SQL template, and getRenderer builds a MultipleChoiceRenderer from the same
 * parameters.
 */
package xcnf.core.view.column;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.MultipleChoiceRenderer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.select.CriteriaSaveModel;

public final class MultipleChoiceSelector extends SelectorDesc {

	private static final long serialVersionUID = 1L;

	
	private static final Logger logger = LoggerFactory.getLogger(MultipleChoiceSelector.class);

	private String myKeylistName;
	private String myKeyColumn;
	private String myValueColumn;
	private String mySeparator;

	@Override
	public void parseParams(final String str) {

		// Whitespace tokens: keylist name, key column and value column are required, and nextToken
		// throws NoSuchElementException if one is missing.
		StringTokenizer st = new StringTokenizer(str);
		myKeylistName = st.nextToken();
		myKeyColumn = st.nextToken();
		myValueColumn = st.nextToken();
		// The separator is parsed from the whole string, not from the tokenizer.
		mySeparator = ColumnDescMultipleChoice.parseSeparator(str);
		// The fourth token is skipped; a following token names the select icon.
		if (st.hasMoreTokens()) {
			st.nextToken();
			if (st.hasMoreTokens()) {
				String si = st.nextToken();
				mySelectIcon = getIcon(si);
			}
		}
		if (st.hasMoreTokens()) {
			String si = st.nextToken();
			mySelectIcon = getIcon(si);
		}
	}

	@Override
	public boolean loadSelectValue(String str) {

		return loadFromString(str);
	}

	/**
	 * Sums the keys of all keylist rows whose value is one of the given tokens.
	 */
	private boolean loadFromString(final String values) {

		// Returns true on failure, false on success.
		boolean error = false;
		try {
			List<String> il = new ArrayList<>();
			if (values != null) {
				StringTokenizer st = new StringTokenizer(values);
				while (st.hasMoreTokens()) {
					String s = st.nextToken();
					il.add(s);
				}
			}

			ViewModel m = ViewContexts.getKeylist(getViewContext(), myKeylistName).getBaseModel();

			int keyCol = m.findColumn(myKeyColumn);
			int valueCol = m.findColumn(myValueColumn);
			int rowCount = m.getRowCount();
			int nValue = 0;

			// Each keylist row counts at most once, since the inner loop stops at the first match.
			// Example: keys 1, 2, 4 for values A, B, C and input "A C" give 5.
			for (int i = 0; i < rowCount; i++) {
				String symbol = (String)m.getValueAt(i, valueCol);
				boolean found = false;
				for (int k = 0, j = il.size(); k < j; k++) {
					Object obj = il.get(k);
					if (symbol.equals(obj)) {
						found = true;
						break;
					}
				}
				if (found) {
					int value = (Integer)m.getValueAt(i, keyCol);
					nValue += value;
				}
			}
			// A null input leaves the list empty, so the select value becomes 0.
			setSelectValue(nValue);
		} catch (NoSuchElementException | NumberFormatException exc) {
			Global.err(getViewContext(), "can't load from " + values, exc);
			error = true;
		}
		return error;
	}
	
	@Override
	public boolean loadSelectValue(CriteriaSaveModel m) {

		boolean error = false;

		int row = ViewModels.findRowByStringValue(m, "CRITERIA_NAME", columnName);
		// No saved entry for this column is not an error.
		if (row == -1) {
			return false;
		}
		String value = ViewModels.getValueAt(m, row, "CRITERIA_VALUE", String.class);
		
		error = loadSValue(value);
		
		Boolean enabled = ViewModels.getValueAt(m, row, "IS_ENABLED", Boolean.class);
		setEnabled(enabled);
		
		return error;
	}

	private boolean loadSValue(final String value) {
		
		boolean error = false;
		try {
			// Saved values are tried as an integer first, falling back to the token form on
			// NumberFormatException.
			setSelectValue(Integer.valueOf(value));
		} catch (NumberFormatException exc1) {
			Loggers.logMaskedThrowable(logger, exc1);
			error |= loadSelectValue(value);
		}
		return error;
	}

	@Override
	public CellRenderer getRenderer() {

		if (getCellRenderer() == null) {
			MultipleChoiceRenderer mR = new MultipleChoiceRenderer(getViewContext());
			mR.init(myKeylistName, myKeyColumn, myValueColumn, mySeparator);
			setCellRenderer(mR);
		}
		return getCellRenderer();
	}

	@Override
	public Condition getCondition() {

		String sqlValue;
		int k;

		// A disabled criterion or no select value yields an empty condition.
		if (selectEnabled && getSelectValue() != null) {
			String sql = getSqlTemplate();

			if (sql == null) {
			    return Condition.of();
			}

			// Only the first @ is replaced. Example: template "FLAGS = @" with select value 5
			// gives "FLAGS = 5"; without an @ the template is used unchanged.
			k = sql.indexOf('@');
			if (k == -1) {
				sqlValue = sql;
			} else {
				sqlValue = sql.substring(0, k) + getValueSQL() + sql.substring(k + 1);
			}
		} else {
			return Condition.of();
		}

		return Condition.of(sqlValue);
	}

	@Override
	protected String getValueSQL() {
		return getSelectValue().toString();
	}

	@Override
	public void setEnabled(boolean enabled) {

		// intentionally ignored
	}

}
