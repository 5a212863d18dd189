/*
 * Reference column whose field holds the referenced entity itself. Reading it yields that entity's
 * primary key, and writing turns a key into a typed reference from the target class's factory.
 */
package de.priletia.uis.fw.dbconnect;

/**
	A 'special' RefColumnAdaptor representing a Entity class
**/

class EntityColumnAdaptor extends RefColumnAdaptor {
@Override
public Entity  assignedEntityIn(Entity e){
	return (Entity) super.valueFrom(e);
    }
@Override
public Object	valueFrom(Entity entity){
	Object e = super.valueFrom(entity);
	// An unset reference yields a null key.
	if (e == null) return null;
	return	((Entity) e).entityState().primaryKey();
    }
@Override
protected void valueSet(Entity entity, Object value, EntityFactory factory)
{
	EntityFactory ef;

    if (value != null)
	{
	ef = factory.getContext().factoryFor( mapping.targetClass );
	value = ef.typedReferenceTo(value);
	}

	try
		{ mapping.field.set(entity, value); }
	catch (Throwable t)
		{ cantHappen(t); }
}
}
