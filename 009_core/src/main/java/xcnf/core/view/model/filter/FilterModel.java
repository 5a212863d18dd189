/*
 * Contract for a view model that filters its rows through per-column selectors. Selectors are
 * created from a type code or added ready-made, then enabled with a value or a checked flag,
 * disabled, replaced or removed, and evaluated. The interface is sealed to three implementations,
 * and two of them only delegate to a wrapped FilterModel.
 */
package xcnf.core.view.model.filter;

import java.util.List;

import xcnf.core.view.model.ViewModel;

public sealed interface FilterModel extends ViewModel permits SimpleFilterModel, AbstractFormFilterModel, AbstractWrappedFilterModel
{
	/**
	 * Type codes for addSelector. The numbering has gaps, so a new code must not reuse an existing
	 * value.
	 */
	int TEXT_SELECTOR = 1;

	int CHECK_SELECTOR = 2;

	int LIST_SELECTOR = 3;

	int SELECT_SELECTOR = 4;

	int DATE_SELECTOR = 5;

	int OBJECT_SELECTOR = 6;

	int CASE_TEXT_SELECTOR = 7;

	int MCHOICE_SELECTOR = 8;

	int NEG_OBJECT_SELECTOR = 9;

	int NULL_OBJECT_SELECTOR = 10;

	int EQUAL_SELECTOR = 11;

	int NUMBER_SELECTOR = 12;

	int DOUBLE_SELECTOR = 13;

	int LINK_SELECTOR = 20;

	int DIP_CHECK_SELECTOR = 21;

	int DIP_TEXT_SELECTOR = 22;

	int DIP_LOV_CHECK_SELECTOR = 23;

	int DIP_DIALOG_CHECK_SELECTOR = 24;

	int LIST_CHECK_SELECTOR = 32;

	int SUB_LIST_SELECTOR = 33;

	int MULTI_COLUMN_TEXT_SELECTOR = 101;

	int MULTIPLE_ITEM_SELECTOR = 303;

	AbstractSelector addSelector(int columnIndex, int type, List<?> params);

	default AbstractSelector addSelector(int columnIndex, int type)
	{
		// Passes an immutable empty parameter list.
		return addSelector(columnIndex, type, List.of());
	}

	AbstractSelector addSelector(AbstractSelector selector);

	/**
	 * Ersetzt "selectorToReplace" durch "selector".
	 *  
	 * @param selectorToReplace
	 * 				zu ersetzender Selektor
	 * @param selector
	 * 				Selektor
	 */
	void replaceSelector(AbstractSelector selectorToReplace, AbstractSelector selector);

	void removeSelector(AbstractSelector selector);

	void enableSelector(AbstractSelector selector, Object val);

	void enableSelector(AbstractSelector selector, boolean checked);

	void disableSelector(AbstractSelector selector);

	void disableAllSelectors();

	int evaluate(AbstractSelector selector, int row);

	int evaluate();

	int enableSelectorEvaluate(AbstractSelector selector, String val, int row);

	AbstractSelector getSelector(int columnIndex);

	void clearSelectors();

}
