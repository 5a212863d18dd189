package de.priletia.uis.xfw.gui.tree;

import de.priletia.uis.fw.FWException;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches a property of the container by reflection, named "get", "is" or "set" plus the item's
 * access name. Each method found is cached in this instance.
 */
public class FilterItemDataAccess {

   private final Object mContainer;
   private final FilterItem mFilterItem;
   private Method mGetter;
   private Method mSetter;
   private Method mSetterForArray;

   public FilterItemDataAccess(FilterItem item, Object container) {
      mContainer = container;
      mFilterItem = item;
   }

   /**
    * Gets data specified by {@link FilterItem}.
    * 
    * @see #getDataType()
    */
   public Object getData() throws Exception {
      Method getter = getGetter();
      try {
         // Calls the getter with no arguments. An exception it throws reaches the caller unwrapped
         // through handle.
         return getter.invoke(mContainer, (Object[]) null);
      } catch (InvocationTargetException ex) {
         handle(ex);
         // handle always throws, so this return is never reached.
         return null;
      }
   }

   /**
    * Gets the data type of data specified by {@link FilterItem}.
    * 
    * @see #getData()
    */
   public Class<?> getDataType() throws NoSuchMethodException {
      return getGetter().getReturnType();
   }

   /**
    * Sets data specified by {@link FilterItem}.
    * 
    * @see #setData(Object, int)
    */
   public void setData(Object data) throws Exception {
      // The getter's return type decides how to write, so a getter must exist even when only
      // writing.
      Class<?> type = getDataType();
      try {
         // Array properties are written one element at a time through an indexed setter
         // set<Name>(int, component). An array of length 3 gives calls with index 0, 1 and 2. data
         // must be an array, otherwise Array.getLength throws IllegalArgumentException.
         if (type.isArray()) {
            Class<?> componentType = type.getComponentType();
            Method setter = getSetterForArray(componentType);
            int length = Array.getLength(data);
            for (int i = 0; i < length; i++) {
               Object index = Integer.valueOf(i);
               Object value = Array.get(data, i);
               setter.invoke(mContainer, index, value);
            }
         } else {
            Method setter = getSetter(type);
            setter.invoke(mContainer, data);
         }
      } catch (InvocationTargetException ex) {
         handle(ex);
      }
   }

   /**
    * Sets array data specified by {@link FilterItem} at given position.
    * 
    * @see #setData(Object)
    */
   public void setData(Object data, int index) throws Exception {
      // Writes a single element. The component type comes from the getter's return type.
      Class<?> type = getDataType();
      Class<?> componentType = type.getComponentType();
      Method setter = getSetterForArray(componentType);
      try {
         setter.invoke(mContainer, index, data);
      } catch (InvocationTargetException ex) {
         handle(ex);
      }
   }

   /**
    * Finds the according getter (if available) to corresponding {@link FilterItem}.
    */
   private Method getGetter() throws NoSuchMethodException {
      if (mGetter != null) {
         return mGetter;
      }
      Class<?> clazz = mContainer.getClass();
      String name = "get" + mFilterItem.getAccessName();
      try {
         // Tries "get" first, then "is". The exception message names only the "get" form.
         mGetter = clazz.getMethod(name, (Class[]) null);
         return mGetter;
      } catch (NoSuchMethodException ex) {
         String alternativeName = "is" + mFilterItem.getAccessName();
         try {
            mGetter = clazz.getMethod(alternativeName, (Class[]) null);
            return mGetter;
         } catch (NoSuchMethodException extwo) {
            throw new NoSuchMethodException("Methode nicht gefunden: " + clazz.getName() + "." + name);
         }
      }
   }

   /**
    * Finds the according setter (if available) to corresponding {@link FilterItem}.
    */
   private Method getSetter(Class<?> type) throws FWException {
      if (mSetter != null) {
         return mSetter;
      }
      Class<?> clazz = mContainer.getClass();
      String name = "set" + mFilterItem.getAccessName();
      try {
         // Once found, this setter is returned on later calls whatever type is passed.
         mSetter = clazz.getMethod(name, type);
         return mSetter;
      } catch (NoSuchMethodException ex) {
         throw new FWException("Methode nicht gefunden: " + clazz.getName() + "." + name);
      }
   }

   /**
    * Finds the according setter for arrays (if available) to corresponding {@link FilterItem}.
    */
   private Method getSetterForArray(Class<?> componentType) throws FWException {
      if (mSetterForArray != null) {
         return mSetterForArray;
      }
      Class<?> clazz = mContainer.getClass();
      String name = "set" + mFilterItem.getAccessName();
      try {
         // Indexed setter signature: (int index, componentType value).
         mSetterForArray = clazz.getMethod(name, int.class, componentType);
         return mSetterForArray;
      } catch (NoSuchMethodException ex) {
         throw new FWException("Methode nicht gefunden: " + clazz.getName() + "." + name);
      }
   }

   /**
    * Rethrows the cause of the given exception if it is an error or exception, otherwise the exception itself.
    */
   private void handle(InvocationTargetException ex) throws Exception {
      // Unwraps the reflection wrapper so callers see the accessor's own exception. Checked
      // exceptions pass through as Exception, and this method never returns normally.
      Throwable cause = ex.getCause();
      if (cause instanceof Error) {
         throw (Error) cause;
      }
      if (cause instanceof RuntimeException) {
         throw (RuntimeException) cause;
      }
      if (cause instanceof Exception) {
         throw (Exception) cause;
      }
      throw ex;
   }

}
