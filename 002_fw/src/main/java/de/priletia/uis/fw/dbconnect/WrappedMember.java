package de.priletia.uis.fw.dbconnect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * Zugriff auf ein Feld oder An Attribut einer Businessklasse
 * 
 */

public abstract class WrappedMember {
	
	/**
	 * Die Klasse, der das Feld angehört
	 */
	protected Class targetClass;
	/**
	 * Name des Attributs
	 */
	protected String aspect;

	/**
	 * Lies den Wert aus dem Objekt classInstance
	 * 
	 * @param classInstance
	 *            Objekt, dessen Wert ausgelesen werden soll
	 * @return Wert als Object
	 */
	public abstract Object get(Object classInstance);

	/**
	 * Schreibe fValue in das Objekt classInstance
	 * 
	 * @param classInstance
	 *            Objekt, in das geschrieben werden soll
	 * @param fValue
	 *            darin einzutragener Wert
	 */
	public abstract void set(Object classInstance, Object fValue);

	/**
	 * Schreibe fValue als int in das Objekt classInstance
	 * 
	 * @param classInstance
	 *            Objekt, in das geschrieben werden soll
	 * @param fValue
	 *            darin einzutragener Wert
	 */
	public abstract void setInt(Object classInstance, int fValue);

	/**
	 * Schreibe fValue als short in das Objekt classInstance
	 * 
	 * @param classInstance
	 *            Objekt, in das geschrieben werden soll
	 * @param fValue
	 *            darin einzutragener Wert
	 */
	public abstract void setShort(Object classInstance, short fValue);

	/**
	 * Schreibe fValue als long in das Objekt classInstance
	 * 
	 * @param classInstance
	 *            Objekt, in das geschrieben werden soll
	 * @param fValue
	 *            darin einzutragener Wert
	 */
	public abstract void setLong(Object classInstance, long fValue);

	/**
	 * Schreibe fValue als boolean in das Objekt classInstance
	 * 
	 * @param classInstance
	 *            Objekt, in das geschrieben werden soll
	 * @param fValue
	 *            darin einzutragener Wert
	 */
	public abstract void setBoolean(Object classInstance, boolean fValue);

	/**
	 * Schreibe fValue als double in das Objekt classInstance
	 * 
	 * @param classInstance
	 *            Objekt, in das geschrieben werden soll
	 * @param fValue
	 *            darin einzutragener Wert
	 */
	public abstract void setDouble(Object classInstance, double fValue);

	/**
	 * Schreibe fValue als float in das Objekt classInstance
	 * 
	 * @param classInstance	Objekt, in das geschrieben werden soll
	 * @param fValue Wert, der eingetragen werden soll 
	 */
	public abstract void setFloat(Object classInstance, float fValue);

	/**
	 * Liefere Typen dieses Elements zurück
	 */
	public abstract Class getType();

	/**
	 * Liefere den Namen des Feldes zurück
	 */
	abstract String getName();
	
	/**
	 * Prüft, ob ein Attributname in einer bestimmten Klasse als Feld oder
	 * über Getter-/Setter-Methoden entsprechend den JavaBean Konventionen vorliegt.
	 * @param clazz
	 *            Klasse, in der ein Attribut gesucht werden soll
	 * @param elementName
	 *            Name des Feldes bzw. des bei Getter-/Setter das Namensteil 
	 *            nach "get" bzw. "set" 
	 * @return Resolver für das Element
	 * @throws NoSuchFieldException
	 */
	public static WrappedMember resolve(Class clazz, String elementName)
			throws NoSuchFieldException {

	    // A dotted name such as "a.b" is split at the first dot; the rest is resolved against the
	    // type of "a", so deeper paths recurse.
	    int index = elementName.indexOf('.');

	    // The check is index > 0, so a name starting with a dot is not split and is looked up as
	    // given.
	    if (index > 0) {
	        WrappedAspect answer = new WrappedAspect();
	        answer.container = resolve(clazz, elementName.substring(0, index));
	        // Resolution uses the declared type of the container member, not the runtime class of
	        // its value.
	        answer.element = resolve(answer.container.getType(), elementName.substring(index+1));

	        return answer;
	    }

        WrappedMember answer = null;

	    try {
	        // Versuche, Attribut in der Klasse als Feld zu finden
            Field f = clazz.getField(elementName);
            answer = new WrappedField(f);
            answer.targetClass = clazz;
            answer.aspect = elementName;

            return answer;
	    }
	    
	    catch (NoSuchFieldException e) {
	        ;
	    }
	        
        // Attribut in der Klasse als Methode mit Get/Set-Methoden suchen
	    
	    Method gm = null;
	    Method sm = null;
	    
	    Class returnType = null;
	    
	    // Die GetMethode soll einfach so heissen wie das Attribut....
	    
	    try {
	        // A getter named exactly like the attribute takes precedence over the get-prefixed
	        // name.
	        gm = clazz.getMethod (elementName, (Class[]) null);
	    }
	    catch (NoSuchMethodException ex) {
	        ;
	    }
	    
	    // ... wenn nicht, nimm den Attributnamen mit "get" davor.
	    
	    if (gm == null || !Modifier.isPublic(gm.getModifiers())) {
	        try {
	            // Capitalises only the first letter, so "name" becomes getName; an empty name
	            // throws StringIndexOutOfBoundsException here.
	            String gn = "get" + Character.toUpperCase(elementName.charAt(0)) + elementName.substring(1);
	            gm = clazz.getMethod (gn, (Class[]) null);
	        }
	        catch (NoSuchMethodException ex) {
	            throw new NoSuchFieldException ("Didn't find getter method for attribute '" + elementName + "' in " + clazz);
	        }
	    }
	    
	    returnType = gm.getReturnType();
	    
	    // Attributes whose getter returns Vector are rejected as not mappable.
	    if (returnType == Vector.class) {
            throw new NoSuchFieldException (returnType + " is not a valid return type in getter method '" + gm.getName() + "' for attribute '" + elementName + "' in " + clazz);
	    }
	    
	    // Nimm eine SetMethoden mit dem Namen des Attributes,
	    // wenn sie existiert
	    
        try {
            // The setter must take exactly the getter's return type; an overload with a wider
            // parameter type is not found.
            sm = clazz.getMethod (elementName, returnType);
        }
        catch (NoSuchMethodException ex) {
            ;
        }
	    
	    if (sm == null || !Modifier.isPublic(sm.getModifiers())) {
	        // wenn nicht, versuche es mit dem Namen mit "set" davor.
	        
	        try {
	            String sn = "set" + Character.toUpperCase(elementName.charAt(0)) + elementName.substring(1);
	            sm = clazz.getMethod (sn, gm.getReturnType());
	        }
	        catch (NoSuchMethodException ex) {
	            // An attribute without a matching setter is treated as missing, so read-only
	            // properties cannot be mapped.
	            throw new NoSuchFieldException ("Didn't find setter method for attribute '" + elementName + "' in " + clazz);
	        }
	    }

	    answer = new WrappedAccessor (gm, sm);
	    answer.targetClass = clazz;
	    answer.aspect = elementName;

	    return answer;
	}

	/**
	 * target.getClass() throws NullPointerException on a null target, so error reporting needs a
	 * non-null target.
	 */
	DbcError readFailedWith (Throwable ex, Object target) {
	    return new ReflectiveAccessError().with (
	            "Failed to get value for aspect '" +
	            aspect + "' from [" + target + "].\n" +
	            "  Target class:   " + target.getClass().getName() + "\n" +
	            "  Target field type: " + targetClass.getName(),
	            report (ex)
	            );
	}

	DbcError writeFailedWith (Throwable ex, Object target, Object value) {
	    return new ReflectiveAccessError().with (
                "Failed to set value for aspect '" +
                aspect + "' from [" + target + "].\n" +
                "  Target class:   " + target.getClass().getName() + "\n" +
                "  Target field type: " + targetClass.getName() + "\n" +
                "  Value:           " + value +
                "\n" +
                "  Type of Value:  " + (value == null ? null : value.getClass()),
	            report (ex)
	            );
	}
	
	/**
	 * Unwraps InvocationTargetException so that the exception thrown by the getter or setter
	 * itself is reported.
	 */
	private Throwable report (Throwable t) {
	    if (t instanceof InvocationTargetException) {
	        Throwable cause = ((InvocationTargetException) t).getCause();
	        if (cause != null) {
	            return cause;
	        }
	    }
	    return t;
	}

}
