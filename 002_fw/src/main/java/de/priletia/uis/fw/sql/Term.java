package de.priletia.uis.fw.sql;

/**
 * Oberklasse aller Terme innerhalb der Suchstrukturen, d.h. der
 * Vergleichsbedingungen auf Attributen (wie GleichheitTerm, GroesserTerm,
 * etc.).
 *
 */
public
    abstract class
        Term
    extends Ausdruck
{
    /**
     * Term adds no behaviour. It only groups attribute comparisons under Ausdruck.
     */
    public
        Term
        ()
    {
        super();
    }
}
