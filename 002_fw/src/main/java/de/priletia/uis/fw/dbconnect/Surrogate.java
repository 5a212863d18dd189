/*
 * Placeholder for a referenced entity known only by class and primary key. get loads the entity
 * through the context's factory on the first call and caches it. A missing row raises a
 * ReferentialIntegrityError with no table name.
 */
package de.priletia.uis.fw.dbconnect;

public class Surrogate implements Entity {

	final public Object primaryKey() {
		return primaryKey;
	}

	public Surrogate(Class targetClass, Object primaryKey) {
		this.targetClass = targetClass;
		this.primaryKey = primaryKey;
	}
	public Surrogate(AttributeMapping mapping, Object primaryKey) {
		this(mapping.targetClass,primaryKey);
	}

	protected Class targetClass;
	protected Object primaryKey;
	protected Entity entity;

	public Entity get() {
		return get(Context.current());
	}

	public Entity get(Context aContext) {
		if(entity==null) {
			entity = aContext.factoryFor(targetClass).doRetrieveUnique(primaryKey);
			if(entity==null) {
				throw new ReferentialIntegrityError(targetClass,primaryKey,null);
			}
		}
		return entity;
	}

	public State entityState() {
		return null;
	}

	public void hasChanged() {}

}
