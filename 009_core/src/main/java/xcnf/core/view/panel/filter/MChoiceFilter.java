/*
 * Filters rows of a multiple-choice column by one key, reusing ListFilter's fields and flow with
 * its own parsing, editor setup and panel wiring. parseParams notes whether the column is a
 * ColumnDescMultipleChoiceLong and stores numeric values as Long. setModel does the table, model,
 * column and selector setup itself and uses an LovField. It also cuts LOV parameters at the first
 * blank and falls back to a MultipleChoiceEditor. Outside distinct mode, the keylist comes from
 * the column description.
 */
package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.DynamicKeylistEditor;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.util.Loggers;
import xcnf.core.view.SingleValueModel;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.LovField;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.column.editor.MultipleChoiceEditor;
import xcnf.core.view.column.editor.TreeEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.DistinctListSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * A filter with the Values of a MChoiceItem control. Always uses a Keylist. It
 * knows a single key element.
 */
public final class MChoiceFilter extends ListFilter {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(MChoiceFilter.class);

	/**
	 * Set in parseParams from the column type; decides whether value strings parse as long or as
	 * int, both stored as Long.
	 */
	private boolean isLong;

	/**
	 * Instantiates a new MChoice filter.
	 *
	 * @param label
	 *            the label
	 */
	public MChoiceFilter(String label) {
		super(label);
	}

	/**
	 * Parses the property Values.
	 *
	 * @param params
	 *            the params
	 * @param model
	 *            the model
	 * @param columnIndex
	 *            the column index
	 */
	@Override
	protected void parseParams(List<?> params, ViewModel model, int columnIndex) {
		String value = null;
		myEnabled = false;

		// The empty and value-plus-flag forms cast this to ColumnDescMultipleChoice, so the column
		// must be of that type.
		AbstractColumnDesc columnDesc = model.getColumnDesc(columnIndex);
		isLong = columnDesc instanceof ColumnDescMultipleChoiceLong;
		if (params.isEmpty()) {
			myKeylist = ((ColumnDescMultipleChoice) columnDesc).getKeylist();
			myEditor = columnDesc.getEditor();
		} else if ("{".equals(params.get(0))) {
			String className = (String) params.get(1);
			StringBuilder editorParams = new StringBuilder((String) params.get(2));
			int size = params.size();
			for (int i = 3; i < size - 1; i++) {
				editorParams.append(' ').append((String) params.get(i));
			}
			makeEditor(className, editorParams.toString(), model, columnIndex);
		} else {
			// Positional layout is class, editor parameters, optional value, optional flag. With
			// exactly two elements, a second one starting with '0' or '1' means value plus flag
			// instead. For example, ["3", "1"] gives value "3", enabled.
			int size = params.size();
			String className = (String) params.get(0);
			String editorParams = (String) params.get(1);
			if (size > 2) {
				value = (String) params.get(2);
				if (size > 3 && ((String) params.get(3)).charAt(0) == '1') {
					myEnabled = true;
				}
				makeEditor(className, editorParams, model, columnIndex);
			} else if (size == 2) {
				if (editorParams.charAt(0) == '1' || editorParams.charAt(0) == '0') {
					value = className;
					if (editorParams.charAt(0) == '1') {
						myEnabled = true;
					}
					myKeylist = ((ColumnDescMultipleChoice) columnDesc).getKeylist();
				} else {
					makeEditor(className, editorParams, model, columnIndex);
				}
			}
		}

		if (value != null) {
			try {
				// "7" gives Long 7 on either column type. "5000000000" parses only on a long
				// column and otherwise falls through to the keylist lookup.
				myValue = isLong ? Long.parseLong(value) : (long) Integer.parseInt(value);
			} catch (NumberFormatException exc) {
				Loggers.logHandledThrowable(logger, exc);
				myValue = myKeylist.getKey(value);
			}
		} else {
			myValue = null;
		}

		initControl(myEnabled);

	}

	/**
	 * Takes over the editor and the keylist of the multiple choice column. A
	 * DynamicKeylistEditor also gets the data panel.
	 *
	 * @param newEditor
	 *            the editor
	 * @param model
	 *            the model
	 * @param columnIndex
	 *            the column index
	 */
	@Override
	protected void initaliseEditor(Editor<?> newEditor, ViewModel model, int columnIndex) {
		// The cast requires a multiple-choice column; unlike ListFilter, a KeylistEditor's own
		// keylist is not taken.
		ColumnDescMultipleChoice columnDesc = (ColumnDescMultipleChoice) model.getColumnDesc(columnIndex);

		myEditor = newEditor;

		myKeylist = columnDesc.getKeylist();

		if (myEditor instanceof DynamicKeylistEditor) {
			DynamicKeylistEditor editor = ((DynamicKeylistEditor) myEditor);
			editor.setDataPanel(model.getViewPanel(), columnIndex);
		}

	}

	/**
	 * Adds the filter to the {@link xcnf.core.view.model.filter.FilterModel}
	 * list.
	 *
	 * @return the added AbstractFilterModel
	 */
	@Override
	protected AbstractSelector addSelector() {
		return filterModel.addSelector(columnIndex, 8);
	}

	/**
	 * Sets the filter value from its string form, either a number or a key of
	 * the keylist.
	 */
	@Override
	public void initValue(String initialValue) {
		if (initialValue != null) {
			try {
				// Same parse rule as parseParams, so a numeric value is always stored as a Long.
				myValue = isLong ? Long.parseLong(initialValue) : (long) Integer.parseInt(initialValue);
			} catch (NumberFormatException exc) {
				Loggers.logHandledThrowable(logger, exc);
				myValue = myKeylist.getKey(initialValue);
			}
			singleValueModel.setValueAt(myValue, 0, 0);
		} else {
			singleValueModel.setValueAt(null, 0, 0);
		}
		keylistToggle.loadValue(0);
		if (hasFilterStatus()) {
			filterModel.enableSelector(selector, myValue);
		}
	}

	@Override
	public void setModel(JTable table, FilterModel model, EditDesc editDesc) {
		// Table, filter model and column are stored, and the selector is registered, before
		// anything below reads them.
		myJTable = table;
		filterModel = model;
		columnIndex = editDesc.columnIndex;
		selector = addSelector();

		toggleButton.setEditDesc(editDesc);
		toggleButton.setEnabled(true);

		if (myEnabled && selector != null) {
			filterModel.enableSelector(selector, myValue);
		}

		singleValueModel = new SingleValueModel(model.getViewContext());
		singleValueModel.setColumnDesc(model.getColumnDesc(editDesc.columnIndex));
		singleValueModel.setValueAt(myValue, 0, 0);
		singleValueModel.confirm();
		// Listener is attached after the confirm, so loading the start value does not trigger
		// doSelect.
		singleValueModel.addTableModelListener(evt -> doSelect());

		keylistToggle = new ToggleMaskItem(new LovField(), true);
		keylistToggle.setModel(singleValueModel, 0);

		AbstractColumnDesc columnDesc = model.getColumnDesc(editDesc.columnIndex);
		String distinctParams = null;
		if (columnDesc.editorParams != null) {
			int pos = columnDesc.editorParams.indexOf('*');
			if (pos != -1) {
				distinctParams = columnDesc.editorParams;
			}
		}
		if (distinctParams == null && columnDesc.typeParams != null) {
			int pos = columnDesc.typeParams.indexOf('*');
			if (pos != -1) {
				distinctParams = columnDesc.typeParams;
			}

		}
		ViewContext ctx = model.getViewContext();
		Editor<?> editor = model.getColumnDesc(editDesc.columnIndex).getEditor();
		if (editor instanceof KeylistEditor) {
			String params = distinctParams != null ? distinctParams : editDesc.editorParams;
			editor = new KeylistEditor<>().getEditor(ctx, params, true);
		} else if (editor instanceof LovEditor) {
			String params = distinctParams != null ? distinctParams : columnDesc.typeParams;
			// LOV parameters are cut at the first blank; for example, "LIST extra" becomes "LIST".
			int blank = params.indexOf(' ');
			if (blank != -1) {
				params = params.substring(0, blank);
			}
			editor = new KeylistEditor<>().getEditor(ctx, params, true);
		}

		// A dynamic editor from parseParams wins, then the rebuilt KeylistEditor outside distinct
		// mode, then myEditor, built below if still null.
		if (myEditor instanceof DynamicKeylistEditor) {
			keylistToggle.setEditor(myEditor);
		} else if (editor instanceof KeylistEditor && distinctParams == null) {
			keylistToggle.setEditor(editor);
		} else {
			if (myEditor == null) {
				// Distinct mode replaces the registered selector with a DistinctListSelector over
				// the editor's keylist.
				if (distinctParams != null) {
					myEditor = new KeylistEditor<>().getEditor(ctx, distinctParams, true);
					((KeylistEditor) myEditor).setDistinctModusOn();
					myKeylist = ((KeylistEditor) myEditor).getKeylist();
					AbstractSelector sel = new DistinctListSelector(myKeylist);
					filterModel.replaceSelector(selector, sel);
					selector = sel;
				} else if (editor instanceof LovEditor) {
					myEditor = new KeylistEditor<>().getEditor(ctx, columnDesc.typeParams);
				} else if (editor instanceof TreeEditor) {
					myEditor = new TreeEditor().getEditor(ctx, columnDesc.editorParams);
				} else {
					// Any other column falls back to a MultipleChoiceEditor configured with the
					// column's editor parameters.
					myEditor = new MultipleChoiceEditor().getEditor(ctx, columnDesc.editorParams);
				}
			}
			keylistToggle.setEditor(myEditor);
		}
		keylistToggle.setEditColor(XCNFSettings.getInstance().getEnabledColor());
		keylistToggle.loadValue(0);
		keylistToggle.setMode(this.myEnabled, false, Modifier.NONE);

		// The toggle replaces toggleButton without copying its label text, unlike ListFilter.
		toggleButton = keylistToggle.getToggle();
		toggleButton.addActionListener(e -> toggleAction());

		add(keylistToggle.getLabel(), BorderLayout.WEST);
		add(keylistToggle.getField(), BorderLayout.CENTER);
	}
}
