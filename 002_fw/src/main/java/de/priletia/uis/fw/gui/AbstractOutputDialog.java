package de.priletia.uis.fw.gui;

import java.awt.Frame;
import java.awt.Window;

/**
 * Special antract AbstractDialog implementation for output-only dialogs that 
 * don't use the "ok" or "cancel" buttons.
 *
 */
public abstract class AbstractOutputDialog extends AbstractDialog {

  private static final long serialVersionUID = 8032130577961829012L;

  // just a specialized super class...


  /**
   * @deprecated use a constructor with an owner.
   */
  @Deprecated
  public AbstractOutputDialog(String title, boolean defaultOrder) {
    // Owned by the frame from Functions.getFrame(), modeless, with only a Close button.
    super(Functions.getFrame(), title, false, CLOSE_BUTTON, defaultOrder);
  }

  public AbstractOutputDialog(Frame owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
    super(owner, title, modal, requiredButtons, defaultOrder);
  }

  public AbstractOutputDialog(Window owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
    super(owner, title, modal, requiredButtons, defaultOrder);
  }

  /**
   * Methods that might be defined in more detail
   */
  @Override
  public void okClicked() {
    // not used
  }

  @Override
  public void cancelClicked() {
    // not used
  }

  @Override
  public void helpClicked() {
    // not implemented by default
  }

  @Override
  public void acceptClicked() {
    // not used yet
  }
}
