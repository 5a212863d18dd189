/*
 * Entity factory that gives new entities an id from a sequence keyed by their mapped table name,
 * then continues with normal initialization.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWAustauschObjektImpl;
import de.priletia.uis.fw.FWSequenzNummerGenerator;
import de.priletia.uis.fw.dbconnect.Entity;

public class SequenceBasedGOEntityFactory extends GOEntityFactory
{
	@Override
	public void initialize(Entity anEntity, Object aPrimaryKey)
	{
		// Assigns an id only when no primary key was passed and the entity is an
		// FWAustauschObjektImpl; otherwise the id is left untouched.
		if (aPrimaryKey == null && anEntity instanceof FWAustauschObjektImpl) {
			long id = nextNumber();
			((FWAustauschObjektImpl) anEntity).setId(id);
		}
		super.initialize(anEntity, aPrimaryKey);
	}
	
	protected long nextNumber()
	{
		return FWSequenzNummerGenerator.naechsteNummerFuer(entityAdaptor.mapping.tableName(), context);
	}
}
