package xcnf.core.view.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Reads, tests and removes the annotations of a view query.
 *
 * <p>An annotation starts a line of the query (blanks before it are allowed) with {@code @} and the
 * name of its {@link Annotation.Type type}, in any case, optionally followed by attributes in
 * parentheses, which may span lines:
 *
 * <pre>
 * &#64;NO_ROWNUM_LIMIT
 * &#64;PARAMETER(name="JAHR", label="Jahr", default="2020", type="java.lang.Integer")
 * &#64;FUNCTION(name="f", class="a.b.C", method="m", parametertypes={"java.lang.String"})
 * &#64;ACTION(before="call set_context(1)", after="call set_context(0)")
 * select ... from ... where ${xcnf.JAHR} ...
 * </pre>
 *
 * An attribute value is a double-quoted string (a doubled quote stands for a quote), a list of
 * such strings in braces, or a bare word. Text within SQL string literals is never taken as an
 * annotation, and a line starting with {@code @} and no type name is left as it is.
 */
public final class Annotations {

	private Annotations() {
		// Non-instantiable
	}

	/**
	 * @param type the type to look for
	 * @param annotations the annotations of a view
	 * @return true if one of the annotations is of the given type
	 */
	public static boolean isAnnotated(Annotation.Type type, List<Annotation> annotations) {
		return annotations != null && annotations.stream().anyMatch(annotation -> annotation.getType() == type);
	}

	/**
	 * Reads the annotations of a query, in the order they are written.
	 *
	 * @param query the query text, may be null
	 * @return the annotations, never null
	 * @throws IllegalArgumentException if an annotation is malformed or lacks mandatory attributes
	 */
	public static List<Annotation> annotationsOf(String query) {
		List<Annotation> annotations = new ArrayList<>();
		if (query != null) {
			// This call only collects annotations; no text is copied.
			new Scanner(query).scan(annotations, null);
		}
		return Collections.unmodifiableList(annotations);
	}

	/**
	 * Returns the query without its annotations; everything else, line breaks included, stays.
	 *
	 * @param query the query text
	 * @return see description
	 */
	public static String removeAnnotationsFrom(String query) {
		// Unlike annotationsOf, this fails on a null query.
		StringBuilder result = new StringBuilder(query.length());
		// This call only copies text. Annotations are still built, so a malformed one throws here
		// as well.
		new Scanner(query).scan(null, result);
		return result.toString();
	}

	/**
	 * Walks over a query, collecting annotations and/or copying the text that is not part of one.
	 */
	private static final class Scanner {

		private final String text;
		private int pos;

		Scanner(String text) {
			this.text = text;
		}

		/**
		 * lineStart stays true over leading blanks, so an annotation may be indented. inLiteral
		 * flips at every quote, and a doubled quote flips twice, so in 'it''s' the text between
		 * the outer quotes stays one literal.
		 */
		void scan(List<Annotation> annotations, StringBuilder rest) {
			boolean lineStart = true;
			boolean inLiteral = false;
			while (pos < text.length()) {
				char c = text.charAt(pos);
				if (!inLiteral && lineStart && c == '@') {
					int start = pos;
					Optional<Annotation> annotation = readAnnotation();
					if (annotation.isPresent()) {
						if (annotations != null) {
							annotations.add(annotation.get());
						}
						// lineStart becomes false, so a second annotation on the same line is
						// copied as plain text. The annotation's own text is never copied; the
						// line break after it is.
						lineStart = false;
						continue;
					}
					// No type name follows, so the scan rewinds and the '@' is copied as ordinary
					// text.
					pos = start;
				}
				if (c == '\'') {
					inLiteral = !inLiteral;
				}
				if (c == '\n') {
					lineStart = true;
				} else if (!Character.isWhitespace(c)) {
					lineStart = false;
				}
				if (rest != null) {
					rest.append(c);
				}
				pos++;
			}
		}

		/**
		 * Reads an annotation at the current '@'; empty (position undefined) if no type name
		 * follows.
		 */
		private Optional<Annotation> readAnnotation() {
			pos++;
			int nameStart = pos;
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
				pos++;
			}
			Annotation.Type type;
			try {
				// The name is matched without regard to case, so @no_rownum_limit is accepted. An
				// empty or unknown name makes valueOf throw, and the line is not an annotation.
				type = Annotation.Type.valueOf(text.substring(nameStart, pos).toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException notAnAnnotation) {
				return Optional.empty();
			}
			int afterName = pos;
			// Attributes must open on the line of the name, so a query line starting with '('
			// after a bare annotation is not taken for attributes.
			while (pos < text.length() && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t')) {
				pos++;
			}
			Map<String, Object> attributes = new LinkedHashMap<>();
			if (pos < text.length() && text.charAt(pos) == '(') {
				pos++;
				readAttributes(type, attributes);
			} else {
				// Without attributes the scan rewinds over the blanks, so they are copied with the
				// rest of the line.
				pos = afterName;
			}
			return Optional.of(newAnnotation(type, attributes));
		}

		private void readAttributes(Annotation.Type type, Map<String, Object> attributes) {
			skipBlanks();
			// "()" gives an empty attribute map.
			if (peek() == ')') {
				pos++;
				return;
			}
			while (true) {
				skipBlanks();
				int keyStart = pos;
				while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
					pos++;
				}
				// Keys are lower-cased, so Before= and before= are the same key. A repeated key
				// keeps its last value.
				String key = text.substring(keyStart, pos).toLowerCase(Locale.ROOT);
				skipBlanks();
				if (key.isEmpty() || peek() != '=') {
					throw malformed(type, "attribute name and '=' expected");
				}
				pos++;
				skipBlanks();
				attributes.put(key, readValue(type));
				skipBlanks();
				// peek gives '\0' at the end of the text, so an unclosed list fails with "',' or
				// ')' expected" instead of an index error.
				char next = peek();
				pos++;
				if (next == ')') {
					return;
				}
				if (next != ',') {
					throw malformed(type, "',' or ')' expected");
				}
			}
		}

		private Object readValue(Annotation.Type type) {
			char c = peek();
			if (c == '"') {
				return readQuoted(type);
			}
			if (c == '{') {
				pos++;
				List<String> values = new ArrayList<>();
				skipBlanks();
				if (peek() == '}') {
					pos++;
					return values;
				}
				while (true) {
					skipBlanks();
					values.add(peek() == '"' ? readQuoted(type) : readWord(type));
					skipBlanks();
					char next = peek();
					pos++;
					if (next == '}') {
						return values;
					}
					if (next != ',') {
						throw malformed(type, "',' or '}' expected");
					}
				}
			}
			return readWord(type);
		}

		/**
		 * Everything up to the closing quote is taken as it is, line breaks included. A doubled
		 * quote gives one quote: "a""b" reads as a"b.
		 */
		private String readQuoted(Annotation.Type type) {
			StringBuilder value = new StringBuilder();
			pos++;
			while (true) {
				if (pos >= text.length()) {
					throw malformed(type, "unterminated string");
				}
				char c = text.charAt(pos++);
				if (c == '"') {
					if (pos < text.length() && text.charAt(pos) == '"') {
						value.append('"');
						pos++;
					} else {
						return value.toString();
					}
				} else {
					value.append(c);
				}
			}
		}

		private String readWord(Annotation.Type type) {
			int start = pos;
			// A bare word ends at a blank, a comma, ')' or '}', so it can contain none of these.
			while (pos < text.length() && ",)}".indexOf(text.charAt(pos)) == -1 && !Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			if (start == pos) {
				throw malformed(type, "value expected");
			}
			return text.substring(start, pos);
		}

		private char peek() {
			return pos < text.length() ? text.charAt(pos) : '\0';
		}

		private void skipBlanks() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		/**
		 * The position is where reading stopped, which helps locate the fault in the query text.
		 */
		private IllegalArgumentException malformed(Annotation.Type type, String reason) {
			return new IllegalArgumentException("Malformed annotation @" + type + " at position " + pos + ": " + reason);
		}
	}

	/**
	 * The factories of FUNCTION, PARAMETER and ACTION check their mandatory attributes. The other
	 * types ignore any attributes given.
	 */
	private static Annotation newAnnotation(Annotation.Type type, Map<String, Object> attributes) {
		return switch (type) {
			case FUNCTION -> FunctionAnnotation.newFunctionAnnotationFrom(type, attributes);
			case PARAMETER -> ParameterAnnotation.newParameterAnnotationFrom(type, attributes);
			case ACTION -> ActionAnnotation.newActionAnnotationFrom(attributes);
			default -> new Annotation(type);
		};
	}
}
