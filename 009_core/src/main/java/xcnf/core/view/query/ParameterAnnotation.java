/*
 * Holds a PARAMETER-type annotation: name, display label, default value as text and the class of
 * the value. The factory checks that the name and default keys are present, loads the type class
 * by name through this class's class loader, or uses String when no type is given, and builds the
 * instance. A type that can't be loaded becomes an IllegalArgumentException carrying the original
 * cause.
 */
package xcnf.core.view.query;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Objects;

/**
 * Represents an annotation of type {@link Annotation.Type#PARAMETER PARAMETER}.
 */
final class ParameterAnnotation extends Annotation {

	/*
	 * PRIVATE
	 */

	private static enum Attribute {

		NAME,
		/**
		 * LABEL and TYPE may be absent; NAME and DEFAULT must be present as keys.
		 */
		LABEL(true),
		DEFAULT,
		TYPE(true);

		private final boolean optional;

		private Attribute() {
			this(false);
		}

		private Attribute(boolean optional) {
			this.optional = optional;
		}

		boolean isOptional() {
			return optional;
		}

		@Override
		public String toString() {
			return name().toLowerCase();
		}
	};

	/*
	 * NON-PRIVATE
	 */

	ParameterAnnotation(String name, String label, String defaultValue, Class<?> valueType) {
		super(Annotation.Type.PARAMETER);
		this.name = Objects.requireNonNull(name);
		// Without a label the name is used, e.g. name "from" and no label gives label "from".
		this.label = label != null ? label : name;
		// The default must be non-null even though its key already passed the presence check.
		this.defaultValue = Objects.requireNonNull(defaultValue);
		this.valueType = Objects.requireNonNull(valueType);
	}

	static ParameterAnnotation newParameterAnnotationFrom(Annotation.Type annotationType, Map<String, Object> attributeDefinitions) {
		for (Attribute attribute : Attribute.values()) {
			if (!attribute.isOptional()) {
				String attributeName = attribute.toString();
				Preconditions.checkArgument(attributeDefinitions.containsKey(attributeName), "Missing mandatory attribute '" + attributeName + "' for annotation of type '" + annotationType + "'.");
			}
		}
		String typeName = (String)attributeDefinitions.get(Attribute.TYPE.toString());
		try {
			// The type name must be a binary class name the loader can find, e.g.
			// "java.lang.Integer".
			Class<?> typeClass = typeName != null ? ParameterAnnotation.class.getClassLoader().loadClass(typeName) : String.class;
			String name = (String)attributeDefinitions.get(Attribute.NAME.toString());
			String label = (String)attributeDefinitions.get(Attribute.LABEL.toString());
			String defaultValue = (String)attributeDefinitions.get(Attribute.DEFAULT.toString());
			return new ParameterAnnotation(name, label, defaultValue, typeClass);
		} catch (ClassNotFoundException classNotFoundException) {
			throw new IllegalArgumentException("Unsupported annotation value type encountered: " + typeName, classNotFoundException);
		}
	}

	private final String name;
	private final String defaultValue;
	private final String label;
	private final Class<?> valueType;

	public final String getName() {
		return name;
	}

	public final String getLabel() {
		return label;
	}

	public final String getDefault() {
		return defaultValue;
	}

	public final Class<?> getValueType() {
		return valueType;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("type", getType())
				.add("name", name)
				.add("default", defaultValue)
				.toString();
	}
}
