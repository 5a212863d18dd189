package xcnf.core.view.importer;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * The model of a comparison ({@link CmpView}): the columns of the compared view followed by the
 * columns $XTYP (1 a row of the view, 2 a compared row, 0 the separator), $XSORT (the kind of the
 * row, see {@link xcnf.core.keylist.CmpType}), $XMOD (the compared columns of a pair differ) and
 * $XINS (a compared row still to be inserted).
 *
 * <p>Only the rows of the view ($XTYP 1) can be edited and are written when the model is saved;
 * the compared rows and the separator are never changed in a column of the database. Rows are
 * moved by their position, not by a sort column, so the codes of $XSORT stay with their rows.
 */
public final class CmpViewModel extends SimpleViewModel
{
	private static final long serialVersionUID = 1L;

	/** a row of the compared view */
	static final Integer DST = 1;
	/** a compared row */
	static final Integer SRC = 2;
	/** the separator row */
	static final Integer NONE = 0;

	/**
	 * Per column: the column takes part in the comparison.
	 */
	private boolean[] cmpColumn = new boolean[0];

	CmpViewModel(ViewContext viewContext)
	{
		super(viewContext);
	}

	void setCmpColumn(boolean[] cmpColumn)
	{
		// Copied on the way in and out, so no caller can change the flags of the model.
		this.cmpColumn = cmpColumn.clone();
	}

	/**
	 * @return per column whether it takes part in the comparison
	 */
	public boolean[] getCmpColumn()
	{
		return cmpColumn.clone();
	}

	/**
	 * @return the index of the column $XSORT, which tells the kind of each row
	 */
	@Override
	public int getSortIndex()
	{
		return ViewModels.findColumn(this, "$XSORT");
	}

	/**
	 * Moves a row one position up by exchanging it with its predecessor.
	 *
	 * @return the new index of the row
	 */
	@Override
	public int upElement(int modelRowIndex)
	{
		// The first row or an index out of range stays where it is.
		if (modelRowIndex <= 0 || modelRowIndex >= getRowCount()) {
			return modelRowIndex;
		}
		// Whole rows are exchanged, $XSORT included, so the codes stay with their rows.
		exchangeRows(modelRowIndex, modelRowIndex - 1);
		fireTableRowsUpdated(modelRowIndex - 1, modelRowIndex);
		return modelRowIndex - 1;
	}

	/**
	 * Only the rows of the compared view can be edited.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// The index check comes first, so no value is read past the last row. Only rows with $XTYP
		// 1 are editable.
		return rowIndex < getRowCount() && DST.equals(ViewModels.getValueAt(this, rowIndex, "$XTYP"))
				&& super.isCellEditable(rowIndex, columnIndex);
	}
}
