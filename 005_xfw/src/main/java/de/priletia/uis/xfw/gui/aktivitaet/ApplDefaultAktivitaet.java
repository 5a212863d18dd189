/*
 * Holds one application-wide DefaultAktivitaet with its own no-op monitor, returned by
 * getInstance.
 */
package de.priletia.uis.xfw.gui.aktivitaet;

public class ApplDefaultAktivitaet extends DefaultAktivitaet {

    private static ApplDefaultAktivitaet mDefault = new ApplDefaultAktivitaet();

    private ApplDefaultAktivitaet() {
        super(new DefaultAktivitaetMonitor());
    }

    public static Aktivitaet getInstance() {
        return mDefault;
    }
}
