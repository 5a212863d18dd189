/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.awt.BorderLayout;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Edits an instance of a class implementing or extending a given type: the configuration is
 * {@code {"className": ..., "classConfig": ...}}, the value is the configured instance, created
 * by the edit context if that is a {@link ConfigurableFactory}.
 *
 * @param <C> the type of the runtime context
 * @param <E> the type of the edit context
 * @param <T> the type of the instances
 */
public class EditorSubclass<C, E, T> implements ConfigEditor<T> {

	/**
	 * The options of a field whose value is an instance of a subclass.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsSubclass {
		/** @return the type the classes must implement or extend */
		Class<?> iface();

		/** @return true to show class names without their package */
		boolean shortenClassNames() default false;
	}

	private static final String CLASS_NAME = "className";
	private static final String CLASS_CONFIG = "classConfig";
	private static final ConfigurableFactory DEFAULT_FACTORY = new ConfigurableFactory() {
		// the default instantiation
	};

	private final C context;
	private final E edtCtx;
	private final Class<T> iface;
	private final String label;
	private final String description;
	private String className;
	private JsonElement classConfig = JsonNull.INSTANCE;
	private T value;

	public EditorSubclass(C context, E edtCtx, Class<T> iface, String label, String description) {
		this.context = context;
		this.edtCtx = edtCtx;
		this.iface = iface;
		this.label = label;
		this.description = description;
	}

	/**
	 * @return the configuration of the instance
	 */
	public JsonElement getClassConfig() {
		return classConfig;
	}

	/**
	 * @return the name of the class, {@code null} if none is configured
	 */
	public String getClassName() {
		return className;
	}

	@Override
	public T getValue() throws ConfigurationException {
		if (value == null && className != null && !className.isEmpty()) {
			final ConfigurableFactory factory = edtCtx instanceof ConfigurableFactory f ? f : DEFAULT_FACTORY;
			final Object instance = factory.instantiate(className, classConfig, context, edtCtx);
			if (!iface.isInstance(instance)) {
				throw new ConfigurationException(className + " is no " + iface.getName());
			}
			value = iface.cast(instance);
		}
		return value;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setValue(T value) {
		this.value = value;
		this.className = value == null ? null : value.getClass().getName();
		this.classConfig = value instanceof Configurable configurable
				? configurable.getConfigEditor(context, edtCtx).getConfig() : JsonNull.INSTANCE;
	}

	@Override
	public void setConfig(JsonElement config) {
		value = null;
		className = null;
		classConfig = JsonNull.INSTANCE;
		if (config != null && config.isJsonObject()) {
			final JsonObject object = config.getAsJsonObject();
			if (object.has(CLASS_NAME) && !object.get(CLASS_NAME).isJsonNull()) {
				className = object.get(CLASS_NAME).getAsString();
			}
			if (object.has(CLASS_CONFIG)) {
				classConfig = object.get(CLASS_CONFIG);
			}
		}
	}

	@Override
	public JsonElement getConfig() {
		final JsonObject object = new JsonObject();
		object.addProperty(CLASS_NAME, className);
		object.add(CLASS_CONFIG, classConfig);
		return object;
	}

	@Override
	public JComponent getGuiComponent() {
		final JTextField nameField = new JTextField(className, 40);
		nameField.setToolTipText(description == null ? label : description);
		final JTextArea configArea = new JTextArea(classConfig.toString(), 5, 40);
		nameField.addActionListener(event -> {
			className = nameField.getText().trim();
			value = null;
		});
		configArea.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent event) {
				try {
					classConfig = JsonParser.parseString(configArea.getText());
					value = null;
				} catch (JsonSyntaxException exc) {
					configArea.setToolTipText(exc.getMessage());
				}
			}
		});
		final JPanel panel = new JPanel(new BorderLayout(0, 4));
		panel.add(nameField, BorderLayout.NORTH);
		panel.add(new JScrollPane(configArea), BorderLayout.CENTER);
		return panel;
	}
}
