package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.xfw.go.SequenceBasedGOEntityFactory;

/**
 * Standard-Factory für Entitäten vom Typ Benutzerobjekt.
 * 
 * <p>Ruft nach der Initialisierung {@code extendedInit()} der Entität auf.
 */
public class PersBenutzerobjektFactory
extends SequenceBasedGOEntityFactory
{
	/**
	 * super.initialize must run first so that extendedInit can fill attributes from the key on an
	 * initialized entity. Other entity types are left unchanged.
	 */
	public void initialize(Entity e, Object key) {
		super.initialize(e, key);
		if (e instanceof PersBenutzerobjekt) {
			((PersBenutzerobjekt) e).extendedInit(key);
		}
	}
}
