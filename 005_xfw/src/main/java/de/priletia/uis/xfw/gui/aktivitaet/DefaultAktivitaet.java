/*
 * Activity that does nothing: run is empty, toString returns an empty name, and the default
 * constructor attaches a DefaultAktivitaetMonitor.
 */
package de.priletia.uis.xfw.gui.aktivitaet;

public class DefaultAktivitaet extends AbstractAktivitaet {

    public DefaultAktivitaet() {
        this(new DefaultAktivitaetMonitor());
    }

    public DefaultAktivitaet(AktivitaetMonitor monitor) {
        setMonitor(monitor);
    }

    @Override
    public void run() {
    }

    @Override
    public String toString() {
        return "";
    }
}
