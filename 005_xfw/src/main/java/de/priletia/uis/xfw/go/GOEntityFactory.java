/*
 * Entity factory for business objects that installs a query factory without caching before the
 * standard initialisation, and limits updates of cached entities to specific entity states.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dbconnect.EntityFactory;
import de.priletia.uis.fw.dbconnect.EntityMapping;
import de.priletia.uis.fw.dbconnect.QueryFactory;

public class GOEntityFactory extends EntityFactory {

	@Override
	public void init(Context dbc, EntityMapping em) {
		queryFactory = QueryFactory.withoutCaching();

		super.init(dbc, em);
	}

	/**
	 * True only when the entity state is absent or clean; every other state yields false.
	 */
	protected boolean wantUpdateCachedEntity(Entity entity) {
		return entity.entityState().isAbsent() || entity.entityState().isClean();
	}

}
