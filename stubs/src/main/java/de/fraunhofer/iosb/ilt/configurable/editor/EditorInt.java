/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Edits a number of type int within bounds.
 */
public class EditorInt extends AbstractNumberEditor<Integer> {

	/**
	 * The options of a number field of type int.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsInt {
		/** @return the lowest value */
		int min() default Integer.MIN_VALUE;

		/** @return the highest value */
		int max() default Integer.MAX_VALUE;

		/** @return the default */
		int dflt() default 0;
	}

	public EditorInt(int min, int max, int dflt, String label, String description) {
		super(min, max, dflt, label, description);
	}

	@Override
	protected Integer parse(JsonElement config) {
		return config.getAsInt();
	}

	@Override
	protected Integer convert(Number number) {
		return number.intValue();
	}
}
