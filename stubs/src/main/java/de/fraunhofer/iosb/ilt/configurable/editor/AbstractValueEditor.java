/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;

/**
 * Base of the editors of a single value with a default, a label and a description.
 *
 * @param <T> the type of the value
 */
public abstract class AbstractValueEditor<T> implements ConfigEditor<T> {

	private final String label;
	private final String description;
	protected final T dflt;
	protected T value;

	protected AbstractValueEditor(T dflt, String label, String description) {
		this.dflt = dflt;
		this.value = dflt;
		this.label = label;
		this.description = description;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public void setValue(T value) {
		this.value = value;
	}

	@Override
	public void setConfig(JsonElement config) {
		value = config == null || config.isJsonNull() ? dflt : fromJson(config);
	}

	/**
	 * @param config a JSON value, not null
	 * @return the value it gives
	 */
	protected abstract T fromJson(JsonElement config);
}
