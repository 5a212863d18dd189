/*
 * Adaptor for reference columns that loads the target lazily: reading a row stores an Absentee
 * placeholder holding the key, and key or entity lookups see through that placeholder without
 * starting a retrieval.
 */
package de.priletia.uis.fw.dbconnect;

class AbsenteeColumnAdaptor extends RefColumnAdaptor
{
@Override
public Entity assignedEntityIn(Entity entity)
{
  Object e = super.valueFrom(entity);
  if (e == null) return null;

  // A placeholder that has not been resolved yet counts as no assigned entity.
  if (e instanceof Absentee) return null;
  
  return (Entity)e; 
}

@Override
public Object valueFrom(Entity entity)
{
  Object e = super.valueFrom(entity);
  if (e == null) return null;

  if (e instanceof Absentee) return ((Absentee)e).primaryKey;

  return ((Entity)e).entityState().primaryKey();
}

@Override
protected void valueSet(Entity entity, Object o, EntityFactory factory)
{
  try
  {
    if (o == null)
      mapping.field.set(entity, null);
    else
      mapping.field.set(entity, new Absentee(mapping, o, entity));
  }
  catch (Throwable t)
  {
    cantHappen(t);
  }
}

}
