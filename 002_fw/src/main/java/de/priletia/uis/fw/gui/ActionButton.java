/*
 * Wraps a Swing Action in a JButton: the constructor takes the label and icon from the action,
 * routes clicks to it and copies its enabled flag, and an inner listener registered on the action
 * then mirrors later tooltip, enabled and name changes onto the button.
 */
package de.priletia.uis.fw.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ActionButton extends JButton {

  private static final long serialVersionUID = 3650135186757342758L;

  private Action action;

  public ActionButton(Action action) {
    // The action's SMALL_ICON must be an ImageIcon or null, otherwise this cast throws.
    super((String) action.getValue(Action.NAME), (ImageIcon) action.getValue(Action.SMALL_ICON));
    this.action = action;
    addActionListener(action);
    this.action.addPropertyChangeListener(new ActionChangedListener(this));
    // Copied once here because the listener only sees later changes.
    setEnabled(this.action.isEnabled());
  }

  /**
   * Keeps the button in sync with changes of the action.
   */
  private class ActionChangedListener implements PropertyChangeListener
  {
      AbstractButton button;
      ActionChangedListener(AbstractButton button)
      {
          this.button = button;
      }

      @Override
      public void propertyChange(PropertyChangeEvent e)
      {
          String propertyName = e.getPropertyName();
          // Property names other than these three, such as the icon, are ignored.
          if (propertyName.equals(Action.SHORT_DESCRIPTION))
          {
              // Der Tooltip wird verändert.
              button.setToolTipText((String)e.getNewValue());
          }
          else if (propertyName.equals("enabled"))
          {
              // Der Enabled-Status wird verändert.
              button.setEnabled((Boolean)e.getNewValue());
              button.repaint();
          }
          else if (propertyName.equals(Action.NAME))
          {
              // Der Text wird verändert.
              button.setText((String)e.getNewValue());
              button.repaint();
          }
      }
  }
}
