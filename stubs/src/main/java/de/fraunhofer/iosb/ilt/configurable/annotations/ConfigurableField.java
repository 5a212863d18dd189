/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.annotations;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is configured, with the editor of its value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigurableField {

	/** @return the editor of the value */
	@SuppressWarnings("rawtypes")
	Class<? extends ConfigEditor> editor();

	/** @return true if the configuration may leave the value out */
	boolean optional() default false;

	/** @return the name of the JSON member, the field's name if empty */
	String jsonField() default "";

	/** @return the label shown in the editor */
	String label() default "";

	/** @return the description shown in the editor */
	String description() default "";
}
