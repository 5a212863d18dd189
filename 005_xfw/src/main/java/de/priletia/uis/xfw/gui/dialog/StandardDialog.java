package de.priletia.uis.xfw.gui.dialog;

import de.priletia.uis.fw.gui.AbstractDialog;
import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.xfw.gui.action.StandardActionListener;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
 * Routes every button click through StandardActionListener into an overridable handle* method; the
 * default handlers close the dialog or do nothing.
 */
public class StandardDialog extends AbstractDialog {

  private static final long serialVersionUID = 5906508975447012043L;

  public StandardDialog(final Window owner, final String title, final boolean modal, final byte requiredButtons, final boolean defaultOrder) {
    super(owner, title, modal, requiredButtons, defaultOrder);
  }

  public StandardDialog(final Window owner, final String title, final boolean modal) {
    // Uses button preset 4 with default order.
    super(owner, title, modal, (byte) 4, true);
  }

  protected final void closeDialog() {
    setVisible(false);
    dispose();
  }

  public final void okClicked(final ActionEvent event) {
    // The handler runs wrapped by StandardActionListener, so exceptions thrown by handleOk and the
    // others are passed to that listener instead of the caller.
    StandardActionListener.of(this::handleOk).actionPerformed(event);
  }

  public final void cancelClicked(final ActionEvent event) {
    StandardActionListener.of(this::handleCancel).actionPerformed(event);
  }

  public final void closeClicked(final ActionEvent event) {
    StandardActionListener.of(this::handleClose).actionPerformed(event);
  }

  public final void acceptClicked(final ActionEvent event) {
    StandardActionListener.of(this::handleAccept).actionPerformed(event);
  }

  public final void helpClicked(final ActionEvent event) {
    StandardActionListener.of(this::handleHelp).actionPerformed(event);
  }

  /**
   * OK-Behandlung. Standardmäßig wird der Dialog geschlossen.
   * Im Fehlerfall ist der Dialog normalerweise am Leben zu lassen, damit der Anwender die Fehlersituation noch einmal
   * beheben kann.
   *
   * @param event
   *          das auslösende <code>ActionEvent</code>
   */
  protected void handleOk(final ActionEvent event) throws Exception {
    closeDialog();
  }

  /**
   * Cancel-Behandlung. Standardmäßig wird der Dialog geschlossen.
   *
   * @param event
   *          das auslösende <code>ActionEvent</code>
   */
  protected void handleCancel(final ActionEvent event) throws Exception {
    closeDialog();
  }

  /**
   * Close-Behandlung. Standardmäßig wird die Cancel-Behandlung ausgeführt.
   *
   * @param event
   *          das auslösende <code>ActionEvent</code>
   */
  protected void handleClose(final ActionEvent event) throws Exception {
    // Closing without its own override behaves exactly like cancel, including any override of
    // handleCancel.
    handleCancel(event);
  }

  /**
   * Accept-Behandlung (Übernehmen, Anwenden). Standardmäßig leer.
   * Der Dialog muss <code>acceptButton</code> per <code>addButton</code> hinzufügen.
   *
   * @param event
   *          das auslösende <code>ActionEvent</code>
   */
  protected void handleAccept(final ActionEvent event) throws Exception {

  }

  /**
   * Help-Behandlung. Standardmäßig leer.
   *
   * @param event
   *          das auslösende <code>ActionEvent</code>
   */
  protected void handleHelp(final ActionEvent event) throws Exception {

  }

  /**
   * Löst die OK-Behandlung für diesen Dialog aus, in derselben Weise wie es passiert, wenn der OK-Button geklickt wird.
   */
  public final void okClicked() {
    // Uses the event from getOkEvent, so programmatic and button-triggered OK run the same path.
    okClicked(getOkEvent());
  }

  /**
   * Löst die Cancel-Behandlung für diesen Dialog aus, in derselben Weise wie es passiert, wenn der Cancel-Button geklickt wird.
   */
  public final void cancelClicked() {
    cancelClicked(getCancelEvent());
  }

  /**
   * Löst die Close-Behandlung für diesen Dialog aus, in derselben Weise wie es passiert, wenn der Schließen-Button geklickt wird.
   */
  public final void closeClicked() {
    closeClicked(getCloseEvent());
  }

  /**
   * Löst die Help-Behandlung für diesen Dialog aus, in derselben Weise wie es passiert, wenn der Hilfe-Button geklickt wird.
   */
  public final void helpClicked() {
    helpClicked(getHelpEvent());
  }

  /**
   * Löst die Accept-Behandlung für diesen Dialog aus, in derselben Weise wie es passiert, wenn der Übernehmen-Button geklickt
   * wird.
   */
  public final void acceptClicked() {
    acceptClicked(getAcceptEvent());
  }

  /**
   * These overrides only make the inherited members public so callers outside the class hierarchy
   * can reach them.
   */
  @Override
  public void addButton(final JButton button) {
    super.addButton(button);
  }

  @Override
  public ButtonPane getButtonPane() {
    return super.getButtonPane();
  }

  @Override
  public JButton getOkButton() {
    return super.getOkButton();
  }

  @Override
  public JButton getCancelButton() {
    return super.getCancelButton();
  }

  @Override
  public JButton getCloseButton() {
    return super.getCloseButton();
  }

  @Override
  public JButton getHelpButton() {
    return super.getHelpButton();
  }

  @Override
  public JButton getAcceptButton() {
    return super.getAcceptButton();
  }

}
