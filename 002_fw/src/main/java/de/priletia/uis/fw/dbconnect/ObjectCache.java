package de.priletia.uis.fw.dbconnect;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An object cache implementation that allows for maintenance
 * of pinned objects and convenience in meeting the needs of entity factories
 */
public class ObjectCache {
  // instance variables
  final private Dictionary cachedEntities = new Hashtable();
  private Vector newEntities = new Vector();

  protected ObjectCache() {
  }
  //----------------------------------------------------------------
  // optimistic rollback
  //----------------------------------------------------------------
  public void flush() {
    Enumeration stuff;
    Entity e;
    Entity.State es;
    //
    // walk cached entities, removing the unpinned ones
    //
    for (stuff = cachedEntities.elements(); stuff.hasMoreElements();) {
      e = (Entity) stuff.nextElement();
      es = e.entityState();
      // no pin, then remove
      if (!es.isPinned()) {
        // Removing during a walk of Hashtable.elements() does not throw, but entries can be
        // skipped or visited out of order.
        cachedEntities.remove(es.primaryKey());
      }
    }
    // A new Vector drops the references to unsaved new entities without touching their state.
    newEntities = new Vector();  // not a rollback, just forget about these things.
  }
  //----------------------------------------------------------------
  // pessimistic caution
  //----------------------------------------------------------------
  public void unload() {
    Enumeration stuff;
    Entity e;
    Entity.State es;
    //
    // walk cached entities, invalidating and removing the unpinned ones
    //
    for (stuff = cachedEntities.elements(); stuff.hasMoreElements();) {
      e = (Entity) stuff.nextElement();
      es = e.entityState();
      if (!es.isPinned()) {
        // Unlike flush, removed entities are also invalidated, so references held elsewhere become
        // stale.
        es.invalidate();
        cachedEntities.remove(es.primaryKey());
      }
    }
    newEntities = new Vector();  // not a rollback, just forget about these things.
  }
  //----------------------------------------------------------------
  public Entity lookUp(Object primaryKey) {
    return (Entity) cachedEntities.get(primaryKey);
  }
  //----------------------------------------------------------------
  public synchronized void add(Entity anEntity, Object primaryKey) {
    // The key is taken from the entity state; the primaryKey argument is not used.
    cachedEntities.put(anEntity.entityState().primaryKey(), anEntity);
  }
  //----------------------------------------------------------------
  public synchronized void add(Entity anEntity) {
    newEntities.addElement(anEntity);

    Entity.State es = anEntity.entityState();
    // A dead entity is revived; any other entity is marked new, ready for insert at commit.
    if (es.isDead())
      es.reborn();
    else
      es.setNew();
  }
  //----------------------------------------------------------------
  // isolate.  make it as if the anEntity never existed.
  //----------------------------------------------------------------
  public synchronized void remove(Entity anEntity) {
    Entity.State es = anEntity.entityState();
    newEntities.removeElement(anEntity);
    // a "new" Entity will have been neither committed nor pinned,
    // so can be discarded.
    if (es.isClean() || es.isDirty()) {
      cachedEntities.remove(es.primaryKey());
    }
  }
  //----------------------------------------------------------------
  //  commit
  //----------------------------------------------------------------
  public synchronized void commitWith(EntityFactory aFactory, Context aContext, boolean releaseFlag) {
    Enumeration stuff;
    Entity e;
    Entity.State es;

    //
    // walk new entities, inserting and moving into cached
    //
    for (stuff = newEntities.elements(); stuff.hasMoreElements();) {
      e = (Entity) stuff.nextElement();
      es = e.entityState();
      // if not clean, insert
      if (!es.isClean()) {
        aFactory.doInsert(e);
      }
      // Keyed after doInsert, since the insert may assign the primary key.
      cachedEntities.put(es.primaryKey(), e);
    }
    //
    // walk cached entities, updating the dirty ones
    //
    for (stuff = cachedEntities.elements(); stuff.hasMoreElements();) {
      // Includes the entities just inserted; they are updated only if they are still dirty.
      e = (Entity) stuff.nextElement();
      // if dirty, update
      if (e.entityState().isDirty())
        aFactory.doUpdate(e);
    }
    //
    // walk cached entities, invalidating the unpinned ones
    //
    if (releaseFlag) {
      for (stuff = cachedEntities.elements(); stuff.hasMoreElements();) {
        e = (Entity) stuff.nextElement();
        es = e.entityState();
        //
        // no pin, then invalidate
        //
        if (!es.isPinned()) {
          es.invalidate();
        }
      }
    }
    newEntities.removeAllElements();
  }
  //----------------------------------------------------------------
  public void moveToCached(Entity anEntity) {
    Entity.State es = anEntity.entityState();
    cachedEntities.put(es.primaryKey(), anEntity);
    newEntities.removeElement(anEntity);
  }
  //----------------------------------------------------------------
  public synchronized void rollbackWith(EntityFactory aFactory, Context aContext) {
    Entity e;
    Entity.State es;
    //
    // walk cached entities, cleaning the pinned and invalidating the others
    //
    for (Enumeration stuff = cachedEntities.elements(); stuff.hasMoreElements();) {
      e = (Entity) stuff.nextElement();
      es = e.entityState();
      // Pinned entities survive a rollback as clean; all others are invalidated.
      if (es.isPinned()) {
        es.clean();
      } else {
        es.invalidate();
      }
    }
    newEntities.removeAllElements();
  }
  //----------------------------------------------------------------
}
//--------------------------------------------------------------------------------
