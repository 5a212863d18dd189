/*
 * Stamps address entities with the current time as creation date when they are initialized without
 * a primary key, then runs the inherited initialization. Sequences are looked up in the address
 * schema's default schema.
 */
package de.priletia.uis.fw.dienste.adressen.modell;

import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dienste.adressen.AdresseImpl;
import de.priletia.uis.fw.modell.FWAustauschObjektImplEntityFactory;

import java.sql.Timestamp;

/**
 * Implementation der <code>EntityFactory</code>-Schnittstelle für Exemplare der Klasse
 * {@link AdresseImpl}.
 * <p>
 * 
 */
public final class AdresseImplEntityFactory extends FWAustauschObjektImplEntityFactory
{
  @Override
  public void initialize(Entity entity, Object pk)
  {
    // Only entities initialized with a null key get the timestamp; entities with a key keep their
    // stored date.
    if (pk == null)
    {
      AdresseImpl addressEntity = (AdresseImpl) entity;
      addressEntity.setAnlagedatum(new Timestamp(System.currentTimeMillis()));
    }
    super.initialize(entity, pk);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getSequenceSchemaName()
  {
    // This is the `schema` entry from the address resource file, or an empty string when it is
    // absent.
    return Schema.getSchemaDefault();
  }
}
