/*
 * Tests the panel's file handling through a bare subclass: locking the file with java.nio locks,
 * putting the file's absolute path in front of a Swing internal frame's title, and finding the
 * outermost file-based panel among masters. Each test builds its own panels, and any files it
 * needs in a JUnit temporary directory, so no state passes between tests.
 */
package xcnf.editor.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.view.panel.SimpleViewPanel;

/**
 * The file of a panel: its lock, the frame title naming it and the base panel that holds it.
 */
class FileBasedViewPanelTest {

    @Test
    void lockFileHoldsTheFileUntilUnlocked(@TempDir final Path dir) throws Exception {
        final Path path = Files.createFile(dir.resolve("messstellen.xde"));
        final FilePanel panel = new FilePanel();
        panel.setFile(path.toFile());

        // The second call on a panel that already holds the lock must not fail; the test would
        // abort if it threw.
        panel.lockFile();
        panel.lockFile();
        assertTrue(panel.isLockedFile());
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.WRITE)) {
            // tryLock throws OverlappingFileLockException when this JVM already holds a lock on an
            // overlapping region, so this proves the panel's lock is held in this process.
            assertThrows(OverlappingFileLockException.class, channel::tryLock);
        }

        panel.unlockFile();
        assertFalse(panel.isLockedFile());
        // After unlocking, a fresh lock is granted; try-with-resources releases the lock before it
        // closes the channel, because resources close in reverse order.
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.WRITE); FileLock lock = channel.tryLock()) {
            assertNotNull(lock);
        }
    }

    @Test
    void adaptTitleReplacesThePrefixOfTheFormerFile(@TempDir final Path dir) {
        final JInternalFrame frame = new JInternalFrame("Messstellen");
        final FilePanel panel = new FilePanel();
        final File first = dir.resolve("a.xde").toFile();
        final File second = dir.resolve("b.xde").toFile();

        panel.setFile(first);
        panel.adaptTitle(frame);
        panel.setFile(second);
        panel.adaptTitle(frame);

        // The second call replaces the first file's path instead of stacking a second prefix, so
        // the original title "Messstellen" can still be recovered behind the " - " separator.
        assertEquals(second.getAbsolutePath() + " - Messstellen", frame.getTitle());
        assertEquals("Messstellen", panel.getOriginalTitle(frame));
    }

    @Test
    void baseIsTheOutermostFileBasedMaster() {
        final SimpleViewPanel overview = new SimpleViewPanel();
        final FilePanel base = new FilePanel();
        final FilePanel detail = new FilePanel();
        // Chain: overview (not file-based) is master of base, and base is master of detail, so
        // base is the outermost file-based panel and its own base.
        base.setMaster(overview);
        detail.setMaster(base);

        assertSame(base, detail.getBase());
        assertTrue(base.isBase());
        assertFalse(detail.isBase());
        // A panel that is not file-based and has no file-based master has no base.
        assertNull(FileBasedViewPanel.findBase(overview));
    }

    /**
     * A bare subclass only so the tests can create panels.
     */
    private static final class FilePanel extends FileBasedViewPanel {
        private static final long serialVersionUID = 1L;
    }
}
