/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.AnnotatedFields;

/**
 * A {@link Configurable} whose configuration is given by its fields marked
 * {@link ConfigurableField}: each field gets the editor named in its annotation, options from
 * the editor's option annotation on the field, and the JSON member named by {@code jsonField}
 * (the field's name if empty).
 *
 * @param <C> the type of the runtime context
 * @param <E> the type of the edit context
 */
public interface AnnotatedConfigurable<C, E> extends Configurable<C, E> {

	@Override
	default void configure(JsonElement config, C context, E edtCtx, ConfigEditor<?> configEditor)
			throws ConfigurationException {
		final ConfigEditor<?> editor = configEditor != null ? configEditor : getConfigEditor(context, edtCtx);
		editor.setConfig(config);
		AnnotatedFields.applyValues(this, editor);
	}

	@Override
	default ConfigEditor<?> getConfigEditor(C context, E edtCtx) {
		return AnnotatedFields.editorOf(this, context, edtCtx);
	}
}
