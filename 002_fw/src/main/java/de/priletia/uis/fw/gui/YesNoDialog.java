/*
 * A yes/no question dialog with the title "Frage ...", where the OK and cancel buttons read "Ja"
 * and "Nein". init resets the answer, packs the dialog and shows it. okClicked records the yes,
 * and getOkClicked returns it.
 */
package de.priletia.uis.fw.gui;

import java.awt.Frame;

import javax.swing.JLabel;

public class YesNoDialog extends DefaultDialog {

	private static final long serialVersionUID = -1851009370898120196L;
	private boolean ok_clicked = false;

	/**
	 * @param question the question to display
	 * 
	 * @see #YesNoDialog(Frame, String)
	 * 
	 * @deprecated better use {@link #YesNoDialog(Frame, String)}
	 */
	@Deprecated
	public YesNoDialog(String question) {
		this(Functions.getFrame(), question);
	}

	public YesNoDialog(Frame parent, String question) {
		super(parent, "Frage ...", true, (byte) 3,true);
		JLabel message = new JLabel(question);
		this.getOkButton().setText("Ja");
		this.getCancelButton().setText("Nein");
		setContent(message);
	}

	public YesNoDialog init() {
		// The reset keeps an earlier "Ja" from being reported again when the same dialog is shown
		// a second time.
		ok_clicked = false; // For secondary calls
		pack();
		setVisible(true);
		return this;
	}

	@Override
	public void okClicked() {
		ok_clicked = true;
		this.setVisible(false);
		dispose();
	}

	@Override
	public void cancelClicked() {
		// Cancel leaves ok_clicked false, so getOkClicked reports the answer as no.
		this.setVisible(false);
		dispose();
	}

	public boolean getOkClicked() {
		return ok_clicked;
	}

}
