/*
 * Base for a per-column row predicate used by filter models. Each selector is bound to a view
 * model and a column, and carries enabled, checked, value, focus and position state. The row
 * overload of rowSelected reads the cell and hands it to the value overload, so a subclass
 * overrides whichever level it needs; by default every row passes. setParams and prepare are empty
 * hooks for subclasses, and makeClone copies the shared state onto the blank instance a subclass
 * supplies through makeEmptyClone.
 */
package xcnf.core.view.model.filter;

import java.util.List;

import xcnf.core.view.model.ViewModel;

public abstract class AbstractSelector
{
	private ViewModel model;

	private int columnIndex;

	protected boolean hasFocus;

	private boolean enabled;

	protected int pos;

	private Object val;

	private boolean checked;

	protected AbstractSelector()
	{
	}

	protected AbstractSelector(ViewModel model, int columnIndex)
	{
		setModel(model, columnIndex);
	}

	protected abstract AbstractSelector makeEmptyClone();

	/**
	 * Rebinds the selector and resets all other state, so a reused selector starts disabled,
	 * unchecked and without a value; the value is cleared through setVal, so a subclass override
	 * of setVal runs here too.
	 */
	public final void setModel(ViewModel model, int columnIndex)
	{
		this.model = model;
		this.columnIndex = columnIndex;
		enabled = false;
		hasFocus = false;
		pos = 0;
		setVal(null);
		checked = false;
	}

	public void setVal(Object value)
	{
		val = value;
	}

	public void setParams(List<?> params)
	{
	}

	public void prepare()
	{
	}

	public boolean rowSelected(int row)
	{
		return rowSelected(model.getValueAt(row, columnIndex));
	}

	protected boolean rowSelected(final Object value)
	{
		return true;
	}

	public final ViewModel getModel()
	{
		return model;
	}

	public final void setModel(ViewModel model)
	{
		this.model = model;
	}

	public final int getColumnIndex()
	{
		return columnIndex;
	}

	protected final void setColumnIndex(int columnIndex)
	{
		this.columnIndex = columnIndex;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	protected final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public final Object getVal()
	{
		return val;
	}

	public final boolean isChecked()
	{
		return checked;
	}

	protected final void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public AbstractSelector makeClone(ViewModel newModel)
	{
		// prüft niemand, ob der Selektor mit diesem Model kompatibel ist!

		AbstractSelector emptyClone = makeEmptyClone();

		emptyClone.model = newModel;
		emptyClone.columnIndex = columnIndex;
		emptyClone.hasFocus = hasFocus;
		emptyClone.enabled = enabled;
		emptyClone.pos = pos;
		emptyClone.setVal(val);
		emptyClone.checked = checked;

		return emptyClone;
	}
}
