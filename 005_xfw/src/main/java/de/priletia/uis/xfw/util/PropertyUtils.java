package de.priletia.uis.xfw.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for two placeholder syntaxes: $SYSTEM{name}, resolved from system properties or
 * the environment, and ${name}, resolved from a map.
 */
public final class PropertyUtils 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(PropertyUtils.class);

	private static final String SYSTEM_TOKEN = "$SYSTEM{";
	private static final char SYSTEM_TOKEN_END = '}';

	
	/**
	 * utility class
	 */
	private PropertyUtils()
	{
		// empty
	}
	
	
	
	/**
	 * In inputString reguläre Ausdrücke der Form  $SYSTEM{name}  ersetzen durch Inhalt der
	 * System-Property bzw. Umgebungsvariable <code>name</code>.
	 * Wenn die System-Property oder Umgebungsvariable nicht existiert, wird -- mit einer Warnung
	 * ins Log -- inputString unverändert zurückgegeben. 
	 * @param inputString Eingabe-String
	 * @return zusammengesetzter String
	 * @throws ParseException bei Syntaxfehler im inputString
	 */
	public static String resolveSystemProps(String inputString) throws ParseException
	{
		if (inputString == null) return inputString;
		int pos = inputString.indexOf(SYSTEM_TOKEN);
		if (pos < 0) return inputString;
		int begin = pos + SYSTEM_TOKEN.length();
		int end = inputString.indexOf(SYSTEM_TOKEN_END, begin);
		
		// A token with no closing brace is a syntax error, reported with offset -1 because end is
		// what indexOf returned.
		if (end < 0) throw new ParseException(inputString, end);
		
		String propName = inputString.substring(begin, end);
		
		String value = null;
		// An empty name as in $SYSTEM{} is never looked up, so it always falls through to the
		// warning.
		if (!propName.isEmpty())
		{
			// A system property takes precedence over an environment variable with the same name.
			value = System.getProperty(propName);
			if (value == null) value = System.getenv(propName);
		}
		if (value == null)
		{
			LOGGER.warn("{} -> nicht durch System-Property/Umgebungsvariable auflösbar: {}", inputString, propName);
			// One unresolvable token makes the whole input come back unchanged, including any
			// later tokens in it.
			return inputString;
		}
		else
		{
			// Only the tail after the brace is resolved recursively, so a resolved value is never
			// scanned again for tokens.
			return inputString.substring(0, pos) + value + resolveSystemProps(inputString.substring(end + 1));
		}
	}
	
	
	/**
	 * Die String-Properties in input, in denen Platzhalter der Form 
	 * <code>$SYSTEM{name}</code> vorkommen können, durch entsprechende System-Properties bzw. 
     * Umgebungsvariablen auflösen und über <code>setProperty()</code> in output ablegen.
     * Properties ohne bzw. mit nicht auflösbaren Platzhaltern werden unverändert nach output
     * übernommen.
	 * @param input Eingabe-Properties
	 * @param output Ergebnis-Properties
	 * @throws ParseException bei Syntaxfehler in einem Wert
	 */
	public static void resolveSystemProps(Properties input, Properties output) throws ParseException
	{
		Iterator<Map.Entry<Object, Object>> iter = input.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<Object, Object> entry = iter.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			// Entries whose key or value is not a String are not copied to output at all.
			if (key instanceof String && value instanceof String)
			{
				final String resolved = resolveSystemProps((String)value);
				if (resolved != null)
				{
					output.setProperty((String)key, resolved);
				}
			}
		}
	}
	
	
	/**
	 * Den Input-String inputString von eventuellen Platzhaltern befreien. Dabei wird davon
	 * ausgegangen, dass Platzhalter mit dem angegebenen String escape beginnen, und danach alle
	 * Buchstabenfolgen in Großbuchstaben und '_' sind. Die Funktion mapping soll jeden solchen
	 * Namen (ohne escape) auf einen String abbilden und null zurückgeben, wenn keine
	 * Abbildung möglich ist. Ein doppeltes escape wird als einfaches escape übernommen. Jedes
	 * escape, das entweder gefolgt von einem Nicht-Großbuchstaben ist oder nicht gefolgt wird
	 * von einer zuordbaren Buchstabenfolge wird unverändert im Ausgabestring übernommen.
	 * @param inputString Input-String
	 * @param escape Präfix für Platzhalternamen
	 * @param mapping Funktion, die Platzhalternamen auf Ersetzungswerte oder null abbildet. Der
	 * Name wird ohne Präfix übergeben.
	 * @return bereinigter String
	 */
	public static String resolvePlaceholders(final String inputString, final String escape, final Function<String, String> mapping)
	{
		if (inputString == null) return inputString;
		StringBuilder sb = new StringBuilder();
		final int len = inputString.length();
		final int escapeLen = escape.length();
		
		for (int start = 0; start < len;)
		{
			final int pos = inputString.indexOf(escape, start);
			if (pos < 0)
			{
				// kein escape mehr: Rest anhängen und Ergebnis bilden
				sb.append(inputString.substring(start));
				break;
			}
			
			sb.append(inputString.substring(start, pos));
			
			final int begin = pos + escapeLen;
			int endp1 = begin;
			
			// doppeltes escape: einfach übernehmen
			if (begin < len && inputString.indexOf(escape, begin) == begin)
			{
				sb.append(escape);
				start = begin + escapeLen;
				continue;
			}

			// Gültiges Ende suchen
			while (endp1 < len)
			{
				final char c = inputString.charAt(endp1);
				// Name characters are upper-case letters and '_' only, so in "$FOO1" the name is
				// "FOO" and "1" stays as text.
				if (c != '_' && !(Character.isLetter(c) && Character.isUpperCase(c)))
				{
					break;
				}
				endp1++;
			}
			
			// Platzhalternamen bzw. Ersetzungswert bestimmen
			String value = null;
			if (endp1 > begin)
			{
				// Mapping suchen
				value = mapping.apply(inputString.substring(begin, endp1));
			}
			if (value != null)
			{
				sb.append(value);
				// Bearbeitung mit endp1 weiterführen
				start = endp1;
				continue;
			}

			// escape unverändert übernehmen
			sb.append(escape);
			// Scanning resumes right after an unmatched escape, so the following name characters
			// are copied as plain text.
			start = begin;
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Suche in dem String s nach Ausdrücken der Form ${<property>}, und ersetze sie durch die
	 * entsprechenden Ausdrücke in props. Ausdrücke, die nicht gefunden werden, werden nicht ersetzt.
	 */
	public static String replaceProperties(String s, Map<String, String> props) throws ParseException
	{
		if (s == null) return null;

		List<String> fragments = new ArrayList<>();
		List<String> references = new ArrayList<>();
		parsePropertyString(s, fragments, references);

		StringBuilder sb = new StringBuilder();
		Iterator<String> refs = references.iterator();
		for (String fragment : fragments)
		{
			if (fragment != null)
			{
				sb.append(fragment);
			}
			else
			{
				String propertyName = refs.next();
				
				// Rekursiv weitergehen
				if (propertyName.indexOf('$') == -1)
				{
					propertyName = replaceProperties(propertyName, props);
				}
				if (props.containsKey(propertyName))
					sb.append(props.get(propertyName));
				else
				{
					// An unknown name is written back as ${name}, trimmed of surrounding blanks.
					sb.append("${").append(propertyName).append("}");
				}
			}
		}
		return sb.toString();
	}

    
	/**
	 * Hilfsfunktion: zerlegt value in Textfragmente und Property-Referenzen
	 * (Referenzen erscheinen in fragments als null)
	 */
	static void parsePropertyString(String value, List<String> fragments, List<String> references) throws ParseException
	{
		int prev = 0;
		int index;
		while ((index = value.indexOf('$', prev)) != -1)
		{
			// When prev > 0 this condition is still true, so an empty fragment can be added
			// between two adjacent references.
			if (index > 0)
			{
				fragments.add(value.substring(prev, index));
			}
			if (index == value.length() - 1)
			{
				fragments.add("$");
				break;
			}
			if (value.charAt(index + 1) != '{')
			{
				// $$ steht für das Dollarzeichen, $x bleibt unverändert
				fragments.add(value.charAt(index + 1) == '$' ? "$" : value.substring(index, index + 2));
				prev = index + 2;
			}
			else
			{
				// Searching from index rather than index + 2 cannot find a brace earlier, because
				// the characters at index and index + 1 are "${".
				int end = value.indexOf('}', index);
				if (end == -1)
				{
					throw new ParseException(value, index);
				}
				String propertyName = value.substring(index + 2, end).trim();
				// A null fragment marks the position of the next entry in references, and both
				// lists keep the same order.
				fragments.add(null);
				references.add(propertyName);
				prev = end + 1;
			}
		}
		if (prev < value.length())
		{
			fragments.add(value.substring(prev));
		}
	}

}
