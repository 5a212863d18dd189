/*
 * Variant of the DIP selector that evaluates its expression with a TextFilterParams object created
 * in the constructor and rebound to the current model when the expression is first parsed. Unlike
 * the parent, it uses the Boolean result directly, without comparing it against vgl. An expression
 * error is reported through Global.err in the edit model's view context, and that row is rejected
 * rather than throwing.
 */
package xcnf.core.view.model.filter;

import xcnf.core.Global;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.DipValue;
import xcnf.core.view.model.ViewModel;

@Deprecated(forRemoval = false)
public final class DipTextSelector extends DipSelector
{
	public DipTextSelector(ViewModel model, int columnIndex)
	{
		super(model, columnIndex);

		xp = new TextFilterParams(model);
	}

	@Override
	public boolean rowSelected(final int row)
	{
		try
		{
			if (node == null)
			{
				xp.setModel(getModel());
				node = DipParser.parseExpr(spec, xp);
			}

			xp.setRow(row);

			DipValue res = node.evaluate(xp);
			Object resValue = res.getValue();
			return resValue instanceof Boolean boolResult&&boolResult;
		}
		catch (DipException exc)
		{
			Global.err(myEditModel.getViewContext(), "NotNullChecker", exc);
			return false;
		}
	}

	public final TextFilterParams getDipParams()
	{
		return (TextFilterParams)xp;
	}
}
