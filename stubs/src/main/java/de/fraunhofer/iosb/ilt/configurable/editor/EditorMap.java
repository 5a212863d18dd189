/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Edits a JSON object whose value is the map of its options' values.
 *
 * @param <V> the type of the configured objects the options belong to
 */
public class EditorMap<V> extends AbstractEditorMap<Map<String, Object>, V> {

	@Override
	public Map<String, Object> getValue() throws ConfigurationException {
		final Map<String, Object> values = new LinkedHashMap<>();
		for (Map.Entry<String, ConfigEditor<?>> option : getOptions().entrySet()) {
			values.put(option.getKey(), option.getValue().getValue());
		}
		return values;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setValue(Map<String, Object> values) {
		getOptions().forEach((name, editor) -> {
			if (values.containsKey(name)) {
				((ConfigEditor) editor).setValue(values.get(name));
			}
		});
	}
}
