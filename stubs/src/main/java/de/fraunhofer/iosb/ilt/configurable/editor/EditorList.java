/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.EditorFactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Edits a JSON array: each element has its own editor made by the factory.
 *
 * @param <U> the type of the elements' values
 * @param <E> the type of the elements' editors
 */
public class EditorList<U, E extends ConfigEditor<U>> implements ConfigEditor<List<U>>, Iterable<E> {

	/**
	 * The options of a list field.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsList {
		/** @return the editor of the elements */
		@SuppressWarnings("rawtypes")
		Class<? extends ConfigEditor> editor();
	}

	private final EditorFactory<E> factory;
	private final List<E> items = new ArrayList<>();

	public EditorList(EditorFactory<E> factory) {
		this.factory = factory;
	}

	@Override
	public Iterator<E> iterator() {
		return items.iterator();
	}

	@Override
	public List<U> getValue() throws ConfigurationException {
		final List<U> values = new ArrayList<>(items.size());
		for (E item : items) {
			values.add(item.getValue());
		}
		return values;
	}

	@Override
	public void setValue(List<U> values) {
		items.clear();
		for (U value : values) {
			final E item = factory.createEditor();
			item.setValue(value);
			items.add(item);
		}
	}

	@Override
	public void setConfig(JsonElement config) {
		items.clear();
		if (config != null && config.isJsonArray()) {
			for (JsonElement element : config.getAsJsonArray()) {
				final E item = factory.createEditor();
				item.setConfig(element);
				items.add(item);
			}
		}
	}

	@Override
	public JsonElement getConfig() {
		final JsonArray array = new JsonArray();
		for (E item : items) {
			array.add(item.getConfig());
		}
		return array;
	}

	@Override
	public JComponent getGuiComponent() {
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		fill(panel);
		return panel;
	}

	private void fill(JPanel panel) {
		panel.removeAll();
		for (E item : items) {
			final JPanel row = new JPanel();
			row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
			row.add(item.getGuiComponent());
			final JButton remove = new JButton("-");
			remove.addActionListener(event -> {
				items.remove(item);
				fill(panel);
			});
			row.add(remove);
			panel.add(row);
		}
		final JButton add = new JButton("+");
		add.addActionListener(event -> {
			items.add(factory.createEditor());
			fill(panel);
		});
		panel.add(add);
		panel.revalidate();
		panel.repaint();
	}
}
