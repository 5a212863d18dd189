package xcnf.core;

import java.util.Map;

/**
 * The messages of the framework, looked up by their keys.
 */
public final class Messages {

	/**
	 * In MessageFormat syntax '' is a single quote and {0} the first argument; Map.of rejects
	 * duplicate keys.
	 */
	private static final Map<String, String> MESSAGES = Map.of(
			"XCNFCORE410", "Die Änderungen in ''{0}'' wurden noch nicht gespeichert. Jetzt speichern?",
			"XCNFCORE411", "Änderungen speichern",
			"XCNFCORE412", "Speichern",
			"XCNFCORE413", "Verwerfen",
			"XCNFCORE414", "Abbrechen");

	private Messages() {
		// hidden
	}

	/**
	 * @param key the key of the message
	 * @return the message, or the key itself where no message is known for it
	 */
	public static String i18n(String key) {
		// An unknown key is shown as it is instead of failing.
		return MESSAGES.getOrDefault(key, key);
	}
}
