package xcnf.core.diagramm;

import java.util.stream.Stream;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.ui.RectangleEdge;

/**
 * LAGE: positioniert Elemente.
 * <p>
 * Das Element befindet sich z.B. Oben, unten, links oder rechts.
 */
public enum LegendPosition {

	/**
	 * Oben.
	 */
	TOP(1, RectangleEdge.TOP, AxisLocation.TOP_OR_LEFT, "oben"),
	/**
	 * Unten.
	 */
	BOTTOM(0, RectangleEdge.BOTTOM, AxisLocation.BOTTOM_OR_LEFT, "unten"),
	/**
	 * Links.
	 */
	LEFT(2, RectangleEdge.LEFT, AxisLocation.BOTTOM_OR_LEFT, "links"),

	/**
	 * Rechts.
	 */
	RIGHT(3, RectangleEdge.RIGHT, AxisLocation.BOTTOM_OR_RIGHT, "rechts");

	/**
	 * Der Bezeichner für die Legendenposition.
	 */
	private final int positionId;

	/**
	 * Die Edge (Rand/Kante) der anzuzeigenden Legende.
	 */
	private final RectangleEdge rectangleEdge;

	/**
	 * Die Stelle der anzuzeigenden Legende.
	 */
	private final AxisLocation axisLocation;

	/**
	 * Bezeichnung der Legenden-Position.
	 */
	private final String title;

	/**
	 * The axis location is paired with the edge for each position. LEFT and BOTTOM share
	 * BOTTOM_OR_LEFT, so axisLocation alone cannot identify a position.
	 */
	LegendPosition(int positionId, RectangleEdge rectangleEdge, AxisLocation axisLocation, String title) {
		this.positionId = positionId;
		this.rectangleEdge = rectangleEdge;
		this.axisLocation = axisLocation;
		this.title = title;
	}

	/**
	 * Methode sucht zu einer übergebenen positionId die passende
	 * {@link LegendPosition}.
	 *
	 * @param positionId
	 *            {@link #positionId}
	 * @return LegenPosition
	 */
	public static LegendPosition getForId(int positionId) {
		// Unknown ids fall back to BOTTOM. BOTTOM has id 0, even though it is not the first
		// constant, so the declaration order differs from the id order.
		return Stream.of(values()).filter(position -> position.getId() == positionId).findFirst().orElse(BOTTOM);// Default-Wert BOTTOM
	}

	/**
	 * @return
	 *         <p>
	 *         ID der Position, an welcher die Legende eines Diagramms
	 *         positioniert werden soll <em>(int)</em>
	 */
	public int getId() {
		return positionId;
	}

	/**
	 * @return
	 *         <p>
	 *         Kante/Rand einer Position
	 */
	public RectangleEdge getRectangleEdge() {
		return rectangleEdge;
	}

	/**
	 * @return
	 *         <p>
	 *         {@link AxisLocation}
	 */
	public AxisLocation getAxisLocation() {
		return axisLocation;
	}

	@Override
	public String toString() {
		// The title is the German label, so it is suitable for display but not for parsing back;
		// use getId and getForId for round trips.
		return title;
	}

}
