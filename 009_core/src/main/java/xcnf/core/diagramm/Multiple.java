package xcnf.core.diagramm;

import java.util.stream.Stream;

/**
 * MULTIBLE: kombiniert mehrere Kurven in einem Diagramm.
 */
public enum Multiple {

	/**
	 * Gleiche Diagrammarten zusammen.
	 */
	MULTI_DIAGRAMM(0, "Gleiche zusammen"),
	/**
	 * Alle Kurven in einem Diagramm.
	 */
	MULTI_CURVE(1, "Alles zusammen"),
	/**
	 * Diagrammart nicht kombinieren.
	 */
	NO_COMBINE(2, "Nicht kombinieren");

	/**
	 * Der Bezeichner eines Diagramms.
	 */
	private final int multibleId;

	/**
	 * Erklärender Kommentar zur eigentlichen ID.
	 */
	private final String title;

	Multiple(int multibleId, String title) {
		this.multibleId = multibleId;
		this.title = title;
	}

	/**
	 * Methode sucht zu einer übergebenen multibleId die passende
	 * {@link Multiple}.
	 *
	 * @param multibleId
	 *            {@link #multibleId}
	 *
	 * @return Multiple
	 */
	public static Multiple getForId(int multibleId) {
		// Unknown ids fall back to MULTI_CURVE, which is not the constant with id 0.
		return Stream.of(values()).filter(multible -> multible.getId() == multibleId).findFirst().orElse(MULTI_CURVE);// Standard-Wert MULTI_CURVE
	}

	/**
	 * Fragt nach, welcher Kombinationstyp der übergebenen Daten zugrunde liegt.
	 *
	 * @param bool
	 *            @return
	 * 			  <ul>
	 * 			  <li>MULTI_CURVE: wenn der übergebene Wert true ist oder</li>
	 * 			  <li>MULTI_DIAGRAMM: wenn der übergebene Wert false ist</li>
	 * 			  </ul>
	 *
	 */
	public static Multiple getForBool(boolean bool) {
		// This can never return NO_COMBINE. A boolean flag only chooses between combining
		// everything and combining equal diagram kinds.
		return bool ? MULTI_CURVE : MULTI_DIAGRAMM;
	}

	/**
	 * @return
	 *         <p>
	 *         ID eines Diagrams in welchen alle Kurven enthalten sind.
	 */
	public int getId() {
		return multibleId;
	}

	@Override
	public String toString() {
		// This returns the German display label.
		return title;
	}

}
