/*
 * Lets an object copy its state from a business object of type G.
 */
package de.priletia.uis.xfw.go;

public interface SettableGO<G extends Geschaeftsobjekt> {
	public void setFrom(G go);
}
