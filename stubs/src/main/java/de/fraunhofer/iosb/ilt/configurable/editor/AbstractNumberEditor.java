/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Base of the editors of a number within bounds; values outside are set to the nearest bound.
 *
 * @param <T> the type of the number
 */
public abstract class AbstractNumberEditor<T extends Number & Comparable<T>> extends AbstractValueEditor<T> {

	private final T min;
	private final T max;

	protected AbstractNumberEditor(T min, T max, T dflt, String label, String description) {
		super(dflt, label, description);
		this.min = min;
		this.max = max;
	}

	protected final T bounded(T number) {
		if (number.compareTo(min) < 0) {
			return min;
		}
		return number.compareTo(max) > 0 ? max : number;
	}

	@Override
	public void setValue(T value) {
		super.setValue(value == null ? null : bounded(value));
	}

	@Override
	protected final T fromJson(JsonElement config) {
		return bounded(parse(config));
	}

	/**
	 * @param config a JSON number (or text of a number)
	 * @return the number
	 */
	protected abstract T parse(JsonElement config);

	/**
	 * @param number a number from the spinner
	 * @return it as value type
	 */
	protected abstract T convert(Number number);

	@Override
	public JsonElement getConfig() {
		return new JsonPrimitive(value);
	}

	@Override
	public JComponent getGuiComponent() {
		final SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, convert(1));
		final JSpinner spinner = new JSpinner(model);
		spinner.setToolTipText(getDescription());
		spinner.addChangeListener(event -> value = convert((Number) spinner.getValue()));
		return spinner;
	}
}
