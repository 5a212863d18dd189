package de.priletia.uis.xfw.service.adressen;

import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.dienste.schluessel.Staat;

/**
 * Diese Klasse bietet die Möglichkeit, eine Adresse nach bestimmten Regeln zu formatieren.
 * Im Gegensatz zur Klasse {@link AdressFormat} können hier weitere Komponenten der Adresse
 * sowie die Art ihrer Darstellung beeinflusst werden.
 * 
 * @see de.priletia.uis.xfw.service.adressen.AdressFormat AdressFormat
 */
public class AdressBerichtFormat {

    private String mSeparator;

    private boolean mIncludeName;

    private boolean mIncludePostfach;

    private boolean mIncludeFirma;

    private boolean mIncludeAbteilung;

    /**
     * Instantiiert ein AdressBerichtFormat.
     * Der Separator (Adresszeilen-Trenner) ist zunächst \n (wie bei AdressFormat), und
     * standardmäßig sind alle Adressbestandteile enthalten.
     */
    public AdressBerichtFormat() {
        mSeparator = "\n";
        mIncludeName = true;
        mIncludePostfach = true;
        mIncludeFirma = true;
        mIncludeAbteilung = true;
    }

    /**
     * <tt>separator</tt>: Der String, der die Adresszeilen voneinander trennt
     * (auch, um ggf. Firma und Abteilung aufzuteilen).
     * <p>
     * Standard ist \n (LF).
     */
    public final void setSeparator(final String separator) {
        mSeparator = separator;
    }

    /**
     * @see setSeparator
     */
    public final String getSeparator() {
        return mSeparator;
    }

    /**
     * <tt>includeName</tt>: Legt fest, ob der Name (Anrede, Titel, Vorname, Nachname) in
     * der Adresse enthalten sein soll.
     * <p>
     * Standard ist "true".
     */
    public final void setIncludeName(final boolean include) {
        mIncludeName = include;
    }

    /**
     * <tt>includeFirma</tt>: Legt fest, ob die Firma in der Adresse
     * enthalten sein soll.
     * <p>
     * Standard ist "true".
     * 
     * <tt>includeAbteilung</tt>: Legt fest, ob die Abteilung in der
     * Adresse enthalten sein soll.
     * <p>
     * Standard ist "true".
     */
    public final void setIncludeFirmaAbteilung(final boolean includeFirma,
        final boolean includeAbteilung) {

        mIncludeFirma = includeFirma;
        mIncludeAbteilung = includeAbteilung;
    }

    /**
     * <tt>includePostfach</tt>: Legt fest, ob das Postfach mit der Postfachnummer
     * und Postleitzahl ("Postfach" ggf. inklusive Ort) in der Adresse enthalten sein soll.
     * <p>
     * Standard ist "true". Diese Einstellung hat nur Auswirkungen, wenn ein Postfach
     * als Teil der Adresse angegeben ist.
     */
    public final void setIncludePostfach(final boolean include) {
        mIncludePostfach = include;
    }

    /**
     * Formatiert die gegebene Adresse nach den festgelegten Regeln und gibt das Ergebnis zurück.
     * 
     * @param adresse
     *        die Adresse
     * 
     * @return die Adresse nach bestimmten, an dieser Stelle festgelegten Regeln formatiert
     */
    public String format(final Adresse adresse) {

        StringBuilder sb = new StringBuilder();

        // Blank values become null, so every later null check also skips whitespace-only fields.
        final String firma = trim(adresse.getFirma());
        final String vorname = trim(adresse.getVorname());
        final String nachname = trim(adresse.getNachname());
        final String postfach = trim(adresse.getPostfach());
        final String postleitzahl = trim(adresse.getPostleitzahl());
        final String postleitzahlpf = trim(adresse.getPlzPf());
        final String strasse = trim(adresse.getStrasse());
        final String ort = trim(adresse.getOrt());
        final Staat staat = adresse.getStaat();
        final String abteilung = trim(adresse.getAbteilung());

        if (mIncludeFirma && (firma != null)) {
            add(sb, firma, mSeparator);
        }

        if (mIncludeAbteilung && (abteilung != null)) {
            add(sb, abteilung, mSeparator);
        }

        // Anrede and Titel appear only when a Vorname or Nachname exists; a name line is never
        // made from them alone.
        if (mIncludeName && ((vorname != null) || (nachname != null))) {

            final String anrede = trim(adresse.getAnrede());
            final String titel = trim(adresse.getTitel());
            StringBuilder nameBuf = new StringBuilder();
            if (anrede != null) {
                add(nameBuf, anrede, " ");
            }
            if (titel != null) {
                add(nameBuf, titel, " ");
            }
            if (vorname != null) {
                add(nameBuf, vorname, " ");
            }
            if (nachname != null) {
                add(nameBuf, nachname, " ");
            }
            add(sb, nameBuf.toString(), mSeparator);
        }

        // Tracks whether the place name still has to be printed; the Postfach block may already
        // have put it on its line.
        boolean printOrt = true;
        if (mIncludePostfach && (postfach != null)) {
            // The separator is added before "Postfach " only when sb is non-empty, so a
            // postbox-only address starts without a leading line break.
            add(sb, "Postfach ", mSeparator);
            sb.append(postfach);
            // Unlike AdressFormat, there is no fallback to the normal Postleitzahl when the
            // postbox one is missing.
            if (postleitzahlpf != null) {
                add(sb, postleitzahlpf, mSeparator);
                if (ort != null) {
                    sb.append(" ");
                    sb.append(ort);
                    printOrt = false;
                }
            }
        }

        if (strasse != null) {
            add(sb, strasse, mSeparator);
            // A street forces the place name to print again under it, even if the Postfach line
            // already showed it.
            printOrt = true;
        }

        // A Postleitzahl alone also opens this line, possibly repeating the place after a Postfach
        // line when a street exists.
        if ((postleitzahl != null) || (printOrt && (ort != null))) {
            StringBuilder ortBuf = new StringBuilder();
            if (postleitzahl != null) {
                add(ortBuf, postleitzahl, " ");
            }
            if (ort != null) {
                add(ortBuf, ort, " ");
                printOrt = false;
            }
            add(sb, ortBuf.toString(), mSeparator);
        }

        if (staat != null) {
            // The country is printed only for foreign states.
            if (!staat.isEigenerStaat()) {
                add(sb, staat.getLangname(), mSeparator);
            }
        }

        return sb.toString();
    }

    private static String trim(final String s) {
        if (s != null) {
            String t = s.trim();
            if (t.length() != 0) {
                return t;
            }
        }
        return null;
    }

    /**
     * Adds the separator only between entries, never before the first one.
     */
    private static void add(final StringBuilder sb, final String s, final String sep) {
        if (sb.length() > 0) {
            sb.append(sep);
        }
        sb.append(s);
    }
}
