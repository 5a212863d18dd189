/*
 * Maps the Verfahren key onto BER_SL_VERFAHREN, with id to VERFAHREN_ID and kurzname and langname
 * to columns of the same names, and builds entities through SchluesselEntityFactory.
 */
package de.priletia.uis.fw.dienste.benutzerverwaltung.modell;

import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.fw.dienste.benutzerverwaltung.Verfahren;
import de.priletia.uis.fw.dienste.schluessel.modell.SchluesselEntityFactory;

/**
 * Abbildung der Schlüsselliste von <code>Verfahren</code> auf die Datenbank.
 * 
 */
public class Schema extends SchemaMapping
{

	@Override
	protected void describe()
	{
		// Pulls in the general key mapping before this entity is declared on top of it.
		importFrom(de.priletia.uis.fw.dienste.schluessel.modell.Schema.class);

		Entity(Verfahren.class)

				.mapsTo(Verfahren.TABLE).factory(SchluesselEntityFactory.class)

				.primaryKey("id").mapsTo(Verfahren.ID)

				.attribute("kurzname").mapsTo("KURZNAME")

				.attribute("langname").mapsTo("LANGNAME")

				.end()

		;
	}
}
