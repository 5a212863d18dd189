package de.priletia.uis.xfw.go;

/**
 * Menge, die neu geladen werden kann.
 */
public interface LoadableGOSet {
	/**
	 * Loads the content again from its source.
	 */
	public void reload();
}
