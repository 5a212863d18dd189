package xcnf.core.util;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A read only view on several maps: a key is looked up in the maps in their order, the first
 * map that holds it answers.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public final class CompositeMap<K, V> extends AbstractMap<K, V> {

	private final List<Map<K, V>> maps;

	/**
	 * @param maps the maps, in the order of their precedence
	 */
	@SafeVarargs
	public CompositeMap(Map<K, V>... maps) {
		// Copying the array fixes the order of precedence. The maps themselves stay live.
		this.maps = Arrays.asList(maps.clone());
	}

	@Override
	public boolean containsKey(Object key) {
		for (Map<K, V> map : maps) {
			if (map.containsKey(key)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public V get(Object key) {
		for (Map<K, V> map : maps) {
			// This uses containsKey, not a null check, so a key mapped to null in an earlier map
			// hides the later maps.
			if (map.containsKey(key)) {
				return map.get(key);
			}
		}
		return null;
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		final Map<K, V> merged = new LinkedHashMap<>();
		// Filled from the last map to the first, so earlier maps overwrite. For example, {a=1} and
		// {a=2, b=3} give a=1, b=3.
		for (int i = maps.size() - 1; i >= 0; i--) {
			merged.putAll(maps.get(i));
		}
		return java.util.Collections.unmodifiableMap(merged).entrySet();
	}
}
