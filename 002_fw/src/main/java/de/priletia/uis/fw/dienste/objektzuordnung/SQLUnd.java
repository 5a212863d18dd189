/*
 * Joins SQL conditions with and and wraps each in parentheses, so add("A=1"), add(null),
 * add("B=2") gives "(A=1) and (B=2)".
 */
package de.priletia.uis.fw.dienste.objektzuordnung;

/**
 * Und-Verknüpfung von SQL-Ausdrücken.
 */
class SQLUnd extends SQLAusdruck
{

	/**
	 * Tut bei null nichts.
	 */
	@Override
	public SQLAusdruck add(String a)
	{
		if (a != null)
		{
			if (mString == null)
				mString = "(" + a + ")";
			else
				mString += " and (" + a + ")";
		}
		return this;
	}

	@Override
	public SQLAusdruck init()
	{
		// Resetting to null lets one instance build a new expression, and get then returns null
		// until something is added.
		mString = null;
		return this;
	}
}
