/*
 * Builds a value key for a filter item from its name and its parent's identity class, so items
 * with the same name under differently identified parents stay distinct while equal keys can be
 * matched in hashed collections.
 */
package de.priletia.uis.xfw.gui.tree;

import java.util.Objects;

/**
 * Identifies an item by it's name and in context of its parent hierarchie
 * separated by some identity class.
 */
public class FilterItemRef {
   private final String mName;
   private final Class<?> mParentIdentity;

   public static FilterItemRef of(FilterItem item) {
      String name = item.getName();
      Object parent = item.getParent();
      // A parent that is null or not a FilterItem yields a null identity, so such same-named items
      // compare equal.
      Class<?> identity = parent instanceof FilterItem ? ((FilterItem) parent).getIdentityClass() : null;
      return new FilterItemRef(name, identity);
   }

   public FilterItemRef(String name, Class<?> parentIdentity) {
      mName = Objects.requireNonNull(name);
      mParentIdentity = parentIdentity;
   }

   @Override
   public boolean equals(Object peer) {
      if (peer == this) {
         return true;
      }
      if (peer instanceof FilterItemRef) {
         return mName.equals(((FilterItemRef) peer).mName)
               && Objects.equals(mParentIdentity, ((FilterItemRef) peer).mParentIdentity);
      }
      return false;
   }

   @Override
   public int hashCode() {
      // Hashing only the name stays consistent with equals, since equal refs share a name.
      return mName.hashCode();
   }

}
