/*
 * Checkbox filter that differs from DipCheckFilter only in addSelector, building a DipLovSelector
 * on the base model from the parsed DIP spec and current checkbox value; parsing and mouse
 * handling are inherited.
 */
package xcnf.core.view.panel.filter;

import xcnf.core.dip.DipLovSelector;
import xcnf.core.view.model.filter.AbstractSelector;

/**
 * Checkbox mapped to DIP, dropdown possible.
 *
 */
@Deprecated(forRemoval = false)
public final class DipLovCheckFilter extends DipCheckFilter {
	private static final long serialVersionUID = 1L;

	/**
	 * @param label default button label
	 */
	public DipLovCheckFilter(String label) {
		super(label);
	}

	@Override
	protected AbstractSelector addSelector() {
		myDs = new DipLovSelector(filterModel.getBaseModel(), 0);
		myDs.parseParams(myDipSpec);
		myDs.setVgl(value);
		return filterModel.addSelector(myDs);
	}
	
}
