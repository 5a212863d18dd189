/*
 * Turns a Schluessel into display text by one of three strategies, chosen either through an int
 * option or a factory method; each call returns a new formatter that holds no state.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;

public abstract class SchluesselFormat {

    public static final int LANGNAME = 0;
    public static final int KURZ_OR_LANGNAME = 1;
    public static final int EXTERNAL_ID = 2;
    
    /**
     * Option 0 gives the long name, 1 the short name with a long-name fallback, 2 the external ID
     * as text; any other value throws IllegalArgumentException.
     */
    public static SchluesselFormat getFormat(int option) {
        switch (option) {
            case LANGNAME: return formatLangname();
            case KURZ_OR_LANGNAME: return formatKurzOrLangname();
            case EXTERNAL_ID: return formatExternalID();
            default: throw new IllegalArgumentException();
        }
    }

    public static SchluesselFormat formatLangname() {
        return new Langname();
    }

    public static SchluesselFormat formatKurzOrLangname() {
        return new KurzOrLangname();
    }

    public static SchluesselFormat formatExternalID() {
        return new ExternalID();
    }

    public abstract String format(Schluessel s);

    private static class ExternalID extends SchluesselFormat {
        public String format(Schluessel s) {
            Object id = s.getExternalID();
            // A null external ID yields null rather than the string "null".
            return id == null ? null : id.toString();
        }
    }

    private static class Langname extends SchluesselFormat {
        public String format(Schluessel s) {
            return s.getLangname();
        }
    }

    private static class KurzOrLangname extends SchluesselFormat {
        public String format(Schluessel s) {
            String kurz = s.getKurzname();
            // Example: a short name of null or "" gives the long name, while a short name "AB"
            // gives "AB".
            return (kurz == null || kurz.length() == 0) ? 
                s.getLangname() : kurz;
        }
    }

}
