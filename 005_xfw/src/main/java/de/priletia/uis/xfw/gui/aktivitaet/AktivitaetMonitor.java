package de.priletia.uis.xfw.gui.aktivitaet;

import java.awt.Window;
import java.util.Optional;

/**
 * Interface für einen Monitor, welcher optional durch die Aktivität mit Status-Informationen
 * gefüllt werden kann, was dann bei der tatsächlichen Implementation des Interface zur Anzeige
 * während der Ausführung dient.
 */
public interface AktivitaetMonitor {

    /**
     * Setzt die Anzahl der Schritte bis die Aktivität vollständig ausgeführt ist.
     *
     * @param number
     *            die Anzahl an noch notwendigen Schritten
     */
    void setNumberOfSteps(int number);

    /**
     * Führt einen Schritt auf dem Fortschrittsbalken durch.
     * Aktualisiert den Fortschrittsbalken und die Restlaufzeitenanzeige.
     */
    default void step() {
        // A single step is a step of 1; implementations only need to provide step(int).
        step(1);
    }

    /**
     * Führt n Schritte auf dem Fortschrittsbalken durch.
     * Aktualisiert den Fortschrittsbalken und die Restlaufzeitenanzeige.
     *
     * @param n
     *            Anzahl der durchzuführenden Schritte
     */
    void step(int n);

    /**
     * Setzt den Fortschrittsbalken.
     *
     * @param val
     *            Wert des Fortschrittsbalken-Standes (Bereich 0...1.0f)
     */
    void setProgress(float val);

    /**
     * Setzt den Fortschrittsbalken auf undefiniert (indeterminate).
     */
    void setProgressUnknown();

    /**
     * Setzt den Hauptstatustext der Anzeige. Der Text wird im anzeigenden Dialog fett gedruckt.
     *
     * @param text
     *            der anzuzeigende Text
     */
    void setMainStatus(String text);

    /**
     * Setzt den normalen (Aktions-)Statustext der Anzeige.
     *
     * @param text
     *            der anzuzeigende Text
     */
    void setStatus(String text);

    /**
     * Erlaubt bzw. disabled den Abbruch-Button der Anzeige
     *
     * @param val
     *            {@code true} für enabled Button
     */
    void setAbortEnabled(boolean val);

    /**
     * Öffnet den Monitor.
     */
    void open();

    /**
     * Schließt den Monitor.
     */
    void close();

    /**
     * Liefert, falls vorhanden, ein zugeordnetes Fenster (Dialog-Fenster) zur Integration wie
     * Eigentümerbildung.
     *
     * @return das zugeordnete Fenster oder ein leeres {@link Optional}
     */
    default Optional<Window> getWindow() {
        return Optional.empty();
    }

    /**
     * Erlaubt bzw. disabled die Schätzung der Restlaufzeit im Monitor.
     *
     * @param val
     *            {@code true} für enabled Schätzung, {@code false} für disabled
     */
    void setTimeEstimationEnabled(boolean val);

}
