/*
 * Lazily loaded collection of the entities that refer to a master entity through a mapped
 * attribute. The first access queries the target class's factory with the master's primary key and
 * caches the result in entries until flush or a different order clause; an unstored master gets an
 * empty list. Adding and removing edit the cached list. When the reverse attribute is not a key,
 * they also set each entry's back reference and mark the entry changed.
 */
package de.priletia.uis.fw.dbconnect;

import java.util.Enumeration;
import java.util.Vector;

public abstract class Set {
	// responsibilities: ensure fetches, restrict add, Entity assignments, etc. ...

	AttributeMapping mapping;	// mapping for foreign key
	Entity master;		// the master of this set
	Vector entries;
	String	recentOrderByClause;

	public Set initialize(AttributeMapping m, Entity master) {
		this.mapping = m;
		this.master = master;
		return this;
	}

	public Entity first() {
		return (Entity) get().firstElement();
	}

	public Entity last() {
		return (Entity) get().lastElement();
	}

	/**
	 * Lightweight retrieval for existing primary entity
	 */
	public Vector orderedBy(
			String orderByClause,
			Context aContext) {
		if (orderByClause == null) orderByClause = "";
		// Order clauses compare case-insensitively, so "name" reuses a list loaded with "NAME";
		// null counts as "".
		if (entries == null || !orderByClause.equalsIgnoreCase(recentOrderByClause)) {
			recentOrderByClause = orderByClause;
			if (master != null && master.entityState().isStored()) {
				entries = aContext.factoryFor(mapping.targetClass).doRetrieveSet(
					mapping,
					master.entityState().primaryKey,
					orderByClause
				);
				// converse attributes: point each entry back to the master
				if (mapping.reverse != null && !mapping.reverse.isKey) {
					Enumeration e = entries.elements();
					while (e.hasMoreElements()) {
						updateReverse((Entity) e.nextElement(), this.master);
					}
				}
			}
			else {
				entries = new Vector();
			}
		}
		return entries;
	}

	public Vector orderedBy(String orderByClause) {
		return orderedBy(orderByClause, Context.current());
	}

	/**
	 * Full retrieval (requires Entity to be associated with a Context beforehand ...)
	 */
	protected abstract Vector doRetrieve(Context aContext);
	/**
	 * Lightweight retrieval for existing OR non-existing primary entity
	 */
	public Vector get(Context aContext) {
		if (entries == null) {
			// orderedBy already stores entries; the mapping's default order clause applies on
			// first load.
			entries = orderedBy(mapping.orderByClause,aContext);
		}
		return entries;
	}

	public Vector get() {
		return get(Context.current());
	}

	public Enumeration elements() {
		return get().elements();
	}

	public int size() {
		return get().size();
	}

	public boolean isEmpty() {
		return get().isEmpty();
	}

	public boolean contains(Entity e) {
		return get().contains(e);
	}

	/**
	 * Deletes the current buffered Set elements.
	 */
	public void flush() {
		this.entries = null;
	}

	public Entity elementAt(int i) {
		return (Entity) get().elementAt(i);
	}

	public void addElement(Entity e) {
		add(e);
	}

	public void removeElement(Entity e) {
		remove(e);
	}

	public void removeElementAt(int i) {
		removeAt(i);
	}

	public Entity at(int i) {
		return (Entity) get().elementAt(i);
	}

	public void add(Entity e) {
		add(e, Context.current());
	}

	public void add(Entity e, Context aContext) {
		get(aContext).addElement(e);
		// A transient entry added to a persistent master is handed to the context's add.
		if (master.entityState().isPersistent()) {
			if (e.entityState().isTransient()) {
				aContext.add(e);
			}
		}
		updateReverseAndSetChanged(e, this.master);
	}

	public void remove(Entity e) {
		get().removeElement(e);
		updateReverseAndSetChanged(e, null);
	}

	public void removeAt(int anIndex) {
		Entity e = (Entity) get().elementAt(anIndex);

		// entries is the list get() just returned, so the index refers to the same element.
		entries.removeElementAt(anIndex);
		updateReverseAndSetChanged(e, null);
	}

	public void removeAll() {
		Enumeration e1 = get().elements();

		while (e1.hasMoreElements()) {
			Entity e = (Entity) e1.nextElement();

			updateReverseAndSetChanged(e, null);
		}
		// The back references of all previous entries are cleared before the list is replaced.
		this.entries = new Vector();
	}

	/**
	 * When the reverse is a key, the entry is left untouched; otherwise the field gets m, which is
	 * null on removal.
	 */
	protected void updateReverseAndSetChanged(Entity e, Entity m) {
		if (mapping.reverse != null) {
			if (!mapping.reverse.isKey) {
				mapping.reverse.field.set(e, m);
				e.hasChanged();
			}
		}
	}

	protected void updateReverse(Entity e, Entity m) {
		if (mapping.reverse != null) {
			if (!mapping.reverse.isKey) {
				mapping.reverse.field.set(e, m);
			}
		}
	}


}
