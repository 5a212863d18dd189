/*
 * Text filter whose parameters may begin with a DIP spec in braces; the typed text is copied into
 * the DipTextSelector's DIP parameters before every evaluation. parseP reads spec, initial text
 * and enabled flag, and addSelector builds the selector from the spec. textFieldAction, doSelect
 * and doToggle push the text, re-evaluate and pass the row to setSelection.
 */
package xcnf.core.view.panel.filter;

import java.util.List;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.DipTextSelector;

/**
 * Filter on a text field mapped to DIP Component.
 *
 */
@Deprecated(forRemoval = false)
public final class DipTextFilter extends TextFilter {
	private static final long serialVersionUID = 1L;
	
	private String myDipSpec;
	private DipTextSelector myDs;

	public DipTextFilter(String label) {
		super(label);
	}

	@Override
	public void parseParams(List<Object> params) {
		// The wildcard string is the initial text unless the parameters supply one.
		String initValue = XCNFSettings.getInstance().getWildcardString();
		parseP(params, initValue);
	}

	@Override
	protected void parseP(List<Object> params, String initValue) {
		String enabledInit = "0"; //default disabled
		if (!params.isEmpty()) {
			int size = params.size();
			int index = 0;
			if (size > index) {
				String value = (String)params.get(index++);
				// Trace: ["{i","a","b}","x","1"] gives spec "a b" and index 3, then initial text
				// "x" and enabled; a token ending in "}" must occur before the list runs out.
				if (value.startsWith("{i")) {
					StringBuilder dipSpecBuilder = new StringBuilder();
					value = value.substring(2);
					while (!value.endsWith("}")) {
						dipSpecBuilder.append(' ').append(value);
						value = (String)params.get(index++);
					}
					value = value.substring(0, value.length()-1);
					dipSpecBuilder.append(' ').append(value);
					myDipSpec = dipSpecBuilder.toString().trim();
				}
				else {
					// Without a spec, every token counts toward the remainder.
					index = 0;
				}
				// Remaining tokens: one is the enabled flag, two are initial text then flag; any
				// other count keeps the defaults of wildcard text and disabled.
				switch (size - index) {
				case 1:
					enabledInit = (String)params.get(index);
					break;
				case 2:
					initValue = (String)params.get(index++);
					enabledInit = (String)params.get(index);
					break;
				case 0: default: break;
				}
			}
		}
		boolean enabled = "1".equals(enabledInit);
		initControl(enabled);
		myTextField.setText(initValue);
	}

	@Override
	protected AbstractSelector addSelector() {
		myDs = new DipTextSelector(filterModel.getBaseModel(), 0);
		myDs.parseParams(myDipSpec);
		return filterModel.addSelector(myDs);
	}

	@Override
	protected void textFieldAction() {
		myTextField.setBackground(XCNFSettings.getInstance().getEnabledColor());
		myTextField.requestFocus();
		String text = myTextField.getText();
		int length = text.length();
		//Wildcard-Symbol verschwunden?
		int pos = text.indexOf(XCNFSettings.getInstance().getWildcardSymbol());
		// Empty text also enters here, as indexOf gives -1 and length-1 is -1, and the guard puts
		// the caret at 0; for "abc*" the caret goes to 3, before the wildcard, and only the first
		// wildcard is checked.
		if (pos == length-1 && !myVisibleCaret) {
			String selText = myTextField.getSelectedText();
			if (selText == null || selText.isEmpty()) {
				myTextField.setCaretPosition(length > 0 ? length-1 : 0);
			}
		}
		if (!toggleButton.isSelected()) {
			toggleButton.setSelected(true);
		}
		// Set before evaluating so the selector works on the current text.
		myDs.getDipParams().setX(text);
		int selIndex = filterModel.enableSelectorEvaluate(selector, text, JTables.selectedModelRowOf(myJTable));
		setSelection(selIndex);
	}
	
	@Override
	protected int doToggle() {
		if (toggleButton.isSelected()) {
			myTextField.setBackground(XCNFSettings.getInstance().getEnabledColor());
			String text = myTextField.getText();
			myDs.getDipParams().setX(text);
			return filterModel.enableSelectorEvaluate(selector, text, JTables.selectedModelRowOf(myJTable));
		}
		else {
			myTextField.setBackground(XCNFSettings.getInstance().getDisabledColor());
			filterModel.disableSelector(selector);
			return filterModel.evaluate();
    	}
	}

	@Override
	protected void doSelect() {
		String text = myTextField.getText();
		// Text unchanged since the last call skips evaluation; unlike textFieldAction, this does
		// not switch the toggle on.
		if (text.equals(myLastText)) {
			return;
		}
		myLastText = text;
		myDs.getDipParams().setX(text);
		int selIndex = filterModel.enableSelectorEvaluate(selector, text, JTables.selectedModelRowOf(myJTable));
		setSelection(selIndex);
	}

}
