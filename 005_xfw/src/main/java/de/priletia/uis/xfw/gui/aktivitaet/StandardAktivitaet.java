/*
 * Activity that runs a body given as a Boolean supplier or a plain runnable, records whether it
 * succeeded, and keeps any thrown Throwable as its error instead of letting it escape run.
 * Progress-unknown and abort-enabled settings made before run are stored and applied when run
 * begins. After the body, invokeFinished is called. The finished override reports a recorded error
 * through ErrorHandler and runs the success handler, both only when the activity was not aborted.
 */
package de.priletia.uis.xfw.gui.aktivitaet;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.util.ThrowingRunnable;
import de.priletia.uis.xfw.util.ThrowingSupplier;

public class StandardAktivitaet extends AbstractAktivitaet {

    private boolean mSuccessful = false;
    private Throwable mError;

    private String mName;
    private ThrowingSupplier<Boolean, ? extends Exception> mBody;
    private Runnable mSuccessFinishHandler;

    private boolean mInitProgressUnknown;
    /**
     * Null means no abort setting was requested before the run.
     */
    private Boolean mInitAbortEnabled;
    private boolean mRunning;

    public StandardAktivitaet() {
        this("");
    }

    public StandardAktivitaet(String name) {
        mName = name;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public final void setProgressUnknown() {
        // Outside run the request is remembered and replayed at the start of the next run.
        if (mRunning) {
            super.setProgressUnknown();
        } else {
            mInitProgressUnknown = true;
        }
    }

    @Override
    public final void setAbortEnabled(boolean enabled) {
        if (mRunning) {
            super.setAbortEnabled(enabled);
        } else {
            mInitAbortEnabled = enabled;
        }
    }

    public void setBody(ThrowingSupplier<Boolean, ? extends Exception> body) {
        mBody = body;
    }

    public void setBody(ThrowingRunnable<? extends Exception> body) {
        // A runnable body counts as successful when it completes without throwing.
        mBody = () -> {
            body.execute();
            return true;
        };
    }

    public void setSuccessFinishHandler(Runnable handler) {
        mSuccessFinishHandler = handler;
    }

    @Override
    public boolean wasSuccessful() {
        // An aborted activity never counts as successful, even when the body returned true.
        return mSuccessful && !wasAborted();
    }

    public final void setSuccessful(boolean val) {
        mSuccessful = val;
    }

    public final void setError(Throwable t) {
        mError = t;
    }

    public Throwable getError() {
        return mError;
    }

    @Override
    public final void run() {
        // Results of a previous run are cleared so each run reports only its own outcome.
        mSuccessful = false;
        mError = null;
        mRunning = true;

        try {
            if (mInitProgressUnknown) {
                setProgressUnknown();
            }
            if (mInitAbortEnabled != null) {
                setAbortEnabled(mInitAbortEnabled);
            }

            mSuccessful = body();
        } catch (Throwable t) {
            // Any Throwable is kept here instead of propagating out of run, and getError exposes
            // it afterwards.
            setError(t);
        } finally {
            mRunning = false;
        }
        invokeFinished();
    }

    @Override
    public String toString() {
        return mName;
    }

    public String getErrorMessage() {
        return "Fehler in Aktivität: " + this + "\n";
    }

    protected boolean body() throws Exception {
        // Without a body the run counts as successful.
        if (mBody != null) {
            return mBody.execute();
        } else {
            return true;
        }
    }

    @Override
    protected void finished() {
        if (wasAborted()) {
            return;
        }
        Throwable error = getError();
        if (error != null) {
            ErrorHandler.handle(getErrorMessage(), error, getCallerWindow());
        }
        if (wasSuccessful() && mSuccessFinishHandler != null) {
            mSuccessFinishHandler.run();
        }
    }
}
