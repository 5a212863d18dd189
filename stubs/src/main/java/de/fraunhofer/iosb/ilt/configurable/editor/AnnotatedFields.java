/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the editor of an object from its fields marked {@link ConfigurableField} and writes
 * the edited values back into the fields. A field without option annotation takes its current
 * value as default. A field that the class's configurable constructor already set from its JSON
 * member is left as the constructor set it.
 */
public final class AnnotatedFields {

	private AnnotatedFields() {
		// hidden
	}

	private static List<Field> configurableFields(Class<?> type) {
		final List<Field> fields = new ArrayList<>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(ConfigurableField.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String jsonName(Field field) {
		final String jsonField = field.getAnnotation(ConfigurableField.class).jsonField();
		return jsonField.isEmpty() ? field.getName() : jsonField;
	}

	/**
	 * @param target the configured object
	 * @param context the runtime context
	 * @param edtCtx the edit context
	 * @return the editor of the object's fields, one option per field
	 */
	public static EditorMap<Object> editorOf(Object target, Object context, Object edtCtx) {
		final EditorMap<Object> editor = new EditorMap<>();
		for (Field field : configurableFields(target.getClass())) {
			final ConfigurableField annotation = field.getAnnotation(ConfigurableField.class);
			editor.addOption(jsonName(field),
					createEditor(annotation.editor(), field, currentValue(target, field), annotation.label(), annotation.description(), context, edtCtx),
					annotation.optional());
		}
		return editor;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static ConfigEditor<?> createEditor(Class<?> editorType, Field field, Object current, String label,
			String description, Object context, Object edtCtx) {
		if (editorType == EditorString.class) {
			final EditorString.EdOptsString opts = field.getAnnotation(EditorString.EdOptsString.class);
			final String dflt = opts == null ? (current instanceof String s ? s : null) : (opts.dfltIsNull() ? null : opts.dflt());
			return new EditorString(dflt, opts == null ? 1 : opts.lines(), label, description);
		}
		if (editorType == EditorBoolean.class) {
			final EditorBoolean.EdOptsBool opts = field.getAnnotation(EditorBoolean.EdOptsBool.class);
			return new EditorBoolean(opts == null ? Boolean.TRUE.equals(current) : opts.dflt(), label, description);
		}
		if (editorType == EditorInt.class) {
			final EditorInt.EdOptsInt opts = field.getAnnotation(EditorInt.EdOptsInt.class);
			return opts == null
					? new EditorInt(Integer.MIN_VALUE, Integer.MAX_VALUE, current instanceof Number n ? n.intValue() : 0, label, description)
					: new EditorInt(opts.min(), opts.max(), opts.dflt(), label, description);
		}
		if (editorType == EditorLong.class) {
			final EditorLong.EdOptsLong opts = field.getAnnotation(EditorLong.EdOptsLong.class);
			return opts == null
					? new EditorLong(Long.MIN_VALUE, Long.MAX_VALUE, current instanceof Number n ? n.longValue() : 0L, label, description)
					: new EditorLong(opts.min(), opts.max(), opts.dflt(), label, description);
		}
		if (editorType == EditorDouble.class) {
			final EditorDouble.EdOptsDouble opts = field.getAnnotation(EditorDouble.EdOptsDouble.class);
			return opts == null
					? new EditorDouble(-Double.MAX_VALUE, Double.MAX_VALUE, current instanceof Number n ? n.doubleValue() : 0d, label, description)
					: new EditorDouble(opts.min(), opts.max(), opts.dflt(), label, description);
		}
		if (editorType == EditorEnum.class) {
			final EditorEnum.EdOptsEnum opts = field.getAnnotation(EditorEnum.EdOptsEnum.class);
			final Class sourceType = opts != null ? opts.sourceType() : field.getType();
			final Object dflt = opts != null && !opts.dflt().isEmpty() ? Enum.valueOf(sourceType, opts.dflt())
					: (sourceType.isInstance(current) ? current : null);
			return new EditorEnum(sourceType, (Enum) dflt, label, description);
		}
		if (editorType == EditorSubclass.class) {
			final EditorSubclass.EdOptsSubclass opts = field.getAnnotation(EditorSubclass.EdOptsSubclass.class);
			return new EditorSubclass(context, edtCtx, opts != null ? opts.iface() : field.getType(), label, description);
		}
		if (editorType == EditorClass.class) {
			final EditorClass.EdOptsClass opts = field.getAnnotation(EditorClass.EdOptsClass.class);
			return new EditorClass(context, edtCtx, opts != null ? opts.clazz() : field.getType());
		}
		if (editorType == EditorList.class) {
			final EditorList.EdOptsList opts = field.getAnnotation(EditorList.EdOptsList.class);
			if (opts == null) {
				throw new IllegalArgumentException("list field " + field + " lacks EdOptsList");
			}
			return new EditorList(() -> createEditor(opts.editor(), field, null, label, description, context, edtCtx));
		}
		try {
			return (ConfigEditor<?>) editorType.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException exc) {
			throw new IllegalArgumentException("can't create editor " + editorType.getName() + " of " + field, exc);
		}
	}

	/**
	 * Gives the value that the JSON member of a configuration configures, read by the editor of
	 * the class's configurable field of that JSON name (for a constructor parameter).
	 *
	 * @param type the configurable class
	 * @param jsonField the JSON member
	 * @param config the configuration of the instance
	 * @param context the runtime context
	 * @param edtCtx the edit context
	 * @return the configured value
	 * @throws ConfigurationException if the class has no such field or the value can't be made
	 */
	public static Object configuredValue(Class<?> type, String jsonField, JsonElement config, Object context,
			Object edtCtx) throws ConfigurationException {
		for (Field field : configurableFields(type)) {
			if (jsonName(field).equals(jsonField)) {
				final ConfigurableField annotation = field.getAnnotation(ConfigurableField.class);
				final ConfigEditor<?> editor = createEditor(annotation.editor(), field, null, annotation.label(),
						annotation.description(), context, edtCtx);
				final JsonObject object = config != null && config.isJsonObject() ? config.getAsJsonObject() : new JsonObject();
				editor.setConfig(object.has(jsonField) ? object.get(jsonField) : JsonNull.INSTANCE);
				return convert(editor.getValue(), field.getType());
			}
		}
		throw new ConfigurationException(type.getName() + " has no configurable field " + jsonField);
	}

	/**
	 * @return the JSON names set by the configurable constructor of the type
	 */
	private static Set<String> constructorFields(Class<?> type) {
		final Set<String> names = new HashSet<>();
		for (Constructor<?> constructor : type.getDeclaredConstructors()) {
			if (constructor.isAnnotationPresent(ConfigurableConstructor.class)) {
				for (Parameter parameter : constructor.getParameters()) {
					final ConfigurableParameter annotation = parameter.getAnnotation(ConfigurableParameter.class);
					if (annotation != null && annotation.type() == ConfigurableParameter.ConfigurableParameterType.CONFIGURATION) {
						names.add(annotation.jsonField());
					}
				}
			}
		}
		return names;
	}

	/**
	 * Writes the values of an editor made by {@link #editorOf(Object, Object, Object)} into the
	 * fields of the object.
	 *
	 * @param target the configured object
	 * @param editor the editor holding the configuration
	 * @throws ConfigurationException if a value can't be made or doesn't fit its field
	 */
	public static void applyValues(Object target, ConfigEditor<?> editor) throws ConfigurationException {
		if (!(editor instanceof AbstractEditorMap<?, ?> map)) {
			throw new ConfigurationException("no editor of the fields of " + target.getClass().getName());
		}
		final Map<String, ConfigEditor<?>> options = map.getOptions();
		final Set<String> setByConstructor = constructorFields(target.getClass());
		for (Field field : configurableFields(target.getClass())) {
			final ConfigEditor<?> option = options.get(jsonName(field));
			if (option == null || (setByConstructor.contains(jsonName(field)) && currentValue(target, field) != null)) {
				continue;
			}
			final Object value = option.getValue();
			try {
				field.set(target, convert(value, field.getType()));
			} catch (IllegalAccessException | IllegalArgumentException exc) {
				throw new ConfigurationException("can't set " + field + " to " + value, exc);
			}
		}
	}

	private static Object currentValue(Object target, Field field) {
		try {
			return field.get(target);
		} catch (IllegalAccessException exc) {
			return null;
		}
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null) {
			return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
		}
		if (value instanceof Number number) {
			if (type == int.class || type == Integer.class) {
				return number.intValue();
			}
			if (type == long.class || type == Long.class) {
				return number.longValue();
			}
			if (type == double.class || type == Double.class) {
				return number.doubleValue();
			}
			if (type == float.class || type == Float.class) {
				return number.floatValue();
			}
		}
		if (value instanceof Enum<?> constant && type == String.class) {
			return constant.name();
		}
		if (value instanceof Collection<?> collection && type.isArray()) {
			final Object array = Array.newInstance(type.getComponentType(), collection.size());
			int i = 0;
			for (Object element : collection) {
				Array.set(array, i++, element);
			}
			return array;
		}
		return value;
	}
}
