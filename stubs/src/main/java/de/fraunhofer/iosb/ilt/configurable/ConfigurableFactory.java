/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.AnnotatedFields;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Parameter;

/**
 * Creates configured instances of named classes. A class is created through its constructor
 * marked {@link ConfigurableConstructor} (its parameters get the contexts named by their
 * {@link ConfigurableParameter}: a context, or the value configured by a JSON member) or its
 * constructor without parameters; a {@link Configurable}
 * instance is then configured.
 */
public interface ConfigurableFactory {

	/**
	 * @param className the name of the class
	 * @param config the configuration of the instance
	 * @param runtimeContext the runtime context
	 * @param editContext the edit context
	 * @return the configured instance
	 * @throws ConfigurationException if the class can't be loaded, created or configured
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	default Object instantiate(String className, JsonElement config, Object runtimeContext, Object editContext)
			throws ConfigurationException {
		final Class<?> type;
		try {
			type = loadClass(className);
		} catch (ClassNotFoundException exc) {
			throw new ConfigurationException("unknown class " + className, exc);
		}
		final Object instance;
		try {
			instance = create(type, config, runtimeContext, editContext);
		} catch (ReflectiveOperationException exc) {
			final Throwable cause = exc instanceof InvocationTargetException ite ? ite.getCause() : exc;
			throw new ConfigurationException("can't create " + className, cause);
		}
		if (instance instanceof Configurable configurable) {
			configurable.configure(config, runtimeContext, editContext, null);
		}
		return instance;
	}

	/**
	 * @param name the name of a class
	 * @return the class
	 * @throws ClassNotFoundException if there is no such class
	 */
	default Class<?> loadClass(String name) throws ClassNotFoundException {
		final ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return Class.forName(name, true, loader != null ? loader : ConfigurableFactory.class.getClassLoader());
	}

	private static Object create(Class<?> type, JsonElement config, Object runtimeContext, Object editContext)
			throws ReflectiveOperationException, ConfigurationException {
		for (Constructor<?> constructor : type.getDeclaredConstructors()) {
			if (constructor.isAnnotationPresent(ConfigurableConstructor.class)) {
				final Parameter[] parameters = constructor.getParameters();
				final Object[] arguments = new Object[parameters.length];
				for (int i = 0; i < parameters.length; i++) {
					final ConfigurableParameter annotation = parameters[i].getAnnotation(ConfigurableParameter.class);
					if (annotation == null) {
						throw new InstantiationException("parameter " + i + " of the configurable constructor of "
								+ type.getName() + " has no ConfigurableParameter annotation");
					}
					switch (annotation.type()) {
					case RUNTIME_CONTEXT:
						arguments[i] = runtimeContext;
						break;
					case EDIT_CONTEXT:
						arguments[i] = editContext;
						break;
					default:
						arguments[i] = AnnotatedFields.configuredValue(type, annotation.jsonField(), config, runtimeContext,
								editContext);
					}
				}
				constructor.setAccessible(true);
				return constructor.newInstance(arguments);
			}
		}
		final Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}
}
