package xcnf.core.view.panel.filter;

import java.util.List;

import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.DipSelector;

/**
 * Checkbox mapped to DIP.
 *
 */
public class DipCheckFilter extends CheckFilter {
	private static final long serialVersionUID = 1L;

	protected String myDipSpec;
	protected DipSelector myDs;

	/**
	 * @param label default button label
	 */
	public DipCheckFilter(String label) {
		super(label);
	}

	
	@Override
	protected AbstractSelector addSelector() {
		// The spec and compare value come from parseParams, which must run before this.
		myDs = new DipSelector(filterModel.getBaseModel(), 0);
		myDs.parseParams(myDipSpec);
		myDs.setVgl(value);
		return filterModel.addSelector(myDs);
	}

	@Override
	public void parseParams(List<Object> params) {
		if (params.isEmpty()) {
			initControl(false);
		}
		else {
			int index = 0;
			// A first token starting with "{i" opens a DIP spec that runs over several tokens up
			// to one ending in "}"; "{i a}" gives spec "a".
			String paramValue = (String)params.get(index++);
			if (paramValue.startsWith("{i")) {
				// collect the DIP spec tokens up to the closing brace
				StringBuilder dipSpecBuilder = new StringBuilder();
				paramValue = paramValue.substring(2);
				while (!paramValue.endsWith("}")) {
					dipSpecBuilder.append(' ').append(paramValue);
					paramValue = (String)params.get(index++);
				}
				paramValue = paramValue.substring(0, paramValue.length()-1);
				dipSpecBuilder.append(' ').append(paramValue);
				myDipSpec = dipSpecBuilder.toString().trim();
				// A spec with no value or enabled flag after it leaves the filter disabled.
				if (index >= params.size()) {
					initControl(false);
					return;
				}
				else {
					paramValue = (String)params.get(index++);
				}
			}
			value = !"0".equals(paramValue);
			// Any token but "0" enables; the flag sits right after the value.
			boolean enabled = !"0".equals(params.get(index));
			initControl(enabled);
		}
	}

	@Override
	protected void handleMouseReleased() {
		// The selector compare value follows the box before the superclass re-evaluates.
		myDs.setVgl(checkbox.isSelected());
		super.handleMouseReleased();
	}

}
