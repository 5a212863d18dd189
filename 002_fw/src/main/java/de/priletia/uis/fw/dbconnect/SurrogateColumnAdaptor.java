package de.priletia.uis.fw.dbconnect;

/**
 * column adaptor for foreign key references; the referenced value is held
 * either as an entity or as a surrogate carrying the primary key, so the
 * casts have to be done by hand
 */

class SurrogateColumnAdaptor extends RefColumnAdaptor {

    /**
     * Returns the referenced entity itself: a surrogate yields its held entity, which may not be
     * loaded yet, and a plain value is cast to Entity.
     */
    public Entity assignedEntityIn(Entity instance) {
        Object v = super.valueFrom(instance);
        if (v == null) {
            return null;
        } else if (v instanceof Surrogate) {
            return ((Surrogate) v).entity;
        } else {
            return (Entity) v;
        }
    }

    /**
     * Always yields the primary key, whether the field holds a surrogate or an already resolved
     * entity.
     */
    public Object valueFrom(Entity instance) {
        Object v = super.valueFrom(instance);
        if (v == null) {
            return null;
        } else if (v instanceof Surrogate) {
            return ((Surrogate) v).primaryKey;
        } else {
            return ((Entity) v).entityState().primaryKey();
        }
    }

    protected void valueSet(Entity target, Object value, EntityFactory factory) {
        try {
            if (value == null) {
                mapping.field.set(target, null);
            } else {
                // Non-null values are wrapped as a surrogate keyed by the raw column value, so the
                // referenced entity is not loaded here.
                mapping.field.set(target, new Surrogate(mapping, value));
            }
        } catch (Throwable t) {
            cantHappen(t);
        }
    }
}
