/*
 * Starts, tracks and aborts activities, either synchronously on the caller's thread or in an
 * AktivitaetThread with an optional non-modal or modal progress dialog. The Swing entry points
 * always build that dialog on the event dispatch thread. A synchronized map links each registered
 * activity to its thread, or to null when it runs synchronously; abort and dialog stacking in
 * positionMonitorWindow read it. A counter of open modal dialogs gates invokeLater, which parks
 * runnables while the counter is above zero and re-posts them when the last modal dialog closes.
 * At that moment, windows excluded from modality through checkSetModalExclusionType are reset too,
 * and in batch mode no dialogs are shown.
 */
package de.priletia.uis.xfw.gui.aktivitaet;

import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.GuiUtility;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AktivitaetenVerwalter {

    private static final Logger logger = LoggerFactory.getLogger(AktivitaetenVerwalter.class);

    /**
     * Shared instance, created once when the class loads; getInstance only returns it.
     */
    private static AktivitaetenVerwalter mInstance = Environment.getInstance().instantiate(AktivitaetenVerwalter.class);

    public static AktivitaetenVerwalter getInstance() {
        return mInstance;
    }

    /**
     * Datenstruktur, die die Beziehung zwischen den Aktivitäten und den
     * Threads, in denen sie ausgeführt werden, repräsentiert.
     */
    private final HashMap<Aktivitaet, AktivitaetThread> mAktivitaetenMap;

    /**
     * Number of modal dialogs currently open through startModalIntern; nested dialogs raise it,
     * e.g. two stacked dialogs give 2, and parked runnables run only after it falls back to 0.
     */
    private int mModal;

    /**
     * Runnables handed to invokeLater while a modal dialog was open, waiting for the counter to
     * reach 0.
     */
    private final ArrayList<Runnable> mWaitingRunnables = new ArrayList<>();

    /**
     * Windows switched to APPLICATION_EXCLUDE by checkSetModalExclusionTypeIntern, kept without
     * duplicates so they can be set back to NO_EXCLUDE later.
     */
    private final ArrayList<Window> mModalExcludedWindows = new ArrayList<>();

    private boolean mBatchMode;

    public AktivitaetenVerwalter() {
        mAktivitaetenMap = new HashMap<>();
    }

    /**
     * @return Die aktuelle Aktivität, wenn der aktuelle Thread einer läuft,
     * sonst ein <code>null</code>.
     */
    public static Aktivitaet currentAktivitaet() {
        // Only threads created by this class carry an activity, so an activity executed through
        // run() on the caller's thread yields null here.
        Thread t = Thread.currentThread();
        if (t instanceof AktivitaetThread) {
            return ((AktivitaetThread) t).mAktivitaet;
        } else {
            return null;
        }
    }

    /**
     * Stellt den Batch-Mode der Aktivitäten-Verwaltung ein.
     * Im Batch-Modus werden die Progress-Monitor-Dialoge nicht angezeigt.
     * Die Voreinstellung ist: BatchMode = false.
     *
     * @param batch Wenn batch = true ist, wird der Batch-Mode eingeschaltet.
     */
    public void setBatchMode(boolean batch) {
        mBatchMode = batch;
    }

    /**
     * Liefert true, wenn der Verwalter im Batch-Mode ist.
     */
    public boolean isBatchMode() {
        return mBatchMode;
    }

    /**
     * Liefert eine Liste mit allen in der Datenstruktur erfaßten Aktivitäten.
     *
     * @return Liste der Aktivitäten.
     */
    public List<Aktivitaet> getAll() {
        // The copy is taken under the lock so callers can iterate it while threads add or remove
        // entries.
        synchronized (mAktivitaetenMap) {
            return new ArrayList<>(mAktivitaetenMap.keySet());
        }
    }

    private void add(Aktivitaet aktivitaet, AktivitaetThread thread) {
        synchronized (mAktivitaetenMap) {
            mAktivitaetenMap.put(aktivitaet, thread);
        }
    }

    /**
     * Fügt der Datenstruktur eine Aktivitäten als Schlüssel hinzu.
     * Wurde derselbe Schlüssel bereits zuvor hinzugefügt,
     * wird eventuell gespeiceherte Verknüpfungen mit einem Thread gelöscht.
     */
    public void add(Aktivitaet aktivitaet) {
        // A null thread marks an activity that abort can only flag, never interrupt or close.
        add(aktivitaet, null);
    }

    /**
     * Löscht den Schlüssel aus der Datenstruktur.
     *
     * @param aktivitaet Schlüssel.
     */
    public void remove(Aktivitaet aktivitaet) {
        synchronized (mAktivitaetenMap) {
            mAktivitaetenMap.remove(aktivitaet);
        }
    }

    /**
     * Sucht zu der Aktivität den Thread, in dem sie ausgeführt wird, und
     * liefert diesen zurück. Ist die Aktivität nicht in der
     * Datenstruktur bekannt oder wird sie von keinem Thread ausgeführt,
     * wird <code>null</code> geliefert.
     *
     * @param aktivitaet Schlüssel.
     * @return Thread oder <code>null</code>.
     */
    private AktivitaetThread getThread(Aktivitaet aktivitaet) {
        synchronized (mAktivitaetenMap) {
            return mAktivitaetenMap.get(aktivitaet);
        }
    }

    /**
     * Startet eine Aktivität in einem eigenen Thread.
     * Diese Methode kehrt sofort zurück.
     */
    public void start(Aktivitaet aktivitaet, Component caller) {
        // The thread gets no delay, and initRun happens before start so the activity is
        // initialised before any code runs on the new thread.
        aktivitaet.setCaller(caller);
        Thread t = new AktivitaetThread(aktivitaet, 0);
        aktivitaet.initRun();
        t.start();
    }

    public void startNonModal(Aktivitaet aktivitaet, Component caller) {
        // Without dialogs the activity still runs asynchronously, unlike startModal, which falls
        // back to run().
        if (isBatchMode()) {
            start(aktivitaet, caller);
            return;
        }

        // Dialogs are built on the event dispatch thread; from any other thread the caller blocks
        // until the dialog is shown and the thread started, and an interrupt during that wait just
        // ends it.
        if (SwingUtilities.isEventDispatchThread()) {
            startNonModalIntern(aktivitaet, caller);
        } else {
            try {
                SwingUtilities.invokeAndWait(() -> startNonModalIntern(aktivitaet, caller));
            } catch (InvocationTargetException ex) {
                // Errors and runtime exceptions thrown inside startNonModalIntern surface on the
                // calling thread.
                handleInvocationException(ex);
            } catch (InterruptedException ex) {
            }
        }
    }

    private void startNonModalIntern(Aktivitaet aktivitaet, Component caller) {
        AktivitaetDialogMonitor monitor = new AktivitaetDialogMonitor(aktivitaet);
        monitor.setTimeEstimationEnabled(true);
        aktivitaet.setMonitor(monitor);

        // The dialog is owned by the caller's window, moved below overlapping monitor windows and
        // shown before the thread starts.
        Window window = Functions.getWindow(caller);
        final AktivitaetLaeuftDialog dialog = monitor.createDialog(window, false);
        positionMonitorWindow(dialog);
        dialog.setVisible(true);

        start(aktivitaet, caller);
    }

    public void startModal(final Aktivitaet aktivitaet, final Component caller) {
        // In batch mode the activity runs synchronously in the current thread, so the call still
        // returns only when it is done.
        if (isBatchMode()) {
            run(aktivitaet, caller);
            return;
        }

        if (SwingUtilities.isEventDispatchThread()) {
            startModalIntern(aktivitaet, caller);
        } else {
            try {
                SwingUtilities.invokeAndWait(() -> startModalIntern(aktivitaet, caller));
            } catch (InvocationTargetException ex) {
                handleInvocationException(ex);
            } catch (InterruptedException e) {
            }
        }
    }

    public void startModalIf(Aktivitaet aktivitaet, Component caller, boolean condition) {
        if (condition) {
            startModal(aktivitaet, caller);
        } else {
            // Without the condition the activity runs synchronously in the current thread and no
            // dialog is shown.
            run(aktivitaet, caller);
        }
    }

    public void abort(Aktivitaet aktivitaet) {
        aktivitaet.abort(); // Abbruch-Anforderung geht immer

        // Null when the activity is not registered or runs synchronously; then only the abort flag
        // set above applies.
        AktivitaetThread thread = getThread(aktivitaet);
        if (thread != null) {

            // Interrupting wakes a thread blocked in sleep or wait; immediate close removes the
            // activity from the map and closes its monitor at once, and the thread's own later
            // close() then does nothing.
            if (aktivitaet.getInterruptOnAbort()) {
                thread.interrupt();
            }

            if (aktivitaet.getImmediateClose()) {
                thread.close();
            }
        }
    }

    /**
     * Wirft die in der InvocationTargetException enthaltenen Errors und
     * RuntimeExceptions erneut aus.
     */
    private static void handleInvocationException(InvocationTargetException ex) {
        // Any other cause is not rethrown and the caller continues normally.
        Throwable t = ex.getTargetException();
        if (t instanceof Error) {
            throw (Error) t;
        } else if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
    }

    private void startModalIntern(Aktivitaet aktivitaet, Component caller) {
        // Raised first so invokeLater also defers runnables during the 500 ms check; the finally
        // block lowers it on every exit, including the early return.
        mModal++;
        try {
            AktivitaetDialogMonitor monitor = new AktivitaetDialogMonitor(aktivitaet);
            monitor.setTimeEstimationEnabled(true);
            aktivitaet.setMonitor(monitor);
            aktivitaet.setCaller(caller);

            AktivitaetThread t = new AktivitaetThread(aktivitaet, 0);
            aktivitaet.initRun();
            t.start();

            // Waits up to 500 ms with a wait cursor; if the thread has closed by then, e.g. an
            // activity finishing after 200 ms, no dialog appears at all.
            if (t.checkClosed(500)) {
                return; // Die Aktivität war schnell und Dialog muß nicht angezeigt werden
            }

            // Created modal without owner; setVisible(true) on a modal dialog blocks this call
            // until the dialog is hidden, while events keep being dispatched.
            final AktivitaetLaeuftDialog dialog = monitor.createDialog(null, true);

            Window window = Functions.getWindow(caller);
            if (window != null) {
                dialog.setLocationRelativeTo(window);
            }

            positionMonitorWindow(dialog);
            logger.trace("Call show");
            dialog.setVisible(true);
            logger.trace("after show");
        } finally {
            mModal--;
            // Only the outermost modal dialog's exit clears modal exclusions and releases parked
            // runnables; with two nested dialogs nothing happens when the inner one closes.
            if (mModal == 0) {
                resetModalExclusionType();
                executeWaitingRunnables();
            }
        }
    }

    /**
     * Führt eine Aktivität direkt im aktuellen Thread aus.
     * Diese Methode kehrt erst zurück,
     * wenn die Ausführung abgeschlossen ist.
     *
     * @param aktivitaet Aktivität, die ausgeführt werden soll.
     * @param caller     Fensterkomponente, die diese Aktivität aufruft.
     */
    public void run(Aktivitaet aktivitaet, Component caller) {
        // Registered with a null thread so getAll and dialog positioning see it; the finally block
        // removes it even when run throws, and the exception reaches the caller.
        add(aktivitaet, null);
        try {
            aktivitaet.setCaller(caller);
            aktivitaet.initRun();
            aktivitaet.run();
        } finally {
            remove(aktivitaet);
        }
    }

    public void invokeLater(final Runnable r) {
        // The counter is checked when the task runs on the event dispatch thread, not when it is
        // posted, so a modal dialog opened in between still defers it.
        SwingUtilities.invokeLater(() -> {
            if (mModal > 0) {
                mWaitingRunnables.add(r);
            } else {
                r.run();
            }
        });
    }

    public void stop(Aktivitaet aktivitaet) {
        // Only sets the abort request; unlike abort it never interrupts or closes the thread.
        aktivitaet.abort();
    }

    private void executeWaitingRunnables() {
        // Iterates a copy because each entry is removed from the list; re-posting through
        // invokeLater parks a runnable again if another modal dialog has opened meanwhile.
        ArrayList<Runnable> v = new ArrayList<>(mWaitingRunnables);
        for (Runnable r : v) {
            mWaitingRunnables.remove(r);
            invokeLater(r);
        }
    }

    private void positionMonitorWindow(Window w) {
        // Stacks dialogs vertically: each monitor window with the same parent at exactly the
        // current location pushes it down by that window's height, and the list is scanned again
        // until a pass moves nothing, e.g. (100,100) past an 80-pixel window to (100,180), then
        // past another at (100,180) to (100,260).
        Object parent = w.getParent();
        // getLocation returns a copy, so translate moves the window only once setLocation is
        // called.
        Point loc = w.getLocation();
        List<Aktivitaet> list = getAll();
        if (list.isEmpty()) {
            return;
        }
        boolean moved = false;
        boolean relocated;
        boolean finished = false;
        while (!finished) {
            relocated = false;
            for (Aktivitaet akt : list) {
                Window monWin = akt.getMonitorOrDummy().getWindow().orElse(null);
                if (monWin != null) {
                    if (monWin != w) {
                        if (parent == monWin.getParent()) {
                            if (loc.equals(monWin.getLocation())) {
                                loc.translate(0, monWin.getHeight());
                                relocated = true;
                                moved = true;
                            }
                        }
                    }
                }
            }
            finished = !relocated;
        }
        if (moved) {
            w.setLocation(loc);
        }
    }

    public void checkSetModalExclusionType(final Window window) {
        GuiUtility.invokeAndWait(() -> checkSetModalExclusionTypeIntern(window));
    }

    public void resetModalExclusionType(final Window window) {
        GuiUtility.invokeAndWait(() -> {
            // Resets one window early; a window not in the list keeps its exclusion type.
            if (mModalExcludedWindows.remove(window)) {
                window.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
            }
        });
    }

    public void checkSetModalExclusionTypeIntern(Window window) {
        // Applies only while a modal dialog is open and the window has no exclusion yet; excluding
        // it from application modality keeps it usable beside the modal progress dialog.
        if (mModal > 0 && window.getModalExclusionType() == Dialog.ModalExclusionType.NO_EXCLUDE) {
            window.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
            // A changed exclusion type may not take effect on a visible window until it is hidden
            // and shown again.
            if (window.isVisible()) {
                window.setVisible(false);
                window.setVisible(true);
            }
            if (!mModalExcludedWindows.contains(window)) {
                mModalExcludedWindows.add(window);
            }
        }
    }

    private void resetModalExclusionType() {
        if (!mModalExcludedWindows.isEmpty()) {
            for (Window window : mModalExcludedWindows) {
                window.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
            }
            mModalExcludedWindows.clear();
        }
    }

    /**
     * Runs one activity, is entered in the map only while running, and routes both normal
     * completion and immediate abort through one guarded close().
     */
    private class AktivitaetThread extends Thread {

        private final Aktivitaet mAktivitaet;
        private final int mDelay;
        private boolean mClosed;
        /**
         * Thread waiting in checkClosed, interrupted by close() to end that wait early.
         */
        private Thread mCheckingThread;

        public AktivitaetThread(Aktivitaet aktivitaet, int delay) {
            mAktivitaet = aktivitaet;
            mDelay = delay;
        }

        @Override
        public void run() {
            if (mDelay > 0) {
                try {
                    Thread.sleep(mDelay);
                } catch (Exception ex) {
                }
            }

            logger.trace("Started...");

            // Entered only once running, so an abort before this point finds no thread and merely
            // sets the flag.
            add(mAktivitaet, this);
            try {
                AktivitaetMonitor monitor = mAktivitaet.getMonitor();
                if (monitor != null) {
                    monitor.open();
                }
                mAktivitaet.run();
            } catch (Throwable t) {
                // Failures of an aborted activity are dropped; others are reported later on the
                // event dispatch thread.
                if (!mAktivitaet.wasAborted()) {
                    SwingUtilities.invokeLater(new AktivitaetError(mAktivitaet, t));
                }
            }

            close();
        }

        /**
         * Synchronized and guarded by mClosed so the close from abort and the one at the end of
         * run clean up only once.
         */
        public synchronized void close() {
            if (mClosed) {
                return;
            }
            AktivitaetenVerwalter.this.remove(mAktivitaet);
            AktivitaetMonitor monitor = mAktivitaet.getMonitor();
            if (monitor != null) {
                monitor.close();
            }
            mClosed = true;
            if (mCheckingThread != null) {
                mCheckingThread.interrupt();
                mCheckingThread = null;
            }
        }

        public boolean checkClosed(int millis) {
            synchronized (this) {
                // With millis 0 it only reports the current state without waiting.
                if (mClosed || millis == 0) {
                    return mClosed;
                }

                mCheckingThread = Thread.currentThread();
            }
            Component comp = mAktivitaet.getCaller();
            Cursor cur = (comp == null) ? null : comp.getCursor();
            // The cursor is switched only when it is not already a wait cursor, so an outer wait
            // cursor is not reset to the default afterwards.
            boolean changeCursor = (cur == null || cur.getType() != Cursor.WAIT_CURSOR);

            // InterruptedException verhindern:
            // Wenn mInterrupted, d.h. jemand hat inzwischen close() aufgerufen,
            // wird direkt zum return gesprungen
            if (!interrupted()) {
                if (changeCursor) {
                    Functions.mouseWait(comp);
                }
                try {
                    Thread.sleep(millis);
                } catch (Exception ex) {
                    // InterruptedException oder Exception, die vom Fenster ausgeworfen wurde, ignorieren
                } finally {
                    if (changeCursor) {
                        Functions.mouseDefault(comp);
                    }
                }
            }
            synchronized (this) {
                // Cleared under the lock so a close() from now on no longer interrupts this
                // thread.
                mCheckingThread = null;
                interrupted(); // Dann muß der interrupted Status "verbraucht" werden
                return mClosed;
            }
        }

    }

    /**
     * Reports an activity's failure through ErrorHandler, with the activity's text and the
     * caller's window as parent.
     */
    private class AktivitaetError implements Runnable {

        private final Aktivitaet mAktivitaet;
        public Throwable mError;

        public AktivitaetError(Aktivitaet a, Throwable t) {
            mAktivitaet = a;
            mError = t;
        }

        @Override
        public void run() {
            ErrorHandler.handle(mAktivitaet.toString() + "\n" + "Es ist ein Fehler aufgetreten.\n", mError, Functions.getWindow(mAktivitaet.getCaller()));
        }
    }
}
