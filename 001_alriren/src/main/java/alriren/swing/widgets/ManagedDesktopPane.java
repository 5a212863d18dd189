/*
 * A desktop pane that places each newly added internal frame by cascading it from the number of
 * frames it is already tracking. It stops tracking a frame once that frame is closed. A container
 * listener and a per-frame close listener share the frames set, which controls both the placement
 * and the duplicate checks.
 */
package alriren.swing.widgets;

import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public final class ManagedDesktopPane extends JDesktopPane
{
   private static final long           serialVersionUID = 1L;

   private static final int            X_OFFSET         = 20;
   private static final int            Y_OFFSET         = 20;

   /**
    * Frames that have been positioned and are listened to; the set shrinks on close, so later
    * frames cascade from a smaller count.
    */
   private final Set<JInternalFrame>   frames           = new HashSet<JInternalFrame>();

   private final class MangedInternalFrameListener extends
         InternalFrameAdapter
   {
      @Override
      public void internalFrameClosed(final InternalFrameEvent e)
      {
         final JInternalFrame frame = e.getInternalFrame();
         // Removing the listener on close means a closed frame that is added again is treated as
         // new and gets only one listener.
         frame.removeInternalFrameListener(this);
         frames.remove(frame);
      }
   }

   public ManagedDesktopPane()
   {
      addContainerListener(new ContainerAdapter()
      {
         @Override
         public void componentAdded(final ContainerEvent e)
         {
            final Component newFrame = e.getChild();
            // A frame that is already tracked, for example one removed and re-added without
            // closing, is neither moved again nor given a second listener.
            if ((newFrame instanceof JInternalFrame)
                  && (!frames.contains(newFrame)))
            {
               // With two frames tracked, the new frame goes to (40, 40); with none, it goes to
               // (0, 0).
               final int currentFrameCount = frames.size();
               final JInternalFrame iframe = (JInternalFrame) newFrame;
               iframe.addInternalFrameListener(new MangedInternalFrameListener());
               // cascade new frames by the number of frames already open
               iframe.setLocation(X_OFFSET * currentFrameCount, Y_OFFSET
                     * currentFrameCount);
               frames.add(iframe);
            }
         }
      });
   }
}
