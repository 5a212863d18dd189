/*
 * Static factories that turn key parts into one key object. A single value or a one-element array
 * stays as that value, two or more parts become a ComplexKey, and null stays null.
 */
package de.priletia.uis.fw.dbconnect;

public abstract class PrimaryKey {
  //----------------------------------------------------------------
  public static Object newFor(Object subkey1, Object subkey2) {
    return new ComplexKey(new Object[]{subkey1, subkey2});
  }
  //----------------------------------------------------------------
  public static Object newFor(int subkey1, int subkey2) {
    return new ComplexKey(new Object[]{Integer.valueOf(subkey1), Integer.valueOf(subkey2)});
  }
  //----------------------------------------------------------------
  public static Object newFor(int primaryKey) {
    // an int key is used directly as its Integer value
    return primaryKey;
  }
  //----------------------------------------------------------------
  public static Object newFor(Object anObjectOrAnArray) {
    // The array is cast to Object[] so that the Object[] overload below chooses between the lone
    // element and a ComplexKey.
    return anObjectOrAnArray == null ? null
        : (anObjectOrAnArray.getClass().isArray()
            ? PrimaryKey.newFor((Object[]) anObjectOrAnArray)
            : anObjectOrAnArray);
  }
  //----------------------------------------------------------------
  public static Object newFor(Object[] anArray) {
    // new Object[]{7} gives 7 and {1, 2} gives a ComplexKey of both; an empty array also becomes a
    // ComplexKey.
    return anArray.length == 1 ? anArray[0] : new ComplexKey(anArray);
  }
  //----------------------------------------------------------------
  // subclasses must supply value based equality
  //----------------------------------------------------------------
  @Override
  public abstract int hashCode();

  @Override
  public abstract boolean equals(Object other);
}
//--------------------------------------------------------------------------------
