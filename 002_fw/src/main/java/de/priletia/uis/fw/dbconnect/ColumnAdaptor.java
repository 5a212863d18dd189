package de.priletia.uis.fw.dbconnect;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A 'mapping' between a database column and an object.
 */
public class ColumnAdaptor {

    /* Protected initialization */
    void initialize(AttributeMapping a) {
        mapping = a;
    }

    /**
     * Returns the next free index so adaptors can be numbered in sequence.
     */
    int setIndex(int i) {
        index = i;
        return i + 1;
    }

    /* Callbacks */
    /**
     * Bind the value for the Entity into the PreparedStatement at the proper
     * parameter index.
     * 
     * @param q
     * @param e
     * @param i
     *            the index at which the parameter is bound.
     * @return the index for the next entity bind-call.
     */
    protected int bindParamOn(PreparedQuery q, Entity e, int i) {
        Object o = valueFrom(e);
        q.setParam(o, ++i);

        return i;
    }

    /**
     * The concatenator is ignored; one column gives a single "col=?".
     */
    protected String paramClause(String concatenator) {
        return mapping.columnName + "=?";
    }

    protected String columnClause(String prefix) {
        return prefix + mapping.columnName;
    }

    protected String columnClause() {
        return mapping.columnName;
    }

    protected DbcError rsgetFailedWith(SQLException ex) {
        String msg = "ColumnAdaptor: Failed to get value for '"
                + mapping.getEntityMapping().targetClass().getName() + "."
                + mapping.name + "' from a Result Set.";
        return new DbcError().with(new Signal().message(msg).cause(
                ex));
    }

    /**
     * Returns the value of the column for the column number corresponding to
     * this ColumnAdaptor.
     * 
     * @param results
     * @return the value of the result set at the column.
     */
    public Object valueFrom(ResultSet results) {
        try {
            return results.getObject(index);
        } catch (SQLException ex) {
            throw rsgetFailedWith(ex);
        }
    }

    /**
     * Returns the value for the column for an entity.
     * 
     * @param anEntity
     * @return the value for the column for an entity.
     */
    public Object valueFrom(Entity anEntity) {
        return mapping.field.get(anEntity);
    }

    /**
     * Rethrows DbcError unchanged; wraps anything else.
     */
    protected void cantHappen(Throwable t) {
        if (t instanceof DbcError)
            throw (DbcError) t;

        throw new DbcError().with("It happened indeed!", t);
    }

    /**
     * Sets the value of the column at an Entity.
     * 
     * @param entity
     * @param o
     * @param aFactory
     */
    protected void valueSet(Entity entity, Object o, EntityFactory aFactory) {
        mapping.field.set(entity, o);
    }

    /**
     * Transfers the value of the result set at the colum to the entity.
     * 
     * @param results
     * @param target
     * @param aFactory
     */
    protected void transferFrom(ResultSet results, Entity target,
            EntityFactory aFactory) {
        valueSet(target, valueFrom(results), aFactory);
    }

    /* Private */
    /**
     * Returns an instance of a subclass of an appropriate, predefined
     * ColumnAdaptor.
     * 
     * @param t
     * @return an appropriate, predefined ColumnAdaptor for class.
     */
    protected static ColumnAdaptor forClass(Class<?> t) {
        if (t == boolean.class)
            return new PrimitiveBooleanColumnAdaptor();
        if (t == int.class)
            return new PrimitiveIntColumnAdaptor();
        if (t == long.class)
            return new PrimitiveLongColumnAdaptor();
        if (t == double.class)
            return new PrimitiveDoubleColumnAdaptor();
        if (t == float.class)
            return new PrimitiveFloatColumnAdaptor();
        if (t == short.class)
            throw new DbcError()
                    .with("Entity attributes of type short are currently not supported in DBConnect. \nPlease use int instead.");

        if (t == Long.class)
            return new LongColumnAdaptor();
        if (t == Integer.class)
            return new IntegerColumnAdaptor();
        if (t == Boolean.class)
            return new BooleanColumnAdaptor();

        if (t == Double.class)
            return new DoubleColumnAdaptor();
        if (t == Float.class)
            return new FloatColumnAdaptor();
        if (t == BigDecimal.class)
            return new BigDecimalColumnAdaptor();
        if (t == Date.class)
            return new DateColumnAdaptor();
        if (t == Entity.class)
            return new SurrogateColumnAdaptor();
        if (Entity.class.isAssignableFrom(t))
            return new EntityColumnAdaptor();

        return new ColumnAdaptor();
    }

    /**
     * Returns an instance of the configured adaptor class or of an
     * appropriate, predefined ColumnAdaptor.
     * 
     * @param a
     * @return an appropriate ColumnAdaptor for field.
     */
    static ColumnAdaptor forField(AttributeMapping a) {
        Class<?> c;
        try {
            if (null != (c = a.getAdaptorClass())) {
                ColumnAdaptor answer = (ColumnAdaptor) c
                        .getDeclaredConstructor().newInstance();
                answer.initialize(a);

                return answer;
            }
        } catch (Throwable t) {
            new Signal().message(
                    "Couldn't instantiate "
                            + a.getAdaptorClass()
                            + "!\n"
                            + "The class must be public and must provide a public default constructor.")
                    .raiseError();
        }

        // Checked before useStream, so short is rejected even for streamed attributes.
        if (a.field.getType() == short.class)
            throw new DbcError()
                    .with("Failed to provide a ColumnAdaptor for "
                            + a
                            + ":\nEntity attributes of type short are currently not supported in DBConnect. \nPlease use int instead.");

        // useStream overrides the field type and reads the column as a long varchar.
        ColumnAdaptor answer = a.useStream ? new LongVarcharColumnAdaptor()
                : forClass(a.field.getType());
        answer.initialize(a);
        return answer;
    }

    /** Mapping to which this column adaptor belongs */
    protected AttributeMapping mapping;

    /** Column index for this mapping */
    protected int index;

    /*
     * Getter
     */
    public final AttributeMapping getMapping() {
        return mapping;
    }
}
