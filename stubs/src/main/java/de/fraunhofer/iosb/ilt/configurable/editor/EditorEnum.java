/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Edits a constant of an enum, configured by its name.
 *
 * @param <T> the enum
 */
public class EditorEnum<T extends Enum<T>> extends AbstractValueEditor<T> {

	/**
	 * The options of an enum field.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsEnum {
		/** @return the enum */
		@SuppressWarnings("rawtypes")
		Class<? extends Enum> sourceType();

		/** @return the name of the default constant, none if empty */
		String dflt() default "";
	}

	private final Class<T> sourceType;

	public EditorEnum(Class<T> sourceType, T dflt, String label, String description) {
		super(dflt, label, description);
		this.sourceType = sourceType;
	}

	@Override
	protected T fromJson(JsonElement config) {
		return Enum.valueOf(sourceType, config.getAsString());
	}

	@Override
	public JsonElement getConfig() {
		return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.name());
	}

	@Override
	public JComponent getGuiComponent() {
		final JComboBox<T> box = new JComboBox<>(sourceType.getEnumConstants());
		box.setSelectedItem(value);
		box.setToolTipText(getDescription());
		box.addActionListener(event -> value = sourceType.cast(box.getSelectedItem()));
		return box;
	}
}
