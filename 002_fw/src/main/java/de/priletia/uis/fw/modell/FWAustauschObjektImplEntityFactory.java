package de.priletia.uis.fw.modell;

import de.priletia.uis.fw.FWAustauschObjektImpl;
import de.priletia.uis.fw.FWSequenzNummerGenerator;
import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dbconnect.EntityFactory;

/**
 * Factory, die beim Initialisieren eines Entities ohne Primaerschluessel
 * eine neue ID aus dem Sequenznummerngenerator vergibt.
 *
 */
public class
    FWAustauschObjektImplEntityFactory
    extends
        EntityFactory
{
    public
        FWAustauschObjektImplEntityFactory
        ()
    {
        super();
    }


    /**
     * Erzeugt die eindeutige ID.
     *
     * @param  anEntity     Das erzeugte Entity.
     * @param  aPrimaryKey  Der Id-Wert, aber nur in bestimmten Faellen.
     *
     */
    @Override
    public
        void
        initialize
                (Entity anEntity,
                Object  aPrimaryKey)
    {
        if (aPrimaryKey == null)
        {
            // Only an entity without a primary key gets a new number. The id is set before
            // super.initialize runs, so the base initialisation already sees it. The cast throws
            // ClassCastException if the entity is not an FWAustauschObjektImpl.
            long lID = FWSequenzNummerGenerator.naechsteNummerFuer(getSequenceSchemaName(),
                                                                   getTableName(),
                                                                   context);
            ((FWAustauschObjektImpl)anEntity).setId(lID);
        }

        super.initialize(anEntity, aPrimaryKey);
    }


    /**
     * Returns null here, so the sequence is requested without a schema name unless a subclass
     * overrides this.
     */
    protected
        String
        getSequenceSchemaName
        ()
    {

        // Kann von Unterklassen ueberschrieben werden
        return null;
    }

       private
       String

        getTableName
        ()

    {

        // The table name comes from the entity mapping, so each mapped table gets its own
        // sequence.
        return entityAdaptor.mapping.tableName();
    }

}
