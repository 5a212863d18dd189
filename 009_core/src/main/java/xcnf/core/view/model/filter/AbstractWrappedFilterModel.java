/*
 * Deprecated wrapper that passes each FilterModel call through to a wrapped model, as the
 * form-based filter model does, but checks when the model is set that the wrapped model really is
 * a FilterModel. For a model set this way, the casts in the delegating methods hold. Base-model
 * lookups are also resolved through the wrapped model, so a chain of wrappers reaches the
 * innermost base model.
 */
package xcnf.core.view.model.filter;

import java.util.List;

import xcnf.core.view.model.AbstractWrappedViewModel;
import xcnf.core.view.model.ViewModel;

@Deprecated(since = "17.1", forRemoval = true)
public abstract non-sealed class AbstractWrappedFilterModel extends AbstractWrappedViewModel implements FilterModel
{
	@Override
	public void setWrappedViewModel(ViewModel wrappedFilterModel)
	{
		// The check runs before the super call, so a rejected model never replaces the current
		// one. A null argument also fails the instanceof test, and because the message is built
		// from its class, null ends in a NullPointerException.
		if (!(wrappedFilterModel instanceof FilterModel))
			throw new IllegalArgumentException("Expected model implementing "
					+ FilterModel.class.getName()
					+ ", got "
					+ wrappedFilterModel.getClass().getCanonicalName());

		super.setWrappedViewModel(wrappedFilterModel);
	}

	@Override
	public AbstractSelector addSelector(int columnIndex, int type, List<?> params)
	{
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
	public void removeSelector(AbstractSelector selector)
	{
		((FilterModel)wrappedViewModel).removeSelector(selector);
	}

	@Override
	public void enableSelector(AbstractSelector selector, Object val)
	{
		((FilterModel)wrappedViewModel).enableSelector(selector, val);
	}

	@Override
	public void enableSelector(AbstractSelector selector, boolean checked)
	{
		((FilterModel)wrappedViewModel).enableSelector(selector, checked);
	}

	@Override
	public void disableSelector(AbstractSelector selector)
	{
		((FilterModel)wrappedViewModel).disableSelector(selector);
	}

	@Override
	public void disableAllSelectors()
	{
		((FilterModel)wrappedViewModel).disableAllSelectors();
	}

	@Override
	public int evaluate(AbstractSelector selector, int selectedRow)
	{
		return ((FilterModel)wrappedViewModel).evaluate(selector, selectedRow);
	}

	@Override
	public int enableSelectorEvaluate(AbstractSelector selector, String text, int selectedRow)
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

	@Override
	public ViewModel getBaseModel()
	{
		// Asks the wrapped model for its base model rather than treating this wrapper as the base.
		return wrappedViewModel.getBaseModel();
	}

}
