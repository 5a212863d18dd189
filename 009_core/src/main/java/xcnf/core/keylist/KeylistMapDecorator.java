/*
 * Wraps a keylist's value map so that a lookup covers keys known only to the keylist: a null or
 * blank key gives null, a mapped key gives its value, a key the keylist knows gives the key
 * itself, and anything else throws NoSuchElementException. Subclasses supply castToKeyClass to
 * turn the lookup key into the keylist's key type.
 */
package xcnf.core.keylist;

import java.util.NoSuchElementException;
import java.util.Objects;

import org.apache.commons.collections4.map.AbstractMapDecorator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;

public abstract class KeylistMapDecorator extends AbstractMapDecorator<String,Object>   
   {
   private static final Logger LOGGER = LoggerFactory.getLogger(KeylistMapDecorator.class);
   private final Keylist keylist;
   
   protected KeylistMapDecorator(Keylist keylist)
      {
      super(keylist.getValueMap());
      this.keylist     = Objects.requireNonNull(keylist);
      }
   
   @Override
   public Object get(final Object key)
      {
      Object value; 
      if (key==null || (key instanceof String keyString && keyString.isBlank()))
         return null;
      value = super.get(key);
      if (value != null)
         return value;
      try
         {
         // A key found in the keylist but not in the map is returned as its own value; a
         // NumberFormatException from the conversion is logged, and the lookup then ends in the
         // exception below.
         if (keylist.getValue(castToKeyClass(key)) != null)
            return key;
         }
      catch(NumberFormatException castToKeyClassFailed)
         {
         Loggers.logHandledThrowable(LOGGER, castToKeyClassFailed);
         }
      throw new NoSuchElementException(Objects.toString(key));  
      }
   
   protected abstract Object castToKeyClass(Object key);

   @Override
   public int hashCode()
      {
      return Objects.hash(decorated(), keylist);
      }

   @Override
   public boolean equals(Object object)
      {
      // Equality also requires the same concrete subclass, so two decorators over the same map and
      // keylist but with different key conversions are not equal.
      if (object == null || !getClass().equals(object.getClass()))
         return false;
      KeylistMapDecorator that = (KeylistMapDecorator)object;
      return this.decorated().equals(that.decorated()) && this.keylist.equals(that.keylist);
      }
   }
