/*
 * Key list over Kreditinstitut whose lookups are gated by Schema.KEEP_BANKVERBINDUNG_MAPPING: with
 * the flag set they defer to the base list, otherwise they report nothing.
 */
package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.dienste.adressen.modell.Schema;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;

// FIXME Die Bankverbindungszuordnung muss ganz rausgenommen werden
/**
 * Schlüsselliste der Finanzinstitute.
 */
@Deprecated(forRemoval = true, since = "2022")
public class KreditinstitutSchluesselliste
extends AbstractSchluesselliste {

	/**
	 * Erstellt ein Objekt mit Standardeigenschaften.
	 */
	public KreditinstitutSchluesselliste() {
		super( Kreditinstitut.class );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Schluessel hole(final Object anId) {
		// With the flag off, callers receive null for every id and must handle it.
		return Schema.KEEP_BANKVERBINDUNG_MAPPING ? super.hole( anId ) : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Schluessel[] holeAlle() {
		// With the flag off, an empty array is returned rather than null, so loops over the result
		// simply run zero times.
		return Schema.KEEP_BANKVERBINDUNG_MAPPING ? super.holeAlle() : new Schluessel[0];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Schluessel[] holeAlle(final String anWhereClause) {
		return Schema.KEEP_BANKVERBINDUNG_MAPPING ? super.holeAlle( anWhereClause ) : new Schluessel[0];
	}

}
