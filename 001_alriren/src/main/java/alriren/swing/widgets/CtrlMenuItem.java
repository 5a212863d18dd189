/*
 * A menu item that remembers, for the latest mouse press on it, whether the press was a repeated
 * click and whether the control key was held. Code handling the item's action can then read those
 * values through isControlDown and isDoubleClick. Every constructor calls the matching JMenuItem
 * constructor and then adds the same mouse listener. The values persist until the next press or
 * until the public setters change them.
 */
package alriren.swing.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * JMenuItem with knowledge of control key pressed and double click
 */
public final class CtrlMenuItem extends JMenuItem
{
   private static final long serialVersionUID = 1L;
   /**
    * Both flags start false and each mouse press overwrites both of them together.
    */
   private boolean           controlDown, doubleClick;

   public CtrlMenuItem()
   {
      // None of the constructors chains to another, so each one installs its own copy of this
      // listener.
      addMouseListener(new MouseAdapter()
      {
         @Override
         public void mousePressed(final MouseEvent e)
         {
            // getClickCount counts presses that fall within the platform's multi-click interval: a
            // single press gives 1 and sets false, while a second quick press gives 2 and sets
            // true.
            setDoubleClick(e.getClickCount() > 1 ? true : false);
            // A press arrives before the release that usually activates a menu item, so the flags
            // are already set when action listeners read them.
            setControlDown(e.isControlDown());
         }
      });
   }

   public CtrlMenuItem(final String pText)
   {
      super(pText);
      addMouseListener(new MouseAdapter()
      {
         @Override
         public void mousePressed(final MouseEvent e)
         {
            setDoubleClick(e.getClickCount() > 1 ? true : false);
            setControlDown(e.isControlDown());
         }
      });
   }

   public CtrlMenuItem(final String pText, final int pMnemonic)
   {
      super(pText, pMnemonic);
      addMouseListener(new MouseAdapter()
      {
         @Override
         public void mousePressed(final MouseEvent e)
         {
            setDoubleClick(e.getClickCount() > 1 ? true : false);
            setControlDown(e.isControlDown());
         }
      });
   }

   public CtrlMenuItem(final Action pAction)
   {
      // The Action supplies the item's text, icon and enabled state; the flags are still tracked
      // only by the listener added below.
      super(pAction);
      addMouseListener(new MouseAdapter()
      {
         @Override
         public void mousePressed(final MouseEvent e)
         {
            setDoubleClick(e.getClickCount() > 1 ? true : false);
            setControlDown(e.isControlDown());
         }
      });
   }

   public CtrlMenuItem(final Icon pIcon)
   {
      super(pIcon);
      addMouseListener(new MouseAdapter()
      {
         @Override
         public void mousePressed(final MouseEvent e)
         {
            setDoubleClick(e.getClickCount() > 1 ? true : false);
            setControlDown(e.isControlDown());
         }
      });
   }

   public CtrlMenuItem(final String pText, final Icon pIcon)
   {
      super(pText, pIcon);
      addMouseListener(new MouseAdapter()
      {
         @Override
         public void mousePressed(final MouseEvent e)
         {
            setDoubleClick(e.getClickCount() > 1 ? true : false);
            setControlDown(e.isControlDown());
         }
      });
   }

   /**
    * Callers can clear the flag after handling it, because a keyboard activation leaves the value
    * from the last mouse press in place.
    */
   public void setControlDown(final boolean pControlDown)
   {
      controlDown = pControlDown;
   }

   public boolean isControlDown()
   {
      return controlDown;
   }

   public void setDoubleClick(final boolean pDoubleClick)
   {
      this.doubleClick = pDoubleClick;
   }

   public boolean isDoubleClick()
   {
      return doubleClick;
   }
}
