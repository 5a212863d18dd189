/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Edits an instance of a fixed class: the configuration is the instance's own, the value the
 * configured instance, created by the edit context if that is a {@link ConfigurableFactory}.
 *
 * @param <C> the type of the runtime context
 * @param <E> the type of the edit context
 * @param <T> the class
 */
public class EditorClass<C, E, T> implements ConfigEditor<T> {

	/**
	 * The options of a field whose value is an instance of a fixed class.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsClass {
		/** @return the class */
		Class<?> clazz();
	}

	private static final ConfigurableFactory DEFAULT_FACTORY = new ConfigurableFactory() {
		// the default instantiation
	};

	private final C context;
	private final E edtCtx;
	private final Class<T> clazz;
	private JsonElement config = JsonNull.INSTANCE;
	private T value;
	private ConfigEditor<?> instanceEditor;

	public EditorClass(C context, E edtCtx, Class<T> clazz) {
		this.context = context;
		this.edtCtx = edtCtx;
		this.clazz = clazz;
	}

	@Override
	public T getValue() throws ConfigurationException {
		if (value == null) {
			if (instanceEditor != null) {
				config = instanceEditor.getConfig();
			}
			final ConfigurableFactory factory = edtCtx instanceof ConfigurableFactory f ? f : DEFAULT_FACTORY;
			value = clazz.cast(factory.instantiate(clazz.getName(), config, context, edtCtx));
		}
		return value;
	}

	@Override
	public void setValue(T value) {
		this.value = value;
		this.config = getConfig();
	}

	@Override
	public void setConfig(JsonElement config) {
		this.config = config == null ? JsonNull.INSTANCE : config;
		this.value = null;
		this.instanceEditor = null;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public JsonElement getConfig() {
		if (instanceEditor != null) {
			return instanceEditor.getConfig();
		}
		if (value instanceof Configurable configurable) {
			return configurable.getConfigEditor(context, edtCtx).getConfig();
		}
		return config;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public JComponent getGuiComponent() {
		try {
			final T instance = getValue();
			if (instance instanceof Configurable configurable) {
				instanceEditor = configurable.getConfigEditor(context, edtCtx);
				instanceEditor.setConfig(config);
				value = null;
				return instanceEditor.getGuiComponent();
			}
			return new JLabel(clazz.getSimpleName());
		} catch (ConfigurationException exc) {
			return new JLabel(exc.getMessage());
		}
	}
}
