/*
 * Wraps a key so that toString shows either its short name (Kurzname) or its long name (Langname),
 * for lists that render objects by toString. Two wrappers are equal when their wrapped keys are
 * equal, whichever subclass each one is.
 */
package de.priletia.uis.fw.dienste.schluessel;

public abstract class SchluesselDarstellung {

    protected Schluessel mSchluessel;
    
    public Schluessel getSchluessel() {
        return mSchluessel;
    }

    public SchluesselDarstellung(Schluessel s) {
        mSchluessel = s;
    }

    public boolean equals(Object o) {
        if (o instanceof SchluesselDarstellung) {
            return ((SchluesselDarstellung)o).getSchluessel().equals(mSchluessel);
        }
        else {
            return false;
        }
    }

    public static class Kurzname extends SchluesselDarstellung {
        public Kurzname(Schluessel s) {
            super(s);
        }

        public String toString() {
            return mSchluessel.getKurzname();
        }
    }

    public static class Langname extends SchluesselDarstellung {
        public Langname(Schluessel s) {
            super(s);
        }

        public String toString() {
            return mSchluessel.getLangname();
        }
    }
    
}
