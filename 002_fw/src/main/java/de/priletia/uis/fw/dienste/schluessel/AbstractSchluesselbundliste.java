/*
 * Key list limited to Schluesselbund classes; the constructor accepts only such classes, so the
 * narrowing cast in getSchluesselKlasse holds. holeAlleFuer and holeRingFuer return null unless a
 * subclass overrides them.
 */
package de.priletia.uis.fw.dienste.schluessel;

public abstract class AbstractSchluesselbundliste extends AbstractSchluesselliste implements Schluesselbundliste
{
    protected AbstractSchluesselbundliste(Class<? extends Schluesselbund> eineSchluesselklasse)
    {
        super(eineSchluesselklasse);
    }

    protected Class<? extends Schluesselbund> getSchluesselKlasse()
    {
        return (Class<? extends Schluesselbund>)super.getSchluesselKlasse();
    }

    public Schluesselbund[] holeAlleFuer(Schluesselbund einOberschluessel)
    {
        return null;
    }

    public Schluesselbund holeRingFuer(Schluesselbund einSchluessel)
    {
        return null;
    }
}
