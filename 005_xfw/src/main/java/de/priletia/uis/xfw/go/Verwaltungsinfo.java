/*
 * Read-only accessors for a record's administrative data: Benutzer, Verfahren, Dienststelle,
 * Anlagedatum and Aenderungsdatum.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.util.Date;

public interface Verwaltungsinfo {
    public String getBenutzer();

    public Verfahren getVerfahren();

    public Dienststelle getDienststelle();

    public Date getAnlagedatum();

    public Date getAenderungsdatum();
}
