/*
 * Ties a view panel to a file on disk, an export-required flag and an exclusive lock held through
 * a RandomAccessFile channel. lockFile and unlockFile work as a pair, and unlockFile resets both
 * handles even when closing them fails. findBase walks the master chain to the outermost
 * FileBasedViewPanel. adaptTitle puts the file path in front of the frame title and remembers that
 * prefix so getOriginalTitle can strip it again.
 */
package xcnf.editor.view.panel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import javax.swing.JInternalFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

public abstract class FileBasedViewPanel extends SimpleViewPanel {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(FileBasedViewPanel.class);

    private File file; /* Datei auf der Platte */
    private boolean exportRequired; /* Export auf die Platte erforderlich */
    private String titlePrefix = "";

    private RandomAccessFile lockFile;
    private FileLock         lock;

    public final File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public final void lockFile() {
        // With no file or with a lock already held the call does nothing, so repeated calls never
        // open a second handle.
        if ((file == null) || (lock != null)) {
            return;
        }
        try {
            lockFile = new RandomAccessFile(file, "rw");
            // FileChannel.lock() blocks until the exclusive lock on the whole file is granted.
            lock     = lockFile.getChannel().lock();
        }
        catch (IOException exc) {
            Loggers.logMaskedThrowable(logger, exc);
            // On failure unlockFile closes any opened RandomAccessFile and leaves lock null, so
            // isLockedFile reports false.
            unlockFile();
        }
    }

    public final boolean isLockedFile() {
        return lock != null;
    }

    public final void unlockFile() {
        try {
            if (lock != null) {
                lock.close();
            }
        } catch (IOException exc) {
            Loggers.logIgnoredThrowable(logger, exc);
        }
        try {
            if (lockFile != null) {
                lockFile.close();
            }
        } catch (IOException exc) {
            Loggers.logIgnoredThrowable(logger, exc);
        }
        // Both fields are cleared whatever the close calls threw, so a later lockFile starts from
        // scratch.
        lock     = null;
        lockFile = null;
    }

    public final void setExportRequired(boolean newValue) {
        exportRequired = newValue;
    }

    public final boolean isExportRequired() {
        return exportRequired;
    }

    public final boolean isBase() {
        return findBase(this) == this;
    }

    public FileBasedViewPanel getBase() {
        return findBase(this);
    }

    /**
     * The master is searched first, so the outermost match wins: for C with master B with master
     * A, A is returned if it is a FileBasedViewPanel, else B. A panel that is its own master ends
     * the recursion, and null yields null.
     */
    public static FileBasedViewPanel findBase(ViewPanel panel) {
        ViewPanel     master = (panel == null) ? null : panel.getMaster();
        FileBasedViewPanel result = (panel == master) ? null : findBase(master);
        if ((result == null) && (panel instanceof FileBasedViewPanel fileBasedViewPanel)) {
            result = fileBasedViewPanel;
        }
        return result;
    }

    public static FileBasedViewPanel findBase(JInternalFrame frame) {
        return ((Object) frame instanceof ViewFrame viewFrame) ? findBase(viewFrame.getViewPanel()) : null;
    }

    protected final void adaptTitle(JInternalFrame frame) {
        // Stripping the stored prefix first keeps repeated calls from stacking paths: "/d/a.x -
        // Edit" with prefix "/d/a.x - " becomes "Edit".
        String title  = getOriginalTitle(frame); /* Remove old prefix */
        String prefix = (file == null) ? "" : file.getAbsolutePath() + " - ";
        frame.setTitle(prefix + title);
        titlePrefix = prefix;
    }

    public String getOriginalTitle(JInternalFrame frame) {
        String title = frame.getTitle();
        // The initial empty prefix matches every title, and a title lacking the stored prefix is
        // returned unchanged.
        return title.startsWith(titlePrefix) ? title.substring(titlePrefix.length()) : title;
    }
}
