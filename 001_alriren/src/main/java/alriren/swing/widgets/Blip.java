package alriren.swing.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Small round status light, painted as a filled circle in the foreground colour on the background
 * (when opaque).
 */
public final class Blip extends JComponent
{
   private static final long serialVersionUID = 1L;

   @Override
   protected void paintComponent(final Graphics g)
   {
      final Insets insets = getInsets();
      // Free area inside the border; it is negative when the insets exceed the component size.
      final int width = getWidth() - insets.left - insets.right;
      final int height = getHeight() - insets.top - insets.bottom;

      // Works on a copy, so the rendering hint and colours do not leak to later painting; the copy
      // is disposed in finally.
      final Graphics2D g2 = (Graphics2D) g.create();
      try
      {
         if (isOpaque())
         {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
         }
         // The circle is as large as the smaller side and centred in the free area.
         final int diameter = Math.max(0, Math.min(width, height) - 2);
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         g2.setColor(getForeground());
         // A 20 x 12 component without insets gets a 10 pixel circle at (5, 1).
         g2.fillOval(insets.left + (width - diameter) / 2, insets.top + (height - diameter) / 2, diameter, diameter);
      }
      finally
      {
         g2.dispose();
      }
   }
}
