package xcnf.core.view.column.editor;

import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.SimpleViewModel;

/**
 * The entries to choose from in a choice dialog: a selection flag (column SEL), the key (KEY) and
 * the text shown (VALUE). Filled with the columns of a view: the column name is the key, its label
 * the text.
 */
public final class ColumnBaseModel extends SimpleViewModel {

	private static final long serialVersionUID = 1L;

	public ColumnBaseModel(final ViewContext ctx) {
		super(ctx);
	}

	/**
	 * Takes the columns of a view as entries.
	 */
	public void setColumnDescs(final AbstractColumnDesc[] columnDescs) {
		// The column name is the string key, the label the text shown.
		setEntries(new ColumnDescString("KEY"),
				java.util.Arrays.stream(columnDescs).map(cd -> new Object[] { cd.columnName, cd.getColumnLabel() }).toList());
	}

	/**
	 * Sets the entries.
	 *
	 * @param keyDesc the column of the keys
	 * @param entries key and text of each entry
	 */
	void setEntries(final AbstractColumnDesc keyDesc, final List<Object[]> entries) {
		// The array order must match the indices SEL, KEY and VALUE of ChoiceModel.
		final AbstractColumnDesc[] columns = { new ColumnDescBoolean("SEL"), keyDesc, new ColumnDescString("VALUE") };
		for (int i = 0; i < columns.length; i++) {
			columns[i].columnIndex = i;
			columns[i].columnLabel = i == ChoiceModel.VALUE ? "Auswahl" : columns[i].columnName;
			columns[i].maskLabel = columns[i].columnLabel;
			// Only the selection column gets a nonzero editable value.
			columns[i].editable = i == ChoiceModel.SEL ? 2 : 0;
		}
		setColumnDesc(getViewContext(), columns);
		init(entries.size());
		for (int row = 0; row < entries.size(); row++) {
			// Every entry starts unselected.
			setValueAt(Boolean.FALSE, row, ChoiceModel.SEL);
			setValueAt(entries.get(row)[0], row, ChoiceModel.KEY);
			setValueAt(entries.get(row)[1], row, ChoiceModel.VALUE);
		}
	}
}
