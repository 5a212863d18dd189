/*
 * Holds a FUNCTION-type annotation: the name by which queries refer to the function, a class name,
 * a method name, parameter type names and an optional default result. The factory first checks
 * that every mandatory attribute key is present in the attribute map. It then casts the looked-up
 * values and passes them to the constructor, which rejects a null name, class or method. Attribute
 * keys are the lowercase enum constant names, e.g. "parametertypes" or "default".
 */
package xcnf.core.view.query;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

final class FunctionAnnotation extends Annotation {

	/*
	 * PRIVATE
	 */

	private static enum Attribute {

		NAME,
		CLASS,
		METHOD,
		/**
		 * PARAMETERTYPES and DEFAULT are skipped by the factory's presence check, so their lookups
		 * may yield null.
		 */
		PARAMETERTYPES(true),
		DEFAULT(true);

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

	FunctionAnnotation(String name, String className, String methodName, List<String> parameterTypeNames, String defaultResult) {
		super(Annotation.Type.FUNCTION);
		this.name = Objects.requireNonNull(name);
		this.className = Objects.requireNonNull(className);
		this.methodName = Objects.requireNonNull(methodName);
		// A null list becomes an empty list; otherwise List.copyOf makes an unmodifiable copy and
		// throws on any null element.
		this.parameterTypeNames = parameterTypeNames == null ? Collections.emptyList() : List.copyOf(parameterTypeNames);
		this.defaultResult = Optional.ofNullable(defaultResult);
	}

	static FunctionAnnotation newFunctionAnnotationFrom(Annotation.Type annotationType, Map<String, Object> attributeDefinitions) {
		for (Attribute attribute : Attribute.values()) {
			if (!attribute.isOptional()) {
				String attributeName = attribute.toString();
				// Only the key is checked here, so a mandatory key mapped to null passes and later
				// fails requireNonNull in the constructor.
				Preconditions.checkArgument(attributeDefinitions.containsKey(attributeName), "Missing mandatory attribute '" + attributeName + "' for annotation of type '" + annotationType + "'.");
			}
		}
		String name = (String)attributeDefinitions.get(Attribute.NAME.toString());
		String className = (String)attributeDefinitions.get(Attribute.CLASS.toString());
		String methodName = (String)attributeDefinitions.get(Attribute.METHOD.toString());
		// The cast is unchecked, so element types are not verified here.
		@SuppressWarnings("unchecked")
		List<String> parameterTypeNames = (List<String>)attributeDefinitions.get(Attribute.PARAMETERTYPES.toString());
		String defaultResult = (String)attributeDefinitions.get(Attribute.DEFAULT.toString());
		return new FunctionAnnotation(name, className, methodName, parameterTypeNames, defaultResult);
	}

	private final String name;
	private final String className;
	private final String methodName;
	private final List<String> parameterTypeNames;
	private final Optional<String> defaultResult;

	public final String getName() {
		return name;
	}

	public final String getClassName() {
		return className;
	}

	public final String getMethodName() {
		return methodName;
	}

	public final List<String> getParameterTypeNames() {
		return Collections.unmodifiableList(parameterTypeNames);
	}

	public final Optional<String> getDefaultResult() {
		return defaultResult;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("type", getType())
				.add("name", name)
				.toString();
	}

}
