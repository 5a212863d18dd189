/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits a JSON object: each named option (member) has its own editor.
 *
 * @param <T> the type of the value
 * @param <V> the type of the configured objects the options belong to
 */
public abstract class AbstractEditorMap<T, V> implements ConfigEditor<T> {

	/**
	 * An option: its editor and whether the configuration may leave it out.
	 */
	protected static final class Item {
		final ConfigEditor<?> editor;
		final boolean optional;

		Item(ConfigEditor<?> editor, boolean optional) {
			this.editor = editor;
			this.optional = optional;
		}
	}

	private final Map<String, Item> options = new LinkedHashMap<>();

	/**
	 * @param name the JSON member of the option
	 * @param editor the editor of the option
	 * @param optional true if the configuration may leave it out
	 */
	public void addOption(String name, ConfigEditor<?> editor, boolean optional) {
		options.put(name, new Item(editor, optional));
	}

	/**
	 * @return the editors of the options, by name
	 */
	protected final Map<String, ConfigEditor<?>> getOptions() {
		final Map<String, ConfigEditor<?>> editors = new LinkedHashMap<>();
		options.forEach((name, item) -> editors.put(name, item.editor));
		return editors;
	}

	/**
	 * Hands each member of the object to its option's editor; a missing member (or no object)
	 * gives the option its default.
	 */
	@Override
	public void setConfig(JsonElement config) {
		final JsonObject object = config != null && config.isJsonObject() ? config.getAsJsonObject() : new JsonObject();
		options.forEach((name, item) -> item.editor.setConfig(object.has(name) ? object.get(name) : JsonNull.INSTANCE));
	}

	@Override
	public JsonElement getConfig() {
		final JsonObject object = new JsonObject();
		options.forEach((name, item) -> {
			final JsonElement value = item.editor.getConfig();
			if (!(item.optional && (value == null || value.isJsonNull()))) {
				object.add(name, value == null ? JsonNull.INSTANCE : value);
			}
		});
		return object;
	}

	@Override
	public JComponent getGuiComponent() {
		final JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		for (Map.Entry<String, Item> entry : options.entrySet()) {
			final ConfigEditor<?> editor = entry.getValue().editor;
			final String label = editor instanceof AbstractValueEditor<?> valueEditor && valueEditor.getLabel() != null
					&& !valueEditor.getLabel().isEmpty() ? valueEditor.getLabel() : entry.getKey();
			final GridBagConstraints labelConstraints = new GridBagConstraints();
			labelConstraints.gridx = 0;
			labelConstraints.gridy = row;
			labelConstraints.anchor = GridBagConstraints.NORTHWEST;
			labelConstraints.insets = new Insets(2, 2, 2, 6);
			panel.add(new JLabel(label), labelConstraints);
			final GridBagConstraints editorConstraints = new GridBagConstraints();
			editorConstraints.gridx = 1;
			editorConstraints.gridy = row++;
			editorConstraints.weightx = 1;
			editorConstraints.fill = GridBagConstraints.HORIZONTAL;
			editorConstraints.insets = new Insets(2, 0, 2, 2);
			panel.add(editor.getGuiComponent(), editorConstraints);
		}
		return panel;
	}
}
