package xcnf.auth.util;

/**
 * Supplies the values of the <code>${name}</code> placeholders that
 * {@link PropertyUtils#replaceProperties(String, PlaceholderResolver)} finds.
 */
@FunctionalInterface
public interface PlaceholderResolver {

	/**
	 * Returns the value for the placeholder with the given name.
	 *
	 * @param placeholderName the name between <code>${</code> and <code>}</code>, trimmed
	 * @return the value, or {@code null} if the placeholder cannot be resolved
	 */
	String resolvePlaceholder(String placeholderName);

}
