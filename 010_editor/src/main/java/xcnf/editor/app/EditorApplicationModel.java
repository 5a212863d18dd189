/*
 * Routes the editor's file actions (new, open, save, save under, export and recording state) to a
 * DataHandler, and can close every closable window on the workspace desktop. A subclass supplies
 * the handler through setDataHandler, and DataHandler calls back into closeAll before it opens or
 * creates data.
 */
package xcnf.editor.app;

import java.beans.PropertyVetoException;
import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JInternalFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XApplicationModel;
import xcnf.editor.io.DataHandler;
import xcnf.editor.view.panel.FileBasedViewPanel;

public abstract class EditorApplicationModel extends XApplicationModel {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * This is set only through setDataHandler, and every delegating method dereferences it, so it
     * must be assigned before any of them runs or a NullPointerException follows.
     */
    private DataHandler dataHandler;

    protected final void setDataHandler(final DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    /**
     * Frames that are not closable are skipped and do not affect the result. The first veto stops
     * the loop and returns false, so later frames stay open; true means every closable frame
     * accepted the close.
     */
    public boolean closeAll() {
        logger.info("closeAll");

        final JInternalFrame[] frames = getWorkspaceManager().getDesktop().getAllFrames();
        for (JInternalFrame frame : frames) {
            if (frame.isClosable()) {
                try {
                    frame.setIcon(false);
                    frame.toFront();
                    frame.setClosed(true);
                } catch (PropertyVetoException discontinue) {
                    logger.debug("", discontinue);
                    return false;
                }
            }
        }
        return true;
    }

    public void saveState(final FileBasedViewPanel panel) throws SQLException {
        dataHandler.saveState(panel);
    }

    public boolean exportData(final File exportFile, final FileBasedViewPanel viewPanel) {
        return dataHandler.exportData(exportFile, viewPanel);
    }

    public void doNew() {
        dataHandler.newEditorFile();
    }

    public boolean doSave() {
        return dataHandler.save();
    }

    public void doSaveUnder() throws SQLException {
        dataHandler.saveUnder();
    }

    /**
     * A CancellationException, such as the one thrown when the user refuses to close the open
     * window, is only logged; database and background failures are shown to the user.
     */
    public void doOpen() {
        try {
            dataHandler.selectAndOpenFile();
        } catch (SQLException | ExecutionException exc) {
            Global.err(getViewContext(), "Datei öffnen fehlgeschlagen", exc);
        } catch (CancellationException cancelled) {
            logger.debug("", cancelled);
        }
    }
}
