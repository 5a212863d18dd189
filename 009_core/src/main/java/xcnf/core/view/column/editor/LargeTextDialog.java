package xcnf.core.view.column.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xcnf.core.Global;
import xcnf.core.Labels;

/**
 * Modal dialog editing a multi-line text. Cancel restores the text it was opened with.
 */
public final class LargeTextDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTextArea textArea;

	private String openedText = "";

	/**
	 * @param lines   the number of visible lines
	 * @param columns the number of visible characters per line
	 */
	public LargeTextDialog(final int lines, final int columns) {
		super(Global.getMainFrame(), true);
		// At least one line and one column, so a zero or negative count still gives a visible
		// area.
		textArea = new JTextArea(Math.max(1, lines), Math.max(1, columns));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		final JButton okButton = new JButton(Labels.okLabel());
		// OK only hides the modal dialog; the caller reads getText once setVisible returns.
		okButton.addActionListener(event -> setVisible(false));
		final JButton cancelButton = new JButton(Labels.cancelLabel());
		cancelButton.addActionListener(event -> {
			// Cancel puts back the text of the last setText, so getText returns that text
			// afterwards.
			textArea.setText(openedText);
			setVisible(false);
		});
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
	}

	public String getText() {
		return textArea.getText();
	}

	/**
	 * Sets the text; cancelling restores it.
	 */
	public void setText(final String text) {
		// Null is kept as empty text, so cancelling never yields null.
		openedText = text == null ? "" : text;
		textArea.setText(openedText);
		// The caret at the start shows a long text from its first line.
		textArea.setCaretPosition(0);
	}

	/**
	 * Moves the focus into the text.
	 */
	public void setFocus() {
		textArea.requestFocusInWindow();
	}
}
