/*
 * Holds a name and a value fixed at construction; neither is checked, so either may be null.
 */
package de.priletia.uis.fw;

public final class FWAttribut
{
   private String mName;
   private Object mValue;

   public FWAttribut(String anName, Object anValue)
   {
      mName = anName;
      mValue = anValue;
   }

   public final String getName()
   {
      return mName;
   }

   public final Object getValue()
   {
      return mValue;
   }
}
