/*
 * Contract for loading a Dictionary by its string identifier.
 */
package ixrevel.ui.importwizard;

interface DictionaryLoader<K, V>
{
	Dictionary<K, V> doLoadDictionary(String id);

}
