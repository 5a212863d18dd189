/*
 * Base for key entities that are identified by an int id and carry a short and a long name.
 * Lookups by id go through the shared SchluesselProvider, and equality and hash code depend on the
 * id alone.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWEntitaetImpl;

public abstract class AbstractSchluessel extends FWEntitaetImpl implements Schluessel
{
	public int id;
	public String kurzname, langname;

	
	public static <S extends Schluessel>  S fuerId(Class<S> aClass, Object id)
	{
        return SchluesselProvider.getInstance().get(aClass, id);
	}


	public static <S extends Schluessel> S fuerId(Class<S> aClass, int id)
	{
		return  SchluesselProvider.getInstance().get(aClass, id);
	}

	
	public static <S extends Schluessel> S fuerId(Class<S> aClass, long id)
	{
		// A long outside the int range returns null without any lookup; for example 3000000000
		// gives null, while 42 is looked up as Integer 42 through the Object overload.
		return  (id <= Integer.MAX_VALUE &&
                 id >= Integer.MIN_VALUE) ? fuerId(aClass, Integer.valueOf((int)id)) : null;
	}
	
	
	public Integer getID() {return id;}
	public Integer getExternalID() {return getID();}
	public String getKurzname() {return kurzname;}
	public String getLangname() {return langname;}
	
	public boolean equals(Object einSchluessel)
	{
		// Only objects of this object's runtime class or one of its subclasses are compared by id;
		// null and anything else are unequal.
		if (this.getClass().isInstance(einSchluessel))
		{
			return this.id == ((AbstractSchluessel)einSchluessel).id;
		}
		else
		{
			return false;
		}
	}

	public int hashCode()
	{
		return this.id;
	}
	
	public String toString()
	{
		return langname==null ? "" : langname;
	}
}
