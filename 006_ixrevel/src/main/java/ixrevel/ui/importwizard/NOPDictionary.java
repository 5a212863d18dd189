package ixrevel.ui.importwizard;

import ixrevel.util.map.NOPMap;

import java.util.Map;

/**
 * Ermöglicht die Prüfung auf ein evtl. übermitteltes {@link Dictionary}, da über die {@code null} Prüfung nicht nachvollzogen werden kann
 * ob ein Wörterbuch nicht übermittelt wurde, nicht gefunden, nicht schnell genug verfügbar ist oder noch gar nicht übergeben wurde.
 * 
 * @param <K> Schlüsseltyp.
 * @param <V> Werttyp.
 */
final class NOPDictionary<K, V> implements Dictionary<K, V> {
	/**
	 * Shared stateless singleton; the unchecked cast in getInstance holds because the map never
	 * stores entries of any type.
	 */
	private final static Dictionary<?, ?> INSTANCE = new NOPDictionary<Object, Object>();
	
	private NOPDictionary() {
	}
	
	@SuppressWarnings("unchecked")
	public final static <K, V> Dictionary<K, V> getInstance() {
		return (Dictionary<K, V>) INSTANCE;
	}
	
	@Override
	public String getID() {
		return "NOP";
	}
	
	@Override
	public String getTitle() {
		return "(Keins)";
	}
	
	@Override
	public Map<K, V> getMap() {
		// Stands for "no dictionary" without null, so callers can tell it apart from a dictionary
		// that was not found.
		return NOPMap.<K, V>instance();
	}
}
