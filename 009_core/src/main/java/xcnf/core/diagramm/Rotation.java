package xcnf.core.diagramm;

import java.util.stream.Stream;

/**
 * Definition einer Rotation in einem Diagramm.
 * <p>
 * Beispiel: Text im Diagramm kann z.B. 45, 90... Grad gedreht sein.
 */
public enum Rotation {

	KEINE(0, "keine"),
	/**
	 * This title uses an underscore, unlike the other titles.
	 */
	_45(1, "45_Grad"),
	_90(2, "90 Grad"),
	_135(3, "135 Grad"),
	_180(4, "180 Grad"),
	_225(5, "225 Grad"),
	_270(6, "270 Grad"),
	_315(7, "315 Grad");

	/**
	 * Bezeichner für die Rotation.
	 */
	private final int id;

	/**
	 * Titel/Name der Rotation.
	 */
	private final String title;

	/**
	 * Der Rotations-Winkel.
	 */
	private final double angle;

	Rotation(int id, String title) {
		this.id = id;
		this.title = title;
		// The angle is in radians, in steps of 45 degrees derived from the id. For example, id 2
		// gives PI/2, which is 90 degrees. Changing an id therefore changes the angle.
		angle = id * Math.PI / 4.0;
	}

	/**
	 * @return
	 *         <p>
	 *         ID der Rotation(sart).
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param darstellungsId
	 *            {@link #id}
	 * @return
	 * <p>
	 *         {@link Rotation}
	 *         <p>
	 *         Methode sucht zu einer ID die passende {@link Rotation}.
	 */
	public static Rotation getForId(int darstellungsId) {
		// Unknown ids fall back to KEINE, whose angle is 0.
		return Stream.of(values()).filter(darstellung -> darstellung.getId() == darstellungsId).findFirst().orElse(KEINE);// Standard-Wert KEINE
	}

	/**
	 * @return
	 *         <p>
	 *         Winkel der Rotation.
	 */
	public double getAngle() {
		return angle;
	}

	@Override
	public String toString() {
		return title;
	}

}
