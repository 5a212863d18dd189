/*
 * Watches an account-number field and asks the view controller to recompute the IBAN. It acts when
 * Enter is pressed while editable, or on a permanent focus loss after the text changed from the
 * baseline kept in mCurrentVal. register() attaches the listener, and reset() takes the current
 * text as the new baseline.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.util.FWUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

@Deprecated(forRemoval = true, since = "2022")
public class KontoNrListener extends FocusAdapter implements ActionListener {

  private final AdresseViewController mVC;
  private final JTextField mField;
  private String mCurrentVal;

  public KontoNrListener(AdresseViewController vc, JTextField field) {
    this.mVC = vc;
    this.mField = field;
    this.mCurrentVal = field.getText();
  }

  public void register() {
    this.mField.addFocusListener(this);
    this.mField.addActionListener(this);
  }

  public void reset() {
    this.mCurrentVal = this.mField.getText();
  }

  public boolean isChanged() {
    return !FWUtility.areEqual(this.mCurrentVal, this.mField.getText());
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent event) {
    if (this.mVC.isEditable()) {
      handle();
    }
  }

  /**
   * @see java.awt.event.FocusAdapter#focusLost(java.awt.event.FocusEvent)
   */
  public void focusLost(FocusEvent e) {
    if (this.mVC.isEditable()
        && !e.isTemporary()
        && isChanged()) {
      handle();
    }
  }

  public void handle() {
    // The baseline is updated before the calculation, so a following focus loss with the same text
    // does not trigger it again.
    this.mCurrentVal = this.mField.getText();
    this.mVC.calculateIBAN(this.mField);
  }

}
