/*
 * Lists the chart drawing styles. Each style has a numeric id, a display title, an optional point
 * shape, an optional line style and a thickness. getForId maps a stored id back to a style, and
 * toString supplies the title.
 */
package xcnf.core.diagramm;

import java.util.stream.Stream;

public enum Darstellung {

  /**
   * Ids do not follow declaration order, so lookups must go by getId and never by ordinal.
   */
  LINIE(5, "Linie", null, LineStyle.SOLID, 1),
  LINIE_PUNKTE(4, "Linie mit Punkten", ShapeStyle.CIRCLE, LineStyle.SOLID, 1),
  PUNKTE(0, "Punkte", ShapeStyle.CIRCLE, null, 1),
  FLAECHE(2, "Fläche", null, null, 1),
  SAEULE(1, "Säule", null, null, 1),
  DEVIATION(3, "Deviation", null, LineStyle.SOLID, 1),
  TREPPE(6, "Treppe", null, LineStyle.SOLID, 1),
  LINIE_GESTRICHELT(7, "Linie gestrichelt", null, LineStyle.DASHED, 1);

  private final int darstellungsId;
  private final String title;
  private final ShapeStyle shapeStyle;
  private final LineStyle lineStyle;
  /**
   * Every constant sets 1.
   */
  final int thickness;

  private Darstellung(int darstellungsId, String title, ShapeStyle shapeStyle, LineStyle lineStyle, int thickness) {
    this.darstellungsId = darstellungsId;
    this.title = title;
    this.shapeStyle = shapeStyle;
    this.lineStyle = lineStyle;
    this.thickness = thickness;
  }

  public int getId() {
    return this.darstellungsId;
  }

  /**
   * Scans all constants; an unknown id such as 9 yields LINIE rather than null or an exception.
   */
  public static Darstellung getForId(int darstellungsId) {
    return Stream.of(Darstellung.values())
      .filter((darstellung) -> darstellung.getId() == darstellungsId)
      .findFirst()
      .orElse(Darstellung.LINIE);
  }

  public ShapeStyle getShapeStyle() {
    return shapeStyle;
  }

  public LineStyle getLineStyle() {
    return lineStyle;
  }

  public int getThickness() {
    return thickness;
  }

  @Override
  public String toString() {
    return this.title;
  }
}
