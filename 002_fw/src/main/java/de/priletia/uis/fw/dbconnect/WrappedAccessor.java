/*
 * Reads and writes a mapped attribute through a public getter/setter pair that
 * WrappedMember.resolve found. Each typed setter boxes its primitive and hands it to set, because
 * Method.invoke takes Object arguments. A ClassCastException passes through unchanged; any other
 * failure is turned into a DbcError by readFailedWith or writeFailedWith, which unwrap an
 * InvocationTargetException to the exception the accessor itself threw.
 */
package de.priletia.uis.fw.dbconnect;

import java.lang.reflect.Method;

/**
 * implements a database field mapped as a getter and setter
 */

class WrappedAccessor extends WrappedMember {
    /**
     * The getter takes no arguments, and its return type is the setter's parameter type and the
     * value getType reports.
     */
    Method getter;
    Method setter;


    WrappedAccessor (Method getter, Method setter) {
        this.getter = getter;
        this.setter = setter;
    }

    public Object get (Object container) {
        try {
            // Casting null to Object[] passes no arguments; without the cast, the call would pass
            // a single null argument.
            return getter.invoke(container, (Object[]) null);
        } catch (ClassCastException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw readFailedWith(ex, container);
        }
    }

    public void set (Object container, Object value) {
        try {
            setter.invoke(container, value);
        } catch (ClassCastException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw writeFailedWith(ex, container, value);
        }
    }

    /**
     * The int is boxed to Integer here, and invoke unboxes or widens it again for the setter's
     * primitive parameter.
     */
    public void setInt (Object container, int value) {
        set(container, value);
    }

    public void setShort (Object container, short value) {
        set(container, value);
    }

    public void setLong (Object container, long value) {
        set(container, value);
    }

    public void setBoolean (Object container, boolean value) {
        set(container, value);
    }

    public void setDouble (Object container, double value) {
        set(container, value);
    }

    public void setFloat (Object container, float value) {
        set(container, value);
    }

    public Class<?> getType () {
        return getter.getReturnType();
    }

    String getName () {
        return getter.getName();
    }
}
