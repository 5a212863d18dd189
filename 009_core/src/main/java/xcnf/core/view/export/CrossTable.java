/*
 * Builds a cross table from a source view model. The layout comes from configuration rows in the
 * XCNF_ZT_EE model for one view name, profile name and user number. The result goes either into a
 * new in-app view model and frame (when xcnf is set) or into an xlsx file. exportModel runs a
 * fixed pipeline: load the configuration, append computed additional columns to the source model,
 * and derive label groups (rows) and header sections (columns) with their key, sort and value
 * columns. It then builds one distinct-key group model per section and per group, and fills the
 * top header block and the bottom label and value blocks. All intermediate arrays live in fields
 * that later steps read, so the steps must run in this order.
 */
package xcnf.core.view.export;

import com.google.common.base.Strings;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.util.DocumentViewer;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.ColumnDescVirtual;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.FormattingDoubleRenderer;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.FilterModels;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.query.Condition;

/**
 * Each instance holds the state of one export run in its fields. The export methods fill them step
 * by step, and makeDstFrame hands many of them on to the command panel of the result frame.
 */
public final class CrossTable
{

      /**
       * Used only at debug level, for reflection failures that fall back to a default.
       */
      private static final Logger LOGGER = LoggerFactory.getLogger(CrossTable.class);

      /**
       * Bit flags stored in the configuration's COLUMN_TYPE. exportModel compares the whole value
       * with them, while getGroupMap and getZtTable test single bits. So a row typed 3 counts as
       * header and label for grouping but matches neither case in exportModel.
       */
      private static final int HEADER_COLUMN = 1 << 0;
      private static final int LABEL_COLUMN = 1 << 1;

      /**
       * Marks configuration rows that describe the value columns aggregated inside the cross; used
       * only as a selector value in getIndizes.
       */
      private static final int VALUE_COLUMN = 1 << 2;

      // indices into present
      private static final int N_FUNCTION_PRESENT_INDEX = 1;
      /**
       * Code 0 uses position 0, codes 1, 2, 4, 8, 16 and 32 use the positions named here. Codes
       * 64, 128 and any other code have no slot, so they are never treated as duplicates.
       */
      private static final int SUM_FUNCTION_PRESENT_INDEX = 2;
      private static final int MITTELWERT_FUNCTION_PRESENT_INDEX = 3;
      private static final int MIN_FUNCTION_PRESENT_INDEX = 4;
      private static final int MAX_FUNCTION_PRESENT_INDEX = 5;
      private static final int N_DIFF_FUNCTION_PRESENT_INDEX = 6;

      /**
       * Context for model generation, reflection, keylists and the data source of the layout
       * query.
       */
      private final ViewContext context;
      // xcnf
      private boolean xcnf;
      /**
       * Result model of the in-app variant. It stays null in the xlsx variant, which is why the
       * final sort is skipped there.
       */
      private ViewModel dstModel;
      /**
       * Set only by makeDstFrame, so in the xlsx variant the column-count warning dialog gets a
       * null parent.
       */
      private ViewFrame dstFrame;
      //
      private ViewModel srcModel;
      //
      private final CrossRenderer renderer = new CrossRenderer();
      // ZT- Kreuztabelle
      private FilterModel myZtModel;
      /**
       * Raw rows of the configuration model, captured in exportModel after default rows are
       * inserted and before any selector exists. The value indexes kept in ztMap and LabelDesc
       * index into these rows whatever the current filtering.
       */
      private Object[][] myZtData;
      // singnifikante zeilen aussuchen
      private AbstractSelector selector, idSelector;
      /**
       * Both names form the layout context of the result model, and the profile name also appears
       * in the frame title.
       */
      private String myViewName, myProfileName;
      /**
       * Computed columns created from ADD_COLUMN_TYPE specs; appended to the source model and
       * passed on to the result frame's command panel.
       */
      private AdditionalColumn[] addColumn;
      /**
       * Distinct IDs of header-type configuration rows in descending order. Position m here is the
       * section index used by every per-section array below.
       */
      private int[] hgMap;   // Table f. Werte-Spalten
      /**
       * Distinct IDs of label-type configuration rows in ascending order. Position n is the label
       * group index, and groups are stacked downwards in this order.
       */
      private int[] lgMap;   // Table für gemappte Label-Spalten
      /**
       * Source column for every header-type configuration row of all sections, one per header line
       * at the top of the table.
       */
      private int[] hIndexAll;      // Index zur src für Header
      /**
       * Per section, one entry per header line: the source column if the section uses that header
       * column, else -1 so the line stays blank for this section.
       */
      private int[][] hlIndex;      // Index zur src für Header
      // informationen zu labels
      private LabelDesc[] labelDescs;
      /**
       * Function code per labelDescs slot; 0 shows the plain value, any other code aggregates.
       */
      private int[] labelFunc;
      /**
       * Parameter per labelDescs slot, set only for codes 64 and 128 and null otherwise.
       */
      private String[] labelParam;
      /**
       * Per label group, the labelDescs slot for each configuration row and function, found by
       * getMapIndex; -1 when no slot matches.
       */
      private int[][] labelMapIndex; // index für gemappte label
      // werte
      private int[][] vIndex;       // Index zur src für values
      /**
       * Function code per section and value slot; 2 when the configuration gives none.
       */
      private int[][] vFunc;        // Funktion für values
      /**
       * Parameter per value slot. Single-function rows keep their configured text; multi-function
       * rows get one token per function 64 or 128 and an empty string for other codes.
       */
      private String[][] vParam;    // Paramter f. function
      /**
       * Whether the function name is appended to a value column title; forced true for rows that
       * list several functions.
       */
      private boolean[][] vdFunc;
      /**
       * Cell renderer per value slot built from the RENDERER setting; null when none is configured
       * or it can't be created.
       */
      private CellRenderer[][] renderers;
      // Spaltenschlüssel für header
      private int[][] headerKey;
      // Spaltenschlüssel für label
      private int[][] labelKeys;
      // Sortierung f. Kolumnen
      private boolean[] ascending;
      /**
       * Sort columns per section, first as source column indexes, then rewritten in place by
       * makeGroupIndex into positions in the header group model. The directions come from the
       * ascending field, which getSorted overwrites on every call, so they must be copied right
       * after it.
       */
      private int[][] headerSort;
      private boolean[][] headerSortAsc;
      /**
       * Same as the header sort arrays, for each label group.
       */
      private int[][] labelSort;
      private boolean[][] labelSortAsc;
      // xlsx
      private XlsxWriter xlsxWriter;
      // for fast access on model
      private HashMap<String, Integer>[] ztMap;
      /**
       * Per section, a model with one row per distinct header key; see makeGroupModel for its
       * column layout.
       */
      private ViewModel[] headerModel;
      /**
       * Column of each header group model holding the '/'-joined key string, always the second to
       * last.
       */
      private int[] headerKeyIndex;
      /**
       * Column holding the first source row seen for each key, always the last.
       */
      private int[] headerRowIndex;
      /**
       * Number of distinct header keys per section, i.e. how many header entries the section
       * spreads across the table.
       */
      private int[] headerSizes;
      /**
       * Per label group, a model with one row per distinct label key, in the same layout as the
       * header group models.
       */
      private ViewModel[] labelModel;
      private int[] labelKeyIndex;
      private int[] labelRowIndex;
      /**
       * Number of distinct label keys per group, i.e. how many table rows the group takes.
       */
      private int[] labelSize;

      /**
       * When set, a configuration without header rows, or a section without any, stops the export
       * with a user error. Otherwise such sections just get no header lines.
       */
      private boolean checkHeaderColumn;
      //
      private Map<String, CrossValue> dataMap;
      /**
       * Optional renderer set through setDefaultRenderer and installed as the table's default
       * renderer in the result frame.
       */
      private XcnfRenderer defaultRenderer;

      /**
       * Scratch flags, used only while reduceFunc removes repeated function codes from one label
       * column.
       */
      private final boolean[] present = new boolean[7];  // one flag per aggregation function

      //
      // Constructor
      public CrossTable(ViewContext context)
      {
            this.context = context;
      }

      public CrossTable(ViewContext context, boolean check)
      {
            this(context);
            // Only this constructor turns the header-column check on; it stays false otherwise.
            checkHeaderColumn = check;
      }

      /**
       * Returns an action that opens the cross-table configuration for a source model. When the
       * model sits in a panel, the model handed on is built by copy from the rows selected there.
       */
      static public Action getAction(final String text, ViewModel srcModel)
      {
            return new AbstractAction(text)
            {
                  private static final long serialVersionUID = 1L;

                  public void actionPerformed(ActionEvent e)
                  {
                        ViewPanel viewPanel = srcModel.getViewPanel();
                        ViewModel viewModel = viewPanel == null ? srcModel : srcModel.copy(ViewPanels.selectedModelRowsOf(viewPanel), false);
                        CrossTable.configure(viewModel);
                  }
            };
      }

      //
      // Initialisation
      static private void configure(ViewModel srcModel)
      {
            // Opens a frame on the XCNF_EE configuration view, restricted to the source view's
            // name, with VIEW_NAME fixed to that name and not editable. The view's command panel
            // must be a CmdPanelEe; it receives the source model and the user-dialog flag before
            // the panel is initialised.
            String viewName = srcModel.getViewDesc().getViewName();
            final String name = "XCNF_EE";
            ViewFrameGenerator vfg = ViewFrameGenerator.generator(srcModel.getViewContext());
            vfg.viewName(name);
            vfg.columnModifier(new SimpleColumnDescModifier("VIEW_NAME initParams " + viewName + " VIEW_NAME editable 0"));
            // Single quotes in the view name are doubled so the name stays one SQL string literal,
            // e.g. a'b becomes a''b.
            vfg.andWhere("view_name='" + viewName.replace("'", "''") + "'");
            ViewPanel viewPanel = vfg.generateViewPanel();
            CmdPanelEe cmd = (CmdPanelEe) viewPanel.getCmdPanel();
            cmd.setUsrDialog(true);
            cmd.setSrcModel(srcModel);
            // init runs only after the command panel has its source model, and the frame is then
            // generated from the panel set on the generator.
            viewPanel.init();
            vfg.setViewPanel(viewPanel);
            vfg.generateViewFrame().setVisible(true);
      }

      //
      void setXcnf(boolean xcnf)
      {
            this.xcnf = xcnf;
      }

      private IllegalArgumentException createMissingColumnExcption(String columnName)
      {
            // Reads the view name from myZtModel, so it is usable only after exportModel has
            // loaded the configuration.
            return new IllegalArgumentException("can't find column " + columnName + " in model " + myZtModel.getViewDesc().getViewName());
      }

      //
      private void exportModel(ViewModel src, String viewName, String profileName, int benutzerNr, boolean sortAll) throws IOException, UserErrorException
      {
            // hasCol and hasRow record whether any configuration row has exactly the header or
            // label type; a missing kind gets a default row below.
            boolean hasCol, hasRow;

            this.srcModel = src;
            myViewName = viewName;
            myProfileName = profileName;
            // connect to model
            String metaName = "XCNF_ZT_EE";
            myZtModel = (FilterModel) ViewModelGenerators.generateViewModel(context, metaName, true);
            // Loads only the configuration rows of this view, profile and user. Later steps read
            // them through value indexes and selectors.
            myZtModel.refresh(Condition.of("ZT.VIEW_NAME=? and ZT.PROFILE_NAME=? and ZT.ERZ_BENUTZER_NR=?", viewName, profileName, benutzerNr));
            hasCol = false;
            hasRow = false;
            int rows = myZtModel.getRowCount();
            for (int row = 0; row < rows; ++row)
            {
                  Integer typ = ViewModels.getValueAt(myZtModel, row, "COLUMN_TYPE", Integer.class);
                  if (typ != null)
                  {
                        // Only the exact values 1 and 2 count here; combined bit values such as 3
                        // match neither case.
                        switch (typ)
                        {
                              case HEADER_COLUMN:
                                    hasCol = true;
                                    break;
                              case LABEL_COLUMN:
                                    hasRow = true;
                                    break;
                        }
                  }
            }
            if (!hasCol)
            {
                  // Without a header row, a default row is added whose ADD_COLUMN_TYPE spec names
                  // ConstantColumn with parameters. addAddColumns then creates that column in the
                  // source model, where its COLUMN_NAME $col resolves. The row is a key with sort
                  // 1.
                  int newRow = myZtModel.insertRow();
                  ViewModels.setValueAt(myZtModel, ConstantColumn.class.getName() + " $col Alle", newRow, "ADD_COLUMN_TYPE");
                  ViewModels.setValueAt(myZtModel, "$col", newRow, "COLUMN_NAME");
                  ViewModels.setValueAt(myZtModel, HEADER_COLUMN, newRow, "COLUMN_TYPE");
                  ViewModels.setValueAt(myZtModel, " ", newRow, "C_COLUMN_LABEL");
                  ViewModels.setValueAt(myZtModel, Boolean.TRUE, newRow, "IS_KEY");
                  ViewModels.setValueAt(myZtModel, 1, newRow, "SORT");
            }
            if (!hasRow)
            {
                  // Same for labels. Without any label row, getIndizes would stop with the user
                  // error about missing label columns.
                  int newRow = myZtModel.insertRow();
                  ViewModels.setValueAt(myZtModel, ConstantColumn.class.getName() + " $row Alle", newRow, "ADD_COLUMN_TYPE");
                  ViewModels.setValueAt(myZtModel, "$row", newRow, "COLUMN_NAME");
                  ViewModels.setValueAt(myZtModel, LABEL_COLUMN, newRow, "COLUMN_TYPE");
                  ViewModels.setValueAt(myZtModel, " ", newRow, "C_COLUMN_LABEL");
                  ViewModels.setValueAt(myZtModel, Boolean.TRUE, newRow, "IS_KEY");
                  ViewModels.setValueAt(myZtModel, 1, newRow, "SORT");
            }
            myZtData = myZtModel.getData();
            // These selectors filter later evaluate() calls by column type and by section ID.
            // getIndizes switches them on and off repeatedly and leaves them all disabled at the
            // end.
            selector = FilterModels.addSelector(myZtModel, "COLUMN_TYPE", 8, null);
            idSelector = FilterModels.addSelector(myZtModel, "ID", 6, null);
            //
            addAddColumns();
            // Tabellen für Header/Label erzeugen
            hgMap = getGroupMap(HEADER_COLUMN, true);  // HEADER_COLUMN
            // getZtTable and getIndizes size their per-section and per-group arrays by both maps.
            // The additional columns are already in the source model at this point, so
            // configuration column names can resolve to them.
            lgMap = getGroupMap(LABEL_COLUMN, false);  // LABEL_COLUMN
            // "fast access" to model
            getZtTable();
            // daten intitialisieren
            getIndizes();
            // Spaltenbeschreibung für Kolonnen erzeugen
            getHeaders();
            // Spaltenbeschreibung für Label erzeugen
            getLabels();

            // The in-app result model is created before exportTop and exportBottom, which write
            // column titles and cells into it.
            if (xcnf)
            {
                  // dstModel machen
                  makeDstModel();
            }
            else
            {
                  // In the xlsx variant, the estimate adds the label slots to the sum of header
                  // entries over all sections times the number of sections. For example, 3 label
                  // slots with sections of 100 and 200 entries give 3 + 300 * 2 = 603. Going over
                  // 16384 only shows a warning; the export goes on.
                  int columns = labelDescs.length + IntStream.of(headerSizes).reduce(0, (a, b) -> a + b) * vIndex.length;
                  if (columns > 16384)
                  {
                        String msg = "Spaltenanzahl > 16384: mehr als Excel erlaubt!";
                        JOptionPane.showMessageDialog(dstFrame, msg, "Warnung", JOptionPane.WARNING_MESSAGE);
                  }
            }

            // Kopf der Tabelle aufbauen
            exportTop();
            // Unterer Teil der Tabelle aufbauen
            exportBottom();
            // Label-column sorting applies only to the in-app model; xlsx rows keep the order of
            // the label group models.
            if (sortAll && dstModel != null)
            {
                  sortDstModel();
            }
      }

      //
      private void exportXcnf(ViewModel src, String viewName, String profileName, int benutzerNr, boolean sortAll) throws IOException, UserErrorException, SQLException
      {
            // The result model is confirmed after filling and before the frame is built on it.
            exportModel(src, viewName, profileName, benutzerNr, sortAll);
            // confirm model
            dstModel.confirm();
            // dstFrame
            makeDstFrame();
            dstFrame.setVisible(true);
      }

      //
      public void export(ViewModel src, String viewName, String profileName, int benutzerNr, boolean sortAll) throws IOException, UserErrorException, SQLException
      {
            // xcnf must be set through setXcnf beforehand. It chooses between the in-app frame and
            // a temporary xlsx file.
            if (xcnf)
            {
                  exportXcnf(src, viewName, profileName, benutzerNr, sortAll);
            }
            else
            {
                  exportXlsx(src, viewName, profileName, benutzerNr, sortAll);
            }
      }

      //
      void exportXlsx(ViewModel src, String viewName, String profileName, int benutzerNr, boolean sortAll) throws UserErrorException, IOException
      {
            // The workbook is written to a temporary file, which is then handed to DocumentViewer
            // to show.
            Path writePath = Files.createTempFile("WaterFrame", ".xlsx");

            exportXlsxToFile(src,viewName,profileName,benutzerNr,sortAll,writePath);

            DocumentViewer.showDocumentOrAskToSaveOnFailure(writePath.toFile());
      }

      //
      public void exportXlsxToFile(ViewModel src, String viewName, String profileName, int benutzerNr, boolean sortAll, Path writePath) throws IOException,  UserErrorException
      {
            // init xlsx writer
            xlsxWriter = new XlsxWriter(writePath, false);
            // The writer and its sheet must exist before exportModel, since writeLabel, writeData
            // and writeX write straight into it. writeAndClose runs only when exportModel returns
            // without an exception.
            xlsxWriter.openSheet(null);
            // export model
            exportModel(src, viewName, profileName, benutzerNr, sortAll);
            // write to file
            xlsxWriter.writeAndClose();
      }

      //
      // *** MODEL - HANDLING *******************************************************
      private void selectProfile()
      {
            // Called after getIndizes has disabled every selector, so the configuration model
            // lists all its rows again.
            myZtModel.evaluate();
      }

      //
      private void addAddColumns()
      {
            // One additional column per configuration row with a non-null ADD_COLUMN_TYPE, taken
            // over all rows since no selector is active yet. Repeated specs give repeated columns.
            addColumn = IntStream.range(0, myZtModel.getRowCount())
                    .mapToObj(row ->  ViewModels.getValueAt(myZtModel, row, "ADD_COLUMN_TYPE", String.class))
                    .filter(Objects::nonNull)
                    .map(addColumnType -> makeAddColumn(myZtModel.getViewContext(), addColumnType))
                    .toArray(AdditionalColumn[]::new);
            addColumnsToModel(srcModel, addColumn);
      }

      //
      private static void addColumnsToModel(ViewModel model, AdditionalColumn[] addColumns)
      {
            // The old column count is the index of the first appended column: with 10 columns and
            // two additional ones, values go to columns 10 and 11. Values are computed per
            // existing row only after all descriptions are added.
            int columns = model.getColumnCount();
            AbstractColumnDesc[] columnDescs = Stream.of(addColumns)
                    .map(addColumn -> addColumn.makeCd(model))
                    .toArray(AbstractColumnDesc[]::new);
            model.addColumns(columnDescs);
            int rows = model.getRowCount();
            for (int row = 0; row < rows; row++)
            {
                  for (int column = 0; column < addColumns.length; column++)
                  {
                        Object value = addColumns[column].makeValue(model, row);
                        model.setValueAt(value, row, columns + column);
                  }
            }
      }

      //
      static AdditionalColumn makeAddColumn(ViewContext viewContext, String typeWithOptionalParams)
      {
            AdditionalColumn addColumn;
            String type, params;
            // The spec is split at the first space: "a.b.C x y" gives type a.b.C and parameters "x
            // y". Without a space the parameters are null.
            int pos = typeWithOptionalParams.indexOf(' ');
            if (pos != -1)
            {
                  type = typeWithOptionalParams.substring(0, pos);
                  params = typeWithOptionalParams.substring(pos + 1);
            }
            else
            {
                  type = typeWithOptionalParams;
                  params = null;
            }
            try
            {
                  addColumn = ViewContexts.newInstanceOf(viewContext, type, AdditionalColumn.class);
                  addColumn.parseParams(params);
            }
            catch (IllegalAccessException | InstantiationException | ClassNotFoundException exc)
            {
                  // If the type can't be instantiated by reflection, the whole type text becomes
                  // the parameter of a ConstantColumn. These failures don't stop the export and
                  // are logged only at debug level.
                  LOGGER.debug("", exc);
                  addColumn = new ConstantColumn();
                  addColumn.parseParams(type);
            }
            return addColumn;
      }

      //
      private int[] getGroupMap(int columnType, boolean reverse)
      {
            // Collects the distinct IDs of rows whose COLUMN_TYPE has the given bit, then sorts
            // them. For example, IDs 3, 1, 3, 2 give [3, 2, 1] for headers (reverse) and [1, 2, 3]
            // for labels.
            Set<Integer> groupSet = new HashSet<>();
            int rows = myZtModel.getRowCount();
            for (int i = 0; i < rows; i++)
            {
                  Integer type = ViewModels.getValueAt(myZtModel, i, "COLUMN_TYPE", Integer.class);
                  if (type != null && (type & columnType) != 0)
                  {
                        groupSet.add(ViewModels.getValueAt(myZtModel, i, "ID", Integer.class));
                  }
            }
            int[] groupMap = groupSet.stream().mapToInt(Integer::intValue).toArray();
            return sortGroupMap(groupMap, reverse);
      }

      //
      private static int[] sortGroupMap(int[] groupMap, boolean reverse)
      {
            // Sorts in place and returns the same array.
            Arrays.sort(groupMap);
            if (reverse)
            {
                  ArrayUtils.reverse(groupMap);
            }
            return groupMap;
      }

      //
      private void getZtTable()
      {
            // Fills ztMap: for each section, a map from column name to the value index of rows
            // with that section's ID, plus all label-type rows, so label columns resolve in any
            // section. A null COLUMN_TYPE becomes -1, whose label bit is set, so such rows count
            // as label rows here. When several rows share a name, the later row wins.
            ztMap = new HashMap[hgMap.length];
            for (int m = 0; m < hgMap.length; m++)
            {
                  ztMap[m] = new HashMap<>();
                  int rows = myZtModel.getRowCount();
                  for (int i = 0; i < rows; i++)
                  {
                        Integer id = ViewModels.getValueAt(myZtModel, i, "ID", Integer.class);
                        Integer type = ViewModels.getValueAt(myZtModel, i, "COLUMN_TYPE", Integer.class);
                        int columnType = type != null ? type : -1;
                        if (id == hgMap[m] || (columnType & LABEL_COLUMN) != 0)
                        {
                              String columnName = ViewModels.getValueAt(myZtModel, i, "COLUMN_NAME", String.class);
                              ztMap[m].put(columnName, myZtModel.getValueIndex(i));
                        }
                  }
            }
      }

      // gruppenweise initialisierung
      private void getIndizes() throws UserErrorException
      {
            // Works in three passes over the filtered configuration. The first reads label rows
            // into labelDescs and their function slots. The second reads label rows per group for
            // map, keys and sorts; the third reads header and value rows per section. Each pass
            // sets selectors and calls evaluate first, since every row index below refers to the
            // currently filtered view.
            myZtModel.enableSelector(selector, LABEL_COLUMN);
            myZtModel.evaluate();
            int rows = myZtModel.getRowCount();
            if (rows == 0)
            {
                  // gibts nicht
                  throw new UserErrorException("keine \"Label-Columns\" definiert");
            }
            //
            Map<String, LabelDesc> nameLabelMap = new HashMap<String, LabelDesc>();
            List<String> names = new ArrayList<>();
            //
            for (int i = 0; i < rows; i++)
            {
                  String columnName = ViewModels.getValueAt(myZtModel, i, "COLUMN_NAME", String.class);
                  // A missing AGG_FUNC counts as "0", the plain value; the per-group pass below
                  // treats null the same way.
                  String func = ViewModels.getOptionalValueAt(myZtModel, i, "AGG_FUNC", String.class).orElse("0");
                  String param = ViewModels.getValueAt(myZtModel, i, "AGG_PARAM", String.class);
                  Boolean display = ViewModels.getValueAt(myZtModel, i, "AGG_DISPLAY", Boolean.class);
                  Integer id = ViewModels.getValueAt(myZtModel, i, "ID", Integer.class);
                  Integer sort = ViewModels.getValueAt(myZtModel, i, "SORT", Integer.class);
                  boolean nullFirst = ViewModels.getValueAt(myZtModel, i, "NULL_FIRST", Boolean.class);
                  // Rows sharing a column name, e.g. the same column in two label groups, are
                  // merged into one LabelDesc; names keeps their first-seen order.
                  if (!nameLabelMap.containsKey(columnName))
                  {
                        int valueIndex = myZtModel.getValueIndex(i);
                        nameLabelMap.put(columnName, new LabelDesc(func, param, display, id, valueIndex, sort, nullFirst));
                        names.add(columnName);
                  }
                  else
                  {
                        LabelDesc labelDesc = nameLabelMap.get(columnName);
                        labelDesc.add(func, param, display, id, sort, nullFirst);
                  }
            }
            // unikat mache
            // Spalten Index eintragen
            // reduce func
            // labelDescs erzeugen
            int count = 0;
            int size = names.size();
            LabelDesc[] tempLabelDescs = new LabelDesc[size];
            for (int i = 0; i < size; i++)
            {
                  String name = names.get(i);
                  tempLabelDescs[i] = nameLabelMap.get(name);
                  // The source column is resolved here, so a missing column fails before anything
                  // is written. reduceFunc returns how many slots this column will take.
                  tempLabelDescs[i].setColumnIndex(srcModel.findColumn(name));
                  if (tempLabelDescs[i].getColumnIndex() == -1)
                  {
                        throw createMissingColumnExcption(name);
                  }
                  count += reduceFunc(tempLabelDescs[i]);
            }
            // Slots are laid out group by group in lgMap order. A merged column that belongs to
            // several groups is placed once, under its lowest group ID, and its temp entry is
            // nulled so later groups skip it.
            labelDescs = new LabelDesc[count];
            labelFunc = new int[count];
            labelParam = new String[count];
            count = 0;
            for (int labelId : lgMap)
            {
                  for (int i = 0; i < size; i++)
                  {
                        if (tempLabelDescs[i] != null && tempLabelDescs[i].containsId(labelId))
                        {
                              // Each function token becomes its own slot. Func "2 64 4" with param
                              // "p" gives codes 2, 64, 4 with parameters null, "p", null, since
                              // only codes 64 and 128 take a parameter token, in order.
                              StringTokenizer functionTokenizer = new StringTokenizer(tempLabelDescs[i].getFunc());
                              StringTokenizer parameterTokenizer = new StringTokenizer(tempLabelDescs[i].getParam());
                              int tokenCount = functionTokenizer.countTokens();
                              for (int k = 0; k < tokenCount; k++)
                              {
                                    labelDescs[count] = tempLabelDescs[i];
                                    labelFunc[count] = Integer.parseInt(functionTokenizer.nextToken());
                                    if (labelFunc[count] == 64 || labelFunc[count] == 128)
                                    {
                                          labelParam[count] = parameterTokenizer.nextToken();
                                    }
                                    ++count;
                              }
                              tempLabelDescs[i] = null;
                        }
                  }
            }
            // map NACH der labelDescs initialisierung erzeugen
            labelMapIndex = new int[lgMap.length][];
            // These arrays are sized by lgMap and filled per group from only that group's label
            // rows, picked by ID while the label-type selector stays active.
            labelKeys = new int[lgMap.length][];
            labelSort = new int[lgMap.length][];
            labelSortAsc = new boolean[lgMap.length][];
            for (int i = 0; i < lgMap.length; i++)
            {
                  int group = lgMap[i];
                  //
                  myZtModel.enableSelector(idSelector, lgMap[i]);
                  myZtModel.evaluate();
                  rows = myZtModel.getRowCount();
                  List<Integer> map = new ArrayList<>();
                  List<Integer> keys = new ArrayList<>();
                  List<int[]> sorts = new ArrayList<>();
                  for (int row = 0; row < rows; row++)
                  {
                        String columnName = ViewModels.getValueAt(myZtModel, row, "COLUMN_NAME", String.class);
                        int columnIndex = srcModel.findColumn(columnName);
                        String func = ViewModels.getValueAt(myZtModel, row, "AGG_FUNC", String.class);
                        Boolean isKey = ViewModels.getValueAt(myZtModel, row, "IS_KEY", Boolean.class);
                        Integer sort = ViewModels.getValueAt(myZtModel, row, "SORT", Integer.class);
                        // Without AGG_FUNC the row maps to its function 0 slot; otherwise it gets
                        // one map entry per listed function. Key and sort entries are also added
                        // once per function, so a key column with two functions appears twice in
                        // the key.
                        if (func == null)
                        {
                              // special: use intrinsic function 0 only
                              int mappedIndex = getMapIndex(group, columnIndex, 0);
                              map.add(mappedIndex);
                              if (isKey)
                              {
                                    keys.add(columnIndex);
                              }
                              if (sort != null)
                              {
                                    sorts.add(new int[] { sort, columnIndex });
                              }
                        }
                        else
                        {
                              StringTokenizer tokenizer = new StringTokenizer(func);
                              while (tokenizer.hasMoreTokens())
                              {
                                    int id = Integer.parseInt(tokenizer.nextToken());
                                    int mappedIndex = getMapIndex(group, columnIndex, id);
                                    map.add(mappedIndex);
                                    if (isKey)
                                    {
                                          keys.add(columnIndex);
                                    }
                                    if (sort != null)
                                    {
                                          sorts.add(new int[] { sort, columnIndex });
                                    }
                              }
                        }
                  }
                  labelMapIndex[i] = map.stream().mapToInt(Integer::intValue).toArray();
                  labelKeys[i] = keys.stream().mapToInt(Integer::intValue).toArray();
                  // getSorted returns the sort columns and sets ascending as a side result, which
                  // is copied at once before the next call replaces it.
                  labelSort[i] = getSorted(sorts);
                  labelSortAsc[i] = ascending;
            }
            //
            //
            headerKey = new int[hgMap.length][];
            headerSort = new int[hgMap.length][];
            headerSortAsc = new boolean[hgMap.length][];
            // Indizes und Funktion f. values gridX
            vIndex = new int[hgMap.length][];
            vFunc = new int[hgMap.length][];
            vParam = new String[hgMap.length][];
            vdFunc = new boolean[hgMap.length][];
            renderers = new CellRenderer[hgMap.length][];
            //
            myZtModel.disableSelector(idSelector);
            // Header pass: first all header rows of every section, in the order the filtered model
            // lists them, to define the header lines shared by all sections.
            myZtModel.enableSelector(selector, HEADER_COLUMN);
            myZtModel.evaluate();
            rows = myZtModel.getRowCount();
            if (checkHeaderColumn && rows == 0)
            {
                  // Fehler -> gibt Warnung aus!
                  throw new UserErrorException("keine \"Header-Columns\" definiert");
            }
            hIndexAll = new int[rows];
            for (int row = 0; row < rows; row++)
            {
                  String columnName = ViewModels.getValueAt(myZtModel, row, "COLUMN_NAME", String.class);
                  hIndexAll[row] = ViewModels.findColumn(srcModel, columnName);
            }
            //
            hlIndex = new int[hgMap.length][rows];
            // Indizes für jede Sektion (ID)
            int[][] hIndex = new int[hgMap.length][];
            // Per section, the ID selector is combined with the header type, and later with the
            // value type, so each read below sees only rows of section hgMap[m].
            for (int m = 0; m < hgMap.length; m++)
            {
                  myZtModel.enableSelector(idSelector, hgMap[m]);  // id selektieren
                  myZtModel.enableSelector(selector, HEADER_COLUMN);
                  myZtModel.evaluate();
                  rows = myZtModel.getRowCount();
                  if (checkHeaderColumn && rows == 0)
                  {
                        // Fehler -> gibt Warnung aus!
                        throw new UserErrorException("keine \"Header-Columns\" definiert");
                  }
                  //
                  List<Integer> keys = new ArrayList<>();
                  List<int[]> sorts = new ArrayList<>();
                  hIndex[m] = new int[rows];
                  //
                  for (int i = 0; i < rows; i++)
                  {
                        String columnName = ViewModels.getValueAt(myZtModel, i, "COLUMN_NAME", String.class);
                        hIndex[m][i] = srcModel.findColumn(columnName);
                        if (hIndex[m][i] == -1)
                        {
                              throw createMissingColumnExcption(columnName);
                        }
                        //
                        Boolean isKey = ViewModels.getValueAt(myZtModel, i, "IS_KEY", Boolean.class);
                        // Without any IS_KEY row, all header columns of the section form the key;
                        // e.g. header columns 4 and 9 give the key [4, 9].
                        if (isKey)
                        {
                              keys.add(hIndex[m][i]);
                        }
                        Integer sort = ViewModels.getValueAt(myZtModel, i, "SORT", Integer.class);
                        if (sort != null)
                        {
                              sorts.add(new int[] { sort, hIndex[m][i] });
                        }
                  }
                  // hlIndex initialisieren (gesamt,section)
                  setHlIndex(hlIndex, m, hIndex[m], hIndexAll);
                  // keys initialisieren (gesamt,section)
                  size = keys.size();
                  headerKey[m] = size > 0 ? keys.stream().mapToInt(Integer::intValue).toArray() : hIndex[m].clone();
                  // sorts initialisieren (gesamt, section)
                  headerSort[m] = getSorted(sorts);
                  headerSortAsc[m] = ascending;
                  // Informationen für Spalten des Kreuzes
                  //
                  myZtModel.enableSelector(selector, VALUE_COLUMN);
                  // The value rows of the section are read with the ID selector still set.
                  // getRenderer(i) reads row i of this same filtered view, so it has to run while
                  // this selection is active.
                  myZtModel.evaluate();
                  rows = myZtModel.getRowCount();
                  //
                  vIndex[m] = new int[rows];
                  String[] vFuncStr = new String[rows];
                  String[] vParamStr = new String[rows];
                  vdFunc[m] = new boolean[rows];
                  //
                  renderers[m] = new CellRenderer[rows];
                  //
                  for (int i = 0; i < rows; i++)
                  {
                        //
                        String columnName = ViewModels.getValueAt(myZtModel, i, "COLUMN_NAME", String.class);
                        vIndex[m][i] = srcModel.findColumn(columnName);
                        if (vIndex[m][i] == -1)
                        {
                              throw createMissingColumnExcption(columnName);
                        }
                        //
                        String func = ViewModels.getValueAt(myZtModel, i, "AGG_FUNC", String.class);
                        // A value row without function defaults to code 2, and without parameter
                        // to the empty string.
                        vFuncStr[i] = func != null ? func : "2";
                        //
                        String param = ViewModels.getValueAt(myZtModel, i, "AGG_PARAM", String.class);
                        vParamStr[i] = param != null ? param : "";
                        //
                        Boolean display = ViewModels.getValueAt(myZtModel, i, "AGG_DISPLAY", Boolean.class);
                        vdFunc[m][i] = display;
                        //
                        renderers[m][i] = getRenderer(i);
                  }
                  //
                  count = 0;
                  for (int i = 0; i < rows; i++)
                  {
                        StringTokenizer tokenizer = new StringTokenizer(vFuncStr[i]);
                        count += tokenizer.countTokens();
                  }
                  // More function tokens than value rows means some row lists several functions,
                  // so the arrays are rebuilt with one slot per token. For example, rows A "2" and
                  // B "2 8" give slots A/2, B/2 and B/8. Display is forced on for both of B's
                  // slots, while A keeps its configured flag.
                  if (count > rows)
                  {
                        // mehr verschiedene funktionen -> neue Spaltendefinition
                        int[] oldIndex = vIndex[m];
                        vIndex[m] = new int[count];
                        vFunc[m] = new int[count];
                        vParam[m] = new String[count];
                        vdFunc[m] = new boolean[count];
                        renderers[m] = new CellRenderer[count];
                        count = 0;
                        for (int i = 0; i < rows; i++)
                        {
                              //
                              CellRenderer cellRenderer = getRenderer(i);
                              StringTokenizer tokenizer = new StringTokenizer(vFuncStr[i]);
                              int tokenCount = tokenizer.countTokens();
                              if (tokenCount == 1)
                              {
                                    vIndex[m][count] = oldIndex[i];
                                    vFunc[m][count] = Integer.parseInt(vFuncStr[i]);
                                    vParam[m][count] = vParamStr[i];
                                    // The display flag is read again from row i, which is still
                                    // the same value row in the filtered model.
                                    Boolean display = ViewModels.getValueAt(myZtModel, i, "AGG_DISPLAY", Boolean.class);
                                    vdFunc[m][count] = display;
                                    renderers[m][count] = cellRenderer;
                                    ++count;
                              }
                              else
                              {
                                    //
                                    StringTokenizer paramTokenizer = new StringTokenizer(vParamStr[i]);
                                    for (int k = 0; k < tokenCount; k++)
                                    {
                                          vIndex[m][count] = oldIndex[i];
                                          vFunc[m][count] = Integer.parseInt(tokenizer.nextToken());
                                          vdFunc[m][count] = true;
                                          renderers[m][count] = cellRenderer;
                                          switch (vFunc[m][count])
                                          {
                                                // Only codes 64 and 128 take a parameter token,
                                                // consumed in order from the row's parameter text;
                                                // other codes get an empty parameter.
                                                case 64:
                                                case 128:
                                                      vParam[m][count] = paramTokenizer.nextToken();
                                                      break;
                                                default:
                                                      vParam[m][count] = "";
                                                      break;
                                          }
                                          ++count;
                                    }
                              }
                        }
                  }
                  else
                  {
                        // Otherwise there is one slot per row, and the display flags and renderers
                        // from the first loop are kept. Each function string is parsed as a single
                        // number.
                        vFunc[m] = new int[rows];
                        vParam[m] = new String[rows];
                        for (int i = 0; i < rows; i++)
                        {
                              vFunc[m][i] = Integer.parseInt(vFuncStr[i]);
                              vParam[m][i] = vParamStr[i];
                        }
                  }
            }
            // All selectors are switched off, so the configuration model lists every row again.
            myZtModel.disableAllSelectors();
            // profile select
            selectProfile();
      }

      //
      private int getMapIndex(int id, int columnIndex, int func)
      {
            // Linear search for the first slot with the same source column and function that
            // belongs to the group ID. It returns -1 if none does, e.g. for a code that is not
            // among the column's reduced functions.
            for (int i = 0; i < labelFunc.length; i++)
            {
                  if (labelDescs[i].getColumnIndex() == columnIndex && labelFunc[i] == func && labelDescs[i].containsId(id))
                  {
                        return i;
                  }
            }
            return -1;
      }

      //
      private int reduceFunc(LabelDesc labelDesc)
      {
            // Removes repeated function codes from the column's list and returns its slot count. A
            // plain "0" is kept as one slot without touching the flags. Otherwise "2 4 2 8"
            // becomes "2 4 8" and returns 3. Codes without a present slot, such as 64 and 128, are
            // kept every time they occur.
            String func = labelDesc.getFunc();
            // special
            if ("0".equals(func))
            {
                  // ok
                  return 1;
            }
            else
            {
                  resetFunc();
                  StringTokenizer tokenizer = new StringTokenizer(func);
                  List<String> functions = new ArrayList<>();
                  int tokenCount = tokenizer.countTokens();
                  for (int i = 0; i < tokenCount; i++)
                  {
                        String functionString = tokenizer.nextToken();
                        int function = Integer.parseInt(functionString);
                        if (!hasFunc(function))
                        {
                              functions.add(functionString);
                              setFunc(function);
                        }
                  }
                  labelDesc.setFunc(String.join(" ", functions));
                  return functions.size();
            }
      }

      //
      private void resetFunc()
      {
            // Runs before each column's scan, so flags left from the previous column don't remove
            // this column's functions.
            Arrays.fill(present, false);
      }

      //
      private void setFunc(int code)
      {
            // Marks a code as seen. Unknown codes are ignored, and hasFunc returns false for them,
            // so they may repeat.
            switch (code)
            {
                  case 0:
                        present[0] = true;
                        break;
                  case 1:
                        present[N_FUNCTION_PRESENT_INDEX] = true;
                        break;
                  case 2:
                        present[SUM_FUNCTION_PRESENT_INDEX] = true;
                        break;
                  case 4:
                        present[MITTELWERT_FUNCTION_PRESENT_INDEX] = true;
                        break;
                  case 8:
                        present[MIN_FUNCTION_PRESENT_INDEX] = true;
                        break;
                  case 16:
                        present[MAX_FUNCTION_PRESENT_INDEX] = true;
                        break;
                  case 32:
                        present[N_DIFF_FUNCTION_PRESENT_INDEX] = true;
                        break;
                  default:
                        break;
            }
      }

      //
      private boolean hasFunc(int code)
      {
            boolean hasFunc;
            switch (code)
            {
                  case 0:
                        hasFunc = present[0];
                        break;
                  case 1:
                        hasFunc = present[N_FUNCTION_PRESENT_INDEX];
                        break;
                  case 2:
                        hasFunc = present[SUM_FUNCTION_PRESENT_INDEX];
                        break;
                  case 4:
                        hasFunc = present[MITTELWERT_FUNCTION_PRESENT_INDEX];
                        break;
                  case 8:
                        hasFunc = present[MIN_FUNCTION_PRESENT_INDEX];
                        break;
                  case 16:
                        hasFunc = present[MAX_FUNCTION_PRESENT_INDEX];
                        break;
                  case 32:
                        hasFunc = present[N_DIFF_FUNCTION_PRESENT_INDEX];
                        break;
                  default:
                        hasFunc = false;
                        break;
            }
            return hasFunc;
      }

      //
      private static void setHlIndex(int[][] hlIndex, int m, int[] hIndex, int[] hIndexAll)
      {
            // Fills row m of hlIndex: each header line keeps its source column if the section uses
            // that column, else -1. For example, hIndexAll [5, 7, 9] with section columns [7]
            // gives [-1, 7, -1].
            for (int k = 0; k < hIndexAll.length; k++)
            {
                  hlIndex[m][k] = -1;
                  for (int element : hIndex)
                  {
                        if (element == hIndexAll[k])
                        {
                              hlIndex[m][k] = hIndexAll[k];
                              break;
                        }
                  }
            }
      }

      //
      private CellRenderer getRenderer(int row)
      {
            // Builds a renderer from the RENDERER text of the given row in the currently filtered
            // configuration model; null without text. Text starting with "0" is passed whole to
            // FormattingDoubleRenderer. Anything else is a class name, optionally followed by a
            // space and parameters.
            String rendererParams = ViewModels.getValueAt(myZtModel, row, "RENDERER", String.class);
            if (rendererParams == null)
            {
                  return null;
            }
            if (rendererParams.startsWith("0"))
            {
                  return new FormattingDoubleRenderer(rendererParams);
            }
            String type = rendererParams;
            String params = null;
            int pos = rendererParams.indexOf(' ');
            if (pos != -1)
            {
                  type = rendererParams.substring(0, pos).trim();
                  params = rendererParams.substring(pos + 1).trim();
            }
            CellRenderer res = null;
            try
            {
                  res = ViewContexts.newInstanceOf(context, type, CellRenderer.class);
                  res.setViewContext(context);
                  if (params != null)
                  {
                        res.setParams(params);
                  }
            }
            catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc)
            {
                  // A class that can't be created is reported through Global.err, the slot gets no
                  // renderer, and the export continues.
                  LOGGER.debug("", exc);
                  Global.err(getViewContext(), "can't create class " + rendererParams);
            }
            return res;
      }

      //
      private int[] getSorted(List<int[]> sorts)
      {
            // Bubble sort on the absolute sort value, swapping only on strictly greater, so equal
            // values keep their input order. The sign gives the direction: entries {-2, column 7}
            // and {1, column 4} give columns [4, 7] with ascending [true, false]. A sort value of
            // 0 counts as ascending.
            int size = sorts.size();
            int[][] tempSort = sorts.stream().toArray(int[][]::new);
            //
            boolean moreToSwap = true;
            while (moreToSwap)
            {
                  moreToSwap = false;
                  for (int i = 0; i < tempSort.length - 1; i++)
                  {
                        int leftHand = tempSort[i][0] > 0 ? tempSort[i][0] : -tempSort[i][0];
                        int rightHand = tempSort[i + 1][0] > 0 ? tempSort[i + 1][0] : -tempSort[i + 1][0];
                        if (leftHand > rightHand)
                        {
                              int[] save = tempSort[i + 1];
                              tempSort[i + 1] = tempSort[i];
                              tempSort[i] = save;
                              moreToSwap = true;
                        }
                  }
            }
            //
            int[] res = new int[size];
            ascending = new boolean[size];
            for (int i = 0; i < size; i++)
            {
                  res[i] = tempSort[i][1];
                  ascending[i] = tempSort[i][0] >= 0;
            }
            return res;
      }

      //
      private void getHeaders()
      {
            // For each section, maps every composite key found in the source rows to the first row
            // that produced it. One row gives several keys when a key column is multiple choice,
            // and none when such a value is 0. A single key column that is null yields the key "",
            // which gets its own header entry here.
            headerModel = new ViewModel[hgMap.length];
            headerKeyIndex = new int[hgMap.length];
            headerRowIndex = new int[hgMap.length];
            headerSizes = new int[hgMap.length];
            for (int i = 0; i < hgMap.length; i++)
            {
                  Map<String, Integer> headerTable = new HashMap<>();
                  int rows = srcModel.getRowCount();
                  for (int row = 0; row < rows; row++)
                  {
                        for (String key : getMKey(srcModel, row, headerKey[i]))
                        {
                              headerTable.putIfAbsent(key, row);
                        }
                  }
                  headerModel[i] = makeGroupModel(headerTable, headerKey[i], headerSort[i], headerSortAsc[i]);
                  headerKeyIndex[i] = headerModel[i].getColumnCount() - 2;
                  headerRowIndex[i] = headerModel[i].getColumnCount() - 1;
                  headerSizes[i] = headerModel[i].getRowCount();
            }
      }

      //
      private void getLabels()
      {
            // Same as getHeaders for each label group, giving the rows of the table. Their order
            // comes only from the configured sorts.
            labelModel = new ViewModel[lgMap.length];
            labelKeyIndex = new int[lgMap.length];
            labelRowIndex = new int[lgMap.length];
            labelSize = new int[lgMap.length];
            for (int i = 0; i < lgMap.length; i++)
            {
                  Map<String, Integer> labelTable = new HashMap<>();
                  int rows = srcModel.getRowCount();
                  for (int row = 0; row < rows; row++)
                  {
                        for (String key : getMKey(srcModel, row, labelKeys[i]))
                        {
                              labelTable.putIfAbsent(key, row);
                        }
                  }
                  labelModel[i] = makeGroupModel(labelTable, labelKeys[i], labelSort[i], labelSortAsc[i]);
                  labelKeyIndex[i] = labelModel[i].getColumnCount() - 2;
                  labelRowIndex[i] = labelModel[i].getColumnCount() - 1;
                  labelSize[i] = labelModel[i].getRowCount();
            }
      }

      //
      private ViewModel makeGroupModel(Map<String, Integer> table, int[] keyIndex, int[] sort, boolean[] asc)
      {
            // gruppieren
            Set<Map.Entry<String, Integer>> entries = table.entrySet();
            // Rows come from a HashMap and so start in no defined order. The columns are the group
            // columns from makeGroupIndex, then $key and $row.
            int rows = entries.size();
            int[] groupIndices = makeGroupIndex(keyIndex, sort);
            int columns = groupIndices.length + 2;
            Object[][] value = new Object[rows][columns];
            int current = 0;
            for (Map.Entry<String, Integer> entry : entries)
            {
                  Integer srcRow = entry.getValue();
                  int row = srcRow;
                  for (int k = 0; k < groupIndices.length; k++)
                  {
                        value[current][k] = srcModel.getValueAt(row, groupIndices[k]);
                  }
                  value[current][groupIndices.length] = entry.getKey();
                  value[current][groupIndices.length + 1] = srcRow;
                  current++;
            }
            AbstractColumnDesc[] cds = new AbstractColumnDesc[columns];
            for (int k = 0; k < groupIndices.length; k++)
            {
                  cds[k] = srcModel.getColumnDesc(groupIndices[k]);
            }
            cds[groupIndices.length] = new ColumnDescString("$key");
            cds[groupIndices.length + 1] = new ColumnDescInteger("$row");
            ViewModel groupModel = new SimpleViewModel(context);
            groupModel.setColumnDesc(null, cds);
            groupModel.setData(rows, value);
            // sortieren
            for (int s = sort.length - 1; s >= 0; s--)
            {
                  // Sorts run from the last sort column to the first, so the first one runs last
                  // and decides the final order. Earlier passes only break its ties if the model's
                  // sort keeps equal rows in order.
                  groupModel.sort(sort[s], asc[s]);
            }
            return groupModel;
      }

      //
      private static int[] makeGroupIndex(int[] keyIndex, int[] sort)
      {
            // Returns the key columns followed by each sort column that isn't a key, and rewrites
            // sort in place from source columns to positions in that result. For example, keyIndex
            // [4, 9] and sort [9, 2] give [4, 9, 2], and sort becomes [1, 2]. Because the caller's
            // headerSort or labelSort array is changed, it must pass through here only once.
            int add = (int) IntStream.of(sort).filter(element -> IntStream.of(keyIndex).noneMatch(index -> element == index)).count();
            int[] result = Arrays.copyOf(keyIndex, keyIndex.length + add);
            int ext = keyIndex.length;
            for (int i = 0; i < sort.length; i++)
            {
                  boolean found = false;
                  for (int k = 0; k < keyIndex.length; k++)
                  {
                        if (sort[i] == keyIndex[k])
                        {
                              sort[i] = k;
                              found = true;
                              break;
                        }
                  }
                  if (!found)
                  {
                        result[ext] = sort[i];
                        sort[i] = ext;
                        ext++;
                  }
            }
            return result;
      }

      //
      // ************** EXPORT **********************************************
      private void exportTop()
      {
            // oberer Teil
            exportTopLabels();
            exportTopData();
      }

      //
      private void exportTopLabels()
      {
            // Header line titles go in the last label column. In the in-app model they form a
            // multi-line column title, one line per header line plus a last line holding a space.
            // In xlsx they are one cell per header line k, at row k.
            int col = labelDescs.length - 1;  // last
            if (xcnf)
            {
                  AbstractColumnDesc dstCd = dstModel.getColumnDesc(col);
                  dstCd.columnLabel = IntStream.of(hIndexAll) //
                          .mapToObj(srcModel::getColumnDesc) //
                          .map(columnDesc -> getColumnLabel(columnDesc.columnName, -1, -1)) //
                          .collect(Collectors.joining("\n", "", "\n "));
            }
            else
            {
                  for (int k = 0; k < hIndexAll.length; k++)
                  {
                        writeLabel(-1, hIndexAll[k], -1, k, col, null);
                  }
            }
      }

      //
      private String getColumnLabel(String columnName, int valueIndex, int section)
      {
            // Title lookup prefers COLUMN_LABEL, then C_COLUMN_LABEL, then the column name, and
            // returns null only when no configuration row matches. A valueIndex of -1 means look
            // the name up in ztMap for the section, or in all sections when that is -1 too.
            if (valueIndex == -1)
            {
                  valueIndex = getZtValueIndex(columnName, section);
            }
            if (valueIndex == -1)
            {
                  return null;
            }
            String label = (String) myZtData[valueIndex][ViewModels.findColumn(myZtModel, "COLUMN_LABEL")];
            if (label == null)
            {
                  label = (String) myZtData[valueIndex][ViewModels.findColumn(myZtModel, "C_COLUMN_LABEL")];
            }
            if (label == null)
            {
                  label = columnName;
            }
            return label;
      }

      //
      private int getExcelType(String columnName, int valueIndex, int section)
      {
            // Falls back to 4 when no row is found or EXCEL_TYPE is empty. The next three methods
            // follow the same pattern with defaults 3, 3 and 2.
            if (valueIndex == -1)
            {
                  valueIndex = getZtValueIndex(columnName, section);
            }
            if (valueIndex == -1)
            {
                  return 4;
            }
            Integer type = (Integer) myZtData[valueIndex][ViewModels.findColumn(myZtModel, "EXCEL_TYPE")];
            return type == null ? 4 : type;
      }

      //
      private int getValueAlignment(String columnName, int valueIndex, int section)
      {
            if (valueIndex == -1)
            {
                  valueIndex = getZtValueIndex(columnName, section);
            }
            if (valueIndex == -1)
            {
                  return 3;
            }
            Integer alignment = (Integer) myZtData[valueIndex][ViewModels.findColumn(myZtModel, "ALIGNMENT")];
            return alignment == null ? 3 : alignment;
      }

      //
      private int getLabelAlignment(String columnName, int valueIndex, int section)
      {
            if (valueIndex == -1)
            {
                  valueIndex = getZtValueIndex(columnName, section);
            }
            if (valueIndex == -1)
            {
                  return 3;
            }
            Integer alignment = (Integer) myZtData[valueIndex][ViewModels.findColumn(myZtModel, "LABEL_ALIGNMENT")];
            return alignment == null ? 3 : alignment;
      }

      //
      private int getValueType(String columnName, int valueIndex, int section)
      {
            if (valueIndex == -1)
            {
                  valueIndex = getZtValueIndex(columnName, section);
            }
            if (valueIndex == -1)
            {
                  return 2;
            }
            Integer valueType = (Integer) myZtData[valueIndex][ViewModels.findColumn(myZtModel, "VALUE_TYPE")];
            return valueType == null ? 2 : valueType;
      }

      //
      private int getZtValueIndex(String columnName, int section)
      {
            // With section -1, sections are tried in hgMap order and the first map holding the
            // name wins. Label columns are in every map, so they are found in the first one.
            Integer valueIndex = null;
            if (section == -1)
            {
                  for (int m = 0; m < hgMap.length; m++)
                  {
                        valueIndex = ztMap[m].get(columnName);
                        if (valueIndex != null)
                        {
                              break;
                        }
                  }
            }
            else
            {
                  valueIndex = ztMap[section].get(columnName);
            }
            return valueIndex != null ? valueIndex : -1;
      }

      //
      private String getHeaderKey(int modelIndex, int hid)
      {
            // The four getters below read one entry of a header or label group model by its row:
            // the key column holds the '/'-joined key, and the row column holds the first source
            // row with that key.
            return (String) headerModel[modelIndex].getValueAt(hid, headerKeyIndex[modelIndex]);
      }

      //
      private int getHeaderSrcRow(int modelIndex, int hid)
      {
            return (Integer) headerModel[modelIndex].getValueAt(hid, headerRowIndex[modelIndex]);
      }

      //
      private String getLabelKey(int labelIndex, int hid)
      {
            return (String) labelModel[labelIndex].getValueAt(hid, labelKeyIndex[labelIndex]);
      }

      //
      private int getLabelSrcRow(int labelIndex, int lid)
      {
            return (Integer) labelModel[labelIndex].getValueAt(lid, labelRowIndex[labelIndex]);
      }

      //
      private void exportTopData()
      {
            // Writes the header values above the cross. In xlsx each header entry spans one column
            // per value slot (at least one), and its values go in the first of them, at row k for
            // header line k. For example, 2 label slots and 2 value slots put entries at columns
            // 2, 4, 6. In the in-app model each section first skips its leading virtual column,
            // and each entry's values are appended as lines to its column title.
            int columnBase = labelDescs.length;
            for (int m = 0; m < hgMap.length; m++)
            {
                  if (xcnf)
                  {
                        ++columnBase;
                  }
                  int size = headerSizes[m];
                  for (int i = 0; i < size; i++)
                  {
                        // row is the first source row with this key, so header values are taken
                        // from that row.
                        int row = getHeaderSrcRow(m, i);
                        String key = getHeaderKey(m, i);
                        for (int k = 0; k < hlIndex[m].length; k++)
                        {
                              if (xcnf)
                              {
                                    AbstractColumnDesc columnDesc = dstModel.getColumnDesc(columnBase);
                                    // Header lines the section doesn't use add a line holding a
                                    // space, keeping the lines aligned across sections.
                                    if (hlIndex[m][k] == -1)
                                    {
                                          columnDesc.columnLabel += " \n";
                                    }
                                    else
                                    {
                                          // getXcnfData returns null for a multiple-choice value
                                          // with several bits set. In that case the part of this
                                          // entry's key at position k is loaded and rendered
                                          // instead.
                                          String value = getXcnfData(row, hlIndex[m][k]);
                                          if (value == null)
                                          {
                                                AbstractColumnDesc srcColumnDesc = srcModel.getColumnDesc(hlIndex[m][k]);
                                                if (srcColumnDesc instanceof ColumnDescMultipleChoice || srcColumnDesc instanceof ColumnDescMultipleChoiceLong)
                                                {
                                                      value = getMcData(row, hlIndex[m][k], key, k);
                                                }
                                          }
                                          columnDesc.columnLabel += (value + "\n");
                                    }
                              }
                              else
                              {
                                    // Only lines the section uses are written. The value is passed
                                    // with v true, and in xlsx dataMap is first created by
                                    // exportLabelValues, which runs later, so the cell is written
                                    // directly.
                                    if (hlIndex[m][k] != -1)
                                    {
                                          AbstractColumnDesc columnDesc = srcModel.getColumnDesc(hlIndex[m][k]);
                                          Object value = srcModel.getValueAt(row, hlIndex[m][k]);
                                          if (value == null)
                                          {
                                                if (columnDesc instanceof ColumnDescMultipleChoice || columnDesc instanceof ColumnDescMultipleChoiceLong)
                                                {
                                                      value = getMcData(row, hlIndex[m][k], key, k);
                                                }
                                          }
                                          writeData(m, row, hlIndex[m][k], -1, k, columnBase, 1, null, null, true, value);
                                    }
                              }
                        }
                        //
                        if (!xcnf && vIndex[m].length > 0)
                        {
                              columnBase += vIndex[m].length;
                        }
                        else
                        {
                              ++columnBase;
                        }
                  }
                  // In-app example: 2 label slots and a section of 3 entries with 2 value slots.
                  // The virtual column is 2, the entries are 3 to 5, and the base reaches 6.
                  // Adding 4 gives 10, where the next section starts.
                  if (xcnf)
                  {
                        // In-app layout per section: max(values,1) blocks, each a virtual column
                        // plus size header columns, so (size+1)*(v-1) columns remain after the
                        // first block.
                        columnBase += (size + 1) * (Math.max(vIndex[m].length, 1) - 1);
                  }
            }
      }

      //
      private void exportBottom()
      {
            // unterer Teil: pro id
            exportBottomHeaders();
            exportBottomLabels();
            // Daten f Labels ermitteln
            exportLabelValues();
            // Daten im Kreuze
            exportBottomValues();
      }

      //
      private void exportBottomHeaders()
      {
            // Writes the column titles of the lower block; in xlsx that row is hIndexAll.length +
            // 1, one blank row below the header lines. With 2 header lines, header values are in
            // rows 0 and 1, titles in row 3, and label rows start at row 4.
            int rowBase = hIndexAll.length + 1;
            // Labels
            for (int k = 0; k < labelDescs.length; k++)
            {
                  int columnIndex = labelDescs[k].getColumnIndex();
                  if (xcnf)
                  {
                        StringBuilder columnLabelBuilder = new StringBuilder();
                        AbstractColumnDesc dstColumnDesc = dstModel.getColumnDesc(k);
                        // In the in-app model, a label column without top text is padded with
                        // hIndexAll.length + 1 lines holding a space. The last label column
                        // already carries the header titles plus a line with a space. With 2
                        // header lines both paths put the title on the fourth line.
                        if (dstColumnDesc.columnLabel.isEmpty())
                        {
                              columnLabelBuilder.append(Strings.repeat(" \n", hIndexAll.length + 1));
                        }
                        else
                        {
                              columnLabelBuilder.append(dstColumnDesc.columnLabel).append('\n');
                        }
                        AbstractColumnDesc srcColumnDesc = srcModel.getColumnDesc(columnIndex);
                        String label = getColumnLabel(srcColumnDesc.columnName, labelDescs[k].getValueIndex(), -1);
                        if (label != null)
                        {
                              columnLabelBuilder.append(label);
                        }
                        if (labelDescs[k].isDisplay())
                        {
                              // The function name, looked up in the XCNF_SL_AGG keylist, is
                              // appended only when the label row's display flag is set.
                              columnLabelBuilder.append(" (").append(getFunctionName(labelFunc[k])).append(')');
                        }
                        dstColumnDesc.columnLabel = columnLabelBuilder.toString();
                  }
                  else
                  {
                        String func = null;
                        if (labelDescs[k].isDisplay())
                        {
                              func = getFunctionName(labelFunc[k]);
                        }
                        writeLabel(-1, columnIndex, labelDescs[k].getValueIndex(), rowBase, k, func);
                  }
            }
            //
            int columnBase = labelDescs.length;
            // Column positions follow the same walk as exportTopData, so each title lines up with
            // its header entry.
            for (int hgMapIndex = 0; hgMapIndex < hgMap.length; hgMapIndex++)
            {
                  if (xcnf)
                  {
                        ++columnBase;
                  }
                  rowBase = hIndexAll.length + 1;
                  int colSize = headerSizes[hgMapIndex];
                  for (int col = 0; col < colSize; col++)
                  {
                        for (int k = 0; k < vIndex[hgMapIndex].length; k++)
                        {
                              if (xcnf)
                              {
                                    AbstractColumnDesc srcColumnDesc = srcModel.getColumnDesc(vIndex[hgMapIndex][k]);
                                    String label = Strings.nullToEmpty(getColumnLabel(srcColumnDesc.columnName, -1, hgMapIndex));
                                    // In the in-app model, value slot k of an entry sits in block
                                    // k of the section, at columnBase + k * (colSize + 1), where
                                    // columnBase already points at this entry in block 0.
                                    AbstractColumnDesc dstColumnDesc = dstModel.getColumnDesc(columnBase + k * (colSize + 1));
                                    if (dstColumnDesc.columnLabel.isEmpty())
                                    {
                                          dstColumnDesc.columnLabel += " \n".repeat(hIndexAll.length);
                                    }
                                    else
                                    {
                                          dstColumnDesc.columnLabel += "\n";
                                    }
                                    if (vdFunc[hgMapIndex][k])
                                    {
                                          dstColumnDesc.columnLabel += label + " (" + getFunctionName(vFunc[hgMapIndex][k]) + ")";
                                    }
                                    else
                                    {
                                          dstColumnDesc.columnLabel += label;
                                    }
                              }
                              else
                              {
                                    // In xlsx, value slot k of the entry is column columnBase + k,
                                    // with the function name appended when its display flag is
                                    // set.
                                    writeLabel(hgMapIndex, vIndex[hgMapIndex][k], -1, rowBase, columnBase + k, vdFunc[hgMapIndex][k] ? getFunctionName(vFunc[hgMapIndex][k]) : null);
                              }
                        }
                        //
                        if (!xcnf && vIndex[hgMapIndex].length > 0)
                        {
                              columnBase += vIndex[hgMapIndex].length;
                        }
                        else
                        {
                              ++columnBase;
                        }
                  }
                  if (xcnf)
                  {
                        columnBase += (colSize + 1) * (Math.max(vIndex[hgMapIndex].length, 1) - 1);
                  }
            }
      }

      //
      private void exportBottomLabels()
      {
            // Writes the plain (function 0) label values, one row per distinct label key. Groups
            // are stacked: group n starts after the rows of all earlier groups, and in xlsx below
            // the header block at hIndexAll.length + 2.
            int rowBase = xcnf ? 0 : hIndexAll.length + 2;
            //
            for (int n = 0; n < lgMap.length; n++)
            {
                  int size = labelSize[n];
                  for (int i = 0; i < size; i++)
                  {
                        int row = getLabelSrcRow(n, i);
                        String key = getLabelKey(n, i);
                        for (int k = 0; k < labelMapIndex[n].length; k++)
                        {
                              int ldIndex = labelMapIndex[n][k];
                              if (labelFunc[ldIndex] == 0)
                              {
                                    int columnIndex = labelDescs[ldIndex].getColumnIndex();
                                    // pos is the place of this column in the group's key, used to
                                    // pick the matching key part for multiple-choice values; -1
                                    // when the column is not a key.
                                    int pos = getKeyPos(n, columnIndex);
                                    if (xcnf)
                                    {
                                          // The in-app model grows on demand, one inserted row at
                                          // a time, until the target row exists.
                                          while (rowBase + i >= dstModel.getRowCount())
                                          {
                                                dstModel.insertRow();
                                          }
                                          Object value = getXcnfLabelData(row, columnIndex, key, pos);
                                          dstModel.setValueAt(value, rowBase + i, ldIndex);
                                    }
                                    else
                                    {
                                          int ztVi = labelDescs[ldIndex].getValueIndex();
                                          Object value = getXcnfLabelData(row, columnIndex, key, pos);
                                          writeData(0, row, columnIndex, ztVi, rowBase + i, ldIndex, 1, null, null, true, value);
                                    }
                              }
                        }
                  }
                  rowBase += size;
            }
      }

      //
      private int getKeyPos(int n, int col)
      {
            int[] labelKey = labelKeys[n];
            for (int i = 0; i < labelKey.length; i++)
            {
                  if (labelKey[i] == col)
                  {
                        return i;
                  }
            }
            return -1;
      }

      //
      private Object getXcnfLabelData(int srcRow, int srcColumn, String key, int pos)
      {
            // A multiple-choice value with several bits set is replaced by the single choice taken
            // from the key; any other value is returned as stored.
            AbstractColumnDesc columnDesc = srcModel.getColumnDesc(srcColumn);
            if (columnDesc instanceof ColumnDescMultipleChoice || columnDesc instanceof ColumnDescMultipleChoiceLong)
            {
                  Number val = (Number) srcModel.getValueAt(srcRow, srcColumn);
                  if (!isSingle(val))
                  {
                        return getMcLabelData(srcRow, srcColumn, key, pos);
                  }
            }
            return srcModel.getValueAt(srcRow, srcColumn);
      }

      //
      private void exportLabelValues()
      {
            // Aggregates the label slots whose function is not 0. Every source row is mapped to
            // its label row through its keys, so all rows sharing a key feed the same cell, empty
            // keys included. In xlsx, dataMap is created here, so from this step on writeData
            // merges repeated cells instead of overwriting them.
            if (!xcnf)
            {
                  dataMap = new HashMap<String, CrossValue>();
            }
            //
            int rowBase = 0;
            Map<String, Integer> labelTable = new HashMap<String, Integer>();
            for (int n = 0; n < lgMap.length; n++)
            {
                  // Werte für die Labels ermitteln
                  labelTable.clear();
                  //
                  int lSize = labelSize[n];
                  for (int i = 0; i < lSize; i++)
                  {
                        String key = getLabelKey(n, i);
                        labelTable.put(key, i);
                  }
                  // (aus Standardtabelle aufsummieren)
                  //
                  int rows = srcModel.getRowCount();
                  for (int i = 0; i < rows; i++)
                  {
                        for (String lKey : getMKey(srcModel, i, labelKeys[n]))
                        {
                              // labelTable holds every key the group model was built from, so each
                              // key that getMKey gives for this row and these columns is found.
                              int dstRow = rowBase + labelTable.get(lKey);
                              dstRow = xcnf ? dstRow : hIndexAll.length + 2 + dstRow;
                              for (int k = 0; k < labelMapIndex[n].length; k++)
                              {
                                    int ldIndex = labelMapIndex[n][k];
                                    if (labelFunc[ldIndex] == 0)
                                          continue;
                                    int columnIndex = labelDescs[ldIndex].getColumnIndex();
                                    if (xcnf)
                                    {
                                          Object value = dstModel.getValueAt(dstRow, ldIndex);
                                          // The first source row creates a CrossValue in the cell;
                                          // later rows with the same key are added to it.
                                          if (value instanceof CrossValue)
                                          {
                                                CrossValue crossValue = (CrossValue) value;
                                                crossValue.addValue(srcModel, i, columnIndex);
                                          }
                                          else
                                          {
                                                value = new CrossValue(srcModel, i, columnIndex, labelFunc[ldIndex], labelParam[ldIndex], null);
                                                dstModel.setValueAt(value, dstRow, ldIndex);
                                          }
                                    }
                                    else
                                    {
                                          int ztVi = labelDescs[ldIndex].getValueIndex();
                                          writeData(-1, i, columnIndex, ztVi, dstRow, ldIndex, labelFunc[ldIndex], labelParam[ldIndex], null, false, null);
                                    }
                              }
                        }
                  }
                  rowBase += lSize;
            }
      }

      //
      private void exportBottomValues()
      {
            // Fills the cross: every source row puts its value slots at the crossing of each of
            // its header keys and label keys, skipping empty keys. headTable maps a header key to
            // its entry position within the section.
            Map<String, Integer>[] headTable = new Map[hgMap.length];
            for (int m = 0; m < hgMap.length; m++)
            {
                  headTable[m] = new HashMap<String, Integer>();
                  int cSize = headerSizes[m];
                  for (int i = 0; i < cSize; i++)
                  {
                        String key = getHeaderKey(m, i);
                        headTable[m].put(key, i);
                  }
            }
            //
            int rowBase = 0;
            Map<String, Integer> labelTable = new HashMap<String, Integer>();
            for (int n = 0; n < lgMap.length; n++)
            {
                  labelTable.clear();
                  //
                  int lSize = labelSize[n];
                  for (int i = 0; i < lSize; i++)
                  {
                        String key = getLabelKey(n, i);
                        labelTable.put(key, i);
                  }
                  //
                  //
                  for (int m = 0; m < hgMap.length; m++)
                  {
                        int hSize = headerSizes[m];
                        // Spaltenbasis für hgMap, in der das Kreuz angelegt wird.
                        int baseColumn = labelDescs.length;
                        // baseColumn is the first entry column of section m. In xlsx it is the
                        // label slots plus all earlier sections' entries times their slot counts.
                        // The in-app model also counts one block column per block and the leading
                        // virtual column.
                        baseColumn += (xcnf ? getBaseAdd(m) : getBaseAddExcel(m));
                        int vil = vIndex[m].length > 0 ? vIndex[m].length : 1;
                        //
                        if (headerKey[m].length == 0 || labelKeys[n].length == 0)
                        {
                              continue; // skip this transfer because no keys define a cross-section
                        }
                        //
                        int rows = srcModel.getRowCount();
                        for (int i = 0; i < rows; i++)
                        {
                              for (String cKey : getMKey(srcModel, i, headerKey[m]))
                              {
                                    if (cKey.isEmpty())
                                          continue;
                                    for (String lKey : getMKey(srcModel, i, labelKeys[n]))
                                    {
                                          if (lKey.isEmpty())
                                                continue;
                                          int dstColumn = headTable[m].get(cKey);
                                          int dstRow = rowBase + labelTable.get(lKey);
                                          dstRow = xcnf ? dstRow : hIndexAll.length + 2 + dstRow;
                                          // Spaltenwert
                                          dstColumn = baseColumn + (xcnf ? 1 : vil) * dstColumn;
                                          // Example in xlsx: 2 label slots, section 0 with 2 value
                                          // slots, entry 1 and slot 1 give column 2 + 2 * 1 + 1 =
                                          // 5. In the in-app model with 3 entries, the same cell
                                          // is 3 + 1 + 1 * 4 = 8, since getBaseAdd(0) is 1 and
                                          // each block has 4 columns.
                                          if (vIndex[m].length > 0)
                                          {
                                                for (int k = 0; k < vIndex[m].length; k++)
                                                {
                                                      if (xcnf)
                                                      {
                                                            while (dstRow >= dstModel.getRowCount())
                                                            {
                                                                  dstModel.insertRow();
                                                            }
                                                            int column = dstColumn + k * (hSize + 1);
                                                            Object value = dstModel.getValueAt(dstRow, column);
                                                            if (value instanceof CrossValue)
                                                            {
                                                                  CrossValue crossValue = (CrossValue) value;
                                                                  crossValue.addValue(srcModel, i, vIndex[m][k]);
                                                            }
                                                            else
                                                            {
                                                                  value = new CrossValue(srcModel, i, vIndex[m][k], vFunc[m][k], vParam[m][k], renderers[m][k]);
                                                                  dstModel.setValueAt(value, dstRow, column);
                                                            }
                                                      }
                                                      else
                                                      {
                                                            writeData(m, i, vIndex[m][k], -1, dstRow, dstColumn + k, vFunc[m][k], vParam[m][k], renderers[m][k], false, null);
                                                      }
                                                }
                                          }
                                          else
                                          {
                                                // A section without value columns only marks with
                                                // "x" that the key pair occurs.
                                                if (xcnf)
                                                {
                                                      while (dstRow >= dstModel.getRowCount())
                                                      {
                                                            dstModel.insertRow();
                                                      }
                                                      dstModel.setValueAt("x", dstRow, dstColumn);
                                                }
                                                else
                                                {
                                                      writeX(dstRow, dstColumn);
                                                }
                                          }
                                    }
                              }
                        }
                  }
                  rowBase += labelSize[n];
            }
      }

      //
      private void sortDstModel()
      {
            // Sorts the result by the label columns' sort indexes. Each pass picks the highest
            // remaining index, sorts by it and clears it, so the lowest index is sorted last and
            // decides the final order. The loop ends once no label reports an index above -1.
            int column = -1;
            boolean asc = true, nullFirst = false;
            int ci;
            //
            do
            {
                  ci = -1;
                  for (int k = 0; k < labelDescs.length; k++)
                  {
                        int sortIndex = labelDescs[k].getSortIndex();
                        if (sortIndex > ci)
                        {
                              ci = sortIndex;
                              column = k;
                              asc = labelDescs[k].isAsc();
                              nullFirst = labelDescs[k].isNullFirst();
                        }
                  }
                  if (ci != -1)
                  {
                        if (nullFirst)
                        {
                              // Null ordering is switched on only around the sort of a column that
                              // asks for it.
                              dstModel.setNullFirst(true);
                        }
                        dstModel.sort(column, asc);
                        if (nullFirst)
                        {
                              dstModel.setNullFirst(false);
                        }
                        labelDescs[column].setSortIndex(null, false);
                  }
            }
            while (ci != -1);
            //
      }
      
      /**
       * In-app start of section m: 1 for the first virtual column, plus (entries + 1) * max(value
       * slots, 1) for every earlier section. With a first section of 3 entries and 2 slots,
       * section 1's first entry is 1 + 8 = 9 columns after the label slots.
       */
      private int getBaseAdd(int m)
      {
            return 1 + IntStream.range(0, m).map(index -> (headerSizes[index] + 1) * Math.max(vIndex[index].length, 1)).sum();
      }

      /**
       * xlsx start of section m: earlier sections' entries times their slot counts, with no
       * virtual columns.
       */
      private int getBaseAddExcel(int m)
      {
            return IntStream.range(0, m).map(index -> headerSizes[index] * Math.max(vIndex[index].length, 1)).sum();
      }

      //
      private static String getDataKey(int dstRow, int dstColumn)
      {
            // Key for dataMap, e.g. row 5 and column 12 give "5/12".
            return Integer.toString(dstRow) + "/" + dstColumn;
      }

      // Label,Data information
      private void writeLabel(int section, int srcColumn, int vi, int dstRow, int dstColumn, String func)
      {
            // Writes a column title cell, or nothing when no configuration row matches the column.
            // Value type and alignment come from that row; the Excel type is fixed at 4.
            AbstractColumnDesc columnDesc = srcModel.getColumnDesc(srcColumn);
            String label = getColumnLabel(columnDesc.columnName, vi, section);
            if (label == null)
            {
                  return;
            }
            if (func != null)
            {
                  label += (" (" + func + ")");
            }
            int valueType = getValueType(columnDesc.columnName, vi, section);
            int alignment = getLabelAlignment(columnDesc.columnName, vi, section);
            int excelType = 4;
            xlsxWriter.addValue(label, valueType, alignment, excelType, dstRow, dstColumn);
      }

      //
      private void writeData(int section, int srcRow, int srcColumn, int ztVi, int dstRow, int dstColumn, int func, String param, CellRenderer renderer, boolean v, Object value)
      {
            // With v false the value is read from the source cell; a null value writes nothing.
            if (!v)
            {
                  value = srcModel.getValueAt(srcRow, srcColumn);
            }
            if (value == null)
            {
                  return;
            }
            // check for dublet
            if (dataMap != null)
            {
                  // Once dataMap exists, each destination cell keeps one CrossValue: the first
                  // source row creates it, and each further one is added. The cell is rewritten
                  // with the value so far, passed through the CrossValue's renderer when it has
                  // one.
                  String dataKey = getDataKey(dstRow, dstColumn);
                  CrossValue crossValue = dataMap.get(dataKey);
                  if (crossValue == null)
                  {
                        crossValue = new CrossValue(srcModel, srcRow, srcColumn, func, param, renderer);
                        dataMap.put(dataKey, crossValue);
                  }
                  else
                  {
                        crossValue.addValue(srcModel, srcRow, srcColumn);
                  }
                  value = crossValue.getValue(false);
                  //
                  CellRenderer crossValueRenderer = crossValue.getRenderer();
                  if (crossValueRenderer != null)
                  {
                        value = crossValueRenderer.getText(srcModel, value, srcRow, srcColumn);
                  }
            }
            //
            AbstractColumnDesc srcColumnDesc = srcModel.getColumnDesc(srcColumn);
            // Formatting comes from the configuration row for this column within the given
            // section.
            int valueType = getValueType(srcColumnDesc.columnName, ztVi, section);
            int alignment = getValueAlignment(srcColumnDesc.columnName, ztVi, section);
            int excelType = getExcelType(srcColumnDesc.columnName, ztVi, section);
            xlsxWriter.addValue(srcModel, srcRow, srcColumn, value, valueType, alignment, excelType, dstRow, dstColumn);
      }

      //
      private String getXcnfData(int srcRow, int srcColumn)
      {
            // Rendered text of a source cell, or empty for null. It returns null for a
            // multiple-choice value with several bits set, which the caller then resolves from the
            // key.
            AbstractColumnDesc columnDesc = srcModel.getColumnDesc(srcColumn);
            if (columnDesc instanceof ColumnDescMultipleChoice || columnDesc instanceof ColumnDescMultipleChoiceLong)
            {
                  Number val = (Number) srcModel.getValueAt(srcRow, srcColumn);
                  if (!isSingle(val))
                  {
                        return null;
                  }
            }
            Object value = srcModel.getValueAt(srcRow, srcColumn);
            return value == null ? "" : columnDesc.getRenderedValue(srcModel, srcRow, value);
      }

      //
      private String getMcData(int srcRow, int srcColumn, String key, int pos)
      {
            // Takes part pos of the '/'-joined key, turns it back into a column value with
            // loadInitialValue and renders it; empty when that gives null.
            String keyElement = getKeyElement(key, pos);
            AbstractColumnDesc columnDesc = srcModel.getColumnDesc(srcColumn);
            Object value = columnDesc.loadInitialValue(keyElement);
            return value == null ? "" : columnDesc.getRenderedValue(srcModel, srcRow, value);
      }

      //
      private Object getMcLabelData(int srcRow, int srcColumn, String key, int pos)
      {
            // pos -1 means the column is not part of the key, so the stored value is used.
            if (pos == -1)
            {
                  return srcModel.getValueAt(srcRow, srcColumn);
            }
            String keyElement = getKeyElement(key, pos);
            return srcModel.getColumnDesc(srcColumn).loadInitialValue(keyElement);
      }

      //
      static String getKeyElement(String key, int pos)
      {
            // Returns part pos of a '/'-separated key by cutting off one part per loop: "A/B/C"
            // with pos 1 gives "B", and a pos past the last part gives "".
            String res;
            int cPos = 0;
            do
            {
                  int position = key.indexOf('/');
                  res = (position != -1 ? key.substring(0, position) : key);
                  key = (position != -1 ? key.substring(position + 1) : "");
            }
            while (++cPos <= pos);
            return res;
      }

      /**
       * True when the value is a positive power of two, i.e. exactly one choice bit set: 4 gives
       * true, while 6 and 0 give false.
       */
      private static boolean isSingle(Number value)
      {
            long longValue = value.longValue();
            for (long l = 1; l <= longValue; l *= 2)
            {
                  if (l == longValue)
                  {
                        return true;
                  }
            }
            return false;
      }

      //
      private void writeX(int dstRow, int dstColumn)
      {
            // Writes the marker with fixed formats and no source cell, for sections without value
            // columns.
            int valueType = 2;
            int alignment = 3;
            int excelType = 4;
            xlsxWriter.addValue(null, -1, -1, "x", valueType, alignment, excelType, dstRow, dstColumn);
      }

      //
      // xcnf-Dst-Model
      private void makeDstModel()
      {
            // Creates the result model from the XCNF_EE_TPL view without data, with one column per
            // label slot followed by every section's columns as counted by getSectionsSize.
            dstModel = ViewModelGenerator.generator(context).viewName("XCNF_EE_TPL").noData().generateViewModel();
            AbstractColumnDesc[] cds = new AbstractColumnDesc[labelDescs.length + getSectionsSize()];

            // Labels
            for (int k = 0; k < labelDescs.length; k++)
            {
                  // Label slots copy the source column's description. Its title moves to
                  // columnCnfLabel and columnLabel starts empty, since exportTopLabels and
                  // exportBottomHeaders build it line by line.
                  int columnIndex = labelDescs[k].getColumnIndex();
                  cds[k] = srcModel.getColumnDesc(columnIndex).makeClone();
                  initColumnDesc(cds[k], k);
                  cds[k].columnCnfLabel = cds[k].columnLabel;
                  cds[k].columnLabel = "";
                  cds[k].setColumnPresent(true);
                  cds[k].columnWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
                  cds[k].columnExportWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
                  cds[k].setColumnPosition(k);
                  // Aggregated slots get the function name in their column name and title, so one
                  // source column with two functions gives two distinct names.
                  if (labelFunc[k] != 0)
                  {
                        String functionName = getFunctionName(labelFunc[k]);
                        cds[k].columnName += ("_" + functionName);
                        cds[k].columnCnfLabel += (" (" + functionName + ")");
                  }
            }

            // Data
            int column = labelDescs.length;
            // column walks the model index, pos the display position. Each section has max(value
            // slots, 1) blocks, each one block column plus one column per header entry.
            int pos = labelDescs.length;
            for (int m = 0; m < hgMap.length; m++)
            {
                  int vLength = vIndex[m].length > 0 ? vIndex[m].length : 1;
                  ColumnDescVirtual cdv = null;
                  for (int v = 0; v < vLength; v++)
                  {
                        ColumnDescString tpl = null;
                        String srcName, srcLabel;
                        // Block 0 of a section is a ColumnDescVirtual over all its value columns,
                        // or over one "PRESENT" template column when there are none; its name ends
                        // with /m/v.
                        if (v == 0)
                        {
                              if (vIndex[m].length > 0)
                              {
                                    AbstractColumnDesc src = srcModel.getColumnDesc(vIndex[m][v]);
                                    srcName = src.columnName + m;
                                    srcLabel = src.maskLabel + m;
                              }
                              else
                              {
                                    tpl = new ColumnDescString();
                                    tpl.columnName = "PRESENT" + m;
                                    tpl.columnLabel = "present" + m;
                                    tpl.maskLabel = "present" + m;
                                    srcName = tpl.columnName;
                                    srcLabel = tpl.maskLabel;
                              }
                              cdv = ColumnDescVirtual.makeColumnDescVirtual(vLength, srcName);
                              if (vIndex[m].length > 0)
                              {
                                    setCdvValues(cdv, vIndex[m]);
                              }
                              else
                              {
                                    int[] ind = new int[1];
                                    ind[0] = column + 1;
                                    setCdvValues(cdv, ind);
                              }
                              cds[column] = cdv;
                              cds[column].columnLabel = "[Value-Columns" + m + "]";
                              cds[column].maskLabel = srcLabel;
                              cds[column].setColumnPresent(true);
                              initColumnDesc(cds[column], column);
                              cds[column].columnName = "$" + cds[column].columnName + "/" + m + "/" + v;
                        }
                        else
                        {
                              // Blocks after the first are clones of their value column, flagged
                              // virtual and slave, with the title in brackets.
                              cds[column] = srcModel.getColumnDesc(vIndex[m][v]).makeClone();
                              initColumnDesc(cds[column], column);
                              cds[column].columnName = "$" + cds[column].columnName + "/" + v;
                              cds[column].virtual = true;
                              cds[column].slave = true;
                              cds[column].columnLabel = "[" + cds[column].columnLabel + "]";
                        }
                        cds[column].columnWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
                        cds[column].columnExportWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
                        cds[column].columnIndex = column;
                        cds[column].editable = 0;
                        // The block column takes the current position without advancing it, so it
                        // shares that position with its first entry column.
                        cds[column].setColumnPosition(pos);

                        // die jeweilige Daten für alle Werte
                        int size = headerSizes[m];
                        for (int kk = 0; kk < size; kk++)
                        {
                              // Entry columns follow the block column at column + 1 + kk, one per
                              // header entry, named with /m/v/kk and marked dependent.
                              int index = column + 1 + kk;
                              // This tests section m to choose between
                              // value-column clones and the "present" template.
                              if (vIndex[m].length > 0)
                              {
                                    // Function 256 gets a plain string column named after the
                                    // value column instead of a clone of it.
                                    if (vFunc[m][v] == 256)
                                    {
                                          AbstractColumnDesc columnDesc = srcModel.getColumnDesc(vIndex[m][v]);
                                          cds[index] = new ColumnDescString(columnDesc.columnName);
                                          cds[index].maskLabel = columnDesc.maskLabel;
                                    }
                                    else
                                    {
                                          cds[index] = srcModel.getColumnDesc(vIndex[m][v]).makeClone();
                                    }
                              }
                              else
                              {
                                    if (tpl == null)
                                    {
                                          throw new IllegalStateException("This should never happen!");
                                    }
                                    cds[index] = tpl.makeClone();
                              }
                              initColumnDesc(cds[index], index);
                              cds[index].columnName += ("/" + m + "/" + v + "/" + kk);
                              cds[index].dependent = true;
                              cds[index].columnCnfLabel = cds[v].columnLabel;
                              cds[index].columnLabel = "";
                              cds[index].columnIndex = column + 1 + kk;
                              cds[index].editable = 0;
                              cds[index].columnWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
                              cds[index].columnExportWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
                              cds[index].setColumnPosition(pos++);
                        }
                        // Skips past the block column and its entries, e.g. 3 entries move column
                        // on by 4.
                        column += (size + 1);
                  }
                  if (cdv == null)
                  {
                        throw new IllegalStateException("This should never happen!");
                  }
                  // Without value columns, the virtual column's alignment values are set here,
                  // since setCdvValues was given only the template column.
                  if (vIndex[m].length == 0)
                  {
                        cdv.setValue(ColumnDescVirtual.Type.ALIGN, cds, 1, cdv.columnIndex);
                        cdv.setValue(ColumnDescVirtual.Type.ALIGNMENT, cds, 0, cdv.columnIndex);
                  }
                  cdv.configureDependent(GridColumnModel.COLUMN_TYPE, cds, cdv.columnPosition);
                  cdv.setPosDependent(GridColumnModel.COLUMN_TYPE, cds, cdv.columnIndex, cdv.columnPosition, cdv.columnPresent);
            }

            ((FilterModel) dstModel).setColumnDesc(context, cds);
            // representation
            dstModel.init(0);
            ViewDesc viewDesc = dstModel.getViewDesc();
            // The layout context is built from the source view and profile names, so each
            // combination has its own stored layout.
            viewDesc.layoutContext = "$cross/" + myViewName + "/" + myProfileName;
            initLayout(viewDesc);
            // load layout
            ViewDesc.loadViewLayout(context, viewDesc, viewDesc.getViewName(), ViewContexts.getLayoutProfileFor(context), true);
            ((FilterModel) dstModel).remap(true);
      }

      //
      private int getSectionsSize()
      {
            // Columns of all sections, (entries + 1) * max(value slots, 1) each. For example,
            // sizes [3, 2] with 2 and 0 slots give 4 * 2 + 3 * 1 = 11.
            int res = 0;
            for (int m = 0; m < hgMap.length; m++)
            {
                  int vLength = vIndex[m].length > 0 ? vIndex[m].length : 1;
                  res += ((headerSizes[m] + 1) * vLength);
            }
            return res;
      }

      // Name fuer die einzelne Aggregations-Funktionen
      private String getFunctionName(int functionKey)
      {
            // The keylist is fetched again on every call.
            Keylist<Integer, String> aggregations = ViewContexts.getKeylist(context, "XCNF_SL_AGG");
            return aggregations.getValue(functionKey);
      }

      //
      private void setCdvValues(ColumnDescVirtual cdv, int[] vIndex)
      {
            // Copies align, alignment and table colour of each value column into the virtual
            // column, in vIndex order.
            cdv.setValues(ColumnDescVirtual.Type.ALIGN, IntStream.of(vIndex).map(index -> srcModel.getColumnDesc(index).align).toArray());
            cdv.setValues(ColumnDescVirtual.Type.ALIGNMENT, IntStream.of(vIndex).map(index -> srcModel.getColumnDesc(index).alignment).toArray());
            cdv.setValues(ColumnDescVirtual.Type.TABLE_COLOUR, IntStream.of(vIndex).map(index -> srcModel.getColumnDesc(index).tableColourNr).toArray());
      }

      //
      private static void initLayout(ViewDesc viewDesc)
      {
            // Empties the column, filter and export layouts and enables scrolling before a stored
            // layout is loaded.
            viewDesc.setColumnLayout("");
            viewDesc.setFilterLayout("");
            viewDesc.setExportLayout("");
            viewDesc.setScrollable(true);
            viewDesc.setButtons(2);
      }

      //
      private void initColumnDesc(AbstractColumnDesc columnDesc, int columnIndex)
      {
            // Clears init and update settings, the not-null rule and filter use. An existing
            // renderer is wrapped in a CrossRenderer, while columns without one share the single
            // renderer field.
            columnDesc.columnIndex = columnIndex;
            columnDesc.initType = null;
            columnDesc.initParams = null;
            columnDesc.updateType = null;
            columnDesc.updateParams = null;
            columnDesc.setNotNull(false);
            columnDesc.filterPresent = false;
            //
            CellRenderer columnRenderer = columnDesc.getRenderer();
            columnDesc.setCellRenderer(columnRenderer == null ? renderer : new CrossRenderer(columnRenderer));
      }

      //
      private void makeDstFrame() throws SQLException
      {
            // Builds the frame with CmdPanelCross as command panel and hands it the source model,
            // column maps, keys, group models and additional columns from the export. The title
            // uses the frame around the source panel when there is one.
            ViewFrameGenerator vfg = ViewFrameGenerator.generator(context);
            ViewDesc viewDesc = dstModel.getViewDesc();
            // change commands for frame
            viewDesc.setCmdPanelType(CmdPanelCross.class.getName());
            vfg.setViewModel(dstModel, viewDesc);
            vfg.setFlags(0, 3);
            dstFrame = vfg.generateViewFrame();
            //
            CmdPanelCross cpc = (CmdPanelCross) dstFrame.getViewPanel().getCmdPanel();
            cpc.setSrcModel(srcModel);
            cpc.setColumns(labelDescs, labelFunc, labelMapIndex, vIndex);
            cpc.setKeys(headerKey, labelKeys);
            cpc.setLabelSizes(labelSize);
            cpc.setColModel(headerModel, headerRowIndex, headerKeyIndex, headerSizes);
            cpc.setAddColumns(addColumn);
            //
            ViewPanel parent = srcModel.getViewPanel();
            if (parent != null)
            {
                  JInternalFrame frame = Utilities.getParentJInternalFrame(parent.getComponent());
                  dstFrame.setTitle("Kreuztabelle:  " + frame.getTitle() + "  (" + myProfileName + ")");
            }
            if (defaultRenderer != null)
            {
                  dstFrame.getViewPanel().getCnfTable().setDefaultRenderer(defaultRenderer);
            }
            checkInsertLayout(dstFrame.getViewPanel().getViewDesc());
      }

      //
      private void checkInsertLayout(ViewDesc viewDesc) throws SQLException
      {
            // Counts stored layouts for this profile, view and layout context. When there are
            // none, the current view description is saved with its export layout set to null.
            String profileExistsSql = "select count(*) from xcnf_view_layout where profile_nr=? and view_name=? and context=?";
            Integer rowCount = SqlExecutor.selectSingleValue(context.getDataSource(), profileExistsSql, Integer.class, ViewContexts.getLayoutProfileFor(context), viewDesc.getViewName(), viewDesc.layoutContext);
            if (rowCount == 0)
            {
                  viewDesc.setExportLayout(null);
                  viewDesc.save(context);
            }
      }

      //
      void setDefaultRenderer(String rendererSpec)
      {
            // Same spec format as getRenderer, without the "0" shortcut. On failure the error is
            // reported and defaultRenderer keeps its previous value.
            String type = rendererSpec, params = null;
            int pos = rendererSpec.indexOf(' ');
            if (pos != -1)
            {
                  type = rendererSpec.substring(0, pos);
                  params = rendererSpec.substring(pos + 1);
            }
            try
            {
                  defaultRenderer = ViewContexts.newInstanceOf(context, type, XcnfRenderer.class);
                  defaultRenderer.setViewContext(context);
                  if (params != null)
                  {
                        defaultRenderer.setParams(params);
                  }
            }
            catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc)
            {
                  Global.err(getViewContext(), "can't make renderer from: " + rendererSpec, exc);
            }
      }

      //
      private static List<String> getMKey(ViewModel viewModel, int row, int[] column)
      {
            // Composite keys of one row: the first column's keys, each joined with '/' to every
            // key of the remaining columns, recursively. Multiple-choice columns give one key per
            // set bit, other columns the text of their value. So A = 5 (choices) and B = "x" give
            // ["1/x", "4/x"], and a multiple-choice 0 in any column gives no key at all.
            if (column.length == 0)
            {
                  return Collections.emptyList();
            }
            Object value = viewModel.getValueAt(row, column[0]);
            if (value == null)
            {
                  value = "";
            }
            List<String> res;
            //
            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(column[0]);
            if (columnDesc instanceof ColumnDescMultipleChoice || columnDesc instanceof ColumnDescMultipleChoiceLong)
            {
                  // A null multiple-choice value was replaced by the empty string above and is
                  // treated as 0 here, so it contributes no key.
                  List<String> first = getMcKeys(value instanceof Number ? ((Number) value).longValue() : 0L);
                  if (column.length > 1)
                  {
                        res = new ArrayList<>();
                        for (String f : first)
                        {
                              for (String m1Key : getM1Key(viewModel, row, column))
                              {
                                    res.add(f + "/" + m1Key);
                              }
                        }
                  }
                  else
                  {
                        res = (first);
                  }
            }
            else
            {
                  if (column.length > 1)
                  {
                        res = getM1Key(viewModel, row, column);
                        int size = res.size();
                        for (int i = 0; i < size; i++)
                        {
                              String element = value + "/" + res.get(i);
                              res.set(i, element);
                        }
                  }
                  else
                  {
                        res = new ArrayList<>();
                        res.add(value.toString());
                  }
            }
            return res;
      }

      //
      private static List<String> getM1Key(ViewModel viewModel, int row, int[] column)
      {
            // Keys of the columns after the first.
            int col[] = new int[column.length - 1];
            for (int k = 1; k < column.length; k++)
            {
                  col[k - 1] = column[k];
            }
            return getMKey(viewModel, row, col);
      }

      //
      private static List<String> getMcKeys(long value)
      {
            // One decimal key per set bit, lowest first: 5 gives ["1", "4"], while 0 or negative
            // values give none.
            List<String> keys = new ArrayList<>();
            for (long key = 1; key <= value; key *= 2)
            {
                  if ((value & key) != 0L)
                  {
                        keys.add(Long.toString(key));
                  }
            }
            return keys;
      }

      //
      private ViewContext getViewContext()
      {
            return context;
      }

}
