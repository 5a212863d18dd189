package xcnf.core.view.table;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Suppliers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJTable;
import xcnf.core.swing.XJTableHeader;
import xcnf.core.util.IntStreams;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescVirtual;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Grid table of view element
 */
abstract class AbstractViewTable extends XJTable implements ViewTable {
	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractViewTable.class);

	/** Column classes rendered by the default renderer */
	private static final Class<?>[] DEFAULT_RENDERED_COLUMN_CLASSES = { Boolean.class, Integer.class, Long.class,
			String.class, Double.class, BigDecimal.class, Timestamp.class, Date.class, ValueAdapter.class };

	/** Default value for 'editing click count' property */
	private static final int ENABLING_CLICK_COUNT_DEFAULT = 2;

	/**
	 * Memoized so the column options panel is built once, on first use, and then reused, including
	 * the values of its value object.
	 */
	private final Supplier<ViewPanel> columnOptionsViewPanelSupplier = Suppliers
			.memoize(() -> XViewDialogs.makeViewPanel(getModel().getViewContext(), "XCNF_COLUMN_OPTIONS"));

	/** Default rendering component for all columns */
	private transient XcnfRenderer defaultRenderer;

	/** Is switch rendering enabled? */
	private boolean switchRendering;

	/** Switch rendering size */
	private int switchSize = 1;

	/** Popup menu for actions regarding a view table column */
	private JPopupMenu contextMenu;

	/** Current table column to apply actions at */
	private int currentColumn;

	/** Is a preview table? */
	private boolean previewTable;

	/** Is view table with disabled sorting? */
	private boolean noSort;

	/** Property 'editing click count' */
	private int editingClickCount = ENABLING_CLICK_COUNT_DEFAULT;

	/** Flag, if user has changed column width using GUI */
	private boolean resized;

	/** Flag, if to skip event */
	private boolean skipEvent;

	private transient ViewPanel viewPanel;

	private boolean viewOnly;

	/** Grid column model */
	protected GridColumnModel gridColumnModel;

	/** Table columns, corresponding to used table entries */
	protected TableColumn[] tableColumns;

	/**
	 * Mapping table column (= model index) to grid column model row position,
	 * 0-based
	 */
	protected int[] columnMap;

	/** Table column currently used for sorting; -1, if no column */
	protected int columnToSort = -1;

	/** Flag, if column is sorted ascending */
	protected boolean ascendingSort = true;

	/**
	 * Create a view table for the given model with an initial layout
	 *
	 * @param viewModel
	 *            View model
	 * @param gridColumnModel
	 *            Grid column model
	 * @param sortable
	 *            Is table header sortable?
	 */
	AbstractViewTable(ViewModel viewModel, GridColumnModel gridColumnModel, boolean sortable) {
		super(viewModel);
		this.gridColumnModel = gridColumnModel;

		setSurrendersFocusOnKeystroke(true);
		// only for debug-purposes: trace focus changes
		addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent event) {
				LOGGER.trace("Focus lost: source: {}, opposite: {}", event.getSource(), event.getOppositeComponent());
			}

			@Override
			public void focusGained(FocusEvent event) {
				LOGGER.trace("Focus gained: source: {}, opposite: {}", event.getSource(),
						event.getOppositeComponent());
			}

		});

		// Passing null installs a new XcnfRenderer built from the current switch settings for
		// every class in DEFAULT_RENDERED_COLUMN_CLASSES.
		setDefaultRenderer(null);
		// Table columns and the column model come from gridColumnModel, so this must run after
		// that field is set.
		configure();
		getTableHeader().addMouseListener(new HeaderMouseHandler(sortable));
	}

	@Deprecated(since = "11.0", forRemoval = true)
	protected abstract boolean isEmerging();

	protected abstract TableCellRenderer createTableHeaderRenderer();

	@Override
	public final ViewModel getModel() {
		return (ViewModel) super.getModel();
	}

	@Override
	public final ViewPanel getViewPanel() {
		return viewPanel;
	}

	@Override
	public final void setViewPanel(ViewPanel viewPanel) {
		this.viewPanel = viewPanel;
	}

	@Override
	public final JTable getComponent() {
		return this;
	}

	@Override
	public final void setSurrendersFocusOnKeystroke(boolean surrendersFocusOnKeystroke) {
		super.setSurrendersFocusOnKeystroke(surrendersFocusOnKeystroke);
	}

	@Override
	public final synchronized void addFocusListener(FocusListener listener) {
		super.addFocusListener(listener);
	}

	@Override
	protected final ListSelectionModel createDefaultSelectionModel() {
		return new SelectableListSelectionModel();
	}

	@Override
	public final ListSelectionModel getSelectionModel() {
		return super.getSelectionModel();
	}

	@Override
	public final void setSelectionModel(ListSelectionModel newModel) {
		super.setSelectionModel(newModel);
	}

	@Override
	protected final XJTableHeader createDefaultTableHeader() {
		return new XJTableHeader();
	}

	@Override
	public final XJTableHeader getTableHeader() {
		return (XJTableHeader) super.getTableHeader();
	}

	@Override
	public final void setTableHeader(JTableHeader tableHeader) {
		Preconditions.checkArgument(tableHeader == null || tableHeader instanceof XJTableHeader);
		super.setTableHeader(tableHeader);
	}

	@Override
	public final boolean isCellEditable(int row, int column) {
		if (viewOnly) {
			return false;
		}
		return super.isCellEditable(row, column);
	}

	/**
	 * Open context menu at table column
	 * <p>
	 * Note: no context menu is shown for a preview table
	 *
	 * @param event
	 *            Mouse event wrt table column
	 */
	protected void openContextMenu(MouseEvent event) {
		if (previewTable) {
			return;
		}

		// view column at point
		int tableCol = getTableHeader().columnAtPoint(event.getPoint());
		if (tableCol < 0) {
			return;
		}

		// model column related to view column at point
		currentColumn = convertColumnIndexToModel(tableCol);

		// make context menu, if not exists
		if (contextMenu == null) {
			makeContextMenu();
		}

		// show context menu
		contextMenu.show(event.getComponent(), event.getX(), event.getY());
	}

	/**
	 * Create context menu
	 */
	protected void makeContextMenu() {
		contextMenu = new JPopupMenu(Labels.columnCommandsLabel());
		if (viewPanel != null) {
			contextMenu.add(new SortAction());
			contextMenu.add(new SpecialSortAction());
		}
		contextMenu.add(new OptimizeColumnAction());
		contextMenu.add(new OptimizeColumnFullAction());
		if (viewPanel != null) {
			contextMenu.add(new OptionsAction());
		}
	}

	/**
	 * Standard sort of current column
	 */
	private void sort() {
		sort(currentColumn, false, true); // 'void' result
	}

	/**
	 * Special sort of current column
	 */
	private void specialSort() {
		sort(currentColumn, true, true); // 'void' result
	}

	/**
	 * Perform optimizing current column width
	 */
	private void optSize() {
		int tableCol = convertColumnIndexToView(currentColumn);
		optSize(tableCol, false);
	}

	/**
	 * Perform optimizing current column width (advanced)
	 */
	private void optSizeFull() {
		int tableCol = convertColumnIndexToView(currentColumn);
		optSize(tableCol, true);
	}

	/**
	 * Set options re current column by options dialog
	 */
	private void options() {
		ViewContext context = viewPanel.getViewContext();
		ViewModel targetViewModel = viewPanel.getViewModel();
		AbstractColumnDesc columnDesc = targetViewModel.getColumnDesc(currentColumn);
		ViewPanel columnOptionsViewPanel = columnOptionsViewPanelSupplier.get();
		ViewModel columnOptionsViewModel = columnOptionsViewPanel.getViewModel();

		// set initial values in 'value object'
		int usrAlignNr = ColumnDescs.getUsrAlign(columnDesc.align);
		// A user alignment of 0 is shown as an empty field, not as 0.
		ViewModels.setValueAt(columnOptionsViewModel, usrAlignNr == 0 ? null : Integer.valueOf(usrAlignNr), 0,
				"ALIGN_NR");
		ViewModels.setValueAt(columnOptionsViewModel, columnDesc.tableColourNr, 0, "TABLE_COLOUR_NR");
		Boolean switchRend = (targetViewModel.getSwitchColumn() == currentColumn) ? Boolean.TRUE : Boolean.FALSE;
		ViewModels.setValueAt(columnOptionsViewModel, switchRend, 0, "SWITCH_REND");

		// open dialog
		ViewPanel res = XViewDialogs.openDialog(context, Global.getMainFrame(), viewPanel.getComponent(),
				columnOptionsViewPanel.getViewName(), columnOptionsViewPanel);
		if (res == null) {
			return;
		}

		// read values from 'value object'
		Integer alignNr = ViewModels.getValueAt(columnOptionsViewModel, 0, "ALIGN_NR", Integer.class);
		Integer tableColourNr = ViewModels.getValueAt(columnOptionsViewModel, 0, "TABLE_COLOUR_NR", Integer.class);
		// A colour number of 0 from the dialog is replaced by the colour stored in xcnf_column for
		// this view and column. If no row exists, it becomes null, which is later stored as 0. An
		// SQL failure is logged and leaves the 0 in place.
		if (tableColourNr != null && tableColourNr.intValue() == 0) {
			try {
				String sql = "select colour_nr from xcnf_column " //
						+ "where view_name=? and column_name=?";
				tableColourNr = SqlExecutor.selectOptionalValue(context.getDataSource(), sql, Integer.class,
						columnDesc.viewName, columnDesc.columnName).orElse(null);
			} catch (SQLException ignored) {
				Loggers.logIgnoredThrowable(LOGGER, ignored);
			}
		}
		switchRend = ViewModels.getValueAt(columnOptionsViewModel, 0, "SWITCH_REND", Boolean.class);

		// set new values
		if (columnDesc.dependent) {
			optionsForHiddenColumn(tableColourNr, alignNr);
		} else {
			setOptions(targetViewModel, currentColumn, alignNr, tableColourNr);
		}
		// Turning the switch off only clears the switch column if it was this column, so switch
		// rendering on another column is left alone.
		if (switchRend.booleanValue()) {
			targetViewModel.setSwitchColumn(currentColumn, XcnfRenderer.NONE_COLOR);
		} else if (targetViewModel.getSwitchColumn() == currentColumn) {
			targetViewModel.setSwitchColumn(-1, null);
		}

		// repaint context view
		viewPanel.fillMaskPane(MaskPane.FillReason.LOAD_PANE); // fill mask pane of view
																// panel
		repaint(); // repaint view element
	}

	/**
	 * Set new value for a 'dependent' (= hidden) column
	 * <p>
	 * Note: for hidden column either the corresponding virtual column is found
	 * (= 'master') or a number of columns in a neighbourhood of current hidden
	 * column; set new values for all found columns
	 *
	 * @param tableColourNr
	 *            Number of table colour; <code>null</code> is taken as 0
	 * @param alignNr
	 *            Number of alignment for cell contents; <code>null</code> is
	 *            taken as 0
	 */
	private void optionsForHiddenColumn(Integer tableColourNr, Integer alignNr) {
		// Note: 'currentColumn' corresponds to xcnf hidden column
		ViewModel targetViewModel = viewPanel.getViewModel();
		AbstractColumnDesc columnDesc = targetViewModel.getColumnDesc(currentColumn);

		ViewModel columnOptionsViewModel = columnOptionsViewPanelSupplier.get().getViewModel();
		Integer maskColourNr = ViewModels.getValueAt(columnOptionsViewModel, 0, "MASK_COLOUR_NR", Integer.class);

		// if 'master' column exists
		AbstractColumnDesc[] cds = targetViewModel.getAllColumnDescs();
		int master = ColumnDescVirtual.getMasterColumn(cds, currentColumn);
		// When a virtual master exists, the values are stored on the master and then copied out to
		// its dependents through configureDependent, rather than being written into each column.
		if (master != -1 && targetViewModel.getColumnDesc(master) instanceof ColumnDescVirtual cdv) {

			// calc alignment (user)
			int userAlign = ColumnDescs.calcUsrAlign(columnDesc.align, alignNr != null ? alignNr.intValue() : 0);
			int swingAlign = ColumnDescs.alignToSwing(userAlign);

			// set new values in master column
			cdv.setValue(ColumnDescVirtual.Type.ALIGN, cds, userAlign, currentColumn);
			cdv.setValue(ColumnDescVirtual.Type.ALIGNMENT, cds, swingAlign, currentColumn);
			cdv.setValue(ColumnDescVirtual.Type.TABLE_COLOUR, cds,
					tableColourNr != null ? tableColourNr.intValue() : 0, currentColumn);
			cdv.setValue(ColumnDescVirtual.Type.MASK_COLOUR, cds, maskColourNr != null ? maskColourNr.intValue() : 0,
					currentColumn);

			// set dependent values
			cdv.configureDependent(GridColumnModel.COLUMN_TYPE, cds, master);
		} else {
			// no 'master' column, try to: <br>
			// 1) get potential masters column backwards<br>
			// 2) continue, if current column position is not a dependent
			// or virtual column
			for (int k = currentColumn; k >= 0; --k) {
				AbstractColumnDesc next = targetViewModel.getColumnDesc(k);
				if (!(next.dependent || next.virtual)) {
					break;
				}

				setOptions(targetViewModel, k, alignNr, tableColourNr);

				if (next.virtual) {
					break;
				}
			}

			// get potential master forth
			int columns = targetViewModel.getColumnCount();
			for (int k = currentColumn + 1; k < columns; ++k) {
				AbstractColumnDesc next = targetViewModel.getColumnDesc(k);
				if (!next.dependent) {
					return;
				}

				setOptions(targetViewModel, k, alignNr, tableColourNr);
			}
		}
	}

	/**
	 * Assign user alignment and table colour to the column descriptor of the
	 * given column
	 *
	 * @param model
	 *            View model
	 * @param column
	 *            Position of table column (model)
	 * @param alignNr
	 *            Align number; <code>null</code> is taken as 0
	 * @param tableColourNr
	 *            Table colour number; <code>null</code> is taken as 0
	 */
	private static void setOptions(ViewModel model, int column, Integer alignNr, Integer tableColourNr) {
		AbstractColumnDesc columnDesc = model.getColumnDesc(column);
		columnDesc.setUsrAlign(alignNr != null ? alignNr.intValue() : 0);
		columnDesc.tableColourNr = tableColourNr != null ? tableColourNr.intValue() : 0;
	}

	@Override
	public void doLayout() {
		if (getTableHeader() == null) {
			super.doLayout();
			return;
		}

		// cache current resizing column
		TableColumn resizingColumn = getTableHeader().getResizingColumn();

		// call super method
		super.doLayout();

		// if nothing to do ...
		if (resizingColumn == null) {
			return;
		}

		// maintain resizing column: calc column width internally
		ViewModel viewModel = getModel();
		int column = resizingColumn.getModelIndex();
		AbstractColumnDesc columnDesc = viewModel.getColumnDesc(column);
		// A dependent (hidden) column has no width of its own. The width is instead pushed to its
		// virtual master, or to the block of neighbouring dependent columns.
		if (columnDesc.dependent) {
			layoutHiddenColumn(resizingColumn, viewModel, column);
		} else {
			columnDesc.setColumnWidth(resizingColumn.getWidth());
		}
	}

	private void layoutHiddenColumn(TableColumn resizingColumn, ViewModel viewModel, int column) {
		int width = resizingColumn.getWidth();

		// if 'master' column exists ...
		AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
		int master = ColumnDescVirtual.getMasterColumn(cds, column);
		if (master != -1 && viewModel.getColumnDesc(master) instanceof ColumnDescVirtual cdv) {

			// set new values in master column ...
			cdv.setValue(ColumnDescVirtual.Type.WIDTH, cds, width, column);

			// ... and set new columnWidth dependent on related master column
			cdv.configureDependent(GridColumnModel.COLUMN_TYPE, cds, master);
		} else {
			// no 'master' column, try to: <br>
			// 1) get potential masters column backwards<br>
			// 2) continue, if current column position is not a dependent
			// column
			resizeColumns(viewModel, column, width);
		}

		resized = true;
	}

	private static void resizeColumns(ViewModel viewModel, int column, int width) {
		// The backward walk gives the width to dependent columns until it meets the first other
		// column. That column also gets the width only if it is virtual, and the walk stops there.
		// The forward walk covers only the dependent columns that directly follow.
		for (int k = column; k >= 0; --k) {
			AbstractColumnDesc next = viewModel.getColumnDesc(k);
			if (next.dependent) {
				next.setColumnWidth(width);
				continue;
			}
			if (next.virtual) {
				next.setColumnWidth(width);
			}
			break;
		}

		// get potential master forth
		int columns = viewModel.getColumnCount();
		for (int k = column + 1; k < columns; ++k) {
			AbstractColumnDesc next = viewModel.getColumnDesc(k);
			if (!next.dependent) {
				break;
			}
			next.setColumnWidth(width);
		}
	}

	@Override
	public void layoutDataTable() {
		ViewModel model = getModel();
		int columns = getColumnCount();
		for (int k = 0; k < columns; ++k) {
			AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(model, getColumnName(k));
			// A width of -1 means no stored width, and the current column width is kept.
			if (columnDesc != null && columnDesc.columnWidth != -1) {
				TableColumn tableColumn = getColumn(getColumnName(k));
				tableColumn.setPreferredWidth(columnDesc.columnWidth);
			}
		}
	}

	@Override
	public final void resetHeader() {
		columnToSort = -1;
		getTableHeader().repaint();
	}

	@Override
	public final void setNoSort() {
		noSort = true;
	}

	@Override
	public final void optSize(boolean withHeader) {
		int columns = getColumnCount();
		for (int k = 0; k < columns; ++k) {
			optSize(k, withHeader);
		}
	}

	/**
	 * perform optimize column width for the clicked table header column; the
	 * header cell is considered unless CTRL is pressed
	 *
	 * @param event
	 *            Mouse event at the table header
	 */
	protected void optSize(MouseEvent event) {
		int tableCol = getTableHeader().columnAtPoint(event.getPoint());
		boolean withHeader = !event.isControlDown();
		optSize(tableCol, withHeader);
	}

	/**
	 * perform optimizing column width for the given table column, optionally
	 * considering the header cell
	 *
	 * @param columnIndex
	 *            table column to optimize
	 * @param withHeader
	 *            consider header cell too?
	 */
	private void optSize(int columnIndex, boolean withHeader) {
		int optimalWidth = 0;

		// calculate max-width using only data cells
		int rows = getRowCount();
		for (int rowIndex = 0; rowIndex < rows; ++rowIndex) {

			// get renderer component
			TableCellRenderer cellRenderer = getCellRenderer(rowIndex, columnIndex);

			// get value from data cell
			Object value = getValueAt(rowIndex, columnIndex);

			// get component, having dimension of cell
			Component renderedComponent = cellRenderer.getTableCellRendererComponent(this, value, false, // isSelected
					false, // hasFocus
					rowIndex, columnIndex);

			// calculate preferred width
			Dimension preferredSize = renderedComponent.getPreferredSize();
			if (optimalWidth < preferredSize.width) {
				optimalWidth = preferredSize.width;
			}
		}

		// consider header cell (if requested)
		TableColumn tableColumn = getColumnModel().getColumn(columnIndex);
		if (withHeader) {
			// get value from header cell
			Object headerValue = tableColumn.getHeaderValue();

			Component cellComponent = tableColumn.getHeaderRenderer()
					.getTableCellRendererComponent(this, headerValue, false, // isSelected
							false, // hasFocus
							0, // row
							columnIndex);

			Dimension hdim = cellComponent.getPreferredSize();
			if (optimalWidth < hdim.width) {
				optimalWidth = hdim.width;
			}
		}

		// set column width:
		// add 5 pixels because cell contents not very often equals to 100%
		// of cell width
		tableColumn.setPreferredWidth(optimalWidth + 5);
	}

	private void sort(int targetColumn, boolean ctrl, boolean selectFirstRow) {
		// The horizontal scroll position is saved and restored after sorting, so the user stays on
		// the same columns.
		JScrollBar scrollBar = null;
		int scrollValue = 0;
		if (viewPanel != null) {
			JScrollPane scrollPane = viewPanel.getScrollPane();
			if (scrollPane != null) {
				scrollBar = scrollPane.getHorizontalScrollBar();
				scrollValue = scrollBar.getValue();
			}
		}

		// Clicking the same column again flips the direction, while a new column always starts
		// ascending.
		if (targetColumn == columnToSort) {
			// same column again: toggle sort direction
			ascendingSort = !ascendingSort;
		} else {
			columnToSort = targetColumn;
			ascendingSort = true;
		}

		// A special sort that the model refuses undoes the direction change made just above. The
		// sort state is kept as it was, so the header still shows the previous column.
		if (ctrl && !getModel().canCtrlSort(targetColumn)) {
			ascendingSort = !ascendingSort; // revert toggled sort direction
			JOptionPane.showMessageDialog(Global.getMainFrame(),
					"Spezielles Sortieren (CTRL) nach ausgewählter Spalte nicht möglich", Labels.sortLabel(),
					JOptionPane.INFORMATION_MESSAGE);
		} else if (!noSort && !getModel().sort(targetColumn, ascendingSort, ctrl, false)) {
			if (selectFirstRow && viewPanel != null) {
				viewPanel.selectFirstRow();
			}
			getTableHeader().repaint();
		} else {
			ascendingSort = !ascendingSort;
			resetHeader();
			JOptionPane.showMessageDialog(Global.getMainFrame(), "Sortieren nach ausgewählter Spalte nicht möglich",
					Labels.sortLabel(), JOptionPane.INFORMATION_MESSAGE);
		}

		if (viewPanel != null && scrollBar != null) {
			scrollBar.setValue(scrollValue);
		}
	}

	@Override
	public void setExpanded(boolean expand) {
		getModel().setExpanded(expand);
		configure();
	}

	@Override
	public void upElement() {
		int[] viewRows = getSelectedRows();
		if (viewRows.length == 0) {
			return;
		}
		ViewModel viewModel = getModel();
		if (viewRows.length == 1) {
			int row = viewModel.upElement(convertRowIndexToModel(viewRows[0]));
			JTables.selectModelRowOf(this, row);
		} else {
			// A block that already starts at the first row cannot move up. Non-contiguous
			// selections are not moved at all.
			if (viewRows[0] == 0) {
				return;
			}
			for (int i = 1; i < viewRows.length; ++i) {
				if (viewRows[i - 1] + 1 != viewRows[i]) {
					return;
				}
			}
			int[] modelRows = new int[viewRows.length];
			for (int i = 0; i < viewRows.length; ++i) {
				modelRows[i] = viewModel.upElement(convertRowIndexToModel(viewRows[i]));
			}
			setRowSelectionInterval(convertRowIndexToView(modelRows[0]),
					convertRowIndexToView(modelRows[viewRows.length - 1]));
		}
	}

	@Override
	public void downElement() {
		int[] viewRows = getSelectedRows();
		ViewModel viewModel = getModel();
		if (viewRows.length == 1) {
			int row = viewModel.downElement(convertRowIndexToModel(viewRows[0]));
			JTables.selectModelRowOf(this, row);
		} else if (viewRows.length > 1) {
			// A block that already ends at the last row cannot move down. Rows are moved from the
			// bottom up so each row moves into space already freed.
			if (viewRows[viewRows.length - 1] == getRowCount() - 1) {
				return;
			}
			for (int i = 1; i < viewRows.length; ++i) {
				if (viewRows[i - 1] + 1 != viewRows[i]) {
					return;
				}
			}
			int[] modelRows = new int[viewRows.length];
			for (int i = viewRows.length - 1; i >= 0; --i) {
				modelRows[i] = viewModel.downElement(convertRowIndexToModel(viewRows[i]));
			}
			setRowSelectionInterval(convertRowIndexToView(modelRows[0]),
					convertRowIndexToView(modelRows[viewRows.length - 1]));
		}
	}

	@Override
	public final void configure(GridColumnModel columnModel) {
		this.gridColumnModel = columnModel;
		configure();
	}

	private void configureTableColumns(boolean assignTableHeaderDefaultRenderer,
			boolean assignHeaderRendererToEachTableColumn) {
		final int nameIndex = GridColumnModel.NAME; // 'Name' column in grid model
		final int labelIndex = GridColumnModel.LABEL; // 'Label' column in grid model

		ViewModel model = getModel();
		int columnCount = gridColumnModel.getRowCount();
		this.tableColumns = new TableColumn[columnCount];
		this.columnMap = new int[columnCount];
		TableCellRenderer headerRenderer = createTableHeaderRenderer();
		for (int i = 0; i < columnCount; ++i) {
			String columnName = (String) gridColumnModel.getValueAt(i, nameIndex);
			String labelName = (String) gridColumnModel.getValueAt(i, labelIndex);
			int modelIndex = model.findColumn(columnName);
			this.tableColumns[i] = new TableColumn(modelIndex);
			this.tableColumns[i].setIdentifier(columnName);
			if (assignHeaderRendererToEachTableColumn) {
				this.tableColumns[i].setHeaderRenderer(headerRenderer);
			}
			this.tableColumns[i].setHeaderValue(labelName);

			// A grid row whose name is not found in the view model still gets a TableColumn, but
			// it gets no editor and no columnMap entry.
			if (modelIndex != -1) {
				// columnMap is indexed by model index but sized by grid row count. This assumes
				// every found model index is smaller than the number of grid rows.
				this.columnMap[modelIndex] = i;
				AbstractColumnDesc columnDesc = model.getColumnDesc(modelIndex);
				TableCellEditor cellEditor = columnDesc.getEditor();
				if (cellEditor == null) {
					// Columns without their own editor use the table's default editor for the
					// column class.
					cellEditor = getDefaultEditor(model.getColumnClass(modelIndex));
				}
				this.tableColumns[i].setCellEditor(cellEditor);
			}
		}

		if (assignTableHeaderDefaultRenderer) {
			getTableHeader().setDefaultRenderer(createTableHeaderRenderer());
		}
	}

	private void configureColumnModel() {
		DefaultTableColumnModel dtcm = new DefaultTableColumnModel();

		// utilize 'Present' column from grid model, 'Virtual' check
		final int presentIndex = GridColumnModel.PRESENT; // 'Present' column in grid model

		final int virtualIndex = GridColumnModel.VIRTUAL; // 'Virtual' column in grid model
		// utilize order of table columns according position given in grid model
		final int posIndex = GridColumnModel.POSITION; // 'Position' column in grid model
		int columnCount = gridColumnModel.getRowCount();
		int[] map = new int[columnCount];
		Arrays.fill(map, -1);

		for (int i = 0; i < columnCount; ++i) {
			boolean present = ((Boolean) gridColumnModel.getValueAt(i, presentIndex)).booleanValue();
			boolean virtual = ((Boolean) gridColumnModel.getValueAt(i, virtualIndex)).booleanValue();
			if (present && !virtual) {
				int pos = ((Integer) gridColumnModel.getValueAt(i, posIndex)).intValue();
				// Positions at or beyond the row count are ignored. All slots of map are read, so
				// gaps in the positions of present columns are skipped and no column is left out.
				if (pos < columnCount) {
					map[pos] = i;
				}

			}
		}
		for (int i = 0; i < columnCount; ++i) {
			if (0 <= map[i] && map[i] < tableColumns.length) {
				dtcm.addColumn(tableColumns[map[i]]);
			}
		}
		setColumnModel(dtcm); // update view table
	}

	/**
	 * Configure view table: reset sorting state, create table columns (if not
	 * yet present) and set up column model
	 */
	protected final void configure(boolean assignTableHeaderDefaultRenderer,
			boolean assignHeaderRendererToEachTableColumn) {

		// reset sorting state
		this.columnToSort = -1;
		this.ascendingSort = true;
		// Table columns are built only once and reused, until setTcNull clears them. A new grid
		// model alone just rebuilds the column order.
		if (gridColumnModel != null && this.tableColumns == null) {
			configureTableColumns(assignTableHeaderDefaultRenderer, assignHeaderRendererToEachTableColumn);
		}
		if (gridColumnModel != null) {
			configureColumnModel();
		}
		getTableHeader().resetToolTips();
	}

	@Override
	public final void setTcNull() {
		// invalidate table columns
		tableColumns = null;
	}

	@Override
	public final void setDefaultRenderer(XcnfRenderer renderer) {
		// apply default rendering for entity table
		defaultRenderer = Objects.requireNonNullElseGet(renderer,
				() -> new XcnfRenderer(switchRendering, switchSize));

		for (Class<?> columnClass : DEFAULT_RENDERED_COLUMN_CLASSES) {
			setDefaultRenderer(columnClass, defaultRenderer);
		}
	}

	@Override
	public final XcnfRenderer getDefaultRenderer() {
		return defaultRenderer;
	}

	@Override
	public Editor<?> getBaseCellEditor(int columnIndex) {
		// The editor is looked up through columnMap, so the column must have been mapped in
		// configureTableColumns. The cast assumes that editor is an Editor.
		return (Editor<?>) tableColumns[columnMap[columnIndex]].getCellEditor();
	}

	@Override
	public final void setSwitchRendering(boolean switchRendering, int switchSize) {
		this.switchRendering = switchRendering;
		this.switchSize = switchSize;

		if (defaultRenderer != null) {
			defaultRenderer.setSwitchRendering(switchRendering, switchSize);
		}
	}

	@Override
	public final void columnMoved(TableColumnModelEvent event) {
		super.columnMoved(event);
		if (event.getFromIndex() != event.getToIndex()) {
			int fromIndex = convertColumnIndexToModel(event.getFromIndex());
			int toIndex = convertColumnIndexToModel(event.getToIndex());
			int posIndex = GridColumnModel.POSITION;// position column in grid model
			// Only the two positions are swapped, so one drag step of a column keeps the grid
			// model positions a permutation.
			Integer toValue = (Integer) gridColumnModel.getValueAt(toIndex, posIndex);
			Integer fromValue = (Integer) gridColumnModel.getValueAt(fromIndex, posIndex);
			gridColumnModel.setValueAt(toValue, fromIndex, posIndex);
			gridColumnModel.setValueAt(fromValue, toIndex, posIndex);

			// ask user to save current layout
			if (XCNFSettings.getInstance().isLayoutQuestion() && viewPanel != null) {
				viewPanel.saveColumnConfig();
			}
		}
	}

	@Override
	public final int getEditingClickCount() {
		return editingClickCount;
	}

	@Override
	public final void setEditingClickCount(int clickCount) {
		this.editingClickCount = clickCount;
	}

	@Override
	public final void setViewOnly(boolean viewOnly) {
		this.viewOnly = viewOnly;
	}

	@Override
	public final void setPreviewTable(boolean previewTable) {
		this.previewTable = previewTable;
	}

	@Override
	public final String getToolTipText(MouseEvent event) {
		Point point = event.getPoint();

		int rowIndex = rowAtPoint(point);
		if (rowIndex < 0) {
			return null;
		}
		int col = columnAtPoint(point);
		int columnIndex = convertColumnIndexToModel(col);
		// No tooltip is shown when the pointer is outside any column.
		if (columnIndex < 0) {
			return null;
		}

		ViewModel model = getModel();
		// The view row index is passed to the model unconverted, which matches the model row only
		// while no row sorter reorders the rows.
		Object value = model.getValueAt(rowIndex, columnIndex);
		AbstractColumnDesc columnDesc = model.getColumnDesc(columnIndex);
		String tip = columnDesc.getRenderedValue(model, rowIndex, value);

		JLabel sizeLabel = new JLabel();
		sizeLabel.setText(tip);
		sizeLabel.setFont(getFont());
		Dimension dim = sizeLabel.getPreferredSize();
		TableColumn tableColumn = getColumnModel().getColumn(col);

		// show tooltip only if cell content doesn't fit into the column
		if (tableColumn.getWidth() < dim.width + 4) {
			return tip;
		} else {
			return null;
		}
	}

	@Override
	public final void setEnabled(boolean newValue) {
		if (viewPanel != null) {
			viewPanel.setEditable(newValue);
		}
		super.setEnabled(newValue);
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		final Component renderedComponent = super.prepareRenderer(renderer, row, column);
		// Rows that cannot be selected get the disabled colour. Cells that already show the
		// selection background keep it.
		if (!Objects.equals(renderedComponent.getBackground(), getSelectionBackground())
				&& !getModel().isSelectable(row)) {
			Color background = XCNFSettings.getInstance().getDisabledColor();
			renderedComponent.setBackground(background);
		}
		return renderedComponent;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this) //
				.add("viewPanel", viewPanel) //
				.toString();
	}

	/** Selectable ListSelectionModel for table */
	private final class SelectableListSelectionModel extends DefaultListSelectionModel {
		private static final long serialVersionUID = 1L;

		@Override
		public final void addSelectionInterval(int startInclusive, int endInclusive) {
			LOGGER.trace("add [{}..{}]", startInclusive, endInclusive);
			// An index of -1 means "no row", so such calls are ignored instead of being passed to
			// the base model.
			if (startInclusive == -1 || endInclusive == -1) {
				return;
			}

			// Single selection cannot add, so the request is routed to setSelectionInterval, which
			// applies the selectability rule.
			if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
				setSelectionInterval(startInclusive, endInclusive);
				return;
			}

			// Each selectable row is added as its own one-row interval. Holding the adjusting flag
			// makes listeners see the whole batch as one change, and the flag is only cleared here
			// if this method set it, so an outer adjusting sequence stays open.
			boolean wasValueIsAdjusting = super.getValueIsAdjusting();
			try {
				if (!wasValueIsAdjusting) {
					setValueIsAdjusting(true);
				}
				IntStream.rangeClosed(startInclusive, endInclusive) //
						.filter(i -> getModel().isSelectable(i)) //
						.forEach(i -> super.addSelectionInterval(i, i));
			} finally {
				if (!wasValueIsAdjusting) {
					setValueIsAdjusting(false);
				}
			}
			return;
		}

		@SuppressWarnings("boxing")
		@Override
		public final void setSelectionInterval(int startInclusive, int endInclusive) {
			LOGGER.trace("set [{}..{}]", startInclusive, endInclusive);
			if (startInclusive == -1 || endInclusive == -1) {
				return;
			}

			// no multiple selection?
			if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
				// In single selection mode the last selectable row of the range wins, which
				// matches the lead end of a drag from start to end. If no row in the range is
				// selectable, the selection is left unchanged.
				IntStreams.reverseRangeClosed(startInclusive, endInclusive) //
						.filter(i -> getModel().isSelectable(i)) //
						.findFirst() //
						.ifPresent(i -> super.setSelectionInterval(i, i));
				return;
			}

			// some rows cannot be selected at all?
			OptionalInt firstNonSelectable = IntStream.rangeClosed(startInclusive, endInclusive) //
					.filter(i -> !getModel().isSelectable(i)) //
					.findFirst();
			if (!firstNonSelectable.isPresent()) {
				super.setSelectionInterval(startInclusive, endInclusive);
				return;
			}

			// all remaining cases: selection interval consists of the following
			// in this order:
			// 1. (optional) first continuous block of selectable rows
			// 2. a row that is non selectable
			// 3. (optional) remaining selectable rows
			//
			// the key question here is:
			// is the first non selectable row at the beginning of the interval
			// or inside of it?

			OptionalInt firstSelectable = IntStream.rangeClosed(startInclusive, endInclusive) //
					.filter(i -> getModel().isSelectable(i)) //
					.findFirst();
			// Every row in the range is blocked, so the existing selection is cleared rather than
			// kept.
			if (!firstSelectable.isPresent()) {
				clearSelection();
				return;
			}

			final int remainingStartInclusive;
			// If the interval starts with selectable rows, select them up to the row before the
			// first blocked one and resume after it; otherwise it starts blocked, so select only
			// the first selectable row and resume right after it. Example: rows 3..8 with row 5
			// blocked selects 3..4, then adds 6..8 through addSelectionInterval, which filters row
			// by row.
			if (firstSelectable.getAsInt() < firstNonSelectable.getAsInt()) {
				super.setSelectionInterval(firstSelectable.getAsInt(),
						firstNonSelectable.getAsInt() - 1);
				remainingStartInclusive = firstNonSelectable.getAsInt() + 1;
			} else {
				super.setSelectionInterval(firstSelectable.getAsInt(),
						firstSelectable.getAsInt());
				remainingStartInclusive = firstSelectable.getAsInt() + 1;
			}

			// The rest goes through addSelectionInterval, which keeps only selectable rows, so
			// later blocked rows in the range are skipped as well.
			if (remainingStartInclusive <= endInclusive) {
				addSelectionInterval(remainingStartInclusive, endInclusive);
			}
			return;
		}
	}

	/** Mouse handler for 'column header' */
	protected final class HeaderMouseHandler extends MouseAdapter {
		/** Flag, if header might be sorted (if at all) */
		private final boolean sortable;

		/**
		 * Create a mouse handler with a given flag, if header might be sorted
		 * (if at all)
		 *
		 * @param sortable
		 *            Is table header sortable?
		 */
		HeaderMouseHandler(boolean sortable) {
			this.sortable = sortable;
		}

		@Override
		public void mouseClicked(MouseEvent event) {
			// nothing to do, if editing could not be stopped
			if (!EditorControl.stopEditing()) {
				return;
			}

			// if skip event flag is set ...
			if (skipEvent) {
				return;
			}

			if (event.isShiftDown()) {
				optSize(event); // optimize column width (SHIFT)
			} else if (!isEmerging()) {
				if (isEnabled() && sortable) {
					// view column at point
					int tableCol = getTableHeader().columnAtPoint(event.getPoint());

					// model column related to view column at point
					int targetCol = convertColumnIndexToModel(tableCol);

					// perform sorting
					boolean ctrl = event.isControlDown();
					// Selecting the first row after sorting only makes sense if the user already
					// had a selection.
					boolean selectFirstRow = getSelectedRowCount() > 0;
					sort(targetCol, ctrl, selectFirstRow);
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent event) {
			// The resized flag is set in layoutHiddenColumn during the drag. Widths are copied
			// into the table columns and offered for saving once, on release, rather than on every
			// layout pass.
			if (resized) {
				layoutDataTable();
				if (XCNFSettings.getInstance().isLayoutQuestion() && viewPanel != null) {
					viewPanel.saveColumnLayout();
					viewPanel.saveColumnConfig();
				}
				resized = false;
			}
			if (event.isPopupTrigger()) {
				// A popup click must not also sort the column. mouseClicked follows this release,
				// and the flag makes it return early. The next release without a popup trigger
				// clears the flag again.
				skipEvent = true;
				openContextMenu(event);
			} else {
				skipEvent = false;
			}
		}

		@Override
		public void mousePressed(MouseEvent event) {
			if (event.isPopupTrigger()) {
				openContextMenu(event);
			}
		}

	}

	/** Action 'sort' */
	private final class SortAction extends AbstractAction {
		/** Serial version UID */
		private static final long serialVersionUID = 1L;

		/** Create action for standard sorting of current column */
		public SortAction() {
			super(Labels.sortLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			sort();
		}

	}

	/** Action 'special sort' */
	private final class SpecialSortAction extends AbstractAction {
		/** Serial version UID */
		private static final long serialVersionUID = 1L;

		/** Create action for special sorting of current column */
		public SpecialSortAction() {
			super(Labels.specialSortLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			specialSort();
		}

	}

	/** Action 'optimize column width' */
	private final class OptimizeColumnAction extends AbstractAction {
		/** Serial version UID */
		private static final long serialVersionUID = 1L;

		/** Create action for optimizing column width in normal mode */
		public OptimizeColumnAction() {
			super(Labels.optimalColumnWidthLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			optSize();
		}

	}

	/** Action 'optimize column width (advanced)' */
	private final class OptimizeColumnFullAction extends AbstractAction {
		/** Serial version UID */
		private static final long serialVersionUID = 1L;

		/** Create action for optimizing column width in advanced mode */
		public OptimizeColumnFullAction() {
			super(Labels.advancedOptimalColumnWidthLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			optSizeFull();
		}

	}

	/** Action 'options' */
	private final class OptionsAction extends AbstractAction {
		/** Serial version UID */
		private static final long serialVersionUID = 1L;

		/** Create action of setting view table options */
		public OptionsAction() {
			super(Labels.optionsLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			options();
		}

	}

}
