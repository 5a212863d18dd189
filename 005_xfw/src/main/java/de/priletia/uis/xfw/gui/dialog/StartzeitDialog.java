/*
 * Lets the user choose between starting immediately and starting at a given date and time; the
 * dialog shows itself from the constructor. The "sofort" checkbox starts checked, which keeps the
 * date field disabled; unchecking it enables the field and moves focus there. OK closes the dialog
 * only when immediate start is chosen or the date field holds a valid value. Afterwards callers
 * read wasOkClicked, wantSofort and getDate.
 */
package de.priletia.uis.xfw.gui.dialog;

import de.priletia.uis.fw.gui.DateTimeInputField;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class StartzeitDialog extends DefaultDialog {
  private static final long       serialVersionUID = 6378283032538271790L;

  private JPanel                  mainPanel;
  private final JCheckBox         sofortCheckBox   = new JCheckBox("sofort", true);
  private final DateTimeInputField dateField        = new DateTimeInputField();
  /**
   * Set only by an okClicked that passes validation, so it stays false after cancelling.
   */
  private boolean                 okFlag           = false;

  public StartzeitDialog(final Window owner) {
    super(owner, "Startzeit", true, (byte) 3, true);
    getRootPane().setDefaultButton(getOkButton());
    setResizable(false);

    buildGui();

    pack();
    setLocationRelativeTo(owner);
    setVisible(true);
  }

  private void buildGui() {
    mainPanel = new JPanel(new LabeledPairLayout());

    // Starts at the current time, so a value is already filled in when the field is enabled.
    dateField.setValue(Calendar.getInstance().getTime());
    mainPanel.add(sofortCheckBox, "label");
    // An empty label fills the field slot, so the checkbox gets a row of its own in the
    // label/field layout.
    mainPanel.add(new JLabel(), "field");
    mainPanel.add(new JLabel("Zeitpunkt"), "label");
    mainPanel.add(dateField, "field");

    setContent(mainPanel);

    // Matches the checkbox's initial checked state, so the date field starts disabled.
    dateField.setEnabled(!sofortCheckBox.isSelected());
    sofortCheckBox.addActionListener(e -> sofortClicked(e));

  }

  private void sofortClicked(final ActionEvent e) {
    final boolean sofort = sofortCheckBox.isSelected();

    dateField.setEnabled(!sofort);
    if (!sofort) {
      dateField.requestFocus();
    }

  }

  public void okClicked() {
    // The date is validated only when "sofort" is off; with "sofort" checked, an invalid date does
    // not block OK.
    if (wantSofort() || dateField.checkValue()) {
      setVisible(false);
      okFlag = true;
      dispose();

    } else {
      Functions.showMessageDialogC(this, "Zeitpunkt: ungültige Eingabe", JOptionPane.ERROR_MESSAGE);
    }

  }

  public boolean wasOkClicked() {
    return okFlag;
  }

  public boolean wantSofort() {
    return sofortCheckBox.isSelected();
  }

  /**
   * Returns the field's value even when "sofort" is selected, so callers check wantSofort first.
   */
  public Date getDate() {
    return dateField.getValue();
  }

  public void cancelClicked() {
    setVisible(false);
    dispose();

  }

}
