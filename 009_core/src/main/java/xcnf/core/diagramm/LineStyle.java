package xcnf.core.diagramm;

import java.util.stream.Stream;

/**
 * LINIENART: bezeichnet eine Gattung von Linien z.B. gestrichelt oder
 * durchgezogen.
 */
public enum LineStyle {

	/**
	 * Linie: durchgezogen.
	 */
	SOLID(0, "durchgezogen"),
	/**
	 * Linie: gestrichelt.
	 */
	DASHED(1, "gestrichelt"),
	/**
	 * Linie: punktiert.
	 */
	DOTTED(2, "punktiert");
	/**
	 * Der Bezeichner einer Linienart.
	 */
	private final int lineStyleId;

	/**
	 * Der Titel/Name der Linenart.
	 */
	private final String title;

	LineStyle(int lineStyleId, String title) {
		this.lineStyleId = lineStyleId;
		this.title = title;
	}

	/**
	 * @return
	 *         <p>
	 *         ID einer Linienart!
	 */
	public int getId() {
		return lineStyleId;
	}

	/**
	 * @param lineStyleId
	 *            {@link #lineStyleId}
	 * @return LineStyle
	 *         <p>
	 *         Methode sucht zu einer ID die passende {@link LineStyle}.
	 */
	public static LineStyle getForId(int lineStyleId) {
		// Unknown ids fall back to SOLID. Here the ids match the declaration order, 0 to 2.
		return Stream.of(values()).filter(lineStyle -> lineStyle.getId() == lineStyleId).findFirst().orElse(SOLID);// Default-Wert SOLID
	}

	@Override
	public String toString() {
		// This returns the German display label.
		return title;
	}

}
