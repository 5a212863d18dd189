package xcnf.core.view.panel;
import com.google.common.base.MoreObjects;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import jiconfont.IconCode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.swing.Cancellable;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.util.Loggers;
import xcnf.core.util.Strings;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.table.ViewTable;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
 private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);
 private static final Map<StdFunc.ActionType, IconCode> BUTTON_ICONS;

 private JInternalFrame parentFrame;

 private JDialog parentDialog;

 private ViewModel myViewModel;
 private ViewTable cnfDataTable;

 private ViewDesc myViewDesc;

 protected JScrollPane scrollPane;

 private final JLabel modifiedLabel = new JLabel();

 protected JSplitPane splitPane;

 private Point point;

 protected Object[][] saveStore;

 private boolean[] saveNew;

 private DeepCopyDelete deepCopyDelete;

 private final List<ViewPanel> additionalLinkedPanels = new ArrayList<>();

 public static final class Source
 {
  private final ViewModel detail;
  private final ViewModel master;
  private final int[] masterRows;

  // ----------------------------------------------------------------------------

  private Source(ViewModel source)
  {
   detail = source;
   master = source.getMasterModel();
   // Master rows are only kept when there is a master model; they become part of equality so two
   // sources from the same detail but different master rows are not equal.
   masterRows = master == null ? null : source.getSatellite().getBaseRowIndizes();
  }

  // ----------------------------------------------------------------------------

  public static Source of(ViewPanel source)
  {
   return new Source(source.getViewModel());
  }

  // ----------------------------------------------------------------------------

  @Override
  public int hashCode()
  {
   return Objects.hash(detail, master, masterRows);
  }

  // ----------------------------------------------------------------------------

  @Override
  public boolean equals(Object obj)
  {
   // masterRows is compared by contents, matching the hash, so equal row lists from different
   // arrays count as the same source.
   if (obj instanceof Source thatObj)
   {
    return Objects.equals(detail, thatObj.detail)
        && Objects.equals(master, thatObj.master)
        && Arrays.equals(masterRows, thatObj.masterRows);
   }
   return false;
  }

  // ----------------------------------------------------------------------------

  @Override
  public String toString()
  {
   return MoreObjects.toStringHelper(this)
       .add("detail", detail)
       .toString();
  }
 }

 // ----------------------------------------------------------------------------

 /**
  * Selects the first row of the table and scrolls it into view.
  */
 @Override
public final void selectFirstRow()
 {
  // An empty model has no row 0, and selecting or scrolling to it would fail, so nothing is
  // selected in that case.
  if (cnfDataTable == null || myViewModel.getRowCount() == 0)
  {
   return;
  }

  getOptionalJTable().ifPresent(table -> {
   ListSelectionModel selModel = table.getSelectionModel();
   selModel.clearSelection();
   selModel.addSelectionInterval(0, 0);
   table.scrollRectToVisible(table.getCellRect(0, 0, true));
  });
 }

 // ----------------------------------------------------------------------------

 @Override
public final void clearSelection()
 {
  getOptionalJTable().ifPresent(JTable::clearSelection);
 }

 private void resetSaveNew()
 {
  if (saveNew != null)
  {
   Arrays.fill(saveNew, false);
  }
 }

 // ----------------------------------------------------------------------------

 /**
  * Restores the saved row selection, optionally also in the tabbed panes.
  */
 @Override
public final void restoreSelection(boolean recursive)
 {
  Optional<JTable> optionalTable = getOptionalJTable();
  if (optionalTable.isEmpty()) { return; }
  if (saveStore == null || saveStore.length == 0)
  {
   selectFirstRow();
   return;
  }

  JTable table = optionalTable.get();
  ListSelectionModel selModel = table.getSelectionModel();

  // backup for clustered tables with additional keys
  int[] keyIndex = myViewModel.getKeyIndizes();
  if (keyIndex == null || keyIndex.length == 0)
  {
   // without key columns all columns are used for the selection
   keyIndex = IntStream.range(0, myViewModel.getColumnCount()).toArray();
  }

  fastRestoreSelection(keyIndex, selModel);
  if (selModel.isSelectionEmpty())
  {
   selectFirstRow();
  }

  // memory hungry objects
  saveStore = null;
  saveNew = null;

  // Only the current panel of the vertical tabbed pane is restored, and only when it is a
  // different panel, which keeps the recursion from coming back to this panel.
  if (recursive && getVerticalTabbedPane() != null
      && getVerticalTabbedPane().getCurrentViewPanel() != this)
  {
   getVerticalTabbedPane().getCurrentViewPanel().restoreSelection();
  }

  if (recursive && getHorizontalTabbedPane() != null)
  {
   getHorizontalTabbedPane().restoreSelection();
  }

  int startPos = selModel.getMinSelectionIndex();

  // Scroll to the first selected row, keeping the horizontal position
  if (startPos > -1)
  {
   final JScrollBar horizontalBar = getScrollPane().getHorizontalScrollBar();
   final int scrollVal = horizontalBar != null ? horizontalBar.getValue() : 0;
   table.scrollRectToVisible(table.getCellRect(startPos, 0, true));
   if (horizontalBar != null)
   {
    horizontalBar.setValue(scrollVal);
   }
  }
 }

 // ----------------------------------------------------------------------------

 private void fastRestoreSelection(final int[] keyIndex, ListSelectionModel selectionModel)
 {
  // Keys of the saved rows are collected into a set so each model row is tested in constant time;
  // saved rows that no longer exist simply select nothing.
  final Set<String> restoreRowKeys = Arrays.stream(saveStore)
      .map(ViewPanelHelper::getKey)
      .collect(Collectors.toSet());
  // Marking the selection as adjusting makes listeners see one change for the whole restore
  // instead of one event per re-selected row.
  selectionModel.setValueIsAdjusting(true);
  selectionModel.clearSelection();
  IntStream.range(0, myViewModel.getRowCount())
      .filter(row -> restoreRowKeys.contains(ViewPanelHelper.getKey(myViewModel, row, keyIndex)))
      .map(modelRowIndex -> getOptionalJTable().map(table -> table.convertRowIndexToView(modelRowIndex)).orElse(-1))
      .filter(viewRowIndex -> viewRowIndex != -1)
      .forEach(viewRowIndex -> selectionModel.addSelectionInterval(viewRowIndex, viewRowIndex));
  selectionModel.setValueIsAdjusting(false);
 }

 // ----------------------------------------------------------------------------

 /**
  * Restores a table selection to a previous state.
  */
 @Override
public final void restoreSelection()
 {
  restoreSelection(true);
 }

 // ----------------------------------------------------------------------------

 /**
  * Searches the base model for the row whose key values and new state match
  * the first saved row, selects it and returns its index, or -1 if none matches.
  */
 private int getBaseRowSelection()
 {
  // Only the first saved row is searched for; without saved rows the result is -1 and the
  // selection is left alone.
  if (saveStore == null || saveStore[0] == null)
  {
   return -1;
  }

  final ViewModel baseModel = myViewModel.getBaseModel();
  int[] keyIndex = baseModel.getKeyIndizes();
  // With no key columns the inner loop never runs, so the first base row matches and is selected.
  if (keyIndex == null)
  {
   keyIndex = new int[0];
  }

  final int rows = baseModel.getRowCount();
  boolean isRowNew;
  Object value;
  boolean breaked;

  for (int i = 0; i < rows; i++)
  {
   isRowNew = baseModel.isNew(i);
   breaked = false;
   // All key columns must match
   for (int k = 0; k < keyIndex.length; k++)
   {
    value = baseModel.getValueAt(i, keyIndex[k]);

    // restore object 0 and not the next!
    if (!Objects.equals(value, saveStore[0][k]) || isRowNew != saveNew[0])
    {
     // Inner loop: Row is different -> next object row
     breaked = true;
     break;
    }
   }

   // a row has been found
   if (!breaked)
   {
    ViewPanels.selectModelRowOf(this, i);
    return i;
   }
  }

  return -1;
 }

 // ----------------------------------------------------------------------------

 /**
  * Refreshed das Model und (optional) auch den View.
  * @param configure bei true wird die Tabelle neu konfiguriert
  * @param layout bei true wird layoutDataTable aufgerufen
  * @param whereTerm WHERE-Clause
  */
 protected void refresh(boolean configure, boolean layout, Condition whereTerm)
 {
  if (logger.isTraceEnabled())
  {
   logger.trace("{}.refresh(configure: {}, layout: {}, whereTerm: {})", this, configure, layout, whereTerm);
  }

  try
  {
   // Cached deep-copy state and linked panels refer to the old rows, so they are dropped before
   // the model reloads.
   deepCopyDelete = null;
   additionalLinkedPanels.clear();

   myViewModel.refresh(whereTerm);

   if (configure && cnfDataTable != null)
   {
    cnfDataTable.configure();
   }

   if (layout && cnfDataTable != null)
   {
    layoutDataTable();
   }
   updateButtonAndActionStatus();
  }
  catch (IOException exc)
  {
   // The checked IOException is wrapped so callers need not declare it; the message is passed
   // through unchanged.
   throw new UndeclaredThrowableException(exc, exc.getMessage());
  }
 }

 protected static final class ValueDesc
 {
  int invalidRow = -1;
  int warningRow = -1;
  int errorCount;
  int warningCount;
 }

 // ----------------------------------------------------------------------------

 /**
  * Erzeugt aus den Schlüsseln aller Zeilen des Models eine WHERE Clause
  * <p>
  * Liefert null, wenn das Model keine Zeilen hat.
  */
 private String makeSelfWhereClause(boolean base)
 {
  // With base true the keys come from the base model instead of the visible view model.
  final ViewModel model = base ? myViewModel.getBaseModel() : myViewModel;
  final int rows = model.getRowCount();
  if (rows == 0) { return null; }
  // Example: 2,500 rows with 2 key columns give (2,500 + 3) * 2 * AVG_SET_VALUE_SIZE characters;
  // the per-thousand extra leaves room for the separators between IN lists.
  final int sizeEstimation = (rows + (int) Math.ceil(rows / 1_000.0)) * model.getKeyIndizes().length * SqlTools.AVG_SET_VALUE_SIZE;
  StringBuilder selfWhereClause = new StringBuilder(sizeEstimation).append('(');
  String expression = SqlTools.toSqlSet(ViewModels.keyColumnNames(model));
  return SqlTools.appendInCondition(selfWhereClause, expression,
      ViewModels.keyTuples(model, SqlTools::toSqlSet)).append(')').toString();
 }

 @Override
 public final void doSaveLayout()
 {
  try
  {
   // Writing the layout runs in a cancellable background task with the window and view title
   // passed in; cancelling is only logged.
   SwingWorkers.doInBackgroundCancellable((FunctionThatThrows<Cancellable, Void, Exception>) cancellable -> {
    layoutToViewDesc();
    myViewDesc.save(getViewContext(), isInner());
    myViewDesc.internalSaveLayout();
    saveLayoutTabbedPane();

    return null;
   }, ViewPanels.findWindow(this), ViewPanels.getViewTitle(this));
  }
  catch (CancellationException ignored)
  {
   Loggers.logIgnoredThrowable(logger, ignored);
  }
  catch (ExecutionException exc)
  {
   Global.err(getViewContext(), "Layout konnte nicht gespeichert werden.", exc);
  }

  // Focus goes back to the table whether saving worked, failed or was cancelled.
  getOptionalJTable().ifPresent(JComponent::requestFocus);
 }

 private void layoutToViewDesc()
 {
  JDesktopPane desktopPane = XcnfInternalFrame.getDesktop();
  JInternalFrame frame = desktopPane.getSelectedFrame();
  // A maximized frame does not reflect the user's chosen size, so sizes and positions are only
  // taken when the selected frame is not maximized.
  boolean isMax = frame != null && frame.isMaximum();
  // In a horizontal split the roles of width and height are swapped, so YTop and YBottom store
  // widths here and heights in the else branch.
  if (myViewDesc.isHorizontalSplit())
  {
   int maskWidth;
   if (getHorizontalTabbedPane() != null)
   {
    maskWidth = getHorizontalTabbedPane().getComponent().getWidth();
   }
   else
   {
    maskWidth = myViewDesc.getYBottom();
   }
   // The diff is how far the tabbed pane grew beyond its stored size; while maximized the table
   // size is reduced by the same amount.
   int diff = maskWidth - myViewDesc.getYBottom();

   if (scrollPane != null && !isMax)
   {
    myViewDesc.setYTop(scrollPane.getWidth());
   }

   if (getHorizontalTabbedPane() != null)
   {
    myViewDesc.setYBottom(maskWidth);
    if (!isMax)
    {
     myViewDesc.setXWidth(getHorizontalTabbedPane().getComponent().getHeight());
    }
    else if (scrollPane != null)
    {
     int oldTableWidth = myViewDesc.getYTop();
     int newTableWidth = oldTableWidth - diff;
     // Minimum width of table is at least 11
     if (newTableWidth < 11)
     {
      newTableWidth = scrollPane.getWidth();
     }
     int newValue = newTableWidth;
     myViewDesc.setYTop(newValue);
    }
   }
   else if (scrollPane != null && !isMax)
   {
    myViewDesc.setXWidth(scrollPane.getHeight());
   }
  }
  else
  {
   int maskHeight;
   if (getHorizontalTabbedPane() != null)
   {
    maskHeight = getHorizontalTabbedPane().getComponent().getHeight();
   }
   else
   {
    maskHeight = myViewDesc.getYBottom();
   }
   int diff = maskHeight - myViewDesc.getYBottom();

   if (scrollPane != null && !isMax)
   {
    myViewDesc.setYTop(scrollPane.getHeight());
   }

   if (getHorizontalTabbedPane() != null)
   {
    myViewDesc.setYBottom(maskHeight);

    if (!isMax)
    {
     myViewDesc.setXWidth(getHorizontalTabbedPane().getComponent().getWidth());
    }
    else if (scrollPane != null)
    {
     int oldTableHeight = myViewDesc.getYTop();
     int newTableHeight = oldTableHeight - diff;
     // Minimum height of table is at least 11
     if (newTableHeight < 11)
     {
      newTableHeight = scrollPane.getHeight();
     }
     int newValue = newTableHeight;
     myViewDesc.setYTop(newValue);
    }
   }
   else if (scrollPane != null && !isMax)
   {
    myViewDesc.setXWidth(scrollPane.getWidth());
   }
  }

  if (parentFrame != null && !isMax)
  {
   // The existing point object is passed in so getLocation can reuse it instead of creating a new
   // one.
   point = parentFrame.getLocation(point);
   myViewDesc.setXPos(point.x);
   myViewDesc.setYPos(point.y);
  }

  // When both a frame and a dialog are set, the dialog position is stored last and wins.
  if (parentDialog != null && !isMax)
  {
   point = parentDialog.getLocation(point);
   myViewDesc.setXPos(point.x);
   myViewDesc.setYPos(point.y);
  }

  // Column widths are copied into the column descriptions first, so the column layout built next
  // contains them.
  saveColumnLayout();
  saveColumnConfig();
 }

 private void doDeleteLayout() throws Exception
 {
  ViewContexts.applyInTransaction(getViewContext(), dataSource -> {
   ViewDesc.deleteViewLayout(getViewContext(), myViewDesc);
   return null;
  });
 }

 // ----------------------------------------------------------------------------

 private void doLoadLayout(final String layoutId)
 {
  ViewDesc.loadViewLayout(getViewContext(), myViewDesc, getViewName(), layoutId, false);

  // Zuerst alle Spalten ausblenden
  AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
  for (int i = 0; i < cds.length; i++)
  {
   cds[i].columnPresent = false;
  }

  ColumnDescs.loadLayout(cds, myViewDesc, getViewModel());

  // reload layout -> needs to redo configuration
  final boolean scrollable = myViewDesc.isScrollable();
  // The scrollable flag and button value are changed to other values before configureTable gets
  // the real ones, so the table is rebuilt even when they are unchanged.
  myViewDesc.setScrollable(!scrollable);
  final int buttons = myViewDesc.getButtons();
  myViewDesc.setButtons(-1);

  if (splitPane != null)
  {
   splitPane.resetToPreferredSizes();
  }

  configureTable(false, scrollable, buttons);
  configFilter();

  // The root panel is packed because a nested panel alone cannot resize the window that holds it.
  ViewPanel rootViewPanel = ViewPanelHelper.getRootViewPanel(this);
  if (rootViewPanel.getParentFrame() != null)
  {
   JInternalFrame viewFrame = rootViewPanel.getParentFrame();
   viewFrame.pack();
   viewFrame.repaint();
  }
  else if (rootViewPanel.getParentDialog() != null)
  {
   JDialog viewDialog = rootViewPanel.getParentDialog();
   viewDialog.pack();
   viewDialog.repaint();
  }
 }

 // ----------------------------------------------------------------------------

 /**
  * save column width into Model
  */
 @Override
public final void saveColumnLayout()
 {
  if (cnfDataTable == null) { return; }

  ViewModel viewModel = cnfDataTable.getModel();
  // A non-null cnfDataTable is taken to mean a table is present, so orElseThrow fails rather than
  // skipping columns.
  JTable table = getOptionalJTable().orElseThrow();
  int columns = table.getColumnCount();

  for (int k = 0; k < columns; k++)
  {
   AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(viewModel, table.getColumnName(k));
   // Table columns with no matching column description are skipped.
   if (columnDesc != null)
   {
    TableColumn tableColumn = table.getColumn(table.getColumnName(k));
    columnDesc.setColumnWidth(tableColumn.getWidth());
   }
  }
 }

 // ----------------------------------------------------------------------------

 @Override
 public final void saveColumnConfig()
 {
  ViewModel viewModel = getViewModel();
  AbstractColumnDesc[] allColumnDescs = viewModel.getAllColumnDescs();
  myViewDesc.setColumnLayout(ColumnDescs.getColumnLayout(allColumnDescs, viewModel));
  myViewDesc.setFilterLayout(ColumnDescs.getFilterLayout(allColumnDescs));
 }

 // ----------------------------------------------------------------------------

 //-- Build own icon (font) --

 final Optional<Icon> getIcon(StdFunc.ActionType actionType, int iconSize, Color iconColor)
 {
  if (actionType == StdFunc.ActionType.EXPAND_REDUCE)
  {
   // Pfeil nach links oder rechts, je nachdem ob das Model aufgeklappt ist
   return Optional.ofNullable(myViewModel.isExpanded()
           ? XCNFSettings.getInstance().getLeftIcon()
           : XCNFSettings.getInstance().getRightIcon());
  }

  IconCode iconCode = BUTTON_ICONS.get(actionType);
  if (iconCode == null)
  {
   return Optional.empty();
  }
  return Optional.ofNullable(Labels.buildIcon(iconCode, iconSize, iconColor));
 }

 // ----------------------------------------------------------------------------

 private boolean doValidateFull()
 {
  // When editing cannot be stopped, validation counts as passed and the full check is skipped.
  return !stopEditing() || checkFull(new ValueDesc());
 }

 private boolean doValidate()
 {
  // If the cell editor cannot be stopped, true is returned without checking anything.
  if (!stopEditing())
  {
   return true;
  }

  final ValueDesc valDesc = new ValueDesc();
  final int[] selected = ViewPanels.selectedModelRowsOf(this);
  // Warnings are checked only when no errors were found among the selected rows.
  return checkErrors(valDesc, selected) && checkWarnings(valDesc, true);
 }

 private void saveLayoutTabbedPane()
 {
  if (getHorizontalTabbedPane() != null)
  {
   getHorizontalTabbedPane().saveLayout();
  }
 }

 // ----------------------------------------------------------------------------

 /**
  * Checks non-empty column values in modified and new rows.
  * Returns true if a violation was found.
  */
 private final boolean checkNotNull()
 {
  AbstractColumnDesc[] allColumnDescsFromModel = myViewModel.getAllColumnDescs();
  if (allColumnDescsFromModel == null)
  {
   return false;
  }

  ViewModel baseModel = myViewModel.getBaseModel();
  final int rows = baseModel.getRowCount();
  for (int rowIndex = 0; rowIndex < rows; rowIndex++)
  {
   // Only new or modified rows are checked, and deleted rows are skipped, since they will not be
   // saved with values.
   if (!isCheckNotNullDesiredForRow(baseModel, rowIndex) || baseModel.isDeleted(rowIndex))
   {
    continue;
   }

   for (AbstractColumnDesc columnDesc : allColumnDescsFromModel)
   {
    // Only writable columns are checked, because the user cannot fill the others.
    if (columnDesc.isWriteable() && baseModel.isNotNull(rowIndex, columnDesc.columnIndex)
     && baseModel.getValueAt(rowIndex, columnDesc.columnIndex) == null)
    {
     reportNotNullViolation(rowIndex, columnDesc);
     // The check stops at the first empty column so only one message is shown.
     return true;
    }
   }
  }
  return false;
 }

 // ----------------------------------------------------------------------------

 private static boolean isCheckNotNullDesiredForRow(ViewModel baseModel, int rowIndex)
 {
  return baseModel.isNew(rowIndex) || baseModel.isModified(rowIndex);
 }

 // ----------------------------------------------------------------------------

 private void reportNotNullViolation(int baseRowIndex, AbstractColumnDesc columnDesc)
 {
  // The dialog and selection are shown only on the event dispatch thread; on other threads the
  // violation still counts but nothing is shown.
  if (SwingUtilities.isEventDispatchThread())
  {
   if (cnfDataTable != null)
   {
    // The base row index is mapped to the view model row before it is selected.
    ViewPanels.selectModelRowOf(SimpleViewPanel.this, myViewModel.getInverseRow(baseRowIndex), true);
   }
   String title = "Speichern nicht möglich";
   String trimmedColumnLabel = Strings.trimHtmlTagsFrom(columnDesc.columnLabel);
   String message = "<html>Attribut \"" + trimmedColumnLabel + "\" darf nicht leer sein.</html>";
   JOptionPane.showMessageDialog(getComponent(), message, title, JOptionPane.WARNING_MESSAGE);
   // suche die falsche Spalte...
   XTabbedPane xtp = getHorizontalTabbedPane();
   if (xtp != null)
   {
    // The tabbed pane is switched to the column that is empty so the user can fill it.
    xtp.showColumn(columnDesc.columnName);
   }
  }
 }

 // ----------------------------------------------------------------------------

 @Override
 public final void refresh(Condition whereTerm)
 {
  refresh(false, true, whereTerm);
 }

 // ----------------------------------------------------------------------------

 /**
  * Performs the refresh action on this view panel.
  */
 @Override
 public boolean doRefresh(boolean reload)
 {
  logger.trace("About to refresh view panel: {}", this);

  // Returning true ends the action, so a refresh is not done while a cell edit is still open.
  if (!stopEditing())
  {
   return true; // Verlasse Aktion
  }

  // Save menu
  Viewlet.SaveType saveType = checkForSave(reload);
  if (saveType == Viewlet.SaveType.CANCEL)
  {
   return true; // Verlasse Aktion
  }

  if (reload)
  {
   // The model is reloaded only for REFRESH; the other save types leave the data as is but still
   // reset the buttons, label and links.
   if (saveType == Viewlet.SaveType.REFRESH)
   {
    // save done or without save refresh model
    refresh(false, true, Condition.of());
   }

   // update button status and leave action
   updateButtonAndActionStatus();
   modifiedLabel.setText("");

   invalidateLinks();

   return refreshTabbedPane();
  }
  return false;
 }

 // ----------------------------------------------------------------------------

 @Override
 public final boolean refreshLov(final int[] columnIndex, boolean reload)
 {
  // The horizontal tabbed pane is tried first; the vertical one is asked only when the horizontal
  // one did not handle it.
  if (getHorizontalTabbedPane() != null && getHorizontalTabbedPane().refreshLov(columnIndex))
  {
   return true;
  }
  if (getVerticalTabbedPane() != null)
  {
   return getVerticalTabbedPane().refreshLov(columnIndex);
  }

  return false;
 }

 // ----------------------------------------------------------------------------

 private boolean refreshTabbedPane()
 {
  if (getHorizontalTabbedPane() != null)
  {
   getHorizontalTabbedPane().refresh();
  }
  return false;
 }

 /**
  * Invalidates the links of the horizontal tabbed pane.
  * Subclasses may override this hook.
  */
 protected void invalidateLinks()
 {
  if (getHorizontalTabbedPane() != null)
  {
   getHorizontalTabbedPane().invalidateLinks();
  }
 }

 private void setupClusteredChange()
 {
  // Find Change menu action
  Action changeAction = getAction(StdFunc.ActionType.MULTIPLE_EDIT);
  if (changeAction == null)
  {
   return;
  }

  Object accelerator = changeAction.getValue(Action.ACCELERATOR_KEY);
  // The key binding is added only if the action has a KeyStroke accelerator.
  if (accelerator instanceof KeyStroke clChangeStroke)
  {
   getOptionalJTable().ifPresent(table ->
   {
    // Link Table to resulting change action
    table.getInputMap().put(clChangeStroke, "Change");
    table.getActionMap().put("Change", changeAction);
   });
  }
 }

 // ----------------------------------------------------------------------------

 private void setupShowName()
 {
  Action showAction = makeShowAction();
  Object accelerator = showAction.getValue(Action.ACCELERATOR_KEY);
  if (accelerator instanceof KeyStroke showStroke)
  {
   getOptionalJTable().ifPresent(table ->
   {
    table.getInputMap().put(showStroke, "Show");
    table.getActionMap().put("Show", showAction);
   });
  }
 }

 // ----------------------------------------------------------------------------

 private void setupCompare()
 {
  getOptionalJTable().ifPresent(table ->
  {
   // Ctrl+Q on the table runs the compare action.
   KeyStroke compareStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK, false);
   table.getInputMap().put(compareStroke, "Compare");
   table.getActionMap().put("Compare", makeCompareAction());
  });
 }

 // ----------------------------------------------------------------------------

 /**
  * Copies the currently selected rows from the view model into the copy buffer.
  */
 @Override
 public final List<CopyBuffer> doCopy()
 {
  // Without a copy description or a selection nothing is copied and the global buffer keeps its
  // old contents.
  if (myViewDesc.getCopyDesc() == null || ViewPanels.isSelectionEmpty(this))
  {
   return Collections.emptyList();
  }
  CopyBuffer copyBuffer = new CopyBuffer(Source.of(this), myViewDesc.getCopyDesc(),
      myViewModel.copy(ViewPanels.selectedModelRowsOf(this), true));
  List<CopyBuffer> singleCopyBuffer = List.of(copyBuffer);
  // The global buffer is replaced with a one-element list holding only this copy.
  Global.cbList = singleCopyBuffer;
  return singleCopyBuffer;
 }

 // ----------------------------------------------------------------------------

 @Override
 public final void copy()
 {
  Action copyAction = getAction(StdFunc.ActionType.COPY);
  if (copyAction != null)
  {
   // The action is run with a null event, so it must not depend on the event.
   copyAction.actionPerformed(null);
  }
 }

 // ----------------------------------------------------------------------------
}
