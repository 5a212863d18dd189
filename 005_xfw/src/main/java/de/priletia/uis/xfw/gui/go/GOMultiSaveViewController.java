/*
 * Adds saveTo for one object; the default overload calls it once for each element of the iterable,
 * in iteration order.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

public interface GOMultiSaveViewController<G extends Geschaeftsobjekt> extends GeschaeftsobjektViewController<G> {
	
	void saveTo(G obj);
	
	default void saveTo(Iterable<? extends G> objects) {
		for(G obj : objects) {
			saveTo(obj);
		}	
	}


}
