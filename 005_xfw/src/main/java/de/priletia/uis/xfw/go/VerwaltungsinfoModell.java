/*
 * Mutable Verwaltungsinfo adding a setter for each value plus touch; setFrom copies all five
 * values from another Verwaltungsinfo.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.util.Date;

public interface VerwaltungsinfoModell extends Verwaltungsinfo {
    public void touch();

    public void setBenutzer(String benutzer);

    public void setVerfahren(Verfahren verfahren);

    public void setDienststelle(Dienststelle dienststelle);

    public void setAnlagedatum(Date anlagedatum);

    public void setAenderungsdatum(Date aenderungsdatum);

    public default void setFrom(Verwaltungsinfo info) {
        // Each value, null included, goes straight to its setter, so copying from
        // VerwaltungsinfoDummy.INSTANCE passes null to all five setters.
        setBenutzer(info.getBenutzer());
        setVerfahren(info.getVerfahren());
        setDienststelle(info.getDienststelle());
        setAnlagedatum(info.getAnlagedatum());
        setAenderungsdatum(info.getAenderungsdatum());
    }
}
