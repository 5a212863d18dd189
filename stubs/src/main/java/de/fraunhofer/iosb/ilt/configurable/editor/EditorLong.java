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
 * Edits a number of type long within bounds.
 */
public class EditorLong extends AbstractNumberEditor<Long> {

	/**
	 * The options of a number field of type long.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsLong {
		/** @return the lowest value */
		long min() default Long.MIN_VALUE;

		/** @return the highest value */
		long max() default Long.MAX_VALUE;

		/** @return the default */
		long dflt() default 0;
	}

	public EditorLong(long min, long max, long dflt, String label, String description) {
		super(min, max, dflt, label, description);
	}

	@Override
	protected Long parse(JsonElement config) {
		return config.getAsLong();
	}

	@Override
	protected Long convert(Number number) {
		return number.longValue();
	}
}
