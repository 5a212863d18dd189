/*
 * Modal Swing dialog for editing how a configuration view's entries are grouped into tabs (mask
 * panes) and ordered inside them. The left side of a split pane holds one tab per row of the
 * view's tab model, each showing that row's mask panel. The right side holds the panel of
 * available entries, with buttons between them that move entries in and out. An entry belongs to a
 * tab when its column 3 holds the tab name, and its place comes from column 4; refreshing the
 * available model then moves it between the panels. Tab index, tab-model row and mask index are
 * used interchangeably, so every add, remove or reorder changes the tabbed pane and the tab model
 * together. OK stores the tab model, saves the column model and hides the dialog.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.Cursors;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.OkDialog;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.ExtendedFilterModel;

/**
 * Dialog for managing Tab structure.
 */
public final
class CnfMaskDialog
      extends JDialog
{
   private static final long serialVersionUID = 1L;

   private final CnfView cnfView;
   /**
    * Taken from the view's tab filter at construction and written into FILTER_VALUE of every tab
    * row created by doNew.
    */
   private final int filterValue;

   /**
    * Shows the left icon: moves selected available entries into the selected tab, which sits on
    * the left of the split pane.
    */
   private final XJButton includeButton = new XJButton(); // < -
   /**
    * Shows the right icon: moves selected tab entries back to the available panel.
    */
   private final XJButton excludeButton = new XJButton(); // > -
   private final XJButton okButton      = new XJButton(Labels.okLabel());
   private final XJButton newButton     = new XJButton("New");
   private final XJButton removeButton  = new XJButton("Remove");
   private final XJButton editButton    = new XJButton("Edit");
   private final XJButton leftButton    = new XJButton("Left");
   private final XJButton rightButton   = new XJButton("Right");
   private final XJButton copyButton    = new XJButton("Copy");

   /**
    * Tab i shows mask panel i of cnfView and mirrors row i of tabModel; the code depends on this
    * alignment.
    */
   private JTabbedPane tabbedPane;
   private ViewModel   tabModel;

   private int tmViewNameIndex;
   private int tmMaskPaneIndex;
   private int tmPaneColumnsIndex;
   private int tmFilterValueIndex;
   private final ViewPanel viewPanel;

   /**
    * Created on the first copy and reused for later copies.
    */
   private XSrcData srcData;

   /**
    * Create dialog for managing tab structure.
    * 
    * @param owner {@link Window} owning this dialog (used for modal state).
    * @param viewPanel source panel for viewing data rows ('MainPanel')
    * @param cnfView configuration view holding the tab and mask models
    * @see Dialog#DEFAULT_MODALITY_TYPE
    */
   CnfMaskDialog(final Window owner,
                 final ViewPanel viewPanel, // (Main)
                 final CnfView cnfView)
   {
      super(owner, Dialog.DEFAULT_MODALITY_TYPE);
      this.viewPanel = viewPanel;
      this.cnfView = cnfView;
      this.filterValue = cnfView.getTabFilter();
      init();
   }

   @Override
   public
   void setVisible(final boolean visible)
   {
      // The cursor is reset before showing, because on a modal dialog setVisible(true) blocks the
      // caller until the dialog is hidden.
      if (visible) Cursors.setDefaultCursor();
      super.setVisible(visible);
   }

   private
   void init()
   {
      this.includeButton.setIcon(XCNFSettings.getInstance().getLeftIcon());
      // Listeners read tabModel only when clicked, so assigning it later in init is enough for
      // their error reports.
      this.includeButton.addActionListener(event -> {
         try
         {
            doInclude();
         }
         catch (final IOException exc)
         {
            Global.err(this.tabModel.getViewContext(), exc);
         }
      });

      this.excludeButton.setIcon(XCNFSettings.getInstance().getRightIcon());
      this.excludeButton.addActionListener(event -> {
         try
         {
            doExclude();
         }
         catch (final IOException exc)
         {
            Global.err(this.tabModel.getViewContext(), exc);
         }
      });

      this.okButton.addActionListener(event -> doOK());

      this.newButton.setEnabled(true);
      this.newButton.addActionListener(event -> doNew());

      this.removeButton.addActionListener(event -> {
         try
         {
            doRemove();
         }
         catch (final IOException exc)
         {
            Global.err(this.tabModel.getViewContext(), "Remove failed with an error", exc);
         }
      });

      this.editButton.addActionListener(event -> doEdit());
      this.leftButton.addActionListener(event -> doLeft());
      this.rightButton.addActionListener(event -> doRight());
      this.copyButton.addActionListener(event -> {
         try
         {
            doCopy(event);
         }
         catch (final IOException exc)
         {
            Global.err(this.tabModel.getViewContext(), "Copy failed with an error", exc);
         }
      });
      this.copyButton.setToolTipText(this.copyButton.getText());

      // Must be set before buildSplitPane runs, because fillMyTabbedPane reads tab rows and the
      // MASK_PANE index.
      this.tabModel         = this.cnfView.getTabModel();
      this.tmViewNameIndex  = this.tabModel.findColumn("VIEW_NAME");
      this.tmMaskPaneIndex  = this.tabModel.findColumn("MASK_PANE");
      this.tmPaneColumnsIndex = this.tabModel.findColumn("PANE_COLUMNS");
      this.tmFilterValueIndex = this.tabModel.findColumn("FILTER_VALUE");

      this.getContentPane().setLayout(new BorderLayout());

      this.getContentPane().add(buildBottomPanel(), BorderLayout.SOUTH);
      this.getContentPane().add(buildSplitPane(), BorderLayout.CENTER);

      // pack afterwards resizes the dialog to the layout's preferred size, which the split pane's
      // 850 by 350 preference largely sets.
      this.setSize(new Dimension(600, 200));
      this.setTitle("Config Mask Dialog");
      this.pack();
   }

   private
   JPanel buildBottomPanel()
   {
      final JPanel panel = new JPanel(new BorderLayout());

      final JPanel rightPanel = new JPanel();
      rightPanel.add(this.okButton);
      panel.add(rightPanel, BorderLayout.EAST);

      return panel;
   }

   private
   JPanel buildAvailablePane()
   {
      final JPanel panel = new JPanel(new BorderLayout());
      panel.setMinimumSize(new Dimension(50, 50));
      panel.setPreferredSize(new Dimension(120, 100));

      JPanel filler = new JPanel();
      filler.setMinimumSize(new Dimension(16, 40));
      filler.setPreferredSize(new Dimension(16, 40));
      panel.add(filler, BorderLayout.NORTH);

      filler = new JPanel();
      filler.setMinimumSize(new Dimension(16, 37));
      filler.setPreferredSize(new Dimension(16, 37));
      panel.add(filler, BorderLayout.SOUTH);

      // Puts the include and exclude buttons in a vertical column on the west edge, between the
      // tabs and the available list.
      final JPanel buttonPanel = new JPanel(new VerticalFlowLayout(FlowLayout.CENTER));
      buttonPanel.add(this.includeButton);
      buttonPanel.add(this.excludeButton);
      panel.add(buttonPanel, BorderLayout.WEST);

      filler = new JPanel();
      filler.setMinimumSize(new Dimension(16, 16));
      filler.setPreferredSize(new Dimension(16, 16));
      panel.add(filler, BorderLayout.EAST);

      // The cast requires the available panel to be a JPanel.
      panel.add((JPanel) this.cnfView.getAvailablePanel(), BorderLayout.CENTER);
      return panel;
   }

   private
   JPanel buildTabPane()
   {
      final JPanel panel = new JPanel(new BorderLayout());
      panel.setMinimumSize(new Dimension(50, 50));
      panel.setPreferredSize(new Dimension(500, 100));

      JPanel filler = new JPanel();
      filler.setMinimumSize(new Dimension(16, 16));
      filler.setPreferredSize(new Dimension(16, 16));
      panel.add(filler, BorderLayout.NORTH);

      filler = new JPanel();
      filler.setMinimumSize(new Dimension(16, 16));
      filler.setPreferredSize(new Dimension(16, 16));
      panel.add(filler, BorderLayout.WEST);

      filler = new JPanel();
      filler.setMinimumSize(new Dimension(16, 16));
      filler.setPreferredSize(new Dimension(16, 16));
      panel.add(filler, BorderLayout.EAST);

      panel.add(buildTabbedPane(), BorderLayout.CENTER);
      panel.add(buildTabPaneButtons(), BorderLayout.SOUTH);
      return panel;
   }

   private
   JPanel buildTabbedPane()
   {
      final JPanel panel = new JPanel(new BorderLayout());
      this.tabbedPane = new JTabbedPane();
      fillMyTabbedPane();
      panel.add(this.tabbedPane, BorderLayout.CENTER);
      return panel;
   }

   private
   JPanel buildTabPaneButtons()
   {
      final JPanel panel = new JPanel();
      panel.add(this.newButton, null);
      panel.add(this.removeButton, null);
      panel.add(this.editButton, null);
      panel.add(this.leftButton, null);
      panel.add(this.rightButton, null);
      // The copy button is offered only with a source panel, because doCopy and getSrc read its
      // view context and component.
      if (this.viewPanel != null)
         panel.add(this.copyButton, null);
      return panel;
   }

   private
   void fillMyTabbedPane()
   {
      // Builds the tab-index to row-index alignment: tab i gets the MASK_PANE title of row i and
      // mask panel i.
      final int rowCount = this.tabModel.getRowCount();
      for (int i = 0; i < rowCount; i++)
      {
         final String tabName = (String) this.tabModel.getValueAt(i, this.tmMaskPaneIndex);
         this.tabbedPane.addTab(tabName, (JPanel) this.cnfView.getMaskPanel(i));
      }
   }

   private
   JSplitPane buildSplitPane()
   {
      final JSplitPane splitPane = new JSplitPane();
      splitPane.setPreferredSize(new Dimension(850, 350));
      // The split pane's "left" and "right" constraints put the tabs left and the available
      // entries right.
      splitPane.add(buildTabPane(), "left");
      splitPane.add(buildAvailablePane(), "right");
      return splitPane;
   }

   /**
    * Moves the selected available entries into the selected tab, after the highest selected row
    * there. It does nothing without an available selection or a selected tab.
    */
   private
   void doInclude()
         throws IOException
   {
      final ViewPanel availablePanel = this.cnfView.getAvailablePanel();
      if (ViewPanels.isSelectionEmpty(availablePanel)) return;

      final int index = this.tabbedPane.getSelectedIndex();
      if (index == -1) return;

      final int[] selectedRows = ViewPanels.selectedModelRowsOf(availablePanel);
      final String maskPane = this.tabbedPane.getTitleAt(index);

      final ViewModel availableModel = this.cnfView.getAvailableModel();
      final ExtendedFilterModel maskModel = this.cnfView.getMaskModel(index);

      final ViewPanel maskPanel = this.cnfView.getMaskPanel(index);
      final int[] selection = ViewPanels.selectedModelRowsOf(maskPanel);
      // With no mask selection insertPos stays -1, so the first entry gets position 0. With mask
      // rows 2 and 5 selected it starts at 5, and two included entries get 6 and 7.
      int insertPos = -1;
      // get maximum value of selected rows:
      for (final int element : selection)
         if (element > insertPos)
            insertPos = element;

      for (final int row : selectedRows)
      {
         // Column 1 holds the entry's name.
         final String name = (String) availableModel.getValueAt(row, 1);
         // The "<empty>" placeholder is never moved. A blank row is inserted into the mask model
         // in its place, so the placeholder stays available for reuse.
         if ("<empty>".equals(name))
         {
            final int newRow = maskModel.insertRow();
            insertPos++; // insertion position
            // Existing positions are shifted before the new one is written. With positions 0, 1, 2
            // and insertPos 1 they become 0, 2, 3, and the new entry takes 1.
            renumber(maskModel, insertPos);
            maskModel.setValueAt(insertPos, newRow, 4);
         }
         else
         {
            // Writing the tab name into column 3 makes the entry part of this tab once the models
            // are refreshed.
            availableModel.setValueAt(maskPane, row, 3);
            insertPos++; // insertion position
            renumber(maskModel, insertPos);
            availableModel.setValueAt(insertPos, row, 4);
         }
      }

      // Refreshing and re-sorting by name moves the entry out of the available list. mapToBase
      // updates the mask model, and selecting the last inserted position makes a later include
      // continue after it.
      availableModel.refresh();
      availableModel.sort(1, true);
      maskModel.mapToBase();
      ViewPanels.selectModelRowOf(maskPanel, insertPos);
   }

   /**
    * Requires column 4 of every row to hold a non-null Integer.
    */
   private static
   void renumber(final ExtendedFilterModel viewModel,
                 final int insertPos)
   {
      // shift every position at or behind the insertion position by one
      final int rows = viewModel.getRowCount();
      for (int i = 0; i < rows; i++)
      {
         final Integer sort = (Integer) viewModel.getValueAt(i, 4);
         if (sort.intValue() >= insertPos)
            viewModel.setValueAt(sort.intValue() + 1, i, 4);
      }
   }

   /**
    * Moves the selected entries of the selected tab back to the available panel and reselects them
    * there by name.
    */
   private
   void doExclude()
         throws IOException
   {
      final int index = this.tabbedPane.getSelectedIndex();
      if (index == -1) return;

      final ViewPanel maskPanel = this.cnfView.getMaskPanel(index);
      if (ViewPanels.isSelectionEmpty(maskPanel)) return;

      final int[] selectedRows = ViewPanels.selectedModelRowsOf(maskPanel);
      final String[] columnLabel = new String[selectedRows.length];

      final ExtendedFilterModel maskModel = this.cnfView.getMaskModel(index);
      final ViewModel availableModel = this.cnfView.getAvailableModel();

      // Walks the selection from the end, so that with rows in ascending order a deletion does not
      // shift the rows still to visit.
      for (int i = selectedRows.length - 1; i >= 0; i--)
      {
         final int row = selectedRows[i];

         // Names are kept before deletion because sorting the available model changes row indexes,
         // so they are found again by name.
         columnLabel[i] = (String) maskModel.getValueAt(row, 1);

         // Clearing column 3 removes the tab assignment, so the entry reappears in the available
         // model after refresh.
         maskModel.setValueAt(null, row, 3);
         maskModel.deleteRow(row);
      }
      maskModel.mapToBase();

      availableModel.refresh();
      availableModel.sort(1, true);

      for (int i = selectedRows.length - 1; i >= 0; i--)
      {
         final int row = ViewModels.findRowByStringValue(availableModel, 1, columnLabel[i]);
         this.cnfView.getAvailablePanel().setRowSelection(row);
      }
      ViewPanels.selectLastRowOf(this.cnfView.getMaskPanel(index));
   }

   private
   void doOK()
   {
      try
      {
         this.tabModel.store();
         this.tabModel.confirm();
         this.tabModel.commit();
      }
      catch (final Exception exc)
      {
         Global.err(this.tabModel.getViewContext(), "can't save tab model", exc);
      }
      try
      {
         this.cnfView.getColumnModel().save(true);
      }
      catch (final Exception exc)
      {
         Global.err(this.tabModel.getViewContext(), "can't save column model", exc);
      }
      setVisible(false);
   }

   /**
    * Appends a tab row named "<new>" with one pane column and the captured filter value. Selecting
    * by row index relies on insertRow appending, so the row index equals the new tab's index.
    */
   private
   void doNew()
   {
      final int row = this.tabModel.insertRow();
      this.tabModel.setValueAt(this.cnfView.getViewName(), row, this.tmViewNameIndex);
      this.tabModel.setValueAt("<new>", row, this.tmMaskPaneIndex);
      this.tabModel.setValueAt(1, row, this.tmPaneColumnsIndex);
      this.tabModel.setValueAt(this.filterValue, row, this.tmFilterValueIndex);
      this.tabbedPane.addTab("<new>", (JPanel) this.cnfView.getMaskPanel(row));
      this.tabbedPane.setSelectedIndex(row);
   }

   private
   void doRemove()
         throws IOException
   {
      // Removes the selected tab after confirmation. Its entries are released to the available
      // list and its tab-model row is deleted.
      final int current = this.tabbedPane.getSelectedIndex();
      if (current == -1) return;

      final String maskPane = this.tabbedPane.getTitleAt(current);
      final String dText = "Tab " + maskPane + " wirklich l\u00f6schen?";
      // An OkDialog result of 3 leaves everything unchanged; any other result removes the tab.
      if (OkDialog.open(this, "Tab L\u00f6schen", dText) == 3) return;

      this.tabbedPane.removeTabAt(current);

      // removeTabAt does not touch the view's mask list, so index current still reaches the
      // removed tab's mask model. Clearing column 3 on every row releases its entries.
      final ViewModel maskModel = this.cnfView.getMaskModel(current);
      final int columns = maskModel.getRowCount();
      for (int i = 0; i < columns; i++)
         maskModel.setValueAt(null, i, 3);

      this.tabModel.deleteRow(current);

      final ViewModel availableModel = this.cnfView.getAvailableModel();
      availableModel.refresh();
      availableModel.sort(1, true);
   }

   private
   void doEdit()
   {
      final int current = this.tabbedPane.getSelectedIndex();
      if (current == -1) return;

      // After the edit dialog returns it is disposed, and setEdit applies any MASK_PANE change
      // from the tab model to the tab.
      final EditTabDialog editTabDialog = new EditTabDialog(this, this.cnfView.getTabPanel());
      editTabDialog.setSelection(current);
      editTabDialog.setColumnModel(this.cnfView.getMaskModel(current));
      if (this.viewPanel != null)
         editTabDialog.setSrcModel(this.viewPanel.getViewModel());
      editTabDialog.setVisible(true);
      editTabDialog.dispose();

      setEdit(current);
   }

   /**
    * Requires MASK_PANE of the row to be non-null. On a rename it retitles the tab and writes the
    * new name into column 3 of every mask row, so the entries stay in the renamed tab.
    */
   private
   void setEdit(final int current)
   {
      final String maskPane = (String) this.tabModel.getValueAt(current, this.tmMaskPaneIndex);
      if (!maskPane.equals(this.tabbedPane.getTitleAt(current)))
      {
         this.tabbedPane.setTitleAt(current, maskPane);

         final ViewModel maskModel = this.cnfView.getMaskModel(current);
         final int rows = maskModel.getRowCount();
         for (int i = 0; i < rows; i++)
            maskModel.setValueAt(maskPane, i, 3);
         this.cnfView.updateMaskModel(current, maskPane);
      }
   }

   private
   void doLeft()
   {
      // Swaps the selected tab with its left neighbour. For index 2, tab 1 is removed, the
      // selected tab moves to 1, and the old tab 1 is reinserted at 2. upElement mirrors the swap
      // in the model, and index 0 or -1 changes nothing.
      final int index = this.tabbedPane.getSelectedIndex();
      if (index > 0)
      {
         final Component pred = this.tabbedPane.getComponentAt(index - 1);
         final String predTitle = this.tabbedPane.getTitleAt(index - 1);
         this.tabbedPane.removeTabAt(index - 1);
         this.tabbedPane.insertTab(predTitle, null, pred, "", index);
         this.tabbedPane.setSelectedIndex(index - 1);
         this.tabModel.upElement(index);
      }
   }

   private
   void doRight()
   {
      // Mirror of doLeft: the right neighbour is removed and reinserted at index, so it lands
      // before the selected tab, which moves to index + 1.
      final int index = this.tabbedPane.getSelectedIndex();
      final int tabCount = this.tabbedPane.getTabCount();
      if ((index + 1) < tabCount)
      {
         final Component succ = this.tabbedPane.getComponentAt(index + 1);
         final String succTitle = this.tabbedPane.getTitleAt(index + 1);
         this.tabbedPane.removeTabAt(index + 1);
         this.tabbedPane.insertTab(succTitle, null, succ, "", index);
         this.tabbedPane.setSelectedIndex(index + 1);
         this.tabModel.downElement(index);
      }
   }

   private
   void doCopy(final ActionEvent event)
         throws IOException
   {
      // With Shift, getSrc asks for a single source, which is copied into the currently selected
      // tab. Without Shift, a new tab is created for each chosen source before copying into it.
      final boolean shiftDown = (event.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
      final String[][] result = getSrc(shiftDown);
      for (final String[] element : result)
      {
         if (!shiftDown) doNew(); // create new tab if not shift down

         final int current = this.tabbedPane.getSelectedIndex();
         final String srcViewName = element[0];
         final String srcTabName = element[1];
         copy(this.viewPanel.getViewContext(), srcViewName, srcTabName, current);
      }
   }

   /**
    * Copies a stored tab definition into tab pos, then rebuilds the tab's contents by replaying
    * the source's entries through doExclude and doInclude.
    */
   private
   void copy(final ViewContext context,
             final String srcViewName,
             final String srcMaskPane,
             final int pos)
         throws IOException
   {
      //
      // copy dialog data:
      //
      String whereTerm = "T.VIEW_NAME='" + escapeSql(srcViewName) + //
            "' and T.MASK_PANE='" + escapeSql(srcMaskPane) + "' and T.FILTER_VALUE=1";
      // escapeSql doubles quotes inside the literals. Only FILTER_VALUE=1 rows are read, and row 0
      // of the result is used, so at least one match must exist.
      final ViewModel tabSrcModel = XSrcData.getViewModel(context, "XCNF_TAB", whereTerm);
      final int columns = tabSrcModel.getColumnCount();
      // Values are copied by the same column index, so this needs XCNF_TAB to have the tab model's
      // column layout. Identity and position columns keep their target values.
      for (int column = 0; column < columns; column++)
         if (!ViewModels.isColumnIndexAnyOf(tabSrcModel, column,
               "VIEW_NAME", "MASK_KEY", "PANE_POSITION", "MASK_MODEL", "MASK_VIEWPANEL"))
         {
            final Object value = tabSrcModel.getValueAt(0, column);
            this.tabModel.setValueAt(value, pos, column);
         }
      // Applies the copied MASK_PANE as the tab title and to the tab's entries.
      setEdit(pos);
      //
      // copy tab-datasets:
      //
      whereTerm = "VIEW_NAME='" + escapeSql(srcViewName) + "' and MASK_PANE='" + escapeSql(srcMaskPane) + "'";
      final ViewModel columnSrcModel = XSrcData.getViewModel(context, "XCNF_COLUMN", whereTerm);
      final int columnNameIndex = columnSrcModel.findColumn("COLUMN_NAME");
      final int maskPositionIndex = columnSrcModel.findColumn("MASK_POSITION");
      // Sorting by MASK_POSITION lets entries be included in order, each after the previous one,
      // which doInclude leaves selected.
      columnSrcModel.sort(maskPositionIndex, true);
      final ViewPanel availablePanel = this.cnfView.getAvailablePanel();
      final JTable table = availablePanel.getOptionalJTable().orElseThrow();
      final ViewModel availableModel = availablePanel.getViewModel();
      final int cnIndex = availableModel.findColumn("Att");

      final JTable maskTable = this.cnfView.getMaskPanel(pos).getOptionalJTable().orElseThrow();
      int exRows = maskTable.getRowCount();
      // Empties the target tab first, excluding rows bottom-up and repeating until the mask table
      // reports no rows.
      while (exRows > 0)
      {
         for (int viewRowIndex = exRows - 1; viewRowIndex >= 0; viewRowIndex--)
         {
            maskTable.setRowSelectionInterval(viewRowIndex, viewRowIndex);
            doExclude();
         }
         exRows = maskTable.getRowCount();
      }
      int emptyRow = -1;
      int lastPos = -1;
      final int rows = columnSrcModel.getRowCount();
      for (int i = 0; i < rows; i++)
      {
         // lastPos advances for every source row, even one with a null position, which is then
         // skipped.
         lastPos++;
         final String columnName = (String) columnSrcModel.getValueAt(i, columnNameIndex);
         final Integer cPos = (Integer) columnSrcModel.getValueAt(i, maskPositionIndex);
         // Gaps become "<empty>" entries. For positions 0 and 3, the first row is included at
         // once. At the second, lastPos is 1, so two empties are included, raising it to 3, and
         // then the named entry follows.
         if (cPos != null)
         {
            // fill gaps in the mask positions with empty entries
            while (cPos.intValue() > lastPos)
            {
               // The "<empty>" row is looked up once and reused for later gaps.
               if (emptyRow == -1) emptyRow = findRow(availableModel, cnIndex, "<empty>");
               JTables.selectModelRowOf(table, emptyRow);
               doInclude();
               lastPos++;
            }
            // Source entries whose name has no match among the available rows are skipped.
            final int row = findRow(availableModel, cnIndex, columnName);
            if (row != -1)
            {
               JTables.selectModelRowOf(table, row);
               doInclude();
            }
         }
      }
   }

   private static
   String escapeSql(final String value)
   {
      // Doubles each single quote, so "it's" becomes "it''s" and stays inside the SQL literal.
      // Null is returned as is.
      return value == null ? null : value.replace("'", "''");
   }

   private static
   int findRow(final ViewModel viewModel,
               final int column,
               final String value)
   {
      final int rows = viewModel.getRowCount();
      for (int i = 0; i < rows; i++)
      {
         // Rows must hold a non-null String in this column.
         String dbValue = (String) viewModel.getValueAt(i, column);
         // use the text inside the last parentheses, if any
         int startPos = -1;
         // Only the last '(' is kept. For "Total (Net) (AMT)" the compared text is "AMT". A ')'
         // must follow it, or substring fails.
         int pos = dbValue.indexOf('(');
         while (pos != -1)
         {
            startPos = pos;
            pos = dbValue.indexOf('(', startPos + 1);
         }
         if (startPos != -1)
         {
            final int endPos = dbValue.indexOf(')', startPos);
            dbValue = dbValue.substring(startPos + 1, endPos);
         }
         if (dbValue.equals(value))
            return i;
      }
      return -1;
   }

   /**
    * Returns one {VIEW_NAME, MASK_PANE} pair per row chosen from XCNF_VIEW_TAB. A null or empty
    * choice yields an empty array, so doCopy does nothing.
    */
   private
   String[][] getSrc(final boolean singleSelect)
   {
      if (this.srcData == null)
         this.srcData = new XSrcData("XCNF_VIEW_TAB", this.viewPanel.getViewContext());
      final int[] selected = this.srcData.getSelected(singleSelect, null, this.viewPanel.getComponent());
      if (selected != null && selected.length != 0)
      {
         final ViewModel model = this.srcData.getViewModel();
         return IntStream.of(selected)
               .mapToObj(row -> new String[]{
                     ViewModels.getValueAt(model, row, "VIEW_NAME", String.class),
                     ViewModels.getValueAt(model, row, "MASK_PANE", String.class)
               })
               .toArray(String[][]::new);
      }
      return new String[0][0];
   }
}
