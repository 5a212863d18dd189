/*
 * Reaches a dotted attribute path such as "a.b": container reads the intermediate object from the
 * target, and element reads or writes the attribute on that object. resolve sets both fields,
 * splitting at the first dot, so element can itself be a WrappedAspect for a deeper path like
 * "a.b.c".
 */
package de.priletia.uis.fw.dbconnect;

/**
 * implements a database field mapped as an aspect on another (internal) object
 */

class WrappedAspect extends WrappedMember {
    WrappedMember container;
    WrappedMember element;


    public Object get (Object target) {
        return element.get(container.get(target));
    }


    public void set (Object target, Object value) {
        // Only reads the container; the write goes into the intermediate object the target already
        // holds, and that object is never replaced.
        element.set(container.get(target), value);
    }

    public void setInt (Object target, int value) {
        element.setInt(container.get(target), value);
    }

    public void setShort (Object target, short value) {
        element.setShort(container.get(target), value);
    }

    public void setLong (Object target, long value) {
        element.setLong(container.get(target), value);
    }

    public void setBoolean (Object target, boolean value) {
        element.setBoolean(container.get(target), value);
    }

    public void setDouble (Object target, double value) {
        element.setDouble(container.get(target), value);
    }

    public void setFloat (Object target, float value) {
        element.setFloat(container.get(target), value);
    }

    /**
     * Type and name come from the innermost element, so "a.b" reports the type and name of b.
     */
    public Class<?> getType () {
        return element.getType();
    }

    String getName () {
        return element.getName();
    }
}
