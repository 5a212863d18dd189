package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * A text filter. Allows to select using wildcard strings.
 */
public class TextFilter extends AbstractFilter {
	private static final long serialVersionUID = 1L;

	/** Input is accepted here, to have additional strings to select */
	protected JTextField myTextField;

	/** Previous select string, to avoid evaluations when key released without text change */
	protected String myLastText;

	/** Whether the caret is visible */
	protected boolean myVisibleCaret;
	
	private String initialValue;
	
	private final boolean expandSelectionToAnyPresentColumn;
	
	public TextFilter(String label) {
		this(label, false);
	}
	
	public TextFilter(String label, boolean expandSelectionToAnyPresentColumn) {
		super(label);
		this.expandSelectionToAnyPresentColumn = expandSelectionToAnyPresentColumn;
	}

	/**
	 * Parses the parameter list.
	 * <pre>
	 * param = enabled | txt enabled
	 * enabled = "1" | "0"
	 * </pre>
	 * @param params parameters given as list {@code param}
	 */
	@Override
	public void parseParams(List<Object> params) {
		parseP(params, XCNFSettings.getInstance().getWildcardString()); 
	}

	/**
	 * Parses the parameter list.
	 * <pre>
	 * param = enabled | txt enabled
	 * enabled = "1" | "0"
	 * </pre>
	 * @param params list of strings, parameters given
	 * @param initValue initial select string
	 */
	protected void parseP(List<Object> params, String initValue) {
		// With an empty list the filter starts disabled and shows initValue. A single entry is
		// read as the enabled flag only. Two or more entries are read as text and then flag, and
		// any further entries are ignored.
		String enabled = "0";
		String text = initValue;
		if (!params.isEmpty()) {
			int size = params.size();
			if (size > 1) {
				text = (String)params.get(0);
				enabled = (String)params.get(1);
			}
			else
				enabled = (String)params.get(0);
		}
		// Any flag other than "1", including a null entry, leaves the filter disabled.
		boolean ena = "1".equals(enabled);
		// This must run before the text is set, because initControl creates the text field written
		// on the next lines.
		initControl(ena);
		initialValue = text; 
		myTextField.setText(initialValue);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// public/protected instance methods
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void initValue(String initValue) {
		myTextField.setText(initValue);
		if (hasFilterStatus())
			filterModel.enableSelector(selector, initValue);
	}
	
	
	@Override
	public void setModel(JTable table, FilterModel model, EditDesc editDesc) {
		super.setModel(table, model, editDesc);
		if (myEnabled) {
			toggleButton.setSelected(true);
			doToggle();
		}
		if (expandSelectionToAnyPresentColumn)
			table.addPropertyChangeListener("columnModel", (PropertyChangeEvent event) -> {
				if (toggleButton.isSelected()) {
					filterModel.enableSelector(selector, myTextField.getText());
					filterModel.evaluate();
				}
			});
	}
	
	@Override
	protected boolean isInitiallyEnabled() {
		return myEnabled;
	}

	@Override
	protected AbstractSelector addSelector() {
		// The second argument depends on the mode: 101 when selection expands to any present
		// column, otherwise 1.
		return filterModel.addSelector(
				columnIndex,
				expandSelectionToAnyPresentColumn ? 101 : 1);
	}

	/**
	 * Initializes the control.
	 * @param enabled whether enabled initially
	 */
	@Override
	protected void initControl(boolean enabled) {
		myEnabled = enabled;
		myTextField = new XJTextField() {
			private static final long serialVersionUID = 1L;

			/**
			 * Processes a mouse event; right clicks go to the parent.
			 */
			@Override
			protected void processMouseEvent(MouseEvent me) {
				// Right clicks go to the parent instead of the text field, so the parent's own
				// mouse handling receives them.
				if (SwingUtilities.isRightMouseButton(me)) 
					getParent().dispatchEvent(me);
				else 
					super.processMouseEvent(me);
			}
		};
		myTextField.setText(XCNFSettings.getInstance().getWildcardString());
		// This starts empty rather than matching the shown wildcard, so the first key release with
		// the filter active always evaluates.
		myLastText = "";
		myTextField.setBackground(XCNFSettings.getInstance().getDisabledColor());

		add(myTextField, BorderLayout.CENTER);

		myTextField.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				if (myTextField.isEnabled()) {
					// If an open cell edit cannot be stopped, the press is ignored and the field
					// does not take focus.
					if (!EditorControl.stopEditing())
						return;

					myTextField.requestFocus();
					// Caret visibility is captured on press, before focus changes it, because
					// textFieldAction runs on release and reads it.
					myVisibleCaret = myTextField.getCaret().isVisible();
				}
			}
			public void mouseReleased(MouseEvent me) { 
				if (myTextField.isEnabled())
					textFieldAction();
			}
		});
		myTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent keyEvent) {
				if (toggleButton.isSelected())
					doSelect();
			}
		});
		
	}

	@Override
	public void setFocus() { 
		// doClick flips the toggle button and fires its action, so each call switches the filter
		// state.
		toggleButton.doClick();
		myTextField.selectAll();
	}

	/**
	 * Something happened in the text field: after a click, place the caret before a trailing
	 * wildcard, select the text without a trailing wildcard, and evaluate
	 */
	protected void textFieldAction() {
		myTextField.setBackground(XCNFSettings.getInstance().getEnabledColor());
		String text = myTextField.getText();
		int length = text.length();
		int pos = text.indexOf(XCNFSettings.getInstance().getWildcardSymbol());
		// This applies only when the first wildcard symbol is the last character. For example,
		// "abc*" (length 4) puts the caret at 3, just before the wildcard. An existing user
		// selection is left alone.
		if (pos == length - 1 && !myVisibleCaret) {
			String selText = myTextField.getSelectedText();
			if (selText == null || selText.isEmpty()) 
				myTextField.setCaretPosition(length > 0 ? length - 1 : length);
		}

		if (!myVisibleCaret) {
			String ttt = myTextField.getText();
			String wildcardCharacter = XCNFSettings.getInstance().getWildcardString();
			if (!ttt.equals(wildcardCharacter)) {
				// The selection stops before a trailing wildcard. For example, "ab*" selects "ab",
				// so typed text replaces the pattern while the wildcard stays.
				int selectionEnd = text.endsWith(wildcardCharacter) ? length - 1 : length;
				myTextField.select(0, selectionEnd);
			}
		}

		// simulate a toggle button click after a click into the text field
		if (!toggleButton.isSelected())
			toggleButton.setSelected(true);

		// enableSelector, fire filter selection to model, evaluate and select
		int selIndex = filterModel.enableSelectorEvaluate(
				this.selector,
				text,
				JTables.selectedModelRowOf(myJTable));

		setSelection(selIndex);
	}
	
	/**
	 * Enables or disables the selector according to the toggle button and evaluates
	 */
	@Override
	protected int doToggle() {
		int ret;
		if (toggleButton.isSelected()) {
			myTextField.setBackground(XCNFSettings.getInstance().getEnabledColor());
			String text = myTextField.getText();
			ret = filterModel.enableSelectorEvaluate(
					this.selector,
					text,
					JTables.selectedModelRowOf(myJTable));
		}
		else {
			myTextField.setBackground(XCNFSettings.getInstance().getDisabledColor());
			filterModel.disableSelector(this.selector);
			ret = filterModel.evaluate();
		}
		return ret;
	}

	/**
	 * Something happened in the text field
	 */
	protected void doSelect() {
		String text = myTextField.getText();
		// keyReleased also fires for keys that leave the text unchanged, such as arrows. Comparing
		// with the last text avoids a needless evaluation.
		if (text.equals(myLastText))	 // return if no change
			return;

		myLastText = text;
		
		// enableSelector(...), fire filter selection to model, evaluate and select
		int selIndex = filterModel.enableSelectorEvaluate(
				this.selector,
				text,
				JTables.selectedModelRowOf(myJTable));

		setSelection(selIndex);
	}
	
	/**
	 * Resets the filter state
	 */
	@Override
	public void reset() {
		// The text from parseP is restored before the superclass resets the rest of the state.
		myTextField.setText(initialValue);
		super.reset();
	}

}
