/*
 * Persistent object contract: each entity exposes a State that holds its primary key, a pin flag
 * and a status code. The status values are ordered, and the predicates test ranges of them: VOID 0
 * < INITIALISED < NEW < ABSENT < CLEAN < DIRTY < DELETED, with the negative NIRWANA and REBORN
 * outside that scale. Context and the factories drive the transitions, and get() loads an ABSENT
 * entity on demand.
 */
package de.priletia.uis.fw.dbconnect;

public interface Entity {

  Entity get();

  State entityState();

  void hasChanged();

  public static class State {

    public final Object primaryKey() {
      return primaryKey;
    }

    public final void setPrimaryKey(Object key) {
      primaryKey = key;
    }

    public final short status() {
      return status;
    }

    public final Entity get(Entity theEntity) {
      return get(theEntity, Context.current());
    }

    /**
     * An ABSENT entity is loaded through the context's factory before it is returned; any other
     * status returns it unchanged.
     */
    public final Entity get(Entity theEntity, Context aContext) {
      if (status == ABSENT) {
        aContext.factoryFor(theEntity.getClass()).doRetrieve(theEntity);
      }

      return theEntity;
    }

    /**
     * Only CLEAN moves to DIRTY; a NEW or ABSENT entity keeps its status.
     */
    public final void hasChanged() {
      if (this.status == CLEAN) {
        this.status = DIRTY;
      }
    }

    public final void invalidate() {
      this.status = ABSENT;
    }

    public final void initialised() {
      this.status = INITIALISED;
    }

    public final void deleted() {
      this.status = DELETED;
    }

    public final void reborn() {
      this.status = REBORN;
    }

    public final void setNew() {
      this.status = NEW;
    }

    public final void clean() {
      this.status = CLEAN;
    }

    public final void kill() {
      this.status = NIRWANA;
    }

    /**
     * True for every status but VOID, including the negative ones.
     */
    public final boolean isInitialised() {
      return status != VOID;
    }

    /**
     * True for VOID, INITIALISED and NIRWANA; REBORN counts as persistent despite being negative.
     */
    public final boolean isTransient() {
      return status < NEW && status != REBORN;
    }

    public final boolean isPersistent() {
      return status >= NEW || status == REBORN;
    }

    /**
     * True for ABSENT, CLEAN, DIRTY and DELETED, meaning the row exists in the database.
     */
    public final boolean isStored() {
      return status > NEW;
    }

    public final boolean isAbsent() {
      return status == ABSENT;
    }

    public final boolean isLoaded() {
      // True for CLEAN, DIRTY and DELETED.
      return status > ABSENT;
    }

    public final boolean isClean() {
      return status == CLEAN;
    }

    public final boolean isDirty() {
      return status == DIRTY;
    }

    public final boolean isDeleted() {
      return status == DELETED;
    }

    public final boolean isDead() {
      return status == NIRWANA;
    }

    public final boolean isReborn() {
      return status == REBORN;
    }

    public final boolean isPinned() {
      return pinned;
    }

    public final void pin() {
      pinned = true;
    }

    public final void unpin() {
      pinned = false;
    }

    Object primaryKey = null;

    boolean pinned = false;

    short status = VOID;

    /**
     * The order of these values matters, since the range predicates above compare against them.
     */
    static final short VOID = 0;

    static final short INITIALISED = 1;

    static final short NEW = 2;

    static final short ABSENT = 3;

    static final short CLEAN = 4;

    static final short DIRTY = 5;

    static final short DELETED = 6;

    static final short NIRWANA = -1;

    static final short REBORN = -2;

  }

}
