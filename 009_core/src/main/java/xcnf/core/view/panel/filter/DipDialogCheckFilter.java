/*
 * Checkbox filter that differs from DipCheckFilter only in addSelector, building a
 * DipDialogSelector on the base model from the parsed DIP spec and current checkbox value; parsing
 * and mouse handling are inherited.
 */
package xcnf.core.view.panel.filter;

import xcnf.core.dip.DipDialogSelector;
import xcnf.core.view.model.filter.AbstractSelector;

/**
 * Checkbox mapped to DIP, dialog possible.
 *
 */
@Deprecated(forRemoval = false)
public final class DipDialogCheckFilter extends DipCheckFilter {
	private static final long serialVersionUID = 1L;

	/**
	 * @param label default button label
	 */
	public DipDialogCheckFilter(String label) {
		super(label);
	}

	@Override
	protected AbstractSelector addSelector() {
		myDs = new DipDialogSelector(filterModel.getBaseModel(), 0);
		myDs.parseParams(myDipSpec);
		myDs.setVgl(value);
		return filterModel.addSelector(myDs);
	}
	
}
