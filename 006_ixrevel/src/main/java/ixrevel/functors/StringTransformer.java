package ixrevel.functors;

import org.apache.commons.collections4.Transformer;

/**
 * A {@link Transformer} to turn objects into string values.
 */
public enum StringTransformer implements Transformer<Object, String> {
	/**
	 * The singleton instance of this class.
	 */
	SINGLETON_INSTANCE;


	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String transform(Object input) {

		// Null maps to null rather than to the string "null" that String.valueOf would produce.
		return input == null ? null : String.valueOf(input);
	}

	/**
	 * Returns the single instance.
	 * 
	 * @return the singleton instance
	 */
	public static StringTransformer instance() {
		return SINGLETON_INSTANCE;
	}
}
