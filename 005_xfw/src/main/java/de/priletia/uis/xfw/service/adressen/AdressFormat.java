/*
 * Turns an Adresse or an AdresseAttr into text lines in this order: firm and department, then
 * salutation and name, then either a post-box block or a street block with postcode and place, and
 * finally the country when it is not the own state. format(Adresse) copies the fields into an
 * AdresseAttr through the overridable getAttr and then delegates to format(AdresseAttr). Every
 * text field is trimmed and a blank value counts as missing. A separator is written only after
 * existing text, so missing parts leave no empty or leading lines.
 */
package de.priletia.uis.xfw.service.adressen;

import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.dienste.adressen.AdresseAttr;
import de.priletia.uis.fw.dienste.schluessel.Staat;

/**
 * Diese Klasse bietet die Möglichkeit, eine Adresse nach bestimmten Regeln zu formatieren.
 * <p>
 * Die Separator (Adresszeilen-Trenner) kann durch setSeparator verändert werden.
 * <p>
 * Enthält eine Adresse nur die minimalen Bestandteile (z.B. nur Nachname, Strasse, Ort),
 * werden keine "führenden" Zeilentrenner hinzugefügt.
 */
public class AdressFormat {

    /**
     * Leerzeichen für Formatierung
     */
    private static final String BLANK = " ";

    /**
     * Separates address lines. Parts that share one line, such as salutation and name, are joined
     * with BLANK instead.
     */
    private String mSeparator;

    /**
     * Instantiiert ein AdressFormat.
     * Der Separator (Adresszeilen-Trenner) ist dabei standardmäßig \n (LF).
     */
    public AdressFormat() {
        super();
        mSeparator = "\n";
    }

    /**
     * Der String, der die Adresszeilen voneinander trennt.
     * <p>
     * Standard ist \n (LF).
     * 
     * @param pSeparator
     *        der Adresszeilen-Trenner
     */
    public final void setSeparator(final String pSeparator) {
        this.mSeparator = pSeparator;
    }

    public final String getSeparator() {
        return mSeparator;
    }

    /**
     * @see setSeparator()
     */
    public String format(final Adresse adresse) {

        AdresseAttr attr = getAttr(adresse);

        return format(attr);
    }

    /**
     * Copies exactly the eleven fields that format(AdresseAttr) reads. A subclass can override
     * this to supply different values.
     */
    protected AdresseAttr getAttr(final Adresse adresse) {

        AdresseAttr attr = new AdresseAttr();

        attr.setFirma(adresse.getFirma());
        attr.setAbteilung(adresse.getAbteilung());
        attr.setAnrede(adresse.getAnrede());
        attr.setVorname(adresse.getVorname());
        attr.setNachname(adresse.getNachname());
        attr.setPostfach(adresse.getPostfach());
        attr.setPostleitzahl(adresse.getPostleitzahl());
        attr.setPlzPf(adresse.getPlzPf());
        attr.setStrasse(adresse.getStrasse());
        attr.setOrt(adresse.getOrt());
        attr.setStaat(adresse.getStaat());

        return attr;
    }

    public String format(final AdresseAttr adresse) {

        final Staat staat = adresse.getStaat();
        final String anrede = trim(adresse.getAnrede());
        final String firma = trim(adresse.getFirma());
        final String ort = trim(adresse.getOrt());
        final String postfach = trim(adresse.getPostfach());
        final String postleitzahl = trim(adresse.getPostleitzahl());
        String postleitzahlpf = trim(adresse.getPlzPf());
        final String strasse = trim(adresse.getStrasse());
        final String nachname = trim(adresse.getNachname());
        final String vorname = trim(adresse.getVorname());
        final String abteilung = trim(adresse.getAbteilung());

        StringBuilder sb = new StringBuilder();

        if (firma != null) {
            sb.append(firma);

            // The department is printed only together with a firm; a department without a firm is
            // dropped.
            if (abteilung != null) {
                appendSeparator(sb);
                sb.append(abteilung);
            }
        }

        // The salutation is printed only when a first or last name exists; a salutation alone is
        // ignored.
        if ((vorname != null) || (nachname != null)) {

            // Herrn statt Herr
            String separator = mSeparator;

            if (anrede != null) {
                appendSeparator(sb);

                // "Herr" in any letter case becomes "Herrn"; every other salutation is printed
                // unchanged.
                if (anrede.equalsIgnoreCase("Herr")) {
                    sb.append("Herrn");
                } else {
                    sb.append(anrede);
                }
                // After the salutation, the name stays on the same line. For example, Anrede
                // "HERR", Vorname "Jan" and Nachname "Roth" give "Herrn Jan Roth".
                separator = BLANK;
            }

            if (vorname != null) {
                appendSeparator(sb, separator);
                sb.append(vorname);
                separator = BLANK;
            }
            if (nachname != null) {
                appendSeparator(sb, separator);
                sb.append(nachname);
            }
        }
        // A post box takes precedence: when it is present, the street is never printed.
        if (postfach != null) {
            appendSeparator(sb);

            sb.append("Postfach ");
            sb.append(postfach);

            // Falls die Postleitzahl des Postfachs angegeben ist, wird diese bevorzugt,
            // ansonsten die "normale" Postleitzahl.

            if (postleitzahlpf == null) {
                // Falls back to the street postcode, so a post box without its own postcode still
                // gets a postcode line.
                postleitzahlpf = postleitzahl;
            }

            String separator = mSeparator;

            // Postcode and place share one line; without a postcode the place starts its own line.
            // For example, 12345 and "Musterstadt" give "12345 Musterstadt".
            if (postleitzahlpf != null) {
                appendSeparator(sb);
                sb.append(postleitzahlpf);
                separator = BLANK;
            }
            if (ort != null) {
                appendSeparator(sb, separator);
                sb.append(ort);
            }

        } else {
            if (strasse != null) {
                appendSeparator(sb);
                sb.append(strasse);
            }

            String separator = mSeparator;

            if (postleitzahl != null) {
                appendSeparator(sb);
                sb.append(postleitzahl);
                separator = BLANK;
            }
            if (ort != null) {
                appendSeparator(sb, separator);
                sb.append(ort);
            }
        }

        // A country line is added only for a Staat whose isEigenerStaat is false.
        if (staat != null) {
            if (!staat.isEigenerStaat()) {
                appendSeparator(sb);
                sb.append(staat.getLangname());
            }
        }

        return sb.toString();
    }

    /**
     * Both helpers skip the separator while the builder is empty, so the first printed part never
     * starts with a separator.
     */
    private StringBuilder appendSeparator(final StringBuilder sb) {
        if (sb.length() > 0) {
            sb.append(mSeparator);
        }
        return sb;
    }

    private StringBuilder appendSeparator(final StringBuilder sb, final String separator) {
        if (sb.length() > 0) {
            sb.append(separator);
        }
        return sb;
    }

    /**
     * Returns null for null or whitespace-only input, so every blank field is treated as absent.
     */
    private String trim(final String s) {
        if (s != null) {
            String result = s.trim();
            if (result.length() > 0) {
                return result;
            }
        }
        return null;
    }
}
