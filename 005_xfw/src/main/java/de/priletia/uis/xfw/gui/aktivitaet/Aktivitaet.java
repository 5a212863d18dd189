package de.priletia.uis.xfw.gui.aktivitaet;

import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.GuiUtility;
import de.priletia.uis.xfw.util.ThrowingRunnable;
import de.priletia.uis.xfw.util.ThrowingSupplier;

import java.awt.Component;
import java.awt.Window;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * Interface einer Aktivität für einen <code>AktivitaetenVerwalter</code>.<br>
 *
 */
public interface Aktivitaet extends Runnable {

    /**
     * Shared default instance for code paths that need an activity but have no real one.
     */
    public static Aktivitaet dummy() {
        return ApplDefaultAktivitaet.getInstance();
    }

    @Override
    String toString();

    /**
     * Implementierungen sollten diese Methode nutzen um eventuell nach dem letzten Ablauf
     * erforderliche Initialisierungen (z.B. des Abort-Flags) erneut durchzuführen.
     */
    void initRun();

    /**
     * Implementierungen sollten hier einen Abort herbeiführen.
     *
     * Sollte der Thread z.B. in einer langlaufenden IO-Operation festhängen,
     * sollte die Methode <code>setInterruptOnAbort(true)</code> aufgerufen werden (z.B. im
     * Konstruktor der konkreten Aktivität).
     */
    void abort();

    /**
     * Setzt den Monitor, welcher optional durch die Aktivität mit Status-Informationen gefüllt
     * werden kann, was dann zur Anzeige während der Ausführung dient.
     *
     * @param monitor
     *            der Aktivität-Monitor
     */
    void setMonitor(AktivitaetMonitor monitor);

    /**
     * Gibt den Monitor zurück, welcher optional durch die Aktivität mit Status-Informationen
     * gefüllt werden kann, was dann zur Anzeige während der Ausführung dient.
     *
     * @return der Aktivität-Monitor oder {@code null} falls keiner gesetzt
     */
    AktivitaetMonitor getMonitor();

    /**
     * Never returns null, so the progress and status helpers below can run without a monitor
     * attached and their calls are simply discarded.
     */
    default AktivitaetMonitor getMonitorOrDummy() {
        AktivitaetMonitor monitor = getMonitor();
        return monitor == null ? DefaultAktivitaetMonitor.getInstance() : monitor;
    }

    /**
     * Gibt an, ob die Aktivität erfolgreich abgeschlossen wurde.
     *
     * @return {@code true} wenn erfolgreich durchgelaufen, d.h. nicht abgebrochen wurde
     */
    boolean wasSuccessful();

    /**
     * Gibt an, ob die Aktivität abgebrochen wurde.
     *
     * @return {@code true} wenn abgebrochen, {@code false} für erfolgreichen Lauf
     */
    boolean wasAborted();

    /**
     * Setzt die aufrufende Komponente.
     *
     * @param caller
     *            Caller der Aktivität
     */
    void setCaller(Component caller);

    /**
     * Liefert die aufrufende Komponente.
     *
     * @return die aufrufende Komponente bzw. {@code null}
     */
    Component getCaller();

    /**
     * Gibt an, ob der Monitor sofort nach dem Abarbeiten der <code>run</code>-Methode geschlossen
     * werden kann oder eine Bestätigung durch den Anwender notwendig ist.
     *
     * <br><br>
     * Default ist <code>false</code>.
     *
     * @return {@code true} wenn sofort geschlossen wird, {@code false} wenn nur Anwenderbestätigung
     *         möglich
     */
    boolean getImmediateClose();

    /**
     * When true, abort also interrupts the activity thread; when false, run() must stop by
     * checking wasAborted().
     */
    boolean getInterruptOnAbort();

    /**
     * Wrappt einen Iterator, so dass nachgeschaut wird, ob die Aktivität abgebrochen wurde. Falls ja wird
     * <code>hasNext</code> <code>false</code> liefern. Jedes <code>next</code> führt einen Schritt durch.
     *
     * @param <T>
     *            der Typ des Iterators
     * @param iterator
     *            der zu wrappende Iterator
     * @return der gewrappte Iterator
     */
    default <T> Iterator<T> wrapIterator(Iterator<T> iterator) {
        // hasNext() checks the abort flag before the underlying iterator, so a loop over this
        // iterator ends right after the current element once abort() has been called.
        Iterator<T> wrappedIterator = new Iterator<T>() {

            @Override
            public boolean hasNext() {
                if (wasAborted()) {
                    return false;
                }
                return iterator.hasNext();
            }

            @Override
            public T next() {
                // Every element taken counts as one monitor step. Call setNumberOfSteps beforehand
                // with the element count so that the progress bar reaches 100%.
                Aktivitaet.this.step();
                return iterator.next();
            }
        };
        return wrappedIterator;
    }

    /**
     * Wrappt einen Iterable, so dass der liefernde Iterator abgebrochen wird, falls dies von der
     * Aktivität gefordert wird.
     *
     * @param <T>
     *            der Typ des Iterables (beziehungsweise Iterators)
     * @param iterable
     *            der zu wrappende Iterable
     * @return der gewrappte Iterable
     */
    default <T> Iterable<T> wrapIterable(Iterable<T> iterable) {
        // Every call to iterator() wraps a fresh iterator, so the Iterable can be walked more than
        // once with abort checks each time.
        return () -> {
            return wrapIterator(iterable.iterator());
        };
    }

    /**
     * Führt den Supplier über {@link GuiUtility#invokeSupplier} aus und liefert dessen Ergebnis.
     *
     * @param <R>
     *            der Typ des Ergebnisses
     * @param <E>
     *            der Typ der möglichen Exception
     * @param code
     *            der auszuführende Code
     * @return das Ergebnis des Suppliers
     * @throws E
     *             falls der Code eine Exception wirft
     */
    default <R, E extends Exception> R invokeSupplier(ThrowingSupplier<R, E> code) throws E {
        return GuiUtility.invokeSupplier(code);
    }

    /**
     * Führt den Code über {@link GuiUtility#invokeSupplier} aus, ohne ein Ergebnis zu liefern.
     *
     * Analog {@link #invokeSupplier}
     *
     * @param <E>
     *            der Typ der möglichen Exception
     * @param code
     *            der auszuführende Code
     * @throws E
     *             falls der Code eine Exception wirft
     */
    default <E extends Exception> void invokeAndWait(ThrowingRunnable<E> code) throws E {
        // The runnable is adapted to a supplier that returns null, so exceptions of type E reach
        // the caller just as with invokeSupplier.
        GuiUtility.invokeSupplier(() -> {
            code.execute();
            return null;
        });
    }

    /**
     * Führt die Runnable im EDT aus, wobei nicht gewartet wird.
     *
     * Achtung: Die übergebene Runnable wird auf jeden Fall noch ausgeführt, also auch dann,
     * wenn die Aktivität schon abgebrochen wurde.
     *
     * @param code
     *            der auszuführende Code
     */
    default void invokeLater(Runnable code) {
        // No abort check is made here. Code queued in this way still runs on the EDT after the
        // activity has been aborted or has finished.
        SwingUtilities.invokeLater(code);
    }

    default Window getCallerWindow() {
        return Functions.getWindow(getCaller());
    }

    // Folgende Funktionen sind als hilfreiche Defaults hier enthalten

    /**
     * Setzt die Anzahl der Schritte bis die Aktivität vollständig ausgeführt ist.
     *
     * @param number
     *            die Anzahl an noch notwendigen Schritten
     */
    default void setNumberOfSteps(int number) {
        getMonitorOrDummy().setNumberOfSteps(number);
    };

    /**
     * Führt einen Schritt auf dem Fortschrittsbalken durch.
     * Aktualisiert den Fortschrittsbalken und die Restlaufzeitenanzeige.
     */
    default void step() {
        getMonitorOrDummy().step();
    }

    /**
     * Führt n Schritte auf dem Fortschrittsbalken durch.
     * Aktualisiert den Fortschrittsbalken und die Restlaufzeitenanzeige.
     *
     * @param n
     *            Anzahl der durchzuführenden Schritte
     */
    default void step(int n) {
        getMonitorOrDummy().step(n);
    }

    /**
     * Setzt den Fortschrittsbalken.
     *
     * @param val
     *            Wert des Fortschrittsbalken-Standes (Bereich 0...1.0f)
     */
    default void setProgress(float val) {
        getMonitorOrDummy().setProgress(val);
    }

    /**
     * Setzt den Fortschrittsbalken auf undefiniert (indeterminate).
     */
    default void setProgressUnknown() {
        getMonitorOrDummy().setProgressUnknown();
    }

    /**
     * Setzt den Hauptstatustext der Anzeige. Der Text wird im anzeigenden Dialog fett gedruckt.
     *
     * @param text
     *            der anzuzeigende Text
     */
    default void setMainStatus(String text) {
        getMonitorOrDummy().setMainStatus(text);
    }

    /**
     * Setzt den normalen (Aktions-)Statustext der Anzeige.
     *
     * @param text
     *            der anzuzeigende Text
     */
    default void setStatus(String text) {
        getMonitorOrDummy().setStatus(text);
    }

    /**
     * Erlaubt bzw. disabled den Abbruch-Button der Anzeige
     *
     * @param val
     *            {@code true} für enabled Button
     */
    default void setAbortEnabled(boolean val) {
        getMonitorOrDummy().setAbortEnabled(val);
    }

    /**
     * Erlaubt bzw. disabled die Schätzung der Restlaufzeit
     *
     * @param val
     *            {@code true} für enabled Schätzung, {@code false} für disabled
     */
    default void setTimeEstimationEnabled(boolean val) {
        getMonitorOrDummy().setTimeEstimationEnabled(val);
    }

    /**
     * Startet Aktivität mit einem modalen Monitor
     *
     * @param caller
     *            die aufrufende Komponente
     */
    default void startModal(Component caller) {
        // The activity is handed to the shared manager, which owns the monitor and thread
        // handling.
        AktivitaetenVerwalter.getInstance().startModal(this, caller);
    }

}
