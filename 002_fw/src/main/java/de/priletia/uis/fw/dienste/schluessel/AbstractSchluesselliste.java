/*
 * Key list bound to one key class that is fixed at construction. Every lookup passes that class to
 * the shared SchluesselProvider singleton, so subclasses mainly choose the class.
 */
package de.priletia.uis.fw.dienste.schluessel;

public abstract class AbstractSchluesselliste implements Schluesselliste
{

	private final Class<? extends Schluessel> iClass;

	protected AbstractSchluesselliste(Class<? extends Schluessel> eineSchluesselklasse)
	{
		iClass = eineSchluesselklasse;
	}

    protected Class<? extends Schluessel> getSchluesselKlasse()
    {
        return iClass;
    }

    public Schluessel hole(Object anId)
	{
		return SchluesselProvider.getInstance().get(getSchluesselKlasse(), anId);
	}

	/**
	 * The provider returns all keys of the configured class; the overload below also passes a
	 * caller-written WHERE clause.
	 */
	public Schluessel[] holeAlle()
	{
		return SchluesselProvider.getInstance().getAlleSchluessel(getSchluesselKlasse());
	}

	@Deprecated
	public Schluessel[] holeAlle(String whereClause) {
        return SchluesselProvider.getInstance().getAlleSchluessel(getSchluesselKlasse(), whereClause);
    }
	
	/**
	 * There is no separate unsorted path: this returns exactly what holeAlle() returns.
	 */
	public Schluessel[] holeAlleUnsortiert()
	{
		return holeAlle();
	}
}
