package de.priletia.uis.fw.dbconnect;

/**
 * Placeholder for a referenced entity that is retrieved on first access and
 * then stored into the owning entity's field.
 */
public class Absentee extends Surrogate
{
  protected AttributeMapping mapping;

/**
 * Stores the owning entity so get() can replace this placeholder in its field.
 */
protected Absentee(AttributeMapping mapping, Object primaryKey, Entity master)
{
  super(mapping.targetClass, primaryKey);
  
  this.mapping = mapping;
  entity = master;
}

public Entity get()
{
  return get(Context.current());
}

/**
 * Each call retrieves again; a missing target raises ReferentialIntegrityError instead of
 * returning null.
 */
public Entity get(Context aContext)
{
  Entity targetEntity = aContext.factoryFor(mapping.targetClass).doRetrieveUnique(primaryKey);
  if (targetEntity == null)
    throw new ReferentialIntegrityError(mapping, primaryKey);

  // Replaces the placeholder in the owner's field, so later reads see the real entity.
  mapping.field.set(entity, targetEntity);
  
  return targetEntity;
}

}
