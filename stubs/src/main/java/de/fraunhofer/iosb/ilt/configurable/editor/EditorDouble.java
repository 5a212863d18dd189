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
 * Edits a number of type double within bounds.
 */
public class EditorDouble extends AbstractNumberEditor<Double> {

	/**
	 * The options of a number field of type double.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsDouble {
		/** @return the lowest value */
		double min() default -Double.MAX_VALUE;

		/** @return the highest value */
		double max() default Double.MAX_VALUE;

		/** @return the default */
		double dflt() default 0;
	}

	public EditorDouble(double min, double max, double dflt, String label, String description) {
		super(min, max, dflt, label, description);
	}

	@Override
	protected Double parse(JsonElement config) {
		return config.getAsDouble();
	}

	@Override
	protected Double convert(Number number) {
		return number.doubleValue();
	}
}
