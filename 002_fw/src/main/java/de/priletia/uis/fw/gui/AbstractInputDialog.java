package de.priletia.uis.fw.gui;

import java.awt.Frame;
import java.awt.Window;

public abstract class AbstractInputDialog extends AbstractDialog {

  private static final long serialVersionUID = 1280109230386242620L;

  // just a specialized superclass...



  /**
   * @deprecated Use subclass JDialog constructors instead.
   */
  @Deprecated
  public AbstractInputDialog(String title, boolean defaultOrder) {
    // Owned by the frame from Functions.getFrame(), modeless, with OK and Cancel.
    super(Functions.getFrame(), title, false, OK_CANCEL_BUTTON, defaultOrder);
  }

  public AbstractInputDialog(Frame owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
    super(owner, title, modal, requiredButtons, defaultOrder);
  }

  public AbstractInputDialog(Window owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
    super(owner, title, modal, requiredButtons, defaultOrder);
  }



  @Override
  public void acceptClicked() {
    // this dialog is an Input dialog so don't implement acceptClicked.
    // Maybe the subclass has an accept button.
  }

  @Override
  public void closeClicked() {
    // Just route this to cancelClicked();
    cancelClicked();
  }

  @Override
  public void helpClicked() {
    // Subclasses must decide whether and how to implement helpClicked
  }

}
