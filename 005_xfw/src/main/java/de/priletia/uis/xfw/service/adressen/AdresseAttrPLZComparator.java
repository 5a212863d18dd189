/*
 * Orders AdresseAttr values first by effective postcode and then by firm or last name, comparing
 * both keys with StringComparator, and exposes one shared instance. inRange reuses the same
 * postcode key to test an address against optional lower and upper bounds.
 */
package de.priletia.uis.xfw.service.adressen;

import de.priletia.uis.fw.dienste.adressen.AdresseAttr;
import de.priletia.uis.fw.util.StringComparator;

import java.util.Comparator;

/**
 * Ermöglicht den Vergleich zweier Adressen auf Basis von Postleitzahlen.
 * <p>
 * Bei gleichen Postleitzahlen wird nach Firma bzw. Nachname verglichen.
 */
public final class AdresseAttrPLZComparator implements Comparator<AdresseAttr> {

    private static final AdresseAttrPLZComparator singleton = new AdresseAttrPLZComparator();

    public static AdresseAttrPLZComparator getInstance() {
        return singleton;
    }

    private AdresseAttrPLZComparator() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(final AdresseAttr a1, final AdresseAttr a2) {

        // Null addresses sort before non-null ones, and two nulls compare as equal.
        if (a1 == null) {
            return a2 == null ? 0 : -1;
        }

        if (a2 == null) {
            return 1;
        }

        final int c = StringComparator.getInstance().compare(getPLZ(a1), getPLZ(a2));

        if (c != 0) {
            return c;
        }

        return StringComparator.getInstance().compare(getFirmaOrName(a1), getFirmaOrName(a2));
    }

    private static String getPLZ(final AdresseAttr a) {
        String plz = null;

        // With a post box, its own postcode is used when set; otherwise the street postcode is
        // used. Unlike the formatters, the values are not trimmed.
        if (a.getPostfach() != null) {
            plz = a.getPlzPf();
        }

        return (plz != null) ? plz : a.getPostleitzahl();
    }

    private static String getFirmaOrName(final AdresseAttr a) {

        // The firm takes precedence as the secondary key; the last name is used only when no firm
        // is set.
        if (a.getFirma() != null) {
            return a.getFirma();
        }

        return a.getNachname();
    }

    public static boolean inRange(final AdresseAttr a, final String plzVon, final String plzBis) {
        // A null bound is open and both bounds are inclusive. For example, from "10000" to "19999"
        // accepts "12345", and with no bounds every address passes.
        if ((plzVon == null) && (plzBis == null)) {
            return true;
        }

        final String plz = (a == null) ? null : getPLZ(a);

        if (plzVon != null && StringComparator.getInstance().compare(plz, plzVon) < 0) {
            return false;
        }

        return plzBis == null || StringComparator.getInstance().compare(plzBis, plz) >= 0;
    }
}
