/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable;

import com.google.gson.JsonElement;

/**
 * An object configured from JSON.
 *
 * @param <C> the type of the runtime context
 * @param <E> the type of the edit context
 */
public interface Configurable<C, E> {

	/**
	 * Configures the object.
	 *
	 * @param config the configuration
	 * @param context the runtime context
	 * @param edtCtx the edit context
	 * @param configEditor the editor that holds the configuration, {@code null} to use the
	 *            object's own
	 * @throws ConfigurationException if the configuration can't be applied
	 */
	void configure(JsonElement config, C context, E edtCtx, ConfigEditor<?> configEditor) throws ConfigurationException;

	/**
	 * @param context the runtime context
	 * @param edtCtx the edit context
	 * @return the editor of the object's configuration
	 */
	ConfigEditor<?> getConfigEditor(C context, E edtCtx);
}
