/*
 * Contract for persistable objects: save, delete, id, change flag, and core attribute names, which
 * default to an empty array.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWException;

public interface Speicherbar {
	public void save() throws FWException;

	public void delete() throws FWException;

	public Object getID();

	public boolean hasChanged();

	public default String[] getCoreAttributes() {
		return new String[0];
	}
}
