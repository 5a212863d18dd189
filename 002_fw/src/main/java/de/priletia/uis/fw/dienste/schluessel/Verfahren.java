/*
 * Key type for EDV procedures; only names its table and id column.
 */
package de.priletia.uis.fw.dienste.schluessel;

/**
 * Schlüssel für EDV-Verfahren.
 * 
 */
public class Verfahren extends AbstractSchluessel {

    public static final String TABLE = "UIS_EDV_VERFAHREN";

    public static final String ID = "EDV_VERFAHREN_NR";
}
