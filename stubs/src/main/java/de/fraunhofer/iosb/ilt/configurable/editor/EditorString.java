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

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Edits a text, in a field or (for several lines) in an area.
 */
public class EditorString extends AbstractValueEditor<String> {

	/**
	 * The options of a text field.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsString {
		/** @return the default */
		String dflt() default "";

		/** @return true if the default is null */
		boolean dfltIsNull() default false;

		/** @return the number of lines of the editor */
		int lines() default 1;
	}

	private final int lines;

	public EditorString(String dflt, int lines, String label, String description) {
		super(dflt, label, description);
		this.lines = Math.max(1, lines);
	}

	@Override
	protected String fromJson(JsonElement config) {
		return config.getAsString();
	}

	@Override
	public JsonElement getConfig() {
		return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
	}

	@Override
	public JComponent getGuiComponent() {
		final JTextComponent text = lines > 1 ? new JTextArea(value, lines, 40) : new JTextField(value, 30);
		text.setToolTipText(getDescription());
		text.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
				value = text.getText();
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				value = text.getText();
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				value = text.getText();
			}
		});
		return lines > 1 ? new JScrollPane(text) : text;
	}
}
