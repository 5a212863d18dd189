/*
 * Placeholder Verwaltungsinfo whose getters all return null, shared through INSTANCE wherever a
 * value is required but none exists.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.util.Date;

public class VerwaltungsinfoDummy implements Verwaltungsinfo {
    public static VerwaltungsinfoDummy INSTANCE = new VerwaltungsinfoDummy();
    
    @Override
    public String getBenutzer() {
        return null;
    }

    @Override
    public Verfahren getVerfahren() {
        return null;
    }

    @Override
    public Dienststelle getDienststelle() {
        return null;
    }

    @Override
    public Date getAnlagedatum() {
        return null;
    }

    @Override
    public Date getAenderungsdatum() {
        return null;
    }
}
