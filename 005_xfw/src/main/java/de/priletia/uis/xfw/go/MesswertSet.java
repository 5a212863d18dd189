package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWException;

/**
 * Dieses Interface repraesentiert einen Messwertverlauf.
 */
public interface MesswertSet<G extends GeschaeftsobjektModell> extends GeschaeftsobjektSet<G> {

	/**
	 * Neuer Messwert.
	 * Dieser ist automatisch der neueste.
	 */
	void appendObj(G anObj);

	boolean hasChanged();

	void save() throws FWException;

	/**
	 * The flag is passed on unchanged to the implementation.
	 */
	void confirm(boolean confirm);
}
