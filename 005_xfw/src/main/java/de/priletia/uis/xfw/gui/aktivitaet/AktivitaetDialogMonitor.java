/*
 * Keeps the progress state of one activity and shows it in an AktivitaetLaeuftDialog when one
 * exists. Every setter first stores its value in a field, so a dialog built later by createDialog
 * starts with the current texts, progress and abort state. While a dialog is attached, each change
 * is also posted to it through its invoke methods. Progress is held as a percentage, or as a
 * negative marker from the dialog class. When time estimation is on, each change of the whole
 * percent also updates an estimate of the seconds left.
 */
package de.priletia.uis.xfw.gui.aktivitaet;

import java.awt.Window;
import java.util.Optional;

/**
 * Diese Klasse implementiert das Interface {@link AktivitaetMonitor} und ist in der Lage den
 * Dialog {@link AktivitaetLaeuftDialog} zu erzeugen.
 */
public final class AktivitaetDialogMonitor implements AktivitaetMonitor {

    private final Aktivitaet mAktivitaet;

    private String mStatus;

    private String mMainStatus;

    private boolean mAbortEnabled = true;

    /**
     * Percent value from 0 to 100, or PROGRESS_INIT (-2) or PROGRESS_UNKNOWN (-1); it starts at
     * the init marker, so the bar stays hidden until real progress arrives.
     */
    private float mProgressValue = AktivitaetLaeuftDialog.PROGRESS_INIT;

    private int mNumberOfSteps = 0;

    private int mStepCount = 0;

    private AktivitaetLaeuftDialog mDialog;

    private boolean mTimeEstimationEnabled;

    private long mStartTime = -1;

    private float mStartProgressValue;

    private int mRemainingSeconds = -1;

    public AktivitaetDialogMonitor(Aktivitaet aktivitaet) {
        mAktivitaet = aktivitaet;
    }

    /**
     * Erzeugt den Dialog und liefert diesen für den optionalen Aufruf mit {@code setVisible(true)}
     * zurück.
     *
     * @return der erzeugte Dialog
     */
    public synchronized AktivitaetLaeuftDialog createDialog(Window owner, boolean modal) {
        // The cached fields go into the new dialog, so a dialog created partway through the run
        // shows the current state at once; the progress is cut to a whole percent.
        mDialog = new AktivitaetLaeuftDialog(owner, mAktivitaet, modal);
        mDialog.init(mMainStatus, mStatus, (int) mProgressValue, mRemainingSeconds);
        mDialog.setAbortEnabled(mAbortEnabled);
        return mDialog;
    }

    @Override
    public Optional<Window> getWindow() {
        return Optional.ofNullable(mDialog);
    }

    @Override
    public void open() {
        // If the value is already the init marker, setProgressValue returns early and nothing
        // changes.
        setProgressValue(AktivitaetLaeuftDialog.PROGRESS_INIT);
    }

    @Override
    public synchronized void close() {
        if (mDialog != null) {
            mDialog.invokeClose();
            mDialog = null;
        }
    }

    @Override
    public final void setProgress(float val) {
        setProgressValue(val * 100f);
    }

    @Override
    public final void setNumberOfSteps(int number) {
        // A new total is accepted only once the previous count has been used up; for example,
        // after 4 of 10 steps a call with 5 is ignored and the bar keeps counting to 10.
        if (mStepCount >= mNumberOfSteps) {
            mNumberOfSteps = number;
            mStepCount = 0;
            setProgress(0.0f);
        }
    }

    @Override
    public final void step(int n) {
        mStepCount += n;
        if (mNumberOfSteps > 0) {
            // Example: 3 of 8 steps gives 0.375, which becomes 37.5 percent and shows as 37.
            setProgress((float) mStepCount / (float) mNumberOfSteps);
        }
    }

    @Override
    public final void setProgressUnknown() {
        setProgressValue(AktivitaetLaeuftDialog.PROGRESS_UNKNOWN);
    }

    @Override
    public synchronized void setMainStatus(String text) {
        mMainStatus = text;
        // A new main status always clears the detail line to a single blank, which keeps the
        // label's height.
        mStatus = " ";
        if (mDialog != null) {
            mDialog.invokeSetMainStatus(mMainStatus, mStatus);
        }
    }

    @Override
    public synchronized void setStatus(String text) {
        mStatus = text;
        if (mDialog != null) {
            mDialog.invokeSetStatus(text);
        }
    }

    @Override
    public synchronized void setAbortEnabled(boolean val) {
        mAbortEnabled = val;
        if (mDialog != null) {
            mDialog.invokeSetAbortEnabled(val);
        }
    }

    @Override
    public void setTimeEstimationEnabled(boolean val) {
        mTimeEstimationEnabled = val;
        if (!val) {
            mRemainingSeconds = -1;
            mStartTime = -1;
        }
    }

    private void setProgressValue(float val) {
        // Sofort prüfen und unnötige EDT-Aktionen überspringen;
        // die Zeit-Abschätzung läuft nicht im EDT
        int valAsInt = (int) val;
        // Only whole percents count: going from 37.2 to 37.9 returns here without storing the
        // value and without an EDT call.
        if (valAsInt == (int) mProgressValue) {
            return;
        }

        if (mTimeEstimationEnabled) {
            calcRemainingTime(mProgressValue, val);
        }

        mProgressValue = val;
        // The lock guards mDialog, which createDialog and close replace; the time estimate above
        // runs outside it.
        synchronized (this) {
            if (mDialog != null) {
                mDialog.invokeSetProgressValue(valAsInt, mRemainingSeconds);
            }
        }
    }

    private void calcRemainingTime(float previousProgressValue, float nextProgressValue) {

        // Negative Werte beenden die Schätzung; beim ersten Wert oder wenn der Fortschritt
        // zurückgeht, wird die Schätzung neu initialisiert.
        if (nextProgressValue < 0.0f) {
            mRemainingSeconds = -1;
            mStartTime = -1;
            return;
        }

        if (mStartTime < 0 || nextProgressValue < previousProgressValue) {
            mStartTime = System.currentTimeMillis();
            mStartProgressValue = nextProgressValue;
            mRemainingSeconds = -1;
            return;
        }

        // Hint: wenn deltaP zu klein bzw. deltaT nicht groß genug, bleibt die bisherige
        //       Schätzung erhalten
        float deltaP = nextProgressValue - mStartProgressValue;
        if (deltaP > 0.0f) {
            double deltaT = (System.currentTimeMillis() - mStartTime) / 1000.0;
            if (deltaT > 4.0) {
                // Example: the estimate starts at 10 percent, and 8 s later it is at 30, so deltaP
                // is 20 and (70 * 8) / 20 gives 28 s left.
                mRemainingSeconds = (int) (((100.0f - nextProgressValue) * deltaT) / deltaP);
            }
        }
    }
}
