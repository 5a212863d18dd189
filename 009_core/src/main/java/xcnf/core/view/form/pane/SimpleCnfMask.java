package xcnf.core.view.form.pane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.FocusPolicy;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.select.SelectMaskItem;
import xcnf.core.view.select.XFocusPolicy;
import xcnf.core.view.table.DataModel;

/**
 * Ein flaches DataPanel mit einem JPanel und eingebetteten Subpanels.
 */
public class SimpleCnfMask
     implements DataPanel {

  /**
   * Maskenpanel.
   */
   private JPanel myPanel;

  /**
   * Maskenbeschreibung.
   */
  private String myParams;

  /**
   * Spaltenbreiten.
   */
  private String myWeights;

  /**
   * DataModel.
   */
  private DataModel myModel;

  /**
   * Maskentyp.
   */
  protected Mode myType;

  /**
   * Liste von MaskItems.
   */
  protected List<MaskItem> myMaskItemList;

  /**
   * Feld von MaskItems.
   */
  protected MaskItem[] myMaskItems;

  /**
   * Vertical gap applied to every data panel that has no "$h" of its own; -1 means unset, so each
   * panel then starts with gap 0.
   */
  protected int myTop;

  /**
   * Konstruktor.
   */
  public SimpleCnfMask() {
    // Starts as an empty array so isAnyOn() and getMaskItem() work before any panel has been
    // built.
    myMaskItems = new MaskItem[0];
    myTop = -1;
  }

  @Override
  public void setContainer(final JPanel container) {
    // not used
  }

  @Override
  public JPanel getEditPanel(final String params,
                             final DataModel model,
                             final List<MaskItem> ml) {
    // Mit diesem Pane wird prinzipiell ein FocusTraversalPolicy-Objekt assoziiert.
    myPanel = new JPanel();
    myPanel.setFocusCycleRoot(true);
    myPanel.setFocusTraversalPolicy(new FocusPolicy());

    // A null or empty description yields a bare panel; no fields are kept, so getParameter() and
    // getDataModel() keep their earlier values.
    if (params == null) return myPanel;
    if (params.isEmpty()) return myPanel;

    myParams = params;
    myMaskItemList = ml;
    myModel = model;

    // Only NORMAL masks get FocusPolicy here; SELECT uses XFocusPolicy and MEDIT sets no focus
    // policy at all.
    build(model.getViewContext(), DataPanel.Mode.NORMAL, null, false, null);
    return myPanel;
  }

  @Override
  public JPanel getMEditPanel(final String params,
                              final DataModel model,
                              final List<MaskItem> ml,
                              final boolean allNew,
                              final boolean bsa[]) {
    myPanel = new JPanel();

    if (params == null) return myPanel;
    if (params.isEmpty()) return myPanel;

    myParams = params;
    myMaskItemList = ml;
    myModel = model;

    build(model.getViewContext(), DataPanel.Mode.MEDIT, null, allNew, bsa);
    return myPanel;
  }

  @Override
  public JPanel getSelectPanel(final String params,
                               final DataModel model,
                               final List<MaskItem> ml,
                               final SelectDialogPanel sdp) {
    // Mit diesem Pane wird prinzipiell ein FocusTraversalPolicy-Objekt assoziiert.
    myPanel = new JPanel();
    myPanel.setFocusCycleRoot(true);
    myPanel.setFocusTraversalPolicy(new XFocusPolicy());

    if (params == null) return myPanel;
    if (params.isEmpty()) return myPanel;

    myParams = params;
    myMaskItemList = ml;
    myModel = model;

    build(model.getViewContext(), DataPanel.Mode.SELECT, sdp, false, null);
    return myPanel;
  }

  /**
   * Lesezugriff auf das Panel.
   * @return das Panel.
   */
  final JPanel getPanel() {
    return myPanel;
  }

  /**
   * Lesezugriff auf den Parameter.
   * @return den Parameter.
   */
  final String getParameter() {
    return myParams;
  }

  /**
   * Lesezugriff auf das DataModel.
   * @return das DataModel.
   */
  final DataModel getDataModel() {
    return myModel;
  }

  /**
   * Baut die Maske entsprechend ihrer Beschreibung zusammen.
   * @param viewContext ViewContext.
   * @param type NORMAL, MEDIT oder SELECT.
   * @param sdp DialogPanel.
   * @param allNew all() und new() aktiv?
   * @param bsa Spalten in Multiedit vorhanden?
   */
  protected void build(final ViewContext viewContext,
                       final Mode type,
                       final SelectDialogPanel sdp,
                       final boolean allNew,
                       final boolean bsa[]) {

    // Maskentyp sichern
    myType = type;

    // alles in ein VFlow
    myPanel.setLayout(new VerticalFlowLayout(0,
                                             0, 0, true, false));
    // Each panel is parsed as "<token> [$c n (w..)] [$h n] [$t text] col ... ]"; a first token of
    // "{" ends parsing, and any other first token is skipped unread.
    myPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0));

    // und hier kommt der Rest
    StringTokenizer st = new StringTokenizer(myParams);
    while (st.hasMoreTokens()) {
      // Variablen
      int top = 0;
      // Defaults per panel: one column, no title, gap from myTop.
      int cols = 1;
      String title = null;
      String token;

      // Wenn top() nicht gesetzt, dann Default nehmen
      if (myTop != -1)
        top = myTop;

      // Also hier geht's los...
      token = st.nextToken();

      // Fertig, wenn...
      if ("{".equals(token)) {
        // alle Datenpanels gebaut sind
        break;
      } else {
        // oder ansonsten weiter
        token = st.nextToken();
      }

      // Wir schauen nach der ersten Spalte
      while (token.charAt(0) == '$') {
        // Only the second character of the option is read, so "$cols" acts like "$c"; a token of
        // just "$" throws StringIndexOutOfBoundsException.
        switch (token.charAt(1)) {
          case 'c': {
            // Anzahl Spalten setzen
            cols = Integer.parseInt(st.nextToken());
            break;
          }
          case 'h': {
            // Abstand oben
            top = Integer.parseInt(st.nextToken());
            break;
          }
          case 't': {
            // Titel
            title = getText(st);
            break;
          }
          default: {
            // alles andere ist ungültig
            throw new IllegalArgumentException("invalid token");
          }
        }

        // Wenn ein Wichtungs-Parameter ansteht,
        // dann 'speichern' und neu starten
        if (token.charAt(1) == 'c') {
          // Only "$c" may be followed by a weight group "(...)", which getWeights consumes; the
          // weights stay in myWeights until this panel is built.
          token = st.nextToken();
          token = getWeights(st, token);
        } else {
          // Ansonsten nächstes Token
          token = st.nextToken();
        }
      }

      // Die Spalten...
      List<Integer> colList = new ArrayList<>();
      while (true) {
        // Ende?
        if ("]".equals(token)) {
          // Dann raus aus der Schleife
          break;
        } else {
          // Spaltennummer und eintragen
          int col = myModel.findColumn(token);
          // Each name goes through findColumn; a result of -1 becomes an EmptyMaskItem, so an
          // unknown name leaves a blank cell instead of failing.
          colList.add(col);
        }
        // Nächster Spaltenname
        token = st.nextToken();
      }

      // und zu guter Letzt das Datenpanel bauen
      JPanel jp = buildDataPanel(title, top, cols, colList, myModel, sdp, allNew, bsa);

      // Panel zu Maske hinzufügen
      myPanel.add(jp);

      // Wichtung zurücksetzen
      myWeights = null;
    }
  }

  /**
   * Joins a "(" ... ")" group into myWeights with single spaces, e.g. "(1" "2" "3)" gives "1 2 3",
   * and returns the token after it. Any other token comes back unchanged. The closing ")" must end
   * a token, or NoSuchElementException is thrown at end of input.
   */
  private String getWeights(final StringTokenizer st, String token) {
    // Wenn Weights
    if (token.charAt(0) == '(') {
      // Weights sammeln
      StringBuilder sb = new StringBuilder();
      token = token.substring(1);
      while (!token.endsWith(")")) {
        sb.append(' ').append(token.trim());
        token = st.nextToken();
      }

      // abschliessen und nächstes Token
      sb.append(' ').append(token.substring(0, token.length()-1));
      myWeights = sb.toString().trim();
      token = st.nextToken();
    }
    return token;
  }

  /**
   * Baut ein Datenpanel.
   * @param title Titel oder null.
   * @param top Vertikaler Zwischenraum.
   * @param cols Anzahl Spalten pro Zeile.
   * @param colList Liste der Spaltennummern in der Maske.
   * @param model DataModel.
   * @param sdp SelectDialogPanel.
   * @param allNew all() und new() aktiv?
   * @param bsa Spalten in Multiedit vorhanden?
   * @return das Panel.
   */
  protected JPanel buildDataPanel(final String title,
                                  final int top,
                                  int cols,
                                  final List<Integer> colList,
                                  final DataModel model,
                                  final SelectDialogPanel sdp,
                                  final boolean allNew,
                                  final boolean bsa[]) {

    // Pane anlegen mit der anzahl von Labels und Feldern in jeder Zeile
    GridbagPane mp = new GridbagPane();

    // Wichtungen berechnen
    int ww[] = SimpleMaskPane.getWeights(myWeights, cols);
    // The weights come from this panel's "$c" clause; build() clears myWeights after each panel so
    // they never carry over to the next one.
    mp.setWeights(ww);

    // Leer mit Title?
    Border bb;
    if (title != null) {
      // The empty top border sits outside the titled border, so the gap falls above the title
      // line.
      if (top > 0) {
        bb = new CompoundBorder(new EmptyBorder(top, 0, 0, 0),
                                new TitledBorder(title));
      } else {
        bb = new TitledBorder(title);
      }
    } else {
      if (top > 0) {
        bb = BorderFactory.createEmptyBorder(top, 0, 0, 0);
      } else {
        bb = BorderFactory.createEmptyBorder();
      }
    }
    mp.setBorder(bb);

    // Keine Items?
    int max = colList.size();
    // An empty column list returns before makeMaskItem(max), so myMaskItems keeps the items of the
    // last non-empty panel.
    if (max == 0) {
      // Dann leer...
      return mp;
    }

    // Nicht mehr Spalten als Items
    if (cols > max)
      cols = max;

    // Spalten setzen
    mp.setColumns(cols);

    // Die Spalten...
    for (int col : colList) {
      // MaskItem bauen
      MaskItem mi = makeMaskItem(myType, model, col,
        allNew, bsa, sdp);

      // und ins Pane eintragen
      mp.addItem(mi.getLabel(), mi.getField(), mi.getLines());

      // MaskItem eintragen
      myMaskItemList.add(mi);
    }

    // Und abschliessen
    if (max > 0) {
      // The check is always true at this point, because max is at least 1.
      mp.conclude();
    }

    // MaskItems Spalten dann auch noch setzen
    makeMaskItem(max);

    // fertig! ...hu...
    return mp;
  }

  /**
   * Baut ein MaskItem entsprechend des Feldtyps.
   * @param type   NORMAL, MEDIT oder SELECT.
   * @param dm     DataModel.
   * @param col    Spalte.
   * @param allNew all/new aktiv?
   * @param bsa    Spalten vorhanden?
   * @param sdp    SelectDialogPanel.
   * @return MaskItem.
   */
  public static MaskItem makeMaskItem(final Mode type,
                                      final DataModel dm,
                                      final int col,
                                      final boolean allNew,
                                      final boolean bsa[],
                                      final SelectDialogPanel sdp) {

    // Eine Leerspalte...
    if (col == -1) {
      // Column -1 needs no EditDesc, so it is handled before getEditDesc is called.
      return new EmptyMaskItem();
    }

    // EditDesc abfragen
    EditDesc ed = dm.getEditDesc(col);
    MaskItem mi;

    // Wir erzeugen mit Beschreibung ein Feld, je nach Typ
    switch (type) {
      case NORMAL:
      case MEDIT:
        MaskField mf = ed.createDataField();
        mi = makeMaskItem(type, dm, col, mf, allNew, bsa, sdp);
        break;
      case SELECT:
        mf = ed.createSelectField();
        mi = makeMaskItem(type, dm, col, mf, allNew, bsa, sdp);
        break;
      default:
        mi = new EmptyMaskItem();
        break;
    }
    return mi;
  }


  /**
   * Baut ein MaskItem entsprechend des Maskentyps.
   * @param type   NORMAL, MEDIT oder SELECT.
   * @param dm     DataModel.
   * @param col    Spalte.
   * @param mf     MaskField.
   * @param allNew all/new aktiv?
   * @param bsa    Spalten vorhanden?
   * @param sdp    SelectDialogPanel.
   * @return MaskItem.
   */
  public static MaskItem makeMaskItem(final Mode type,
                                      final DataModel dm,
                                      final int col,
                                      final MaskField mf,
                                      final boolean allNew,
                                      final boolean bsa[],
                                      final SelectDialogPanel sdp) {
    MaskItem mi;

    // Wir erzeugen mit Beschreibung ein Feld, je nach Modus...
    switch (type) {
      case NORMAL:
        mi = new LabelMaskItem(mf);
        mi.setModel(dm, col);
        break;
      case MEDIT:
        // und wieder mit Beschreibung...
        mf.setMultipleEdit(true);
        mi = buildMultiEditMaskItem(dm, col, mf, allNew, bsa);
        break;
      case SELECT:
        mf.setSelectMode(true);
        mi = buildSelectMaskItem(dm, col, mf, sdp);
        break;
      default:
        mi = new EmptyMaskItem();
        break;
    }
    return mi;
  }

  private static MaskItem buildMultiEditMaskItem
    (final DataModel dm, final int col, final MaskField mf, final boolean allNew, final boolean[] bsa) {
    EditDesc ed = dm.getEditDesc(col);
    // Editable 2 is always editable; editable 1 is editable only when all/new is active. The &&
    // binds before the ||.
    boolean enabled = ed.editable == 2 || ed.editable == 1 && allNew;

    // ...und toggle
    ToggleMaskItem tmi = new ToggleMaskItem(mf, enabled);
    tmi.setModel(dm, col);

    // Farbe setzen...
    XCNFSettings xcs = XCNFSettings.getInstance();
    tmi.setEditColor(xcs.getEnabledColor());

    // Wert aus Zeile 0 laden
    tmi.loadValue(0);

    // Originale Spalten angehakt
    if (enabled || bsa[col]) {
      // Row 0 carries the loaded value, and row 2 of the model holds the toggle state for each
      // column, set to the inverse of bsa[col]. bsa must be non-null and cover col in MEDIT mode.
      tmi.setMode(!bsa[col], false, Modifier.NONE);
    }

    dm.setValueAt(!bsa[col], 2, col);

    // Macht der Benutzer nicht selbst?
    if (!enabled) {
      // Dann ist hier 'readonly'
      tmi.setReadOnly();
    }

    return tmi;
  }

  private static SelectMaskItem buildSelectMaskItem
    (final DataModel dm, final int col, final MaskField mf, final SelectDialogPanel sdp) {
    EditDesc ed = dm.getEditDesc(col);
    SelectMaskItem smi = new SelectMaskItem(mf, false, true);
    smi.setSelectMode(true);
    smi.setModel(dm, col);
    smi.setSelectDialogPanel(sdp);

    // Farbe setzen
    XCNFSettings xcs = XCNFSettings.getInstance();
    smi.setEditColor(xcs.getEnabledColor());

    // Ist nicht selktierbar
    if (!ed.selectable) {
      smi.setReadOnly();
    }
    return smi;
  }

  /**
   * Copies the last max entries of the shared list, e.g. size 7 and max 3 gives indices 4..6. This
   * needs max <= size, so the list must not shrink in between.
   */
  protected void makeMaskItem(final int max) {
    int len = myMaskItemList.size();
    myMaskItems = new MaskItem[max];
    for (int sp = 0; sp < max; sp++) {
      myMaskItems[sp] = myMaskItemList.get(len-max+sp);
    }
  }

  @Override
  public MaskItem[] getMaskItem() {
    return myMaskItems;
  }

  @Override
  public void checkSetTabColor() {
    // Wird hier nicht gebraucht
  }

  @Override
  public boolean isAnyOn() {
    for (MaskItem mi : myMaskItems) {
      if (mi instanceof ToggleMaskItem tmi) {
        if (tmi.isOn()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Reads a word, or a quoted phrase whose closing quote ends a token; inner whitespace is reduced
   * to single spaces, and a single-token "\"x\"" gives x.
   */
  protected static String getText(final StringTokenizer st) {
    String text;
    String token = st.nextToken();
    if (token.startsWith("\"")) {
      StringBuilder sb = new StringBuilder();
      token = token.substring(1);
      while (!token.endsWith("\"")) {
        sb.append(token).append(' ');
        token = st.nextToken();
      }
      sb.append(token.substring(0, token.length()-1));
      text = sb.toString();
    } else {
      text = token;
    }
    return text;
  }

  @Override
  public JComponent getComponent() {
    return myPanel;
  }

  @Override
  public AbstractCmdPanel getCmdPanel() {
    return null;
  }

  @Override
  public void setModel(final ViewModel viewModel, final int index) {
    // empty
  }

  @Override
  public List<DataPanel> getDataPanels() {
    return Collections.emptyList();
  }

  @Override
  public List<SelectPanel> getSelectPanel() {
    return List.of();
  }

}
