/*
 * Reads and writes a mapped attribute directly through a public field, which resolve finds with
 * Class.getField and so may be inherited. Each typed setter calls the matching Field setter, which
 * accepts only widening conversions to the field's type. A ClassCastException passes through
 * unchanged; any other failure becomes a DbcError built by readFailedWith or writeFailedWith.
 */
package de.priletia.uis.fw.dbconnect;

import java.lang.reflect.Field;

/**
 * implements a database field mapped directly to a member field
 */

class WrappedField extends WrappedMember {
    Field field;

    WrappedField (Field f) {
        field = f;
    }

    public Object get (Object container) {
        try {
            // For an instance field, container must be an instance of the declaring class, or
            // Field.get throws IllegalArgumentException, which is then reported through
            // readFailedWith.
            return field.get(container);
        } catch (ClassCastException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw readFailedWith(ex, container);
        }
    }

    public void set (Object container, Object value) {
        try {
            // Field.set unboxes a wrapper for a primitive field; null into a primitive field
            // fails, and the error then lists the value and its type as null.
            field.set(container, value);
        } catch (ClassCastException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw writeFailedWith(ex, container, value);
        }
    }

    public void setInt (Object container, int value) {
        try {
            // Widens into int, long, float or double fields; for example, 7 written to a long
            // field stores 7L, while a short field rejects it.
            field.setInt(container, value);
        } catch (ClassCastException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw writeFailedWith(ex, container, value);
        }
    }

    public void setShort (Object container, short value) {
        try {
            // Accepted by short, int, long, float and double fields.
            field.setShort(container, value);
        } catch (ClassCastException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw writeFailedWith(ex, container, value);
        }
    }

    public void setLong (Object container, long value) {
        try {
            // Accepted by long, float and double fields only.
            field.setLong(container, value);
        } catch (ClassCastException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw writeFailedWith(ex, container, value);
        }
    }

    public void setBoolean (Object container, boolean value) {
        try {
            // Only a boolean field accepts this.
            field.setBoolean(container, value);
        } catch (ClassCastException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw writeFailedWith(ex, container, value);
        }
    }

    public void setDouble (Object container, double value) {
        try {
            // Only a double field accepts this.
            field.setDouble(container, value);
        } catch (ClassCastException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw writeFailedWith(ex, container, value);
        }
    }

    public void setFloat (Object container, float value) {
        try {
            // Accepted by float and double fields.
            field.setFloat(container, value);
        } catch (ClassCastException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw writeFailedWith(ex, container, value);
        }
    }

    /**
     * For a primitive field this is a primitive class such as int.class.
     */
    public Class<?> getType () {
        return field.getType();
    }

    String getName () {
        return field.getName();
    }
}
