package de.priletia.uis.xfw.gui.aktivitaet;

import java.awt.Component;

/**
 * Die Klasse {@code AbstractAktivitaet} ist die Basisklasse für Aktivitäten.
 */
public abstract class AbstractAktivitaet implements Aktivitaet {

    /**
     * Volatile because abort() is called from outside, for example from the dialog's abort button
     * on the EDT, while run() polls the flag on the activity thread.
     */
    protected volatile boolean mAbortIt = false;

    private AktivitaetMonitor mMonitor;

    private Component mCaller;

    private volatile boolean mImmediateClose;

    private volatile boolean mInterruptOnAbort;

    @Override
    public void initRun() {
        // Only the abort flag is reset here, so monitor, caller and the close and interrupt
        // settings carry over into the next run.
        mAbortIt = false;
    }

    /**
     * Führt einen Abort der Aktivität herbei. Da diese Methode von außen aufgerufen werden kann
     * (beispielsweise durch einen Klick auf den Abort-Button im Monitor), wird erwartet, dass
     * die Aktivität so schnell wie möglich beendet wird.
     *
     * Sollte der Thread z.B. in einer langlaufendenen IO-Operation festhängen,
     * sollte die Methode <code>setInterruptOnAbort(true)</code> aufgerufen werden (z.B. im
     * Konstruktor der konkreten Aktivität).
     * <br><br>
     * <u>Bemerkung:</u> im Default wird die Funktion
     * {@link AktivitaetMonitor#setAbortEnabled} nicht gesetzt bzw. aufgehoben, so das der
     * User die Aktivität mehrfach abbrechen kann.
     */
    @Override
    public void abort() {
        // This only sets the flag; run() has to poll wasAborted() itself unless interrupt-on-abort
        // is also set. It can be called several times with the same effect.
        mAbortIt = true;
    }

    @Override
    public void setMonitor(AktivitaetMonitor monitor) {
        mMonitor = monitor;
    }

    @Override
    public final AktivitaetMonitor getMonitor() {
        return mMonitor;
    }

    /**
     * Setzt das Kennzeichen, ob der Monitor sofort nach dem Abarbeiten der <code>run</code>-Methode
     * geschlossen werden soll oder eine Bestätigung durch den Anwender notwendig ist.
     *
     * @param value
     *            {@code true} um den Monitor sofort zu schließen bzw. {@code false} falls eine
     *            Bestätigung notwendig ist
     */
    public void setImmediateClose(boolean value) {
        mImmediateClose = value;
    }

    /**
     * Gibt an, ob der Monitor sofort nach dem Abarbeiten der <code>run</code>-Methode geschlossen
     * werden soll oder eine Bestätigung durch den Anwender notwendig ist.
     *
     * @return {@code true} wenn sofort geschlossen wird. {@code false} wenn Anwenderbestätigung
     */
    @Override
    public final boolean getImmediateClose() {
        return mImmediateClose;
    }

    /**
     * Set this in the constructor when run() can block in IO and would otherwise never see the
     * abort flag.
     */
    public void setInterruptOnAbort(boolean value) {
        mInterruptOnAbort = value;
    }

    /**
     * Gibt an, ob bei {@link #abort} die {@link Thread#interrupt}-Methode auf den
     * Aktivitäten-Thread aufgerufen werden soll.
     *
     * @return {@code true} im Falle von {@code interrupt} bei abort. {@code false} ein Abbruch
     *         muss manuell implementiert werden
     */
    @Override
    public final boolean getInterruptOnAbort() {
        return mInterruptOnAbort;
    }

    @Override
    public boolean wasSuccessful() {
        // An activity counts as successful exactly when it was not aborted, so a run that fails
        // without abort() still reports success unless this is overridden.
        return !wasAborted();
    }

    @Override
    public boolean wasAborted() {
        return mAbortIt;
    }

    @Override
    public final void setCaller(Component caller) {
        mCaller = caller;
    }

    @Override
    public final Component getCaller() {
        return mCaller;
    }

    @Override
    public abstract void run();

    @Override
    public abstract String toString();

    /**
     * The monitor is closed first and finished() is then queued on the EDT. finished() therefore
     * runs after the close has been queued and never on the caller's thread.
     */
    protected void invokeFinished() {
        if (mMonitor != null) {
            mMonitor.close();
        }
        invokeLater(() -> {
            finished();
        });
    }

    protected void finished() {
        // Default: Do nothing
    }
}
