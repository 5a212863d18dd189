package xcnf.auth.util;

import java.util.Map;
import java.util.Properties;

/**
 * Replaces placeholders of the form <code>${name}</code> in strings, taking the values from the
 * system properties, from a property map or from a {@link PlaceholderResolver}.
 */
public final class PropertyUtils {

	/**
	 * Placeholders do not nest. In "${a${b}}" the name is "a${b" and the second '}' stays as
	 * literal text.
	 */
	private static final String PLACEHOLDER_PREFIX = "${";

	private static final char PLACEHOLDER_SUFFIX = '}';

	private PropertyUtils() {
		// utility class
	}

	/**
	 * Replaces the placeholders in the value by the system properties of the same name.
	 *
	 * @param value the string to resolve, may be {@code null}
	 * @return the resolved string, or {@code null} if the value is {@code null}
	 * @throws IllegalArgumentException if a placeholder is not closed or names no system property
	 */
	public static String replaceProperties(final String value) {
		return replaceProperties(value, System.getProperties());
	}

	/**
	 * Replaces the placeholders in the value by the entries of the given properties.
	 *
	 * @param value      the string to resolve, may be {@code null}
	 * @param properties the property values; a {@link Properties} object also answers from its
	 *                   defaults
	 * @return the resolved string, or {@code null} if the value is {@code null}
	 * @throws IllegalArgumentException if a placeholder is not closed or has no value
	 */
	public static String replaceProperties(final String value, final Map<?, ?> properties) {
		// A Properties object is asked through getProperty so that its defaults answer too.
		// getProperty gives null for non-String values, which then counts as unresolved.
		return replaceProperties(value, placeholderName -> {
			if (properties instanceof Properties props) {
				return props.getProperty(placeholderName);
			}
			final Object propertyValue = properties.get(placeholderName);
			// Values of other maps are turned into text with String.valueOf. Only a missing or
			// null value is unresolved.
			return propertyValue == null ? null : String.valueOf(propertyValue);
		});
	}

	/**
	 * Replaces every placeholder <code>${name}</code> in the value by what the resolver returns for
	 * the trimmed name. Replacement values are not scanned for further placeholders.
	 *
	 * @param value    the string to resolve, may be {@code null}
	 * @param resolver gives the value of each placeholder
	 * @return the resolved string, or {@code null} if the value is {@code null}
	 * @throws IllegalArgumentException if a placeholder is not closed or the resolver returns
	 *                                  {@code null} for it
	 */
	public static String replaceProperties(final String value, final PlaceholderResolver resolver) {
		if (value == null) {
			return null;
		}
		final StringBuilder resolved = new StringBuilder(value.length());
		int start = 0;
		int begin;
		// Scanning resumes after the consumed placeholder, so inserted values are never scanned
		// again. For example, "jdbc:h2:${test.db.dir}/gwdb" with test.db.dir=/var/seldator gives
		// "jdbc:h2:/var/seldator/gwdb".
		while ((begin = value.indexOf(PLACEHOLDER_PREFIX, start)) != -1) {
			// The closing brace is searched only after the prefix, so "}${" never counts as a
			// closed placeholder.
			final int end = value.indexOf(PLACEHOLDER_SUFFIX, begin + PLACEHOLDER_PREFIX.length());
			if (end == -1) {
				throw new IllegalArgumentException("Unclosed placeholder at position " + begin + ".");
			}
			// Whitespace inside the braces is ignored. "${}" asks the resolver for the empty name.
			final String placeholderName = value.substring(begin + PLACEHOLDER_PREFIX.length(), end).trim();
			final String placeholderValue = resolver.resolvePlaceholder(placeholderName);
			if (placeholderValue == null) {
				throw new IllegalArgumentException("Could not resolve placeholder '" + placeholderName + "'.");
			}
			// Text between placeholders is copied verbatim, so a lone '$' or '{' survives
			// unchanged.
			resolved.append(value, start, begin).append(placeholderValue);
			start = end + 1;
		}
		// A value without placeholders comes back as an equal copy.
		return resolved.append(value, start, value.length()).toString();
	}

}
