package xcnf.core.diagramm;

import java.util.stream.Stream;

/**
 * Kurvenart: Definition eines Wertes in einer Kurve eines Diagramms.
 */
public enum Kurvenart {

	/**
	 * Kurve entlang des Flusses.
	 */
	ENTLANG_FLUSS(2, ""),
	/**
	 * Gleiche Messwertparameter, unabhaengig von der Messstelle, werden ueber die
	 * Messstellen zu einer Kurve verbunden.
	 */
	MESSWERTE_PARAMETER(9, ""),
	/**
	 * Ein Parameter von einer Messstelle wird als Wert verwendet.
	 */
	MESSWERTE(1, ""),
	/**
	 * Mehrere Parameter von einer Messstelle werden zu einer Kurve verbunden.
	 */
	MESSWERTE_MESSSTELLE(8, ""),
	/**
	 * Every constant has an empty title, so toString returns "" for all of them.
	 */
	MARKER(3, "");

	/**
	 * Der Bezeichner der Kurvenart.
	 */
	private final int kurvenartId;

	/**
	 * Der Titel/Name.
	 */
	private final String title;

	Kurvenart(int kurvenartId, String title) {
		this.kurvenartId = kurvenartId;
		this.title = title;
	}

	/**
	 * @return
	 *         <p>
	 *         {@link #kurvenartId} <em>(integer)</em>
	 */
	private int getId() {
		return kurvenartId;
	}

	/**
	 * @param kurvenartId
	 *            {@link #kurvenartId}
	 * @return Kurvenart
	 *         <p>
	 *         Methode sucht zu einer ID die passende {@link Kurvenart}
	 */
	public static Kurvenart getForId(int kurvenartId) {
		// Unknown ids, for example 0 or 5, fall back to MESSWERTE rather than failing. The ids are
		// not contiguous, so they cannot be used as ordinal indexes.
		return Stream.of(values()).filter(kurvenart -> kurvenart.getId() == kurvenartId).findFirst().orElse(MESSWERTE);// Standard-Wert MESSWERTE
	}

	@Override
	public String toString() {
		// This returns the empty title, so the name() of the constant is what tells them apart.
		return title;
	}

}
