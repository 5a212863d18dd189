/*
 * Monitor whose overridden methods are all empty, so progress, status, abort and open or close
 * calls have no effect. A shared instance is available through getInstance, while
 * DefaultAktivitaet and ApplDefaultAktivitaet each create their own.
 */
package de.priletia.uis.xfw.gui.aktivitaet;

public class DefaultAktivitaetMonitor implements AktivitaetMonitor {

    private static final DefaultAktivitaetMonitor instance = new DefaultAktivitaetMonitor();

    public static DefaultAktivitaetMonitor getInstance() {
        return instance;
    }

    @Override
    public void setNumberOfSteps(int number) {
    }

    @Override
    public void step(int n) {
    }

    @Override
    public void setProgress(float val) {
    }

    @Override
    public void setProgressUnknown() {
    }

    @Override
    public void setMainStatus(String text) {
    }

    @Override
    public void setStatus(String text) {
    }

    @Override
    public void setAbortEnabled(boolean val) {
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public void setTimeEstimationEnabled(boolean val) {
    }

}
