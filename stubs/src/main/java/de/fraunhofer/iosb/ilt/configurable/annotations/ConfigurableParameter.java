/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter of a {@link ConfigurableConstructor} with what it gets.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ConfigurableParameter {

	/**
	 * What a constructor parameter gets.
	 */
	enum ConfigurableParameterType {
		/** the runtime context */
		RUNTIME_CONTEXT,
		/** the edit context */
		EDIT_CONTEXT,
		/** the value configured by the JSON member {@link ConfigurableParameter#jsonField()} */
		CONFIGURATION
	}

	/** @return what the parameter gets */
	ConfigurableParameterType type() default ConfigurableParameterType.CONFIGURATION;

	/**
	 * @return the JSON member configuring the parameter (for {@code CONFIGURATION}); it is read
	 *         by the editor of the class's configurable field of that JSON name
	 */
	String jsonField() default "";
}
