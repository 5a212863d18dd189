/*
 * Builds a vertically stacked Swing panel of filter widgets for the table of a view panel. init
 * splits the configured definition string into tokens and turns them into rows of filters, toolbar
 * items and navigation panels, then loadUsr appends one more row with a filter for every column
 * flagged for filtering. Each filter comes from a numeric type code via makeFilterPanel, is bound
 * to the table and its FilterModel, and sits as a direct child of a row panel wrapped in a
 * BorderLayout panel, the nesting getAllFilter, saveStatus and setFilter walk. The rows built by
 * init are the first systemPanels children and the user row follows them; rebuild tears everything
 * down and calls init again, and start focuses the filter marked with '+'.
 */
package xcnf.core.view.panel.filter;

import com.google.common.base.Splitter;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.apache.commons.lang3.StringUtils;

import xcnf.core.Global;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescDecimal;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistString;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.FilterPanels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;
import xcnf.core.view.panel.toolbar.ViewPanelToolbarItemBuilder;

public final class SimpleFilterPanel extends AbstractCmdPanel implements FilterPanel, AnnotatedConfigurable<ViewPanel, ConfigurableFactory> {

  private static final long serialVersionUID = 1L;

  /**
   * Whitespace-separated tokens, with quoted text kept whole: '{ ... }' toolbar item, '<nl>' new
   * row, '<navi>' navigation panel, or an entry '[<l> label] column type [ params ]' optionally
   * followed by '+' to make that filter the initial focus.
   */
  @ConfigurableField(editor = EditorString.class, optional = true, jsonField = "filterDefinitions", label = "Filter Definitions", description = "The column filters to provide.")
  @EditorString.EdOptsString(lines = 8)
  private String myParams;

  /**
   * The filter that preceded a '+' token; start gives it focus.
   */
  private AbstractFilter   initFilter;
  /**
   * Number of rows added by init, which are always the first children of this panel; copy moves
   * exactly that many.
   */
  private int              systemPanels;
  /**
   * Wrapper of the row built by loadUsr from column settings; kept across rebuild so its filters
   * can be reused.
   */
  private JPanel           usrPanel;
  /**
   * Lazily filled cache for setFilter; reset to null in rebuild so the next setFilter collects the
   * new filters.
   */
  private List<AbstractFilter> allFilter;

  JPopupMenu contextMenu;

  /**
   * Both press and release are checked because the popup trigger arrives on a different one of the
   * two depending on the platform.
   */
  private final MouseListener contextMenuListener = new MouseAdapter() {

    @Override
    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger())
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger())
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
      contextMenu.show(e.getComponent(), e.getX(), e.getY());
    }
  };

  /**
   * Leaves the view panel unset, so setViewPanel must be called before init, which reads the table
   * from it.
   */
  public SimpleFilterPanel() {
    super(new VerticalFlowLayout());
  }

  @ConfigurableConstructor
  public SimpleFilterPanel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewPanel viewPanel) {
    super(new VerticalFlowLayout());
    setViewPanel(viewPanel);
  }

  @Override
  public void parseParams(Object dtoParams) {
    // The configured value must be a String; any other type fails with a ClassCastException.
    myParams = (String) dtoParams;
  }

  public void rebuild(String dtoParams) {
    parseParams(dtoParams);
    // Filter status is switched off while the old filters are still reachable, before removeAll
    // discards them.
    clearStatus(getAllFilter());
    removeAll();
    // usrPanel is deliberately left alone so loadUsr, called from init, finds its row and reuses
    // those filters.
    systemPanels = 0;
    allFilter = null;
    init();
  }

  @Override
  public void init() {
    /*
     * Die Parameter für den FilterPanel werden bei Generierung des FilterPanels angegeben
     *
     * myParams: Angabe der Filter
     */
    boolean         editFilter = false;
    // A view without a table makes orElseThrow fail here.
    JTable          viewTable  = getViewPanel().getOptionalJTable().orElseThrow();
    JPanel          viewPanel  = new JPanel(new BorderLayout());
    JPanel          panel      = new JPanel(FilterLayout.newFilterLayout());
    AbstractFilter filter     = null;

    // Without definitions or without a FilterModel no configured filters are built, but one empty
    // row is still added below, so systemPanels becomes 1.
    if (myParams != null) {
      if (viewTable.getModel() instanceof FilterModel) {
        FilterModel filterModel    = (FilterModel) viewTable.getModel();
        String             params         = ViewContexts.expandProperty(getViewContext(), myParams);
        // Splits on a whitespace character only when an even number of double quotes follows it up
        // to the end, that is outside quoted text; the quotes stay in the tokens and empty tokens
        // from runs of whitespace are dropped.
        Iterator<String>   li             = Splitter.onPattern("[ \\t\\n\\f\\r\\v](?=([^\"]*\"[^\"]*\")*[^\"]*$)").omitEmptyStrings().split(params).iterator();
        // pkw holds one token of lookahead; "]" means nothing is pending and the next token must
        // be read.
        String             pkw            = "]";
        // The loop must also run when the iterator is exhausted but a trailing '+' is still
        // pending.
        while (li.hasNext() || "+".equals(pkw)) {
          if ("+".equals(pkw)) {
            // filter still refers to the last filter built, so '+' marks the entry just before it.
            initFilter = filter;
            // The token after '+' becomes the new lookahead, or "]" when none is left.
            pkw     = li.hasNext() ? li.next() : "]";
          }
          else {
            String kw;
            if ("]".equals(pkw)) {
              kw = li.next();
            }
            else {
              kw   = pkw;
            }
            if (kw.startsWith("{")) {
              StringBuilder params2 = new StringBuilder(kw);
              // The opening token counts as one open brace; only tokens that are exactly "{" or
              // "}" change the count, and tokens are joined without spaces, e.g. '{a b }' yields
              // "{ab}".
              int                cntBrackets = 1;
              while (li.hasNext() && cntBrackets > 0) {
                String p = li.next();
                params2.append(p);
                if ("}".equals(p)) {
                  -- cntBrackets;
                }
                else if ("{".equals(p)) {
                  ++cntBrackets;
                }
              }
              // Input ending before the braces balance is rejected.
              if (cntBrackets > 0) {
                throw new IllegalArgumentException();
              }
              panel.add(ViewPanelToolbarItemBuilder.on(getViewPanel()).build(params2.toString()).getComponent());
              pkw = "]";
              continue;
            }
            if ("<nl>".equals(kw)) {
              // The token after '<nl>' is read ahead as the next keyword, so a '<nl>' must be
              // followed by another token.
              pkw   = li.next();
              viewPanel.add(panel, BorderLayout.CENTER);
              add(viewPanel);
              ++ systemPanels;
              panel = new JPanel(FilterLayout.newFilterLayout());
              viewPanel = new JPanel(new BorderLayout());
              continue;
            }
            if ("<navi>".equals(kw)) {
              // With nothing after '<navi>' pkw stays '<navi>', which ends the loop because the
              // iterator is exhausted.
              if (li.hasNext()) {
                pkw = li.next();
              }
              NaviPanel naviPanel = new NaviPanel(getViewPanel());
              panel.add(naviPanel.makePanel());
              continue;
            }

            String    label  = null;
            List<Object> parms = new ArrayList<>();

            if ("<l>".equals(kw)) {
              // Form '<l> label column': the label is taken first and the column name becomes kw.
              label   = li.next();
              pkw  = li.next();
              kw   = pkw;
            }

            String type = li.next();

            // A non-numeric type token fails here with NumberFormatException.
            int ftype = Integer.parseInt(type);

            if (li.hasNext()) {
              pkw = li.next();

              // Parameters inside '[ ... ]' are collected token by token; nested brackets are
              // counted and kept as tokens, e.g. '[ a [ b ] ]' gives a, [, b, ]. The loop ends
              // with pkw "]" so a fresh token is read next.
              if ("[".equals(pkw)) {
                int cntBrackets = 0;
                for (pkw = li.next(); ! "]".equals(pkw) || cntBrackets != 0; pkw = li.next()) {
                  if ("[".equals(pkw)) {
                    ++ cntBrackets;
                  }
                  else if ("]".equals(pkw)) {
                    -- cntBrackets;
                  }
                  parms.add(pkw);
                }
              }
            }

            int    critIndex;
            EditDesc crit = null;
            switch (ftype) {
            // Type 4 looks the name up among column descriptions first, then among selector
            // descriptions; the label falls back to the column name when the column label is
            // blank.
            case 4 : {
              EditDesc[] cols = filterModel.getAllColumnDescs();
              critIndex = EditDesc.getIndexByName(cols, kw);
              if (critIndex == -1) {
                cols = filterModel.getAllSelectorDescs();
                critIndex = EditDesc.getIndexByName(cols, kw);
                if (critIndex == -1) {
                  Global.err(getViewContext(), "can't find criteria " + kw);
                  // An unknown criterion is reported and the entry skipped; the lookahead already
                  // read is kept.
                  continue;
                }
              }
              crit = cols[critIndex];
              if (label == null) {
                label = StringUtils.isBlank(crit.columnLabel) ? crit.columnName : crit.columnLabel;
              }
              break;
            }
            case 5 :
              // -- fall through ...
            case 11 :
              // -- ohne Spaltenbezug
              critIndex   = -1;
              if (label == null) {
                label = kw;
              }
              break;

            default :
              critIndex = filterModel.findColumn(kw);
              if (critIndex == -1) {
                // Only types 21 to 24 may name something that is not a table column; they get no
                // edit description and kw as label, replacing any '<l>' label.
                if (ftype != 21 && ftype != 22 && ftype != 23 && ftype != 24) {
                  throw new IllegalArgumentException("can't find filter panel column '" + kw + "'");
                }
                label = kw;
              }
              if (label == null) {
                label = filterModel.getColumnDesc(critIndex).columnLabel;
              }
              if (critIndex != -1) {
                crit = filterModel.getEditDesc(critIndex);
              }
              break;
            }
            /*
             * Typ 23 nur in einer Listview
             */
            if (ftype != 23 || isLovView()) {
              // When type 23 is skipped outside a list view, filter keeps the previous one, so a
              // following '+' marks that one.
              filter = makeFilterPanel(ftype, label);
              if (filter instanceof ListFilter) {
                ListFilter listFilter = (ListFilter) filter;
                // Type 33 discards any given parameters and always uses the internal inViewTable
                // definition.
                if (ftype == 33) {
                  parms.clear();
                  parms.add("{i"); // VORSICHT die geschweifte Klammer muss ohne Leerzeichen kommen!!
                  parms.add("inViewTable()}");
                }
                listFilter.parseParams(parms, filterModel, critIndex);
                // A first parameter starting with '{i' selects the internal variant, which needs
                // the parameters in setModel.
                if (! parms.isEmpty() && parms.get(0).toString().startsWith("{i")) {
                  /*
                   * interne Implementierung z.B. inViewTable
                   */
                  filter.setModel(viewTable, filterModel, crit, parms);
                }
                else {
                  filter.setModel(viewTable, filterModel, crit);
                }
              }
              else if (filter instanceof MultipleItemFilter) {
                filter.parseParams(parms);
                filter.setModel(viewTable, filterModel, crit, parms);
              }
              else {
                filter.parseParams(parms);
                filter.setModel(viewTable, filterModel, crit);
              }

              filter.setViewPanel(getViewPanel());
              // One initially enabled filter is enough to trigger a single remap after everything
              // is built.
              if (filter.isInitiallyEnabled()) {
                editFilter = true;
              }
              panel.add(filter.getComponent());
            }
          }
        }
      }
    }
    // The last row is closed here, since rows are otherwise only closed by '<nl>'.
    viewPanel.add(panel, BorderLayout.CENTER);
    add(viewPanel);
    ++ systemPanels;
    loadUsr();
    Dimension dim  = getPreferredSize();
    // Width is fixed at 40 while the computed height is kept, so the surrounding layout decides
    // the actual width.
    setPreferredSize(new Dimension(40, dim.height));
    if (editFilter) {
      ((FilterModel) getViewPanel().getViewModel()).remap(true);
    }
    contextMenu= buildContextMenu();
    // Only the last configured row and its descendants get the context menu listener.
    registerContextMenuListener(panel);
  }

  /**
   * Adds the same listener to the component and recursively to every descendant, so a right click
   * on any nested widget opens the menu.
   */
  private void registerContextMenuListener(Component root) {
    root.addMouseListener(contextMenuListener);
    if (root instanceof Container container) {
      for (Component component : container.getComponents()) {
        registerContextMenuListener(component);
      }
    }
  }

  private JPopupMenu buildContextMenu () {
    JPopupMenu filterContextMenu = new JPopupMenu();
    AbstractAction action1  = new AbstractAction("Alle Filter deaktivieren") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        FilterPanels.deactivateAnyFilter(SimpleFilterPanel.this);
      }
    };
    filterContextMenu.add(action1);


    Action action2 = new AbstractAction("Alle Filter zur\u00fccksetzen") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        // The reset action casts the model to FilterModel, which is why it is enabled only for
        // such models below.
        FilterPanels.resetAnyFilter(SimpleFilterPanel.this);
        ((FilterModel)getViewPanel().getViewModel()).evaluate();
      }
    };
    action2.setEnabled(getViewPanel().getViewModel() instanceof FilterModel);
    filterContextMenu.add(action2);
    return filterContextMenu;
  }

  /**
   *
   * @return <b>true</b> wenn es sich um eine Listview handelt
   */
  private boolean isLovView() {
    return getViewPanel().getCmdPanel() instanceof LovCmdPanel;
  }

  @Override
  public void start() {
    // Without a '+' marker no filter receives focus.
    if (initFilter != null) {
      initFilter.setFocus();
    }
  }

  @SuppressWarnings("rawtypes")
  public void loadUsr() {
    JTable     table = getViewPanel().getOptionalJTable().orElseThrow();
    ViewModel model = getViewPanel().getViewModel();

    JPanel        panel    = null;
    // On a repeat call the previous user row is taken off and its inner panel reused, so filters
    // already on it can be kept.
    if (usrPanel != null) {
      remove(usrPanel);
      panel = (JPanel) usrPanel.getComponent(0);
    }

    AbstractFilter[] oldFilter  = new AbstractFilter[0];
    AbstractFilter   filter      = null;
    if (panel != null) {
      List<AbstractFilter> list      = getFilter(panel);
      oldFilter   = list.toArray(oldFilter);
      panel.removeAll();
    }
    // Only columns with filterPresent set that are neither dependent nor virtual, ordered by
    // filterPosition.
    AbstractColumnDesc[] cols = reduceSort(model.getAllColumnDescs());
    if (! (model instanceof FilterModel)) {
      return;
    }

    for (AbstractColumnDesc col : cols) {
      int    i;
      // Reuses the old filter with the same column index; clearing its slot stops a second match
      // and leaves only filters that are no longer shown.
      for (i = 0; i < oldFilter.length; ++ i) {
        if (oldFilter[i] != null) {
          if (col.columnIndex == oldFilter[i].getColumnIndex()) {
            filter = oldFilter[i];
            oldFilter[i] = null;
            break;
          }
        }
      }
      // The search ran to the end without a match, so a new filter of the type chosen by
      // selectorTypeOf is created for the column.
      if (i >= oldFilter.length) {
        int type = selectorTypeOf(col);
        filter = makeFilterPanel(type, col.columnLabel);
        filter.parseParams(Collections.emptyList());
        filter.setModel(table, (FilterModel) model, col);
        filter.setViewPanel(getViewPanel());
      }
      if (panel == null) {
        panel  = new JPanel(FilterLayout.newFilterLayout());
      }
      if (filter != null) {
        panel.add(filter.getComponent());
      }
    }
    if (! (model instanceof FilterModel)) {
      return;
    }

    boolean filterChanged = false;
    FilterModel filterModel = (FilterModel) model;
    // Example: old filters on columns 3 and 5, new columns 5 and 7; column 5 keeps its filter, 7
    // gets a new one, and the filter on 3 has its selector disabled if enabled, followed by one
    // remap.
    for (AbstractFilter anOldFilter : oldFilter) {
      if (anOldFilter != null) {
        AbstractSelector filterT = anOldFilter.selector;
        if (filterT.isEnabled()) {
          filterModel.disableSelector(anOldFilter.selector);
          filterChanged = true;
        }
      }
    }
    if (filterChanged) {
      filterModel.remap(true);
    }
    // filter is non-null only when at least one column passed reduceSort; otherwise the user row
    // is dropped.
    if (filter != null) {
      if (usrPanel == null) {
        usrPanel = new JPanel(new BorderLayout());
      }
      usrPanel.add(panel, BorderLayout.CENTER);
      add(usrPanel);
    }
    else {
      usrPanel = null;
    }
  }

  /**
   * Ermittelt die MaskenId
   */
  private static int selectorTypeOf(final AbstractColumnDesc col) {
    int type;
    // Maps a column description to a type code for makeFilterPanel; dates and every other class
    // fall back to the text filter, code 1.
    if (col instanceof ColumnDescBoolean) {
      type = 2;
    }
    else if (col instanceof ColumnDescKeylist || col instanceof ColumnDescKeylistString) {
      type = 3;
    }
    else if (col instanceof ColumnDescMultipleChoice) {
      type = 8;
    }
    else if (col instanceof ColumnDescDecimal) {
      type = 12;
    }
    else if (col instanceof ColumnDescDouble) {
      type = 13;
    }
    else {
      type = 1;
    }
    return type;
  }

  private static AbstractColumnDesc[] reduceSort(final AbstractColumnDesc[] cols) {
    // Stream sorting is stable, so columns with equal filterPosition keep their original order.
    return Arrays
        .stream(cols)
        .filter(col -> col.filterPresent && ! col.dependent && ! col.virtual)
        .sorted(Comparator.comparing(col -> col.filterPosition))
        .toArray(AbstractColumnDesc[]::new);
  }

  private static List<AbstractFilter> getFilter(JPanel panel) {
    List<AbstractFilter> list = new ArrayList<>();
    // Only direct children are checked, so filters nested inside other components, such as toolbar
    // items, are not collected.
    for (Component component : panel.getComponents()) {
      if (component instanceof AbstractFilter) {
        AbstractFilter filter = (AbstractFilter) component;
        list.add(filter);
      }
    }
    return list;
  }

  public List<AbstractFilter> getAllFilter() {
    List<AbstractFilter> list = new ArrayList<>();
    for (Component component : getComponents()) {
      // Walks this panel, then each row wrapper, then the row panels inside it; every child of
      // this panel is cast to Container.
      for (Component component2 : ((Container) component).getComponents()) {
        if (component2 instanceof JPanel) {
          list.addAll(getFilter((JPanel) component2));
        }
      }
    }
    return list;
  }

  @Override
  public List<AbstractFilter> saveStatus() {
    List<AbstractFilter> list = new ArrayList<>();
    for (Component component : getComponents()) {
      for (Component component2 : ((Container) component).getComponents()) {
        if (component2 instanceof JPanel) {
          // Same walk as getAllFilter, keeping only filters for which hasFilterStatus is true.
          list.addAll(getFilter((JPanel) component2).stream()    // Stream<AbstractFilter>
                                                    .filter(AbstractFilter::hasFilterStatus)
                                                    .toList()); // List<AbstractFilter>
        }
      }
    }
    return list;
  }

  public static void clearStatus(List<AbstractFilter> l) {
    setStatus(l, false);
  }

  public static void restoreStatus(List<AbstractFilter> l) {
    setStatus(l, true);
  }

  private static void setStatus(List<AbstractFilter> l, boolean s) {
    for (AbstractFilter filter : l) {
      // Shared by clearStatus (false) and restoreStatus (true); rebuild uses clearStatus on the
      // filters it is about to discard.
      filter.setFilterStatus(s);
    }
  }

  /**
   * The filter list is cached on first use and refreshed after a rebuild; only the first
   * filter for the column is updated.
   */
  public void setFilter(int col, Object value, boolean s) {
    if (allFilter == null) {
      allFilter = getAllFilter();
    }
    for (AbstractFilter filter : allFilter) {
      // A column without a filter leaves everything unchanged.
      if (filter.getColumnIndex() == col) {
        AbstractColumnDesc crit   = filter.getColumnDesc();
        filter.initValue(getValueString(crit, value));
        filter.setFilterStatus(s);
        return;
      }
    }
  }

  private static String getValueString(AbstractColumnDesc crit, Object value) {
    if (value == null) {
      return null;
    }
    if (crit instanceof ColumnDescBoolean) {
      // Booleans are passed as "1" or "0", e.g. true becomes "1".
      return (Boolean) value ? "1" : "0";
    }
    if (crit instanceof ColumnDescDouble || crit instanceof ColumnDescDate) {
      // Double and date columns format the value with their own column format instead of toString.
      return crit.formatValue(value);
    }
    return value.toString();
  }

  public SimpleFilterPanel copy() {
    // The row components themselves are shared: Swing add reparents them, so the rows and usrPanel
    // leave this panel and appear only in the copy.
    SimpleFilterPanel copy = new SimpleFilterPanel(getViewPanel());
    copy.myParams = myParams;
    copy.initFilter     = initFilter;
    copy.systemPanels   = systemPanels;
    copy.usrPanel       = usrPanel;

    copy.editingTable   = editingTable;
    copy.dataModel      = dataModel;
    copy.rowIndex       = rowIndex;

    for (int i = 0; i < systemPanels; ++ i) {
      // Rows built by init are always the first children, so taking index 0 repeatedly moves them
      // in order.
      Component panel = getComponent(0);
      remove(panel);
      copy.add(panel);
    }
    if (usrPanel != null) {
      copy.add(usrPanel);
    }
    return copy;
  }


  @Override
  public final JComponent getFilterPanelComponent() {
    return this;
  }

  @Override
  public final void setViewPanel(ViewPanel viewPanel) {
    super.setViewPanel(viewPanel);
  }

  private static AbstractFilter makeFilterPanel(final int ftype, final String label) {
    final AbstractFilter filter;
    // Translates a numeric type code into a filter instance; codes 3 and 33 build the same class
    // and differ only in the parameters init supplies.
    switch (ftype) {
    case 1 :
      filter = new TextFilter(label);
      break;
    case 101 :
      filter = new TextFilter(label, true);
      break;
    case 2 :
      filter = new CheckFilter(label);
      break;
    case 3 :
      // -- fall through ...
    case 33 :
      filter = new ListFilter(label);
      break;
    case 32 :
      filter = new BooleanListFilter(label);
      break;
    case 21 :
      filter = new DipCheckFilter(label);
      break;
    case 22 :
      filter = new DipTextFilter(label);
      break;
    case 23 :
      filter = new DipLovCheckFilter(label);
      break;
    case 24 :
      filter = new DipDialogCheckFilter(label);
      break;
    case 4 :
      filter = new SelectFilter(label);
      break;
    case 5 :
      filter = new CurrentDateFilter(label);
      break;
    case 8 :
      filter = new MChoiceFilter(label);
      break;
    case 303 :
      filter   = new MultipleItemFilter(label);
      break;
    case 11:
      filter = new EqualFilter(label);
      break;
    case 12:
      filter = new NumberFilter(label);
      break;
    case 13:
      filter = new DoubleFilter(label);
      break;
    default :
      // Any code not listed here, including one coming from the configuration string, is rejected.
      throw new IllegalArgumentException("Unkown filter type");
    }
    return filter;
  }

}
