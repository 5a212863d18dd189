package ixrevel.functors;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.collections4.Transformer;

/**
 * A {@link Transformer} to turn objects into string values. If the object is a
 * {@link Date}, it is formatted with the {@link DateFormat} supplied via
 * {@link #StringFormatTransformer(DateFormat)} or
 * {@link #StringFormatTransformer(DateFormat, NumberFormat)} which by default is
 * {@link DateFormat#getInstance()}. If the object is a {@link Number}, it is
 * formatted with the {@link NumberFormat} supplied via
 * {@link #StringFormatTransformer(NumberFormat)} or
 * {@link #StringFormatTransformer(DateFormat, NumberFormat)} which by default
 * is {@link NumberFormat#getInstance()}.
 */
public final class StringFormatTransformer implements Transformer<Object, String> {

	private static final StringFormatTransformer DEFAULT_INSTANCE;

	static {
		DEFAULT_INSTANCE = new StringFormatTransformer();
	}

	private final DateFormat dateFormat;
	private final NumberFormat numberFormat;

	private StringFormatTransformer() {
		// The shared formats are cloned because DateFormat and NumberFormat are mutable and not
		// thread-safe; the default instance gets its own copies.
		this((DateFormat) DateFormat.getInstance().clone(), (NumberFormat) NumberFormat.getInstance().clone());
	}

	/**
	 * Constructs a new instance that uses the {@link NumberFormat} that
	 * {@link NumberFormat#getInstance()} returns to transform a {@link Number}.
	 * 
	 * @param dataFormat the date format
	 */
	public StringFormatTransformer(final DateFormat dataFormat) {
		// Unlike the default constructor, this one does not clone the format, so each call gets a
		// fresh instance from the factory method.
		this(dataFormat, NumberFormat.getInstance());
	}

	/**
	 * Constructs a new instance that uses the {@link DateFormat} that
	 * {@link DateFormat#getInstance()} returns to transform a {@link Date}.
	 * 
	 * @param numberFormat the number format
	 */
	public StringFormatTransformer(final NumberFormat numberFormat) {
		this(DateFormat.getInstance(), numberFormat);
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param dateFormat   the date format
	 * @param numberFormat the number format
	 */
	public StringFormatTransformer(final DateFormat dateFormat, final NumberFormat numberFormat) {
		// Both formats are mandatory, and a null argument fails here at construction rather than
		// later in transform.
		this.dateFormat = Objects.requireNonNull(dateFormat);
		this.numberFormat = Objects.requireNonNull(numberFormat);
	}

	/**
	 * Returns the default instance.
	 * 
	 * @return the default instance
	 */
	public static StringFormatTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String transform(Object input) {

		// Date is checked before Number; any other non-null object falls back to toString, and
		// null stays null.
		if (input instanceof Date)
			synchronized (dateFormat) {
				return dateFormat.format((Date) input);
			}
		if (input instanceof Number)
			synchronized (numberFormat) {
				return numberFormat.format(input);
			}

		return input == null ? null : input.toString();
	}
}
