/*
 * Hosts a ViewPanel inside a Swing internal frame and keeps a static registry from frame id to the
 * frames registered under that id, so generators can find and reuse them. A frame is built with an
 * id and given its panel, then init adds the listeners and lays the panel out. A frame is
 * registered only when it is opened. A normal close deregisters it, tears down the panel's model
 * and the panel, and notifies ColumnDescDateGroup. With temporaryClose set, close only hides the
 * frame and takes it off its parent, so it can be shown again with its panel intact.
 */
package xcnf.core.view.frame;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Image;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.ColumnDescDateGroup;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class ViewFrame extends XcnfInternalFrame
{
    private static final long serialVersionUID = 1L;
    
    private static final Logger logger = LoggerFactory.getLogger(ViewFrame.class);

    /**
     * Maps each id to its frames in registration order. The map is concurrent but each list is a
     * plain ArrayList, and an id's entry is dropped as soon as its list becomes empty.
     */
    private static final Map<String, List<ViewFrame>> VIEW_FRAME_ID_TO_VIEW_INSTANCES = new ConcurrentHashMap<>();

    
    // instance variable
    
    private final ViewContext viewContext;

    /**
     * Not final because the deprecated setId can replace it; it is the key for registry lookups
     * and for ColumnDescDateGroup when the frame closes.
     */
    private String viewFrameId;

    private ViewPanel viewPanel;

    /** Set if closing only hides the frame, to be shown again with its panel. */
    private boolean temporaryClose;

    
    // constructor
    
    public ViewFrame(ViewContext viewContext, String viewFrameId)
    {
        super("", true, true, true, true);
        
        this.viewContext = Objects.requireNonNull(viewContext, "ViewContext must not be null");
        this.viewFrameId = Objects.requireNonNull(viewFrameId, "viewFrameId must not be null");
        
        // The inherited desktop reference may be null. When it is set, the loop climbs its parents
        // to the nearest JFrame and reuses that window's icon image, keeping the default icon if
        // no JFrame or image is found.
        if (desktop != null) {
            Container cnt = desktop.getParent();
    
            Image ii = null;
            for (; cnt != null; cnt = cnt.getParent()) {
                if (cnt instanceof JFrame frame) {
                    ii = frame.getIconImage();
                    break;
                }
            }
            if (ii != null)
                setFrameIcon(new ImageIcon(ii));
        }
    }

    
    // setter/getter

    public final ViewContext getViewContext()
    {
        return viewContext;
    }

    /**
     * Showing a frame whose view is marked select-first and not no-data opens the panel's select
     * dialog instead of making the frame visible. Hiding, and every other case, go straight to
     * Swing.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible &&
            viewPanel != null &&
            viewPanel.getViewDesc().isSelectFirst() &&
            !viewPanel.getViewDesc().isNoData()) {
            viewPanel.showSelectDialog();
        } else {
            super.setVisible(visible);
        }
    }

    /**
     * Change id of the frame.
     */
    @Deprecated(forRemoval=true)
    public final void setId(String newViewFrameId)
    {
        // Equal ids, including both null, leave the registry untouched.
        if (Objects.equals(this.viewFrameId, newViewFrameId)) {
            return;
        }

        if (viewFrameId != null) {
            List<ViewFrame> viewFrames = VIEW_FRAME_ID_TO_VIEW_INSTANCES.get(viewFrameId);
            // Only a frame already in the registry is moved to the new id. A frame not yet opened
            // just takes the new id and is registered under it when it opens.
            if (viewFrames != null && viewFrames.remove(this)) {
                if (viewFrames.isEmpty()) {
                    VIEW_FRAME_ID_TO_VIEW_INSTANCES.remove(viewFrameId);
                }
                registerViewFrame(newViewFrameId);
            }
        }

        this.viewFrameId = newViewFrameId;
    }

    public final String getId()
    {
        return viewFrameId;
    }

    public static ViewFrame getViewFrame(String id)
    {
        List<ViewFrame> viewFrames = VIEW_FRAME_ID_TO_VIEW_INSTANCES.get(id);

        // When several frames share an id, the most recently registered one wins; null means
        // nothing is registered under that id.
        return viewFrames == null || viewFrames.isEmpty() ? null : viewFrames.get(viewFrames.size() - 1);
    }

    public final void setViewPanel(ViewPanel viewPanel)
    {
        // The panel gets a reference back to this frame, which the closed-listener later uses
        // through a master panel's getParentFrame.
        this.viewPanel = Objects.requireNonNull(viewPanel);
        this.viewPanel.setParentFrame(this);
    }

    public final ViewPanel getViewPanel()
    {
        return viewPanel;
    }

    /**
     * @param temporaryClose true if closing the frame only hides it, keeping its panel to be shown
     *            again
     */
    public final void setTemporaryClose(boolean temporaryClose)
    {
        this.temporaryClose = temporaryClose;
    }

    public final boolean isTemporaryClose()
    {
        return temporaryClose;
    }

    private void registerViewFrame(final String id)
    {
        if (id == null) {
            logger.warn("ViewFrame {} with null id encountered.", this);
            return;
        }
        // Appends without checking for an existing entry, so each call adds one more reference to
        // this frame.
        List<ViewFrame> viewFramesWithSameId = VIEW_FRAME_ID_TO_VIEW_INSTANCES.computeIfAbsent(id, x -> new ArrayList<>());
        viewFramesWithSameId.add(this);
    }

    private void deregisterViewFrame(final String id)
    {
        if (id == null) {
            return;
        }

        List<ViewFrame> viewFrames = VIEW_FRAME_ID_TO_VIEW_INSTANCES.get(id);
        // List.remove drops one occurrence by equality, and the id's entry goes only when nothing
        // is left under it.
        if (viewFrames != null && viewFrames.remove(this) && viewFrames.isEmpty()) {
            VIEW_FRAME_ID_TO_VIEW_INSTANCES.remove(id);
        }
    }


    // operation

    @Override
    public void close()
    {
        if (temporaryClose) {
            // Only taken off the desktop; panel and model stay for the next showing.
            setVisible(false);
            // Removing the frame from its parent takes it off the desktop but does not deregister
            // it, so getViewFrame still returns it for reuse.
            if (getParent() != null) {
                getParent().remove(this);
            }
            return;
        }
        try {
            // Deregistering first stops id lookups from returning a frame that is being torn down.
            deregisterViewFrame(viewFrameId);

            if (viewPanel != null) {
                // destroy ViewModel
                ViewModel vm = viewPanel.getViewModel();
                // A SimpleViewModel is destroyed; any other model has its listeners removed and
                // then its data cleared.
                if (vm instanceof SimpleViewModel) {
                    ((SimpleViewModel) vm).destroy();
                } else {
                    vm.removeAllListeners();
                    vm.clear();
                }

                // close ViewPanel
                viewPanel.close();
                viewPanel = null;
            }

        } finally {
            // The finally block makes the Swing close run even if tearing down the model or panel
            // throws.
            super.close();
        }
        // Reached only when the teardown completed without throwing, and keyed by id rather than
        // by frame.
        ColumnDescDateGroup.closeViewFrame(this.viewFrameId);
        logger.debug("Closed view frame: {}.", this);
    }

    /**
     * If setViewPanel was not called, this only adds the listeners and packs. With start true, the
     * panel's init runs before it is positioned and placed in the centre of a BorderLayout content
     * pane.
     */
    public void init(boolean start)
    {
        addInternalFrameListener(new ViewFrameListener());
        addVetoableChangeListener(new ViewFrameChangeListener());

        if (viewPanel != null) {
            if (start)
                viewPanel.init();
            viewPanel.setPosition();

            getContentPane().setLayout(new java.awt.BorderLayout());
            this.getContentPane().add(viewPanel.getComponent(), java.awt.BorderLayout.CENTER);
        }

        pack();
    }

    @Override
    protected void makeVisible(boolean selection)
    {
        if (temporaryClose && isClosed) {
            // a temporarily closed frame is shown again and can be closed once more
            isClosed = false;
        }
        super.makeVisible(selection);

        // When selected, keyboard focus goes to the panel's table, if it has one.
        if (selection && viewPanel != null) {
            viewPanel.getOptionalJTable().ifPresent(JComponent::requestFocus);
        }
    }

    /**
     * Builds an immutable snapshot of every registered frame, grouped by id in the map's iteration
     * order; later registrations do not change it.
     */
    public static List<ViewFrame> getAll()
    {
        ImmutableList.Builder<ViewFrame> builder = ImmutableList.builder();
        for (List<ViewFrame> viewFramesById : VIEW_FRAME_ID_TO_VIEW_INSTANCES.values()) {
            builder.addAll(viewFramesById);
        }
        return builder.build();
    }


    // implementaion

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("id", viewFrameId)
                          .toString();
    }

    /**
     * Because registration happens on the opened event, a frame can be found by id only once Swing
     * has opened it, and its panel is started at that same point.
     */
    private class ViewFrameListener extends InternalFrameListener
    {
        @Override
        public void internalFrameOpened(InternalFrameEvent e)
        {
            registerViewFrame(viewFrameId);

            if (viewPanel != null) {
                viewPanel.start();
            }
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e)
        {
            super.internalFrameClosed(e);

            if (viewPanel == null) {
                return;
            }

            // If the closed panel is a detail of a master whose frame is known, that frame is
            // selected and the command panel is not notified. Otherwise the command panel, if any,
            // receives frameClosed.
            ViewPanel master = viewPanel.getMaster();

            // select the 'parent'-frame, in case a master-detail frame is closed
            if (master != null) {
                JInternalFrame frame = master.getParentFrame();
                if (frame != null) {
                    try {
                        frame.setSelected(true);
                    } catch (PropertyVetoException exc) {
                        Loggers.logIgnoredThrowable(logger, exc);
                    }
                    return;
                }
            }

            // Notify of frame-closed
            AbstractCmdPanel cmd = viewPanel.getCmdPanel();
            if (cmd != null) {
                cmd.frameClosed();
            }
        }
    }

    private class ViewFrameChangeListener extends InternalFrameChangeListener
    {
        @Override
        protected boolean vetoOnClose()
        {
            // Vetoes the close when the panel cannot stop editing, or when checkForSaveOnClose
            // returns true. A frame without a panel is never vetoed here.
            return viewPanel != null && (!viewPanel.stopEditing() || viewPanel.checkForSaveOnClose());
        }
    }
}
