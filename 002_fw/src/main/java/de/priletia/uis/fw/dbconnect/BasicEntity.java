/*
 * Base entity that is its own persistence state. It extends Entity.State, returns itself from
 * entityState, and passes initialize, insert, update and delete to a Context, the current one when
 * none is given.
 */
package de.priletia.uis.fw.dbconnect;

@SuppressWarnings("unchecked")
public abstract class BasicEntity
        extends Entity.State
        implements Entity {

    public Entity.State entityState() {
        return this;
    }

    public Entity get(Context aContext) {
        return get(this, aContext);
    }

    public Entity get() {
        return get(this);
    }

    public Entity asExtensionTo(Entity anotherEntity) {
        // Takes the other entity's primary key. When that key is non-null, it caches this object
        // under the key in the current context's factory, then sets status 3.
        primaryKey = anotherEntity.entityState().primaryKey;

        if (primaryKey != null) {
            // Cache it
            EntityFactory ef = Context.current().factoryFor(this);
            ef.getObjectCache().add(this, primaryKey);
        }

        status = 3;
        return this;
    }

    public void initialize(Context aContext) {
        aContext.initialize(this);
    }

    public void initialize() {
        initialize(Context.current());
    }

    public void doInsert() {
        Context.current().doInsert(this);
    }

    public void doUpdate() {
        Context.current().doUpdate(this);
    }

    public void doDelete() {
        Context.current().doDelete(this);
    }

    /**
     * Iterate over the current class and it's superclasses, until
     * one matches a registered schema.
     */
    public EntityMapping getMapping(Context context) throws DbcException {
        SchemaMapping schema = context.schema;

        Class c = getClass();
        EntityMapping em = null;
        // Walks up from the runtime class; for example, a subclass without its own mapping gets
        // the mapping of its nearest mapped superclass.
        while (null != c && null == (em = schema.entityFor(c))) {
            c = c.getSuperclass();
        }

        // c becomes null only when no class in the chain, up to Object, had a mapping.
        if (c == null) {
            throw new DbcException().with("No entity mapping found for: " + getClass());
        }

        return em;
    }

    public String basicString() {
        return "[" + getClass().getName() + " #" + primaryKey + "]";
    }

    public String toString()
    {
        return basicString();
    }
}
