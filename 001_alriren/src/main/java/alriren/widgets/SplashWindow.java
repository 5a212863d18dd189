package alriren.widgets;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Undecorated window that shows an image in the middle of the screen while the application boots
 * up. It is owned by an invisible frame; disposing that frame closes the splash window too.
 */
public final class SplashWindow extends Window
{
   private static final long serialVersionUID = 1L;

   private final Image       image;

   private SplashWindow(final Frame owner, final Image image)
   {
      super(owner);
      this.image = image;

      // The image is already loaded by splash, so the real width and height are known here. The
      // window is centred on the default screen.
      final Dimension size = new Dimension(image.getWidth(this), image.getHeight(this));
      final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      setSize(size);
      setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
   }

   @Override
   public void paint(final Graphics g)
   {
      // The window has the image's size, so the image covers it and no background is painted.
      g.drawImage(image, 0, 0, this);
   }

   /**
    * Shows the image in a splash window.
    * @param image the image to show
    * @return the invisible owner frame of the splash window; dispose it to close the splash
    */
   public static Frame splash(final Image image)
   {
      final Frame frame = new Frame();

      // The window takes the image size, so the image must be loaded before it is built.
      final MediaTracker tracker = new MediaTracker(frame);
      tracker.addImage(image, 0);
      try
      {
         tracker.waitForID(0);
      }
      catch (final InterruptedException e)
      {
         // Restores the interrupt flag; an incomplete image is then handled by the check below.
         Thread.currentThread().interrupt();
      }

      // An image that failed to load shows no splash; the owner frame is still returned.
      if (!tracker.isErrorID(0) && image.getWidth(null) > 0)
      {
         // Owned by the frame, so disposing that frame also closes this window.
         new SplashWindow(frame, image).setVisible(true);
      }
      return frame;
   }
}
