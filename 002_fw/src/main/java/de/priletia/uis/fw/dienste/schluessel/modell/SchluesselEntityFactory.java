package de.priletia.uis.fw.dienste.schluessel.modell;

import de.priletia.uis.fw.FWError;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dbconnect.EntityFactory;
import de.priletia.uis.fw.dbconnect.ObjectCache;
import de.priletia.uis.fw.dbconnect.QueryFactory;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * EntityFactory für die Schlüssel-Tabellen: geladene Entities bleiben im eigenen Cache
 * gepinnt, schreibende Zugriffe werden mit einem FWError abgelehnt.
 */
public class SchluesselEntityFactory extends EntityFactory
{
	/**
	 * Unlike MyObjectCache.flush, which does nothing, this unpins and drops every cached entity.
	 */
	public void flush()
	{
		((MyObjectCache) objectCache).completeFlush();
	}
	
	/**
	 * Cache that keeps loaded key entities across transactions. Flush, unload, commit and rollback
	 * deliberately leave the content in place.
	 */
	private static class MyObjectCache extends ObjectCache
	{
		private final Hashtable<Object, Entity> cachedEntities = new Hashtable<Object, Entity>();

		public MyObjectCache()
		{
			super();
		}

		/**
		 * löst das Pinning aller Entities im Cache, invalidiert sie und leert den Cache
		 */
		public synchronized void completeFlush()
		{
			// Each entity is unpinned before being invalidated, so that pins set in createEntity
			// are released. The map is cleared only after the loop.
			Enumeration<Entity> en = cachedEntities.elements();
			while (en.hasMoreElements()) {
				Entity.State es = en.nextElement().entityState();
				es.unpin();
				es.invalidate();
			}
			cachedEntities.clear();
		}

		public void flush()
		{
			// macht NICHTS!
		}

		public void unload()
		{
			// macht NICHTS!
		}

		/**
		 * Not synchronized. Hashtable.get is itself synchronized, though.
		 */
		public Entity lookUp(Object primaryKey)
		{
			return cachedEntities.get(primaryKey);
		}

		public synchronized void add(Entity e, Object primaryKey)
		{
			// The key is taken from the entity state, and the primaryKey argument is ignored.
			cachedEntities.put(e.entityState().primaryKey(), e);
		}

		public synchronized void add(Entity e)
		{
			// The overload without a key is rejected, so an entity that has no key cannot enter
			// the cache.
			throw new FWError();
		}

		public synchronized void remove(Entity e)
		{
			Entity.State es = e.entityState();

			// Only clean or dirty entities are removed. For any other state the entry stays.
			if (es.isClean() || es.isDirty()) {
				cachedEntities.remove(es.primaryKey());
			}
		}

		public synchronized void commitWith(EntityFactory factory, Context context, boolean invalidate)
		{
			// macht NICHTS!
		}

		public void moveToCached(Entity e)
		{
			Entity.State es = e.entityState();
			cachedEntities.put(es.primaryKey(), e);
		}

		public synchronized void rollbackWith(EntityFactory factory, Context context)
		{
			// macht NICHTS!
		}
	}

	/**
	 * macht alles geladene permanent, d.h. pinnt alle Entity (außer NewEntity)
	 */
	public Entity createEntity(Object aPrimaryKey)
	{
		// A null key marks a new entity. Only loaded entities, which have a key, are pinned.
		Entity e = super.createEntity(aPrimaryKey);
		if (aPrimaryKey != null) { // keine Änderungen bei NewEntity
			e.entityState().pin();
		}
		return e;
	}

	/**
	 * Initialisiert die EntityFactory mit dem Context, einem eigenen ObjectCache und einer
	 * QueryFactory ohne Caching.
	 */
	public void init(Context dbc, de.priletia.uis.fw.dbconnect.EntityMapping em)
	{
		// The cache and query factory are set before super.init, so the base initialisation sees
		// these instances.
		objectCache = new MyObjectCache();
		queryFactory = QueryFactory.withoutCaching();
		super.init(dbc, em);
	}

	/**
	 * Liefert einen typsicheren Verweis auf die Entity mit dem übergebenen Primärschlüssel und
	 * lädt sie sofort.
	 * 
	 * @param aPrimaryKey
	 *            Primärschlüssel der referenzierten Entity in der vom Schema erwarteten Form
	 */
	public Entity typedReferenceTo(Object aPrimaryKey)
	{
		Entity e = super.typedReferenceTo(aPrimaryKey);
		// Loading at once means a missing key row shows up here rather than at first use.
		e.get(); // lädt die Entity sofort
		return e;
	}

	/**
	 * Schlüssel-Tabellen sind schreibgeschützt; wirft immer einen FWError.
	 */
	public void doInsert(Entity anEntity)
	{
		throw new FWError();
	}

	/**
	 * Schlüssel-Tabellen sind schreibgeschützt; wirft immer einen FWError.
	 */
	public void doInsertExtension(Entity anEntity, Entity anExtension)
	{
		throw new FWError();
	}

	/**
	 * Schlüssel-Tabellen sind schreibgeschützt; wirft immer einen FWError.
	 */
	public void doUpdate(Entity anEntity)
	{
		throw new FWError();
	}

	/**
	 * Schlüssel-Tabellen sind schreibgeschützt; wirft immer einen FWError.
	 */
	public void doDelete(Entity anEntity)
	{
		throw new FWError();
	}
}
