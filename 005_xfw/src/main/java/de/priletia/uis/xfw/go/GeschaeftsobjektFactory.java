package de.priletia.uis.xfw.go;

/**
 * Objektfabrik.
 * Erstelle ein neues Objekt vom richtigen Typ.
 */
public interface GeschaeftsobjektFactory<G extends Geschaeftsobjekt> {
	/**
	 * Each call is expected to return a new object of the concrete type.
	 */
	public G createGeschaeftsobjekt();
}
