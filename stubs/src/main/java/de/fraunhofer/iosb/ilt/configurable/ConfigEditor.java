/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable;

import com.google.gson.JsonElement;

import javax.swing.JComponent;

/**
 * Edits one value of a configuration: reads it from JSON, gives it as value, writes it back to
 * JSON and offers a Swing component to edit it.
 *
 * @param <T> the type of the value
 */
public interface ConfigEditor<T> {

	/**
	 * @return the value as configured (or its default)
	 * @throws ConfigurationException if the configuration can't be turned into a value
	 */
	T getValue() throws ConfigurationException;

	/**
	 * @param value the new value
	 */
	void setValue(T value);

	/**
	 * Takes the configuration; {@code null} or JSON null means the default.
	 *
	 * @param config the configuration
	 */
	void setConfig(JsonElement config);

	/**
	 * @return the current configuration (including what was edited)
	 */
	JsonElement getConfig();

	/**
	 * @return the Swing component editing the value
	 */
	JComponent getGuiComponent();
}
