/*
 * Runs work on a SwingWorker thread while the calling thread waits for its result; in the feedback
 * variants that caller is the event dispatch thread. The feedback variants start the worker and
 * wait on a private lock, which the worker notifies when its task ends; the wait also ends when
 * the delay passes. Only then do they build or show a progress dialog. A modal dialog keeps events
 * flowing until the worker's done() hides and disposes it, after which get() hands back the
 * result. Task failures arrive as ExecutionException, and cancellation or interruption as
 * CancellationException. The overloads supply the main frame as owner, a null title and the 500 ms
 * delay, and each picks its kind of dialog.
 */
package xcnf.core.swing;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSources;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.swing.dialog.JDialogUtilities;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;

public final class SwingWorkers {

    private static final Logger LOGGER = LoggerFactory.getLogger(SwingWorkers.class);

    /**
     * Default delay in milliseconds before a progress dialog is built or shown; a task that ends
     * sooner never shows one.
     */
    public static final int RESPONSE_TIME_THRESHOLD_MS = 500;

    /**
     * Together with the 10 ms interval below, this bounds the focus wait to about 100 × 10 = 1000
     * ms.
     */
    private static final int FOCUS_GAINED_POLLING_REPETITIONS = 100;

    private static final int FOCUS_GAINED_POLLING_INTERVAL_MILLIS = 10;
    
    private SwingWorkers() {
    }


    /**
     * Schedules a task passed as function to be executed as {@link SwingWorker}s doInBackground().
     */
    public static <T> T doInBackground(final Function<Cancellable, T> backgroundTask) throws ExecutionException {
        // No dialog is ever shown here. The task gets the worker's own isCancelled as its
        // Cancellable.
        final SwingWorker<T, Cancellable> swingWorker = new SwingWorker<T, Cancellable>() {
            @Override
            protected T doInBackground() {
                final Future<T> future = this;
                return backgroundTask.apply(future::isCancelled);
            }
        };

        // The caller blocks in get() until the task returns. A task exception comes out as get()'s
        // ExecutionException, and an interrupt of the waiting thread is wrapped into one as well.
        swingWorker.execute();
        try {
            return swingWorker.get();
        } catch (final InterruptedException ie) {
            throw new ExecutionException(ie);
        }
    }

    /**
     * Uses the main frame as owner and no title.
     */
    public static <T> T doInBackgroundCancellable(final Function<Cancellable, T> backgroundTask)
            throws ExecutionException, CancellationException {
        return doInBackgroundCancellable(backgroundTask, Global.getMainFrame(), null);
    }

    /**
     * TransactionalFunction is passed where a Function<Cancellable, T> is expected, so it is one;
     * this route hands its data source to the dialog factory.
     */
    public static <T> T doInBackgroundCancellable(final ViewContexts.TransactionalFunction<Cancellable, T> backgroundTask)
            throws ExecutionException, CancellationException {
        return doInBackgroundCancellable(backgroundTask, Global.getMainFrame(), null);
    }

    public static <T> T doInBackgroundCancellable(final Function<Cancellable, T> backgroundTask, final Window owner,
            final String title) throws ExecutionException, CancellationException {
        return doInBackgroundCancellable(backgroundTask, owner, title, RESPONSE_TIME_THRESHOLD_MS);
    }

    public static <T> T doInBackgroundCancellable(final ViewContexts.TransactionalFunction<Cancellable, T> backgroundTask,
            final Window owner, final String title) throws ExecutionException, CancellationException {
        return doInBackgroundCancellable(backgroundTask, owner, title, RESPONSE_TIME_THRESHOLD_MS);
    }

    /**
     * Builds a document-modal cancellable progress dialog lazily, only if the task outlasts the
     * delay.
     */
    private static <T> T doInBackgroundCancellable(final Function<Cancellable, T> backgroundTask, final Window owner,
            final String title, final long feedbackDelayTimeUntilDoneMillis)
            throws ExecutionException, CancellationException {
        return doInBackgroundCancellable(backgroundTask, feedbackDelayTimeUntilDoneMillis,
                (final Future<T> cancellable) -> JDialogs.newCancellableProgressDialog(
                        cancellable, owner, title, Dialog.ModalityType.DOCUMENT_MODAL, true));
    }

    /**
     * Same lazy flow, but the dialog comes from newProgressDialog, which is told whether
     * XCNFDataSources reports interrupting transactions as supported for the task's data source.
     */
    private static <T> T doInBackgroundCancellable(final ViewContexts.TransactionalFunction<Cancellable, T> backgroundTask,
            final Window owner, final String title, final long feedbackDelayTimeUntilDoneMillis)
            throws ExecutionException, CancellationException {
        return doInBackgroundCancellable(backgroundTask, feedbackDelayTimeUntilDoneMillis,
                (Future<T> future) -> JDialogs.newProgressDialog(
                        future, owner, title, Dialog.ModalityType.DOCUMENT_MODAL, true,
                        XCNFDataSources.isInterruptingTransactionsSupported(backgroundTask.getDataSource())));
    }

    /**
     * Default delay and an uncancellable dialog; otherwise it follows the same flow, so its
     * exceptions are mapped the same way.
     */
    public static <T> T doInBackgroundUncancellable(
            final Function<Cancellable, T> backgroundTask, final Window owner, final String title)
            throws ExecutionException {
        return doInBackgroundCancellable(backgroundTask, RESPONSE_TIME_THRESHOLD_MS,
                (final Future<T> cancellable) -> JDialogs.newUncancellableProgressDialog(
                        cancellable, owner, title, Dialog.ModalityType.DOCUMENT_MODAL, true));
    }


    /**
     * Waits for the dialog, if present and visible, to gain focus, polling a bounded number of times.
     */
    public static void waitForDialogFocus(final AtomicReference<? extends JDialog> optionalDialog)
            throws InterruptedException {
        final JDialog dialog = optionalDialog.get();
        // There is nothing to wait for if no dialog was created or it is not showing.
        if (dialog != null && dialog.isVisible()) {
            int count = 0;
            // count++ is compared before it increments, so at most 100 sleeps of 10 ms occur; a
            // dialog that never gains focus releases the caller after about one second.
            while (!dialog.isFocused() && count++ < FOCUS_GAINED_POLLING_REPETITIONS) {
                Thread.sleep(FOCUS_GAINED_POLLING_INTERVAL_MILLIS);
            }
        }
    }

    /**
     * A null argument means no dialog was created, as when the task ends within the delay.
     */
    private static final void hideAndDisposeNullable(final JDialog dialog) {
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    /**
     * Runs a background task and only in case of exceeded waiting time shows a lazily
     * generated {@link JDialog} as feedback.
     * @param lazilyInvokedFeedbackDialogFactory invoked once in case the background task has not finished until delay time is exceeded
     */
    public static <T> T doInBackgroundCancellable(
            final Function<Cancellable, T> backgroundTask,
            final long feedbackDelayTimeUntilDoneMillis,
            final JDialogs.Factory<Future<T>, ? extends JDialog> lazilyInvokedFeedbackDialogFactory)
            throws ExecutionException,
            CancellationException {

        // Must run on the event dispatch thread, because the dialog is created and shown here and
        // disposed in done(), which Swing also runs on that thread.
        assert SwingUtilities.isEventDispatchThread();

        // Set on the event dispatch thread only if the task outlasts the delay. The worker thread
        // reads it in its finally block and done() reads it later, so it stays null when no dialog
        // was needed.
        final AtomicReference<JDialog> optionalProgressDialog = new AtomicReference<>();

        // Monitor that the event dispatch thread waits on; the worker notifies it when the task
        // ends, so a quick task does not cost the full delay.
        final Object lockEDT = new Object();

        final SwingWorker<T, Cancellable> swingWorker = new SwingWorker<T, Cancellable>() {

            @Override
            protected T doInBackground() throws Exception {
                try {
                    final Future<T> future = this;
                    // The task polls this worker's isCancelled, so cancelling the worker passed to
                    // the dialog factory shows up there.
                    return backgroundTask.apply(future::isCancelled);
                } finally {
                    // Done in finally so the waiting thread also wakes when the task throws.
                    unlockEDT();
                    // Holds back the worker's completion until a shown dialog has focus or about a
                    // second has passed, so done() does not dispose a dialog that is still coming
                    // up.
                    waitForDialogFocus(optionalProgressDialog);
                }
            }

            @Override
            protected void done() {
                super.done();
                // done() runs on the event dispatch thread; hiding a modal dialog here ends its
                // blocking setVisible(true) call further down.
                hideAndDisposeNullable(optionalProgressDialog.get());
            }

            private void unlockEDT() {
                synchronized (lockEDT) {
                    lockEDT.notifyAll();
                }
            }

        };

        // The wait below ends on the worker's notify or after the delay, whichever comes first.
        // With the default 500 ms, a task of 200 ms wakes this thread at about 200 ms and no
        // dialog is made.
        swingWorker.execute();
        synchronized (lockEDT) {
            try {
                lockEDT.wait(feedbackDelayTimeUntilDoneMillis);
            } catch (final InterruptedException ignored) {
                // An interrupt only ends the wait early; the flow goes on to the isDone() check.
                Loggers.logIgnoredThrowable(LOGGER, ignored);
            }
        }

        if (!swingWorker.isDone()) {
            // Task still running: create the feedback dialog and show it unless the task finished meanwhile
            optionalProgressDialog.set(lazilyInvokedFeedbackDialogFactory.newInstance(swingWorker));
            // Building the dialog may take time. If the task finished meanwhile, the dialog is
            // left unshown and done() disposes it.
            if (!swingWorker.isDone()) {
                final JDialog progressDialog = optionalProgressDialog.get();
                Utilities.centerDialogToReference(progressDialog, Global.getMainFrame());
                // Undecorated dialogs are faded in through JDialogUtilities, and others are simply
                // made visible. For the modal dialogs built by the overloads above, setVisible
                // blocks while events keep being dispatched, until done() hides the dialog.
                if (progressDialog.isUndecorated()) {
                    JDialogUtilities.fadeIn(progressDialog, 0);
                } else {
                    progressDialog.setVisible(true);
                }
            }
        }

        try {
            // The task has usually ended by now, either within the delay or while a modal dialog
            // was up; otherwise this call blocks until it does.
            return swingWorker.get();
        } catch (final ExecutionException executionException) {
            // A failure seen after cancellation, or while the current thread is interrupted, is
            // turned into CancellationException with the original as its cause. Any other failure
            // passes through unchanged.
            if (swingWorker.isCancelled() || Thread.currentThread().isInterrupted()) {
                final CancellationException cancellationException = new CancellationException();
                cancellationException.initCause(executionException);
                throw cancellationException;
            }
            else {
                throw executionException;
            }
        } catch (final InterruptedException interruptedException) {
            // Interruption is expected only after cancellation, so any other case is logged as an
            // error; both cases end as CancellationException.
            if (!swingWorker.isCancelled()) {
                LOGGER.error("Interrupted exception shall only occurre if worker was cancelled.",
                        interruptedException);
            }
            final CancellationException cancellationException = new CancellationException();
            cancellationException.initCause(interruptedException);
            throw cancellationException;
        }
    }
    
    /**
     * The default failure handler logs the ExecutionException as an error.
     */
    public static <T> Action newCancellableBackgroundAction(
            final String name, final Icon icon, final Function<Cancellable, T> backgroundTask)  {
        return newCancellableBackgroundAction(
                name, icon, backgroundTask,
                (final ExecutionException failure) -> LOGGER.error("unexpected error encountered", failure));
    }
    
    /**
     * Each trigger runs the task through the main-frame variant and discards its result. A
     * cancellation is only traced, and a failure goes to failureHandler. The action must fire on
     * the event dispatch thread, which that flow asserts.
     */
    public static <T> Action newCancellableBackgroundAction(
            final String name, final Icon icon, final Function<Cancellable, T> backgroundTask,
            final Consumer<ExecutionException> failureHandler)  {
        return new AbstractAction(name, icon) {

                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(final ActionEvent event) {
                    try {
                        doInBackgroundCancellable(backgroundTask);
                    } catch (final CancellationException cancellation) {
                        LOGGER.trace("", cancellation);
                    } catch (final ExecutionException failure) {
                        failureHandler.accept(failure);
                    }
                }
        };
    }
    
    /**
     * True when a reference is given and its dialog does not ask to stay open through
     * confirmClose(); such a dialog is closed once the task ends. The reference must hold a
     * dialog.
     */
    private static boolean mustBeClosed(
            final AtomicReference<AbstractVerboseProgressDialog> verboseProgressDialogReference) {
        return (
                verboseProgressDialogReference != null &&
                !verboseProgressDialogReference.get().confirmClose());
    }

    /**
     * Uses the default 500 ms delay.
     */
    public static <T> T doInBackgroundVerboseCancellable(
            final Function<ProgressTracker, T> backgroundTask,
            final JDialogs.Factory<SwingWorker<T, String>, ? extends AbstractVerboseProgressDialog> eagerlyInvokedFeedbackDialogFactory)
            throws ExecutionException, CancellationException {
        return doInBackgroundVerboseCancellable(backgroundTask, RESPONSE_TIME_THRESHOLD_MS, eagerlyInvokedFeedbackDialogFactory);
    }

    /**
     * Needs to produce a progress dialog.
     * @param  backgroundTask task to execute
     * @param feedbackDelayTimeUntilProceedMillis how long to wait to proceed with opening a dialog
     * @param eagerlyInvokedFeedbackDialogFactory responsible for creating the presented feedback
     * @throws java.util.concurrent.ExecutionException exception thrown if sth. went wrong
     * @throws java.util.concurrent.CancellationException thrown in case of cancellation or interruption
     */
    private static <T> T doInBackgroundVerboseCancellable(
            final Function<ProgressTracker, T> backgroundTask,
            final long feedbackDelayTimeUntilProceedMillis,
            final JDialogs.Factory<SwingWorker<T, String>, ? extends AbstractVerboseProgressDialog> eagerlyInvokedFeedbackDialogFactory)
            throws ExecutionException, CancellationException {

        // Same thread rule as the lazy variant, but here the dialog exists before the worker
        // starts.
        assert SwingUtilities.isEventDispatchThread();

        // Holds the dialog made in the worker's initializer. It is set before execute(), so
        // doInBackground, process and done can all read it.
        final AtomicReference<AbstractVerboseProgressDialog> verboseProgressDialogReference =
                new AtomicReference<>();

        // Notified by the worker when its task ends, so the wait below can end before the delay.
        final Object lockEDT = new Object();

        final SwingWorker<T, String> swingWorker = new SwingWorker<T, String>() {

                {
                    // Runs while the worker is constructed, on this thread, after SwingWorker's
                    // own constructor, so the factory gets a complete worker to use as its Future.
                    verboseProgressDialogReference.set(eagerlyInvokedFeedbackDialogFactory.newInstance(this));
                }

                @Override
                protected T doInBackground() throws InterruptedException {
                    // Read once so the tracker and the failure handling below use the same dialog.
                    final AbstractVerboseProgressDialog progressDialog = verboseProgressDialogReference.get();
                    try {
                        final Future<T> future = this;
                        // The tracker maps each call onto the dialog's progress bar and news
                        // label, and takes cancellation from this worker.
                        return backgroundTask.apply(new ProgressTracker() {

                            // The dialog's progress bar and news label are fetched once, when the
                            // tracker is created.
                            final JProgressBar progressMeter = progressDialog.getProgressMeter();

                            final JLabel progressNewsticker = progressDialog.getProgressNewsticker();

                            @Override
                            public boolean isCancelled() {
                                return future.isCancelled();
                            }

                            @Override
                            public double getPercentComplete() {
                                return progressMeter.getPercentComplete();
                            }

                            @Override
                            public int getValue() {
                                return progressMeter.getValue();
                            }

                            @Override
                            public int getMinimum() {
                                return progressMeter.getMinimum();
                            }

                            @Override
                            public int getMaximum() {
                                return progressMeter.getMaximum();
                            }

                            @Override
                            public void setValue(final int current) {
                                progressMeter.setValue(current);
                            }

                            @Override
                            public void setMinimum(final int min) {
                                progressMeter.setMinimum(min);
                            }

                            @Override
                            public void setMaximum(final int max) {
                                progressMeter.setMaximum(max);
                            }

                            @Override
                            public void setPercentPainted(final boolean enable) {
                                // Percent text is shown by turning on the bar's string painting.
                                progressMeter.setStringPainted(enable);
                            }
                            
                            @Override
                            public void setIndeterminate(final boolean newValue) {
                                progressMeter.setIndeterminate(newValue);
                            }

                            @Override
                            public boolean isIndeterminate() {
                                return progressMeter.isIndeterminate();
                            }

                            // A message not marked continued gets the platform line separator. For
                            // example, info("Loading", true) and then info(" done", false) append
                            // "Loading done" followed by a line break. publish passes the text to
                            // process() on the event dispatch thread, which may receive several
                            // messages at once.
                            @Override
                            public void info(final String message, final boolean continued) {
                                final String optionallyTerminatedMessage;
                                if (continued) {
                                    optionallyTerminatedMessage = message;
                                } else {
                                    optionallyTerminatedMessage = message + System.lineSeparator();
                                }

                                publish(optionallyTerminatedMessage);
                            }

                            @Override
                            public void issue(final String news) {
                                // Replaces the news label's text rather than adding to it.
                                progressNewsticker.setText(news);
                            }

                        });
                    } catch (final Throwable failure) {
                        // The dialog is told about the failure unless the worker thread is
                        // interrupted, as SwingWorker.cancel(true) does. The failure is rethrown
                        // either way, so get() reports it.
                        if (!Thread.currentThread().isInterrupted()) {
                            progressDialog.handleFailure(failure);
                        }
                        throw failure;
                    } finally {
                        // Wakes the waiting event dispatch thread whether the task returned or
                        // threw.
                        unlockEDT();
                        // Focus is awaited only for a dialog that done() will close; a dialog that
                        // stays open is left to the user.
                        if (mustBeClosed(verboseProgressDialogReference)) {
                            waitForDialogFocus(verboseProgressDialogReference);
                        }
                    }
                }

                private void unlockEDT() {
                    synchronized (lockEDT) {
                        lockEDT.notifyAll();
                    }
                }

                @Override
                protected void process(final List<String> messages) {
                    final JTextArea messagesTextArea =
                            verboseProgressDialogReference.get().getProgressMessageArea();
                    for (final String msg : messages) {
                        messagesTextArea.append(msg);
                    }
                }

                @Override
                protected void done() {
                    super.done();
                    // A dialog whose confirmClose() is true stays open after the task ends, for
                    // the user to close.
                    if (mustBeClosed(verboseProgressDialogReference)) {
                        hideAndDisposeNullable(verboseProgressDialogReference.get());
                    }
                }

        };

        swingWorker.execute();
        synchronized (lockEDT) {
            try {
                // The wait ends on the worker's notify or after the delay, whichever comes first.
                lockEDT.wait(feedbackDelayTimeUntilProceedMillis);
            } catch (final InterruptedException ignored) {
                Loggers.logIgnoredThrowable(LOGGER, ignored);
            }
        }

        // The dialog is shown if the task is still running, or if it ended within the delay but
        // confirmClose() asks for it to stay visible. Otherwise it is never shown, and done()
        // disposes it.
        if (!swingWorker.isDone() || verboseProgressDialogReference.get().confirmClose()) {
            // Show the dialog while the task is still running or when it asks to stay open after completion
            final JDialog progressDialog = verboseProgressDialogReference.get();
            Utilities.centerDialogToReference(progressDialog, Global.getMainFrame());
            if (progressDialog.isUndecorated()) {
                JDialogUtilities.fadeIn(progressDialog, 0);
            } else {
                progressDialog.setVisible(true);
            }
        }

        try {
            // Exceptions are mapped as in the lazy variant above.
            return swingWorker.get();
        } catch (final ExecutionException executionException) {
            if (swingWorker.isCancelled() || Thread.currentThread().isInterrupted()) {
                final CancellationException cancellationException = new CancellationException();
                cancellationException.initCause(executionException);
                throw cancellationException;
            }
            else {
                throw executionException;
            }
        } catch (final InterruptedException interruptedException) {
            if (!swingWorker.isCancelled()) {
                LOGGER.error("Interrupted exception shall only occurr if worker was cancelled.",
                        interruptedException);
            }
            final CancellationException cancellationException = new CancellationException();
            cancellationException.initCause(interruptedException);
            throw cancellationException;
        }
    }

}
