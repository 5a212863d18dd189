/*
 * Forwards every FilterModel operation to the wrapped view model inherited from
 * AbstractFormViewModel, so a form-based model can stand in for a FilterModel while the selectors
 * live in the wrapped model. Each method casts the wrapped model to FilterModel at call time and
 * passes its arguments and result through unchanged. Nothing checks the wrapped model when it is
 * set, so a wrapped model that is not a FilterModel fails with a ClassCastException only on the
 * first filter call.
 */
package xcnf.core.view.model.filter;

import java.util.List;

import xcnf.core.view.model.AbstractFormViewModel;

public abstract non-sealed class AbstractFormFilterModel extends AbstractFormViewModel implements FilterModel
{
	@Override
	public AbstractSelector addSelector(int columnIndex, int type, List<?> params)
	{
		// The selector returned is the wrapped model's own result; no copy is made here.
		return ((FilterModel)wrappedViewModel).addSelector(columnIndex, type, params);
	}

	@Override
	public AbstractSelector addSelector(AbstractSelector selector)
	{
		return ((FilterModel)wrappedViewModel).addSelector(selector);
	}

	@Override
	public void replaceSelector(AbstractSelector selectorToReplace, AbstractSelector selector)
	{
		((FilterModel)wrappedViewModel).replaceSelector(selectorToReplace, selector);
	}

	@Override
	public void removeSelector(final AbstractSelector selectorToRemove)
	{
		((FilterModel)wrappedViewModel).removeSelector(selectorToRemove);
	}

	@Override
	public void enableSelector(final AbstractSelector selectorToEnable, final Object val)
	{
		((FilterModel)wrappedViewModel).enableSelector(selectorToEnable, val);
	}

	@Override
	public void enableSelector(final AbstractSelector selectorToEnable, final boolean checked)
	{
		((FilterModel)wrappedViewModel).enableSelector(selectorToEnable, checked);
	}

	@Override
	public void disableSelector(final AbstractSelector selectorToDisable)
	{
		((FilterModel)wrappedViewModel).disableSelector(selectorToDisable);
	}

	@Override
	public void disableAllSelectors()
	{
		((FilterModel)wrappedViewModel).disableAllSelectors();
	}

	@Override
	public int evaluate(final AbstractSelector selector, final int selectedRow)
	{
		return ((FilterModel)wrappedViewModel).evaluate(selector, selectedRow);
	}

	@Override
	public int enableSelectorEvaluate(final AbstractSelector selector, final String text, final int selectedRow)
	{
		return ((FilterModel)wrappedViewModel).enableSelectorEvaluate(selector, text, selectedRow);
	}

	@Override
	public AbstractSelector getSelector(int columnIndex)
	{
		return ((FilterModel)wrappedViewModel).getSelector(columnIndex);
	}

	@Override
	public void clearSelectors()
	{
		((FilterModel)wrappedViewModel).clearSelectors();
	}

	@Override
	public int evaluate()
	{
		return ((FilterModel)wrappedViewModel).evaluate();
	}

}
