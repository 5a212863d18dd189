package de.priletia.uis.fw;

/**
 * Fachobjekt, das zugleich ein Entitätsmodell ist.
 *
 * @deprecated
 */
@Deprecated
public interface FWFachObjektModell extends FWFachObjekt, FWEntitaetModell
{
	// nur Strukturtyp
}
