/*
 * Creates SchluesselDarstellung wrappers that show a key by its short or long name. The two shared
 * factory instances hold no state, and each create call returns a new wrapper around the given
 * key.
 */
package de.priletia.uis.fw.dienste.schluessel;

public abstract class SchluesselDarstellungFactory {

    private static final SchluesselDarstellungFactory mKurzname = new Kurzname();
    private static final SchluesselDarstellungFactory mLangname = new Langname();

    public static SchluesselDarstellungFactory getKurznameFactory() {
        return mKurzname;
    }

    public static SchluesselDarstellungFactory getLangnameFactory() {
        return mLangname;
    }

    public abstract SchluesselDarstellung create(Schluessel s);

    public static class Kurzname extends SchluesselDarstellungFactory {
        public SchluesselDarstellung create(Schluessel s) {
            return new SchluesselDarstellung.Kurzname(s);
        }
    }

    public static class Langname extends SchluesselDarstellungFactory {
        public SchluesselDarstellung create(Schluessel s) {
            return new SchluesselDarstellung.Langname(s);
        }
    }
}
