package xcnf.core.view.select;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;

import xcnf.core.Global;
import xcnf.core.view.column.editor.AbstractBasicTextEditorFactory;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/**
 * Factory for creating an editor for lov selectors.
 * LOV selectors are cells displaying a symbol describing a value represented by a key.
 * The value is chosen from a list of values view shown in a modal dialog.
 * The parameters are:
 * <code>&lt;lov.viewname&gt; &lt;key.column.name&gt; &lt;symbol.column.name&gt;</code>
 *
 */
public final class LovSelectorEditor extends AbstractBasicTextEditorFactory {

	private static final long serialVersionUID = 1L;

	private String lovParams;
	private String viewName;

	/**
	 * Parses the parameters.
	 * @param params the parameters
	 */
	@Override
	public void parseParams(String params) {
		// Only the view name is read here; the whole string goes to the command panel, which reads
		// the key and symbol columns. Empty params give IllegalArgumentException.
		StringTokenizer tokenizer = new StringTokenizer(params);
		try {
			viewName = tokenizer.nextToken();
		} catch (NoSuchElementException exc) {
			throw new IllegalArgumentException("can't parse params " + params, exc);
		}
		lovParams = params;
	}

	@Override
	public boolean editOnClick(boolean selectMode) {
		return true;
	}

	@Override
	public boolean supportEditNext() {
		return false;
	}

	/**
	 * Opens a modal dialog displaying the lov-view with the lov-data.
	 */
	@Override
	public void startCellEditing() {
		ViewFrameGenerator gen = ViewFrameGenerator.generator(getViewContext());
		gen.readOnly();
		gen.setCmdPanel(LovSelectorCmdPanel.class, lovParams);
		gen.viewName(viewName);
		// Paired with pop after the modal dialog has returned.
		EditorControl.push();
		ViewPanel viewPanel = gen.generateViewPanel();
		// Listeners are detached while the LOV view initializes so events fired by init don't
		// reach them, then attached again.
		CellEditorListener[] listeners = getCellEditorListeners();
		for (CellEditorListener listener : listeners) {
			removeCellEditorListener(listener);
		}
		viewPanel.init();
		for (CellEditorListener listener : listeners) {
			addCellEditorListener(listener);
		}
		LovSelectorCmdPanel cmd = (LovSelectorCmdPanel) viewPanel.getCmdPanel();
		cmd.setSelectModel(myModel, myColumn);
		JDialog dialog = new JDialog(Global.getMainFrame(), true);
		viewPanel.setParentDialog(dialog);
		viewPanel.setPosition();
		dialog.setTitle(viewPanel.getViewDesc().getViewTitle());
		dialog.getContentPane().add((JPanel) viewPanel);
		dialog.pack();
		// One-element array so the anonymous listener can set a flag that is read after the
		// dialog.
		final boolean[] windowClosed = new boolean[1];
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				windowClosed[0] = true;
			}
		});
		// Modal: blocks until the command panel hides the dialog or the user closes the window.
		dialog.setVisible(true);
		dialog.dispose();

		// Taken even on cancel; null when no row was ever chosen.
		myValue = cmd.getResult();
		// Closing the window counts as cancel, since the command panel's flag stays false in that
		// case.
		boolean cancelled = cmd.isCancelled() || windowClosed[0];
		EditorControl.pop();

		if (cancelled) {
			cancelCellEditing();
		} else {
			stopCellEditing();
		}
	}

	@Override
	protected String checkValue() {
		return null;
	}

	/**
	 * Overrides {@code updateValue} and does nothing.
	 */
	@Override
	protected void updateValue() {
		//nothing to do here
	}

}
