/*
 * Describes how one entity field maps to a database column or relation. It is configured through
 * chained calls that each set one property and return this, while attribute, primaryKey(String),
 * inflate and end hand control back to the owning EntityMapping. resolve fills in defaults, taking
 * the column name from the attribute name and the field from the entity class, and checks
 * reference types once configuration is complete. maxFieldSize reads the column width from JDBC
 * metadata while holding the connection's lock, and caches it.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttributeMapping {

    private static final Logger logger = LoggerFactory.getLogger(AttributeMapping.class);
    public String name;
    public String columnName;

    /* Interface CallBacks */
    // recursive invocation of mapping methods
    public AttributeMapping attribute(String instVarName) {
        // Delegates to the owning entity, so a chain can go on with the next attribute of the same
        // entity.
        return entity.attribute(instVarName);
    }

    @SuppressWarnings("rawtypes")
	public AttributeMapping primaryKey(String instVarName) {
        return entity.primaryKey(instVarName);
    }

    @SuppressWarnings({ "rawtypes"})
	public AttributeMapping adaptor(Class cls) {
        // Only stores the class; ColumnAdaptor.forField instantiates it later through its
        // no-argument constructor.
        adaptorClass = cls;
        return this;
    }

    public EntityMapping inflate() {
        return entity.inflate();
    }

    public void end() {
        entity.end();
    }

    // attribute nature
    public AttributeMapping mapsTo(String column) {
        // Overrides the default column name, which resolve otherwise copies from the attribute
        // name.
        columnName = column;
        return this;
    }

    public AttributeMapping primaryKey() {
        isKey = true;
        return this;
    }

    public AttributeMapping isIdentifier() {
        isIdentifier = true;
        return this;
    }

    public AttributeMapping isSerialNumber() {
        isSerialNumber = true;
        return this;
    }

    public final AttributeMapping insertOnly() {
        isInsertOnly = true;
        return this;
    }

    /**
     * class must be a subclass of Entity
     *
     */
    @SuppressWarnings({ "rawtypes"})
	public AttributeMapping refersTo(Class aClass) {
        // Marks a single reference; resolve later checks that the field can hold targetClass and
        // that targetClass is an Entity.
        type = REF;
        targetClass = aClass;
        return this;
    }

    /**
     * class must be a subclass of Entity
     *
     */
    @SuppressWarnings({ "rawtypes"})
	public AttributeMapping isSetOf(Class aClass) {
        // Marks a collection relation; resolve runs its reference type check only for REF, not for
        // SET.
        type = SET;
        targetClass = aClass;
        return this;
    }

    // complex semantic properties
    public AttributeMapping reverse(String attrName) {
        // Only the name is kept here; resolve looks up the matching attribute on the target's
        // mapping.
        reverseName = attrName;
        return this;
    }

    public AttributeMapping via(String inter) {
        intermediate = inter;
        return this;
    }

    public AttributeMapping orderedBy(String oBy) {
        orderByClause = oBy;
        return this;
    }

    /**
     * Returns this AttributeMapping with useStream set to true. This
     * is only useful if the attribute is a String marked with the
     * mapsTo method. In this case you will be able to read very
     * large Strings (and those aren't truncaed when written).
     * It doesn't make much sense to use a "useStream" attribute as
     * a primary key, though...
     *
     */
    public AttributeMapping useStream() {
        // Read by ColumnAdaptor.forField, which then picks LongVarcharColumnAdaptor instead of the
        // type-based adaptor.
        useStream = true;
        return this;
    }

    /**
     * Needs the target and reverse entities to be registered in the schema already. The defaults
     * only fill columnName, field and orderByClause while they are still null.
     */
    @SuppressWarnings("unchecked")
    public void resolve() {
        // pickup defaults
        if (columnName == null) {
            columnName = name;
        }

        if (field == null) {
            try {
                // Throws SchemaError if the entity class has no member with this name.
                field = WrappedMember.resolve(entity.targetClass, name);
            } catch (NoSuchFieldException ex) {
                throw new SchemaError(ex.getMessage());
            }
        }

        // complete bidirectional relationships:
        // link the reverse of this relationship... if we have it
        if (isRef()) {
            // Called for its checks: it throws SchemaError when targetClass is unset or has no
            // mapping.
            targetMapping();

            // Both conditions must hold; for example, a field declared as Entity accepts any
            // target class implementing Entity, while a field of an unrelated type fails.
            if (!field.getType().isAssignableFrom(targetClass) || !(Entity.class.isAssignableFrom(targetClass))) {
                throw new SchemaError("AttributeMapping '" + entity.targetClass.getName() + "." + name
                        + "' was declared to refer to " + targetClass
                        + " but the member's type is " + field.getType() + ".");
            }
        }

        if (reverseName != null) {
            // Links to the named attribute on the target's mapping, which foreignKey then uses for
            // its column name.
            reverse = entity.schema.entityFor(targetClass).attributeNamed(reverseName);
        }

        if (orderByClause == null) {
            // Replaces a missing clause with an empty string, so later readers never get null.
            orderByClause = "";
        }

    }

    public boolean isValue() {
        return type == VALUE;
    }

    public boolean isRef() {
        return type == REF;
    }

    public boolean isSet() {
        return type == SET;
    }

    @SuppressWarnings("unchecked")
    public EntityMapping targetMapping() {
        EntityMapping answer;
        if (targetClass == null)
        {
            throw new SchemaError(entity.schema,
                    "There's no target class registered for reference attribute "
                    + entity.targetClass + "." + name + ".");
        }
        answer = entity.schema.entityFor(targetClass);
        if (answer == null)
            throw new SchemaError(entity.schema, "Couldn't find an Entity Mapping for target " + targetClass +
                    " in reference attribute " + entity.targetClass.getName() + '.' + name + '.');
        return answer;
    }

    @SuppressWarnings("unchecked")
    public String toString() {
        return "AttributeMapping (" + entity.targetClass.getName() + '.' + name + ')';
    }

    public boolean isKey = false;
    public boolean isIdentifier = false;
    public boolean isSerialNumber = false;
    public boolean useStream = false;
    @SuppressWarnings("rawtypes")
	public Class targetClass;
    public String reverseName;
    public AttributeMapping reverse;
    public WrappedMember field;
    public String orderByClause;

    /**
     * Uses the reverse attribute's column once resolved; before that, or without a reverse, it
     * falls back to the raw reverse name, which may be null.
     */
    public String foreignKey() {
        return reverse == null ? reverseName : reverse.columnName;
    }

    /**
     * Only the owner and the attribute name are set; everything else comes from chained calls or
     * resolve.
     */
    protected AttributeMapping(EntityMapping anEntityMapping, String anInstVarName) {
        entity = anEntityMapping;
        name = anInstVarName;
    }

    public int maxFieldSize() {

        // A value of 0 or more was cached by an earlier call; -1 means not read yet.
        if (fieldSize >= 0) {
            return fieldSize;
        }

        // Takes the current context's connection, catalog, and user as schema; the connection lock
        // keeps the metadata calls from interleaving with other work on it.
        Context context = Context.current();

        Connection connection = context.connection;
        synchronized (connection) {
            try {
                String schema = context.user;
                String table = entity.tableName;
                DatabaseMetaData metaData = connection.getMetaData();
                // Column 7 of getColumns is COLUMN_SIZE in JDBC; a second matching row means the
                // name is ambiguous.
                ResultSet columns = metaData.getColumns(context.catalog, schema, table, columnName);

                // try the names as given
                if (columns.next()) {
                    fieldSize = columns.getInt(7);
                    if (columns.next()) {
                        throw new SchemaError("Couldn't read the column size for DB table " + entity.tableName + ", column " + columnName + "(more than one match for table/column name combination)");
                    }
                    return fieldSize;
                }

                // try uppercase
                columns = metaData.getColumns(context.catalog,
                        schema == null ? null : schema.toUpperCase(),
                        table.toUpperCase(),
                        columnName.toUpperCase());
                if (columns.next()) {
                    fieldSize = columns.getInt(7);
                    if (columns.next()) {
                        throw new SchemaError("Couldn't read the column size for DB table " + entity.tableName + ", column " + columnName + "(more than one match for table/column name combination)");
                    }
                    return fieldSize;
                }

                // not found. Read all columns... 
                columns = metaData.getColumns("%", "%", "%", "%");

                if (columns.next()) {
                    String cat, sch, tab, col;
                    do {
                        // find the exact table/column match
                        cat = columns.getString(1);
                        if (context.catalog != null) {
                            if (cat == null || context.catalog.compareToIgnoreCase(cat) != 0) {
                                continue;
                            }
                        }
                        sch = columns.getString(2);
                        if (schema != null) {
                            if (!schema.equalsIgnoreCase(sch)) {
                                continue;
                            }
                        }
                        tab = columns.getString(3);
                        if (!table.equalsIgnoreCase(tab)) {
                            continue;
                        }
                        col = columns.getString(4);
                        if (!columnName.equalsIgnoreCase(col)) {
                            continue;
                        }

                        // we have a match:
                        if (fieldSize >= 0) {
                            throw new SchemaError("Couldn't read the column size for DB table " + entity.tableName + ", column " + columnName + "(more than one match for table/column name combination)");
                        }
                        fieldSize = columns.getInt(7);
                    } while (columns.next());
                    if (fieldSize < 0) {
                        throw new SchemaError("Couldn't read the column size for DB table " + entity.tableName + ", column " + columnName);
                    }
                    return fieldSize;
                }
            } catch (SQLException ex) {
                logger.error("", ex);
                throw new SchemaError("Couldn't read the column size for DB table " + entity.tableName + ", column " + columnName);
            }
        }

        // Reached only when the full scan listed no rows, so -1 is returned and nothing is cached.
        return fieldSize;
    }

    public final EntityMapping getEntityMapping() {
        return entity;
    }

    public final String getIntermediate() {
        return intermediate;
    }

    public final Class getAdaptorClass() {
        return adaptorClass;
    }

    public final boolean isInsertOnly() {
        return isInsertOnly;
    }

    /**
     * VALUE by default; refersTo and isSetOf switch it to REF or SET.
     */
    int type = VALUE;
    EntityMapping entity;
    String intermediate;
    int fieldSize = -1;
    protected Class adaptorClass;
    private boolean isInsertOnly;
    private static final int VALUE = 1;
    private static final int REF = 2;
    private static final int SET = 4;
}
