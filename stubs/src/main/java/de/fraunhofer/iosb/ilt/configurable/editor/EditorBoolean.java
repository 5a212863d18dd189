/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Edits a flag with a check box.
 */
public class EditorBoolean extends AbstractValueEditor<Boolean> {

	/**
	 * The options of a flag field.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsBool {
		/** @return the default */
		boolean dflt() default false;
	}

	public EditorBoolean(boolean dflt, String label, String description) {
		super(dflt, label, description);
	}

	@Override
	protected Boolean fromJson(JsonElement config) {
		return config.getAsBoolean();
	}

	@Override
	public JsonElement getConfig() {
		return new JsonPrimitive(Boolean.TRUE.equals(value));
	}

	@Override
	public JComponent getGuiComponent() {
		final JCheckBox box = new JCheckBox(getLabel(), Boolean.TRUE.equals(value));
		box.setToolTipText(getDescription());
		box.addItemListener(event -> value = box.isSelected());
		return box;
	}
}
