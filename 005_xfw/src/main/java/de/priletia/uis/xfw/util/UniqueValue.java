/*
 * Wraps the given values as one tuple usable as a map key. Two tuples are equal when their lengths
 * match and each pair of elements is equal, with nulls handled. The hash XORs the hashes of the
 * non-null elements.
 */
package de.priletia.uis.xfw.util;

import java.util.Objects;

/** Bildet eine Abstraktion von einem Tupel mit n Werten. */
public final class UniqueValue 
{
    private final Object[] keys;
    
    public UniqueValue(Object ... val) 
    {
        // The array is stored as passed, so later changes to a caller's array show through.
        keys = val;
    }

    public int size() 
    {
        return keys.length;
    }

    public Object get(int index)
    {
        return keys[index];
    }
    
    public int hashCode() 
    {
        int answer = 0;
        for (Object val : keys) 
        {
        	// XOR ignores order, so (a,b) and (b,a) hash alike, but equals still tells them apart.
        	if (val != null) answer ^= val.hashCode();
        }
        return answer;
    }
    
    public boolean equals(Object o) 
    {
        if (o instanceof UniqueValue) 
        {
            Object[] okeys = ((UniqueValue)o).keys;
            if (keys.length != okeys.length) return false;
            for (int i = 0; i < keys.length; i++) 
            {
            	if (!Objects.equals(keys[i], okeys[i])) return false;
            }
            return true;
        } 
        else 
        {
            return false;
        }
    }
    
    public String toString() 
    {
        StringBuffer sb = new StringBuffer("["); 
        if (keys.length > 0) sb.append(toString(keys[0]));
        for (int i=1; i<keys.length; i++) 
        sb.append(',').append(toString(keys[i]));
        sb.append("]");
        return sb.toString();
    }

    /**
     * Nulls print as empty text, so (1, null, 2) gives [1,,2].
     */
    private String toString(Object x) {
        return x == null ? "" : x.toString();
    }
}
