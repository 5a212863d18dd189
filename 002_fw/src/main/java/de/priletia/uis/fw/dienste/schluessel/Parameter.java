/*
 * Parameter entry of a key ring that carries a CAS number, an EG number and a CVUA parameter
 * number next to the inherited names. Instances come from FWRetrieve. fuerCVUANr selects
 * Parameters by CVUA number, and initFrom copies names and numbers from another instance.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

import java.util.List;

// Parameter (Schlüsselbund)

public class Parameter extends AbstractSchluesselbund {

    public static final String TABLE = "UIS_PARAMETER";
    public static final String ID = "PARAMETER_NR";
    public static final String ATTR_CAS_NR = "CAS_NR";
    public static final String ATTR_EG_NR = "EG_NR";
    public static final String ATTR_CVUA_NR = "CVUA_PAR_NR";

    // Kurzname String
    // Langname String
    // ID Integer

    private static final String WHERE_CVUA = 
        "WHERE " + ATTR_CVUA_NR + " = ?";

    public String casNr;
    public String egNr;
    public String cvuaNr;

    public String getCASNr() {
        return casNr;
    }

    /**
     * @return EG-Nummer (nicht zwingend eine ganze Integer-Nummer)
     */
    public String getEGNr() {
        return egNr;
    }

    /**
     * @return CVUA-Parameter-Nummer (nicht zwingend eine ganze Integer-Nummer)
     */
    public String getCVUANr() {
        return cvuaNr;
    }

    /**
     * Can return several entries, since the CVUA number is matched by a plain equality filter; the
     * value fills the placeholder in WHERE_CVUA.
     */
    public static List<? extends Parameter> fuerCVUANr(Object cvuaNr) {
        Object[] par = { cvuaNr };
        return FWRetrieve.all(Parameter.class, WHERE_CVUA, par);
    }
    
    /**
     * Copies the names and the three numbers but does not touch the ID, so the receiving object
     * keeps its own identity.
     */
    protected void initFrom(Parameter par) {
        kurzname = par.getKurzname();
        langname = par.getLangname();
        egNr = par.getEGNr();
        casNr = par.getCASNr();
        cvuaNr = par.getCVUANr();
    }
}
