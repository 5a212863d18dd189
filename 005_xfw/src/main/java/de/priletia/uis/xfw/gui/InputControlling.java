package de.priletia.uis.xfw.gui;

/**
 * Interface, um festzustellen, ob (z.B. für schließen dialog) editierbare Eingabefelder terminiert sind
 */
public interface InputControlling
	{
	/**
	 * ergänzt evt. den StringBuilder um Fehlermeldungen.
	 * @return true, wenn die Eingaben terminiert sind
	 * @see #checkInputTerminated
	 * @see #stopEditing
	 */
	boolean isInputTerminated(StringBuilder input_candidate);

	/** liefert eine Fehlermeldung, oder einen Leerstring, wenn <code>isInputTerminated</code> */
	default String checkInputTerminated()
		{
		// The implementation appends its error texts to this buffer.
		StringBuilder result = new StringBuilder();
		// A successful check returns an empty string, so callers can test with isEmpty.
		if(!isInputTerminated(result))
			return "Eingabe ung\u00fcltig oder nicht beendet:\n" + result;
		else
			return "";
		}

	/**
	 * Laufende Editierungen beenden, falls terminiert
	 * @return false, wenn Editierungen noch nicht terminiert waren
	 */
	boolean stopEditing();
	}
