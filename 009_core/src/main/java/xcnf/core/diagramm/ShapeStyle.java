package xcnf.core.diagramm;

import java.util.stream.Stream;

/**
 * FORMSTIL: bezeichnet die Gestalt eines Punktes in einem Diagramm.
 * <p>
 * Ein Punkt kann z.B. in der Form eines Dreieckes, Kreises, Quadrates
 * dargestellt werden.
 */
public enum ShapeStyle {

	/**
	 * Form: Kreis.
	 */
	CIRCLE(0, "Kreis"),
	/**
	 * Form: Quadrat.
	 */
	SQUARE(1, "Quadrat"),
	/**
	 * Form: Raute.
	 */
	DIAMOND(2, "Raute"),
	/**
	 * Form: Dreieck.
	 */
	TRIANGLE(3, "Dreieck");

	/**
	 * Der Bezeichner für die Formart.
	 */
	private final int shapeSytleId;

	/**
	 * Der Titel/Name des Formstils.
	 */
	private final String title;

	ShapeStyle(int shapeSytleId, String title) {
		this.shapeSytleId = shapeSytleId;
		this.title = title;
	}

	/**
	 * @return
	 *         <p>
	 *         {@link #shapeSytleId}: ID für eine Formart eines Punktes im Diagramm.
	 */
	public int getId() {
		return shapeSytleId;
	}

	/**
	 * @param shapeSytleId
	 *            {@link #shapeSytleId}
	 * @return ShapeStyle
	 *         <p>
	 *         Methode sucht zu einer ID die passende {@link ShapeStyle}.
	 */
	public static ShapeStyle getForId(int shapeSytleId) {
		// Unknown ids fall back to CIRCLE. The ids match the declaration order, 0 to 3.
		return Stream.of(values()).filter(shapeSytle -> shapeSytle.getId() == shapeSytleId).findFirst().orElse(CIRCLE);// Standard-Wert ist CIRCLE
	}

	@Override
	public String toString() {
		// This returns the German display label.
		return title;
	}

}
