/*
 * Column whose stored keys are shown through a keylist of string values. parseParams resolves the
 * keylist. loadInitialValue, the lazily built KeylistStringRenderer and getSql all use that
 * keylist afterwards. createSelectField decides from editorParams whether selection works in
 * distinct mode. getSql reads that flag, so until the select field has been created it falls back
 * to the inherited SQL. In distinct mode each selected key is widened to every key in the
 * keylist's base model that shares its display value.
 */
package xcnf.core.view.column;

import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.parser.LexException;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactory;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistStringRenderer;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.select.SelectKlCombo;

public class ColumnDescKeylistString extends ColumnDescString {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ColumnDescKeylistString.class);

	protected Keylist<String, ?> myKeyList;

	private boolean isDistinct;

	@Override
	public void parseParams() {
		String params = parseClasses();
		String klName = params;
		// Only the part before the first ':' names the keylist, and it is trimmed, so "colors : x"
		// gives "colors". Without a colon the whole string is used untrimmed.
		int pos = klName.indexOf(':');
		if (pos != -1) {
			klName = klName.substring(0, pos).trim();
		}
		myKeyList = ViewContexts.getKeylist(getViewContext(), klName);
	}

	@Override
	public Object loadInitialValue(Object value) {
		if (value == null) {
			return null;
		}
		// A string is first looked up as a display value. If the keylist has no such entry it is
		// parsed as an Integer, so "12" gives 12. Text that is neither is logged and yields null.
		if (value instanceof String stringValue) {
			Object key = myKeyList.getKey(stringValue);
			if (key != null) {
				return key;
			}
			try {
				return Integer.valueOf(stringValue);
			} catch (NumberFormatException exc) {
				Loggers.logIgnoredThrowable(logger, exc);
				return null;
			}
		} else {
			// Any value that is neither null nor a String is rejected here.
			throw new IllegalArgumentException(value.toString());
		}
	}

	@Override
	public Object getValueForSort(int rowIndex, Object value) {
		// The renderer exists only after getRenderer has run; before that, rows sort by their raw
		// value.
		if (getCellRenderer() != null) {
			return getCellRenderer().getSortText(getViewModel(), value, rowIndex, columnIndex);
		} else {
			return value;
		}
	}

	@Override
	public MaskField createDataField() {
		return new KeylistField();
	}

	@Override
	public MaskField createSelectField() {
		isDistinct = editorParams != null && editorParams.indexOf('*') != -1;
		SelectKlCombo skc = new SelectKlCombo(getViewContext(), isDistinct);
		skc.setMultipleEdit(true);
		return skc;
	}

	public Keylist<String, ?> getKeyList() {
		return myKeyList;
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
	public CellRenderer getRenderer() {
		if (getCellRenderer() == null) {
			setCellRenderer(new KeylistStringRenderer(myKeyList));
		}
		return getCellRenderer();
	}

	@Override
	public Editor<? extends MaskField> getSelectEditor() {
		try {
			EditorFactoryLegacy<? extends MaskField, ? extends MaskField> editorFactoryLegacy = ViewContexts.newInstanceOf(getViewContext(), editorType, EditorFactoryLegacy.class);
			// editorType is instantiated through the view context. Factories that also implement
			// EditorFactory receive this whole column, while legacy ones receive only the
			// editorParams string.
			return editorFactoryLegacy instanceof EditorFactory<? extends MaskField, ? extends MaskField> editorFactory
					? editorFactory.getSelectEditor(getViewContext(), this)
					: editorFactoryLegacy.getSelectEditor(getViewContext(), editorParams);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
			// If the factory class can't be loaded or instantiated, selection still works with a
			// plain text editor that has no params.
			logger.atError().setCause(exc).log("Can't create Editor: {}", editorType);
			return Editors.createTextEditor(getViewContext(), null);
		}
	}

	@Override
	protected String getSql() throws LexException {
		if (!isDistinct) {
			return super.getSql();
		}
		// The select value is a whitespace-separated list of keys; an empty one adds no condition.
		String selectValueString = getSelectValue().toString().trim();
		if (selectValueString.isEmpty()) {
			return null;
		}
		int valueIndex = myKeyList.getValueIndex();
		int keyIndex = myKeyList.getKeyIndex();
		ViewModel baseModel = myKeyList.getBaseModel();
		StringBuilder sql = new StringBuilder();
		sql.append(getColumnSQL()).append(" in (");
		StringTokenizer tokenizer = new StringTokenizer(selectValueString);
		boolean first = true;
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			// Joining words such as "or" are skipped, so "3 or 5" selects keys 3 and 5.
			if ("or".equals(token)) {
				continue;
			}
			Object key = token;
			// Each token is treated as a key. An unknown key gets "", which matches rows whose
			// display value is null or empty.
			Object symbol = myKeyList.getValue(key);
			if (symbol == null) {
				symbol = "";
			}
			int rows = baseModel.getRowCount();
			// Every base-model row whose display value equals the symbol adds its key, so keys
			// sharing a display value are all selected. For example, if rows are (3,"A"), (7,"A")
			// and (5,"B"), the select value "3" produces "col in (3,7)".
			for (int i = 0; i < rows; i++) {
				Object sym = baseModel.getValueAt(i, valueIndex);
				if (sym == null) {
					sym = "";
				}
				if (sym.equals(symbol)) {
					key = baseModel.getValueAt(i, keyIndex);
					if (first) {
						first = false;
					} else {
						sql.append(',');
					}
					sql.append(key);
				}
			}
		}
		// first still true means no key was appended, so null is returned rather than an empty "in
		// ()".
		return first ? null : sql.append(')').toString();
	}

}
