/*
 * Watches a bank-code text field. When Enter is pressed, or focus leaves permanently after a
 * change, it looks up the matching Kreditinstitut and hands it to the view controller. mCurrentVal
 * is the last handled text, and reset() makes the current text the baseline. register() must be
 * called to attach the listener. A known code triggers the IBAN calculation and the onSuccess
 * hook, while an unknown code leads to a validation message.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Kreditinstitut;
import de.priletia.uis.fw.util.FWUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

@Deprecated(forRemoval = true, since = "2022")
public class BLZListener extends FocusAdapter implements ActionListener {

  private final AdresseViewController mVC;
  private final JTextField mField;
  private String mCurrentVal;

  public BLZListener(AdresseViewController vc, JTextField field) {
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
    // Enter always acts while the view is editable, but focus loss acts only when it is permanent
    // and the text differs from the baseline. Tabbing through an unchanged field therefore does
    // nothing.
    if (this.mVC.isEditable()
        && !e.isTemporary()
        && isChanged()) {
      handle();
    }
  }

  public void handle() {
    // The baseline is updated first, so a focus loss right after Enter with the same text does not
    // handle the field again.
    this.mCurrentVal = this.mField.getText();
    String blz = this.mVC.getValue(this.mField);
    // No value clears the institute and skips the lookup and the error message.
    if (blz == null) {
      this.mVC.loadKreditinstitut(null);
      return;
    }
    Kreditinstitut schluessel;
    try {
      // Text that is not a number, such as "12A", throws here. That exception, and any error from
      // fuerId, leads to the unknown-code branch.
      Integer id = Integer.valueOf(blz);
      schluessel = Kreditinstitut.fuerId(id);
    }
    // fange alle Exceptions ab
    catch (Throwable error) {
      schluessel = null;
    }
    this.mVC.loadKreditinstitut(schluessel);
    if (schluessel != null) {
      this.mVC.calculateIBAN(this.mField);
      onSuccess();
    } else {
      this.mVC.setValue(this.mField, blz);
      // invokeLater defers the message until the current event has been processed.
      SwingUtilities.invokeLater(
          () -> this.mVC.showValidationError(this.mField, "Die eingegebene Bankleitzahl ist im System nicht bekannt."));
    }
  }

  /**
   * Hook, wird aufgerufen, nachdem BLZ erfolgreich geholt und gesetzt wurde.
   */
  protected void onSuccess() {

  }

}
