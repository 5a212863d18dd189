/*
 * Selects rows by evaluating a DIP expression for each row and comparing its Boolean result with
 * the vgl flag. parseParams only stores the expression text. The first rowSelected call parses
 * that text against a parameter object bound to this selector's model and column and to the edit
 * model and edit column. Later calls reuse the parsed node and only move the row and edit row.
 */
package xcnf.core.view.model.filter;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipNode;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.XcnfParams;
import xcnf.core.dip.XcnfParamsExt;
import xcnf.core.view.model.ViewModel;

public class DipSelector extends AbstractDynamicSelector
{
	protected String spec;

	protected DipNode node;

	protected XcnfParams xp;

	protected boolean vgl = true;

	public DipSelector()
	{
	}

	public DipSelector(ViewModel model, int columnIndex)
	{
		super(model, columnIndex);
	}

	@Override
	public void parseParams(String params)
	{
		spec = params;
	}

	@Override
	public Object getFilterValue()
	{
		return Boolean.TRUE;
	}

	@Override
	public String getFilterColumn()
	{
		// Falls back to a fixed column name while no model is bound.
		return getModel() != null ? getModel().getColumnDesc(getColumnIndex()).columnName : "NR";
	}

	@Override
	public boolean rowSelected(final int row)
	{
		try
		{
			if (node == null)
			{
				XcnfParamsExt xcnfParamsExt = new XcnfParamsExt(getModel());

				xcnfParamsExt.setColumn(getColumnIndex());
				xcnfParamsExt.setExtModel(myEditModel);
				xcnfParamsExt.setExtColumn(myEditColumn);
				xp = xcnfParamsExt;
				node = DipParser.parseExpr(spec, xp);
			}

			xp.setRow(row);
			((XcnfParamsExt)xp).setExtRow(myEditRow);

			DipValue res = node.evaluate(xp);
			Object value = res.getValue();
			// A result that is not a Boolean counts as false, so with vgl true only TRUE passes,
			// and with vgl false every other result passes. Failures in parsing and in evaluation
			// both surface as IllegalStateException.
			return vgl == (value instanceof Boolean boolValue&&boolValue);
		}
		catch (DipException exc)
		{
			throw new IllegalStateException("Can't parse DIP expression.", exc);
		}
	}

	public void setVgl(boolean vgl)
	{
		this.vgl = vgl;
	}

	@Override
	protected DipSelector makeEmptyClone()
	{
		DipSelector clone = new DipSelector();

		// Copies the original's model; the base makeClone then replaces it with the new model.
		clone.setModel(getModel());
		clone.setColumnIndex(getColumnIndex());
		clone.hasFocus = hasFocus;
		clone.setEnabled(isEnabled());
		clone.pos = pos;
		clone.setVal(getVal());
		clone.setChecked(isChecked());
		clone.setEditModel(myEditModel);
		clone.setEditRow(myEditRow);
		clone.myEditColumn = myEditColumn;
		clone.vgl = vgl;
		clone.spec = spec;
		// The clone parses the expression again with its own parameter object, bound to its own
		// model and row state.
		clone.node = null;
		clone.xp = null;

		return clone;
	}

}
