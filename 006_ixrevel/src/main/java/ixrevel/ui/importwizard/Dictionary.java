/*
 * Contract for an identified, titled key-value dictionary exposed as a map.
 */
package ixrevel.ui.importwizard;

import java.util.Map;

public interface Dictionary<K, V>
{
	String getID();

	String getTitle();

	Map<K, V> getMap();

}
