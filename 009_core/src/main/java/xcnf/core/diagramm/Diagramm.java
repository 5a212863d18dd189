/*
 * Models one diagram: its description, its curve descriptions, and lazily built chart objects.
 * setDiagrammBdoNr loads the diagram configuration and the curve rows for a BDO number through
 * generated view models. setDiagrammBeschreibung picks the Chart implementation from the diagram
 * type. getChart, getChartPanel and getContent then build and cache the JFreeChart and its Swing
 * panel on demand. loadData, setEditable and disposal drop those caches so the next request
 * rebuilds them.
 */
package xcnf.core.diagramm;

import com.google.common.base.Strings;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.diagramm.jfreechart.CategoryChart;
import xcnf.core.diagramm.jfreechart.Chart;
import xcnf.core.diagramm.jfreechart.EditPanel;
import xcnf.core.diagramm.jfreechart.EditableChartPanel;
import xcnf.core.diagramm.jfreechart.NumberXYChart;
import xcnf.core.diagramm.jfreechart.PieChart;
import xcnf.core.diagramm.jfreechart.SelectableChartPanel;
import xcnf.core.diagramm.jfreechart.StackedXYDiagram;
import xcnf.core.diagramm.jfreechart.XYChart;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

public final class Diagramm {

  private static final Logger LOGGER = LoggerFactory.getLogger(Diagramm.class);

  public final static double AXIS_MARGIN = 0.02;

  /**
   * Cached result of jfdiagramm.getChart(); null until first requested and again after clearChart.
   */
  private JFreeChart chart;
  private Chart jfdiagramm;
  /**
   * Cached panel; its class depends on editable, so it is dropped when that flag changes.
   */
  private ChartPanel chartPanel;
  private boolean editable;
  private ViewContext context;

  private final List<KurvenBeschreibung> kurvenBeschreibungen = new ArrayList<>();
  private DiagrammBeschreibung diagrammBeschreibung;

  private Long bdoNr;

  /**
   * Leaves jfdiagramm in place, so the next getChart asks the same Chart for a fresh JFreeChart.
   */
  private void clearChart() {
    this.chartPanel = null;
    this.chart = null;
  }

  /**
   * Clears the caches first so the next request builds a chart from the reloaded data; inactive
   * curves are skipped, and each active one reloads with its own where term.
   */
  public void loadData(boolean empty) throws IOException {
    this.clearChart();

    for (KurvenBeschreibung beschreibung : this.kurvenBeschreibungen) {
      if (beschreibung.isAktiv()) {
        beschreibung.loadData(empty, beschreibung.getWhereTerm());
      }
    }
  }

  public final JFreeChart getChart() {
    // Stays null while no description has been set or when the Chart returns null; a later call
    // then tries again.
    if (this.chart == null && this.jfdiagramm != null) {
      this.chart = this.jfdiagramm.getChart();

      if (this.chart != null) {
        this.chart.setRenderingHints(Diagramm.newDefaultRenderingHints());
      }
    }

    return this.chart;
  }

  private static RenderingHints newDefaultRenderingHints() {
    // Antialiasing for shapes, GASP mode for text.
    RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
    return hints;
  }

  public final ChartPanel getChartPanel() {
    if (this.chartPanel == null) {
      final JFreeChart contentChart = this.getChart();

      // Nothing is cached here, so a later call retries once a chart exists.
      if (contentChart == null) {
        return null;
      }

      // Editable diagrams get an EditableChartPanel; getContent relies on this for its cast.
      this.chartPanel = this.editable
        ? new EditableChartPanel(contentChart, false, true, true, true, true)
        : new SelectableChartPanel(contentChart, false, true, true, true, true);

      // Beyond this size the panel scales the drawn image instead of laying the chart out larger.
      final Dimension suggestedSize = this.diagrammBeschreibung.getSize();

      this.chartPanel.setMaximumDrawWidth(suggestedSize.width);
      this.chartPanel.setMaximumDrawHeight(suggestedSize.height);
      this.chartPanel.setMouseWheelEnabled(true);
    }

    // Runs for cached panels as well, so a size set through setSize reaches the panel the next
    // time it is fetched.
    this.doPanelLayout(this.chartPanel);

    return this.chartPanel;
  }

  /**
   * The cast holds because setEditable drops the cached panel whenever the flag changes, so the
   * panel always matches the current flag.
   */
  public final JComponent getContent() {
    return this.isEditable()
      ? new EditPanel((EditableChartPanel) this.getChartPanel())
      : this.getChartPanel();
  }

  /**
   * Writes a PNG at the description's size; nothing is written when no chart can be built.
   */
  void getBitmap(OutputStream target) throws IOException {
    JFreeChart outputChart = this.getChart();

    if (outputChart != null) {
      final Dimension size = this.getSize();
      ChartUtils.writeChartAsPNG(target, outputChart, size.width, size.height);
    }
  }

  void getBitmap(OutputStream target, int scale) throws IOException {
    JFreeChart outputChart = this.getChart();

    if (outputChart != null) {
      final Dimension size = this.getSize();
      // Both axes use the same factor; for example, 800x600 with scale 2 gives a 1600x1200 pixel
      // image.
      ChartUtils.writeScaledChartAsPNG(target, outputChart, size.width, size.height, scale, scale);
    }
  }

  private void doPanelLayout(ChartPanel chartPanel) {
    chartPanel.setPreferredSize(this.getSize());
  }

  /**
   * Replaces all entries with one description per model row; the index tells each description
   * which row to read.
   */
  private void initKurvenbeschreibungen(ViewModel kurvenBeschreibungsModel) {
    int rowCount = kurvenBeschreibungsModel.getRowCount();
    this.kurvenBeschreibungen.clear();

    for (int i = 0; i < rowCount; i++) {
      KurvenBeschreibung beschreibung = new KurvenBeschreibung(this);
      beschreibung.setKurvenBeschreibungsModel(kurvenBeschreibungsModel, i);
      this.kurvenBeschreibungen.add(beschreibung);
    }
  }

  /**
   * Drops the chart caches, then destroys each curve description while iterating over a copy of
   * the list.
   */
  public void disposeDiagrammVisualization() {
    this.clearChart();

    for (KurvenBeschreibung beschreibung : this.getKurvenBeschreibungen()) {
      beschreibung.destroy();
    }
  }

  public void setEditable(boolean editable) {
    // The panel is dropped only when the flag really changes, since only then would its class be
    // wrong.
    if (this.editable != editable) {
      this.chartPanel = null;
    }

    this.editable = editable;
  }

  public boolean isEditable() {
    return this.editable;
  }

  public boolean buildChart() {
    return (this.getChart() != null);
  }

  public String getName() {
    return this.diagrammBeschreibung.getName();
  }

  public List<KurvenBeschreibung> getKurvenBeschreibungen() {
    // Returns an unmodifiable copy; changes must go through the setters below.
    return List.copyOf(this.kurvenBeschreibungen);
  }

  /**
   * Copies the elements in; the passed list itself is not kept.
   */
  public void setKurvenBeschreibungen(List<KurvenBeschreibung> beschreibungen) {
    this.kurvenBeschreibungen.clear();
    this.kurvenBeschreibungen.addAll(beschreibungen);
  }

  public void addKurvenBescreibung(KurvenBeschreibung beschreibung) {
    this.kurvenBeschreibungen.add(beschreibung);
  }

  public void clearKurvenBeschreibungen() {
    this.kurvenBeschreibungen.clear();
  }

  public DiagrammBeschreibung getDiagrammBeschreibung() {
    return this.diagrammBeschreibung;
  }

  public void setDiagrammBeschreibung(DiagrammBeschreibung beschreibung) {
    // With null, this returns early and picks no Chart.
    this.diagrammBeschreibung = beschreibung;

    if (this.diagrammBeschreibung == null) {
      return;
    }

    final Chart chart;

    // The STAPELDIAGRAMM case and the default both choose StackedXYDiagram.
    switch (this.diagrammBeschreibung.getDiagramType()) {
      case ORTSDIAGRAMM:
        chart = new CategoryChart(this);
        break;

      case ZEITDIAGRAMM:
        chart = new XYChart(this);
        break;

      case KUCHENDIAGRAMM:
        chart = new PieChart(this);
        break;

      case ZAHLENDIAGRAMM:
        chart = new NumberXYChart(this);
        break;

      case STAPELDIAGRAMM:
        chart = new StackedXYDiagram(this);
        break;

      default:
        chart = new StackedXYDiagram(this);
        break;
    }

    this.jfdiagramm = chart;
  }

  /**
   * Both fields are stored before init, because init's queries read them.
   */
  public void setDiagrammBdoNr(ViewContext ctx, Long bdoNr, List<Long> kurvenNr) {
    this.bdoNr = bdoNr;
    this.context = ctx;

    this.init(kurvenNr);
  }

  /**
   * Needs a description to be set; size lives in the description, not in this object.
   */
  public void setSize(Dimension dimension) {
    this.getDiagrammBeschreibung().setSize(dimension);
  }

  public Dimension getSize() {
    return this.getDiagrammBeschreibung().getSize();
  }

  public ViewContext getViewContext() {
    return this.context;
  }

  private void init(List<Long> kurvenNr) {
    // Selects the configuration row by BDO number; for example, bdoNr 42 gives the filter
    // "B.BDO_NR=42".
    this.setDiagrammBeschreibung(new DiagrammBeschreibung(ViewModelGenerators.generateViewModel(this.context, "XD_DIAGRAMM_KONFIGURATION", "B.BDO_NR=" + this.bdoNr)));

    // For bdoNr 42 this starts as "X.DIAGRAMM_NR=42"; a null or empty curve list keeps only that
    // term, so every curve of the diagram is loaded.
    StringBuilder whereTerm = new StringBuilder().append("X.DIAGRAMM_NR=").append(this.bdoNr);

    if (kurvenNr != null && !kurvenNr.isEmpty()) {
      SqlTools.appendInCondition(whereTerm.append(" AND "), "X.KURVE_NR", kurvenNr);
    }

    final ViewModel kurvenBeschreibungsmodel = ViewModelGenerators.generateViewModel(this.context, "XD_KURVE", whereTerm.toString());
    this.initKurvenbeschreibungen(kurvenBeschreibungsmodel);
  }

  public List<Kurve> getKurven() {
    // Concatenates the curves of all descriptions in list order.
    final List<Kurve> kurven = new ArrayList<>();

    for (KurvenBeschreibung beschreibung : this.getKurvenBeschreibungen()) {
      kurven.addAll(beschreibung.getKurven());
    }

    return kurven;
  }

  public void destroy() {
    this.disposeDiagrammVisualization();

    Diagramm.LOGGER.debug("Destroyed diagramm: {}", this);
  }

  public String getWindowsTitle() {
    String title = this.getDiagrammBeschreibung().getTitleText();

    // A null or empty title text falls back to the diagram name.
    if (Strings.isNullOrEmpty(title)) {
      title = this.getName();
    }

    return title;
  }
}
