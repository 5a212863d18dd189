/*
 * Lists diagram kinds with numeric ids and display titles. getForId turns a stored id into a kind,
 * and toString supplies the title.
 */
package xcnf.core.diagramm;

import java.util.stream.Stream;

public enum DiagramType {

  ZEITDIAGRAMM(1, "Zeitachse"), ORTSDIAGRAMM(2, "Textachse"), STAPELDIAGRAMM(3, "Stapel"), ZAHLENDIAGRAMM(4, "Zahlenachse"), KUCHENDIAGRAMM(5, "Kuchen");

  private final int diagramTypeId;
  private final String title;

  private DiagramType(int diagramTypeId, String title) {
    this.diagramTypeId = diagramTypeId;
    this.title = title;
  }

  public int getId() {
    return this.diagramTypeId;
  }

  /**
   * Unknown ids such as 0 or 6 fall back to ZEITDIAGRAMM.
   */
  public static DiagramType getForId(int diagramTypeId) {
    return Stream.of(DiagramType.values())
      .filter((diagramType -> diagramType.getId() == diagramTypeId))
      .findFirst()
      .orElse(DiagramType.ZEITDIAGRAMM);
  }

  @Override
  public String toString() {
    return this.title;
  }

}
