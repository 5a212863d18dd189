package xcnf.core.view;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import xcnf.core.context.ViewContext;

/**
 * Changes attributes of a view description as given by a text of attribute-value pairs, e.g.
 * {@code insertButton 0 cmdPanelType "a.b.C" viewTitle +" (Kopie)"}. An attribute is a property of
 * {@link ViewDesc} with a setter (e.g. {@code xWidth} for {@link ViewDesc#setXWidth(int)}) or a
 * setting of XCNF_VIEW in camel case (e.g. {@code insertButton} for INSERT_BUTTON). A value with
 * blanks is put in double quotes, {@code $null} stands for no value, and a leading {@code +}
 * appends the value to the current text.
 */
public class SimpleViewDescModifier implements ViewDescModifier {

    private final String params;

    /**
     * A modifier that leaves the description as it is.
     */
    public SimpleViewDescModifier() {
        this(null);
    }

    /**
     * @param params the attribute-value pairs, may be {@code null}.
     */
    public SimpleViewDescModifier(final String params) {
        this.params = params;
    }

    @Override
    public void modifyViewDesc(final ViewContext ctx, final ViewDesc viewDesc) {
        // Values are filled in before splitting, so a filled-in value with blanks splits into
        // several tokens unless the text puts it in quotes.
        final List<String> tokens = tokensOf(resolve(params));
        // Tokens come in attribute-value pairs. A null or empty text gives no tokens and changes
        // nothing.
        if (tokens.size() % 2 != 0) {
            throw new IllegalArgumentException("attribute without value in view modifier '" + params + "'");
        }
        for (int i = 0; i < tokens.size(); i += 2) {
            modify(viewDesc, tokens.get(i), tokens.get(i + 1));
        }
    }

    /**
     * Hook for subclasses to fill in values before the text is read.
     *
     * @param text the attribute-value pairs, may be {@code null}.
     * @return the text to read.
     */
    protected String resolve(final String text) {
        return text;
    }

    /**
     * Splits at blanks outside of double quotes; a doubled quote within quotes stands for a quote.
     */
    private static List<String> tokensOf(final String text) {
        final List<String> tokens = new ArrayList<>();
        if (text == null) {
            return tokens;
        }
        final StringBuilder token = new StringBuilder();
        boolean quoted = false;
        boolean inToken = false;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '"') {
                // Within quotes a doubled quote stands for one: "a""b" gives a"b.
                if (quoted && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    token.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                    // An opening quote starts a token, so "" gives an empty value rather than
                    // nothing.
                    inToken = true;
                }
            } else if (!quoted && Character.isWhitespace(c)) {
                if (inToken) {
                    tokens.add(token.toString());
                    token.setLength(0);
                    inToken = false;
                }
            } else {
                token.append(c);
                inToken = true;
            }
        }
        if (quoted) {
            throw new IllegalArgumentException("unclosed quote in view modifier '" + text + "'");
        }
        if (inToken) {
            tokens.add(token.toString());
        }
        return tokens;
    }

    private static void modify(final ViewDesc viewDesc, final String attribute, final String valueToken) {
        // Quotes are already removed here, so +" (Kopie)" arrives as "+ (Kopie)" and appends "
        // (Kopie)".
        final boolean append = valueToken.startsWith("+");
        final String value = "$null".equals(valueToken) ? null : append ? valueToken.substring(1) : valueToken;
        try {
            // A public setter of a supported type is preferred. Otherwise the field of that name
            // in ViewDesc is set directly, which reaches settings that have no setter.
            final Optional<Method> setter = setterOf(attribute);
            if (setter.isPresent()) {
                final Class<?> type = setter.get().getParameterTypes()[0];
                final Object current = append ? getterOf(attribute, type).invoke(viewDesc) : null;
                setter.get().invoke(viewDesc, valueOf(attribute, type, value, current));
                return;
            }
            final Field field = ViewDesc.class.getDeclaredField(attribute);
            // Needed because the fields of ViewDesc are private.
            field.setAccessible(true);
            final Object current = append ? field.get(viewDesc) : null;
            field.set(viewDesc, valueOf(attribute, field.getType(), value, current));
        } catch (NoSuchFieldException | NoSuchMethodException failure) {
            throw new IllegalArgumentException("unknown attribute '" + attribute + "' of view description", failure);
        } catch (IllegalAccessException | InvocationTargetException failure) {
            throw new IllegalStateException("can't set attribute '" + attribute + "' of view description", failure);
        }
    }

    private static Optional<Method> setterOf(final String attribute) {
        // Example: xWidth looks for setXWidth.
        final String name = "set" + attribute.substring(0, 1).toUpperCase(Locale.ROOT) + attribute.substring(1);
        return Stream.of(ViewDesc.class.getMethods())
                .filter(method -> method.getName().equals(name) && method.getParameterCount() == 1)
                .filter(method -> isSupported(method.getParameterTypes()[0]))
                .findFirst();
    }

    private static Method getterOf(final String attribute, final Class<?> type) throws NoSuchMethodException {
        final String capitalized = attribute.substring(0, 1).toUpperCase(Locale.ROOT) + attribute.substring(1);
        // Only called when appending. A boolean is read by isX, everything else by getX.
        return ViewDesc.class.getMethod((type == boolean.class ? "is" : "get") + capitalized);
    }

    private static boolean isSupported(final Class<?> type) {
        return type == String.class || type == int.class || type == Integer.class || type == boolean.class;
    }

    private static Object valueOf(final String attribute, final Class<?> type, final String value, final Object current) {
        if (type == String.class) {
            // Appending $null adds nothing, while a plain $null sets null.
            return current == null ? value : current + (value == null ? "" : value);
        }
        // Only appending yields a current value, so a non-text attribute can be appended to only
        // while it is null.
        if (current != null) {
            throw new IllegalArgumentException("can't append to attribute '" + attribute + "'");
        }
        if (type == boolean.class) {
            // Only true and x (in either case) and 1 count as true. $null and any other text give
            // false.
            return value != null && ("true".equalsIgnoreCase(value) || "x".equalsIgnoreCase(value) || "1".equals(value));
        }
        if (type == Integer.class) {
            return value == null ? null : Integer.valueOf(value);
        }
        if (type == int.class) {
            if (value == null) {
                throw new IllegalArgumentException("attribute '" + attribute + "' needs a value");
            }
            // A non-numeric value throws NumberFormatException.
            return Integer.parseInt(value);
        }
        throw new IllegalArgumentException("attribute '" + attribute + "' can't be set by a view modifier");
    }
}
