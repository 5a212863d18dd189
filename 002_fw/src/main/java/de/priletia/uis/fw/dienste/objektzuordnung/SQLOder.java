/*
 * Joins SQL conditions with or and wraps each in parentheses, so add("A=1"), add(null), add("B=2")
 * gives "(A=1) or (B=2)".
 */
package de.priletia.uis.fw.dienste.objektzuordnung;

/**
 * Oder-Verknüpfung von SQL-Ausdrücken.
 */
class SQLOder extends SQLAusdruck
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
				mString += " or (" + a + ")";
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
