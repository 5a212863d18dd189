/*
 * Provides static helpers for Swing tables: column widths scaled to the current table font,
 * scrolling rows into view, mapping row indexes between view and model, sorting, filtering, and
 * looking up tooltips, editors and renderers. Every model lookup goes through getModel and
 * mapRowIndexToModel, so SortedJTable instances and plain JTables with a RowSorter are handled
 * alike. When the model is a TableRowContainer, editors, renderers and tooltip controls are asked
 * from its TableRow for the mapped model row. Text measurements share one static JLabel guarded by
 * synchronized blocks, and the font scale factor and the last char width are cached in static
 * fields.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.gui.SortedJTable;
import de.priletia.uis.fw.util.FWDate;
import de.priletia.uis.fw.util.FWDateTime;
import de.priletia.uis.xfw.gui.go.TableRow;
import de.priletia.uis.xfw.gui.go.TableRowContainer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultRowSorter;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class TableUtil
{
	// Diese Instanz wird für die Berechnungen genutzt:
	private static JLabel mySizeLabel = new JLabel();

	private static final int DEFAULT_COL_WIDTH = 75;

	// Caches:
	private static float SCALE_WIDTH_FACTOR = -1;
	/**
	 * Holds only the width for the last font measured in getCharWidth(Font); a different font
	 * overwrites both cache fields.
	 */
	private static int CACHE_CHAR_WIDTH = -1;
	private static Font CACHE_CHAR_FONT;

	/**
	 * Computed once on first use as the ratio of the width of "XXX" in the installed "Table.font"
	 * to that in the look-and-feel default, and never recomputed afterwards, so later font changes
	 * are not picked up.
	 */
	private static float getColWidthScaleFactor()
	{
		if (SCALE_WIDTH_FACTOR < 0)
		{
			Font defaultFont = (Font)UIManager.getLookAndFeelDefaults().getFont("Table.font");
			Font font = (Font)UIManager.getDefaults().getFont("Table.font");

			float factor;
			// Missing fonts or identical fonts leave widths unscaled.
			if (font == null || defaultFont == null || font.equals(defaultFont))
				factor = 1;
			else
			{
				String text = "XXX";
				float defaultWidth = getTextWidth(text, defaultFont);
				float width = getTextWidth(text, font);
				factor = width / defaultWidth;
			}

			SCALE_WIDTH_FACTOR = factor;
		}

		return SCALE_WIDTH_FACTOR;
	}

	/**
	 * Negative width means the 75 pixel default; e.g. width -1 with factor 1.2 gives ceil(75 *
	 * 1.2) = 90.
	 */
	public static void adaptPreferredColWidth(TableColumn column, int width)
	{
		float factor = getColWidthScaleFactor();

		int scaledWidth = (int)Math.ceil((width < 0 ? DEFAULT_COL_WIDTH : width) * factor);

		column.setPreferredWidth(scaledWidth);
	}

	/**
	 * Sets the width from a character count measured with the table's own font, so the scale
	 * factor is not applied; a negative count or an unmeasurable font falls back to the scaled
	 * default width.
	 */
	public static void adaptPreferredColChars(JTable table, TableColumn column, float chars)
	{
		if (chars < 0)
		{
			adaptPreferredColWidth(column, -1);
			return;
		}

		int charWidth = getCharWidth(table);

		if (charWidth < 0)
		{
			adaptPreferredColWidth(column, -1);
			return;
		}

		// E.g. char width 7 and 10.5 chars gives ceil(73.5) = 74 pixels.
		int width = (int)Math.ceil((charWidth * chars));

		column.setPreferredWidth(width);
	}

	public static void ensureSelectionVisible(final JTable table)
	{
		final int firstSelected = table.getSelectedRow();

		if (firstSelected < 0)
			return;

		// Indexes are captured now but the scrolling runs later on the event thread so it sees the
		// table after pending layout.
		final int lastSelected = table.getSelectionModel().getMaxSelectionIndex();

        SwingUtilities.invokeLater(
        	new Runnable()
        	{
				public void run()
				{
					Rectangle visible = table.getVisibleRect();

					// Column -1 yields the row's vertical extent; x and width are replaced by the
					// visible ones so only vertical scrolling happens.
					Rectangle rect = table.getCellRect(lastSelected, -1, true);
					rect.x = visible.x;
					rect.width = visible.width;

					table.scrollRectToVisible(rect);

					// Scrolling to the first selected row after the last one means the top of a
					// selection taller than the viewport stays visible.
					if (firstSelected >= 0 && firstSelected != lastSelected)
					{
						rect = table.getCellRect(firstSelected, -1, true);
						rect.x = visible.x;
						rect.width = visible.width;

						table.scrollRectToVisible(rect);
					}
				}
			});
	}

	public static void ensureRowVisible(final JTable table, int rowIndex, boolean top)
	{
		if (rowIndex < 0 || rowIndex >= table.getRowCount())
			return;

		Rectangle visible = table.getVisibleRect();

		final Rectangle rect = table.getCellRect(rowIndex, -1, true);
		rect.x = visible.x;
		rect.width = visible.width;

		// Zeile nach oben scrollen (außer bei der letzten Zeile)
		if (top && rowIndex < table.getRowCount()-1)
		{
			// A rectangle as high as the viewport forces the row to the top; the last row keeps
			// its own height since nothing lies below it.
			rect.height = visible.height;
		}

        SwingUtilities.invokeLater(
        	new Runnable()
        	{
				public void run()
				{
					table.scrollRectToVisible(rect);
				}
			});
	}

	/**
	 * Returns view indexes {first, last} of rows intersecting the visible rectangle, or {-1, -1}
	 * when no row is under its top-left corner.
	 */
	public static int[] getVisibleRows(JTable table)
	{
	    Rectangle r = table.getVisibleRect();
	    int firstRow = table.rowAtPoint(new Point(r.x,r.y));

	    if (firstRow < 0)
	    	return new int[] {-1,-1};

	    int lastRow = table.rowAtPoint(new Point(r.x,r.y+r.height-1));

	    // If the bottom edge lies below the last row, rowAtPoint gives -1, so the last row is
	    // taken instead.
	    if (lastRow < 0)
	    	lastRow = table.getRowCount()-1;

	    return new int[] {firstRow, lastRow};
	}

	public static int[] getVisibleColumns(JTable table)
	{
	    Rectangle r = table.getVisibleRect();
	    int first = table.columnAtPoint(new Point(r.x,r.y));

	    if (first < 0)
	    	return new int[] {-1,-1};

	    int last = table.columnAtPoint(new Point(r.x+r.width-1,r.y));

	    if (last < 0)
	    	last = table.getColumnCount()-1;

	    return new int[] {first, last};
	}

	/**
	 * Builds the fallback tooltip: a negative row means the header and yields the column name with
	 * line breaks turned into spaces; for cells only String, Object, Number, Schluessel and Date
	 * column classes get text, others the default control.
	 */
	public static ToolTipCtrl getDefaultCellToolTipCtrl(TableModel model, int row, int col)
	{
		if (row < 0)
		{
	    	String name = model.getColumnName(col);

	    	if (name != null)
	    		return new DefaultToolTipCtrl(name.replace('\n', ' '), 0);
	    	else
	    		return DefaultToolTipCtrl.DEFAULT;
		}

		Class<?> c = model.getColumnClass(col);

	    if (c.equals(String.class) || c.equals(Object.class)
	    	|| Number.class.isAssignableFrom(c)
	    	|| Schluessel.class.isAssignableFrom(c)
	    	|| Date.class.isAssignableFrom(c))
	    {
	    	Object val = model.getValueAt(row, col);

			if (val instanceof FWDate)
				return new DefaultToolTipCtrl(((FWDate)val).toExtendedString(), 1);
			else if (val instanceof FWDateTime)
				return new DefaultToolTipCtrl(((FWDateTime)val).toExtendedString(), 1);
			else if (val instanceof Schluessel)
			{
				Schluessel k = (Schluessel)val;
				String text = k.toString();

				// The long name is offered only when the key displays as its short name and the
				// long name is non-empty and different; otherwise the plain toString text below is
				// used.
				if (text != null && text.equals(k.getKurzname()))
				{
					String langname = k.getLangname();

					if (langname != null && !langname.isEmpty() && !langname.equals(text))
						return new DefaultToolTipCtrl(langname, 1);
				}
			}

	    	if (val != null)
	    		return new DefaultToolTipCtrl(val.toString(), 0);
	    }

	    return DefaultToolTipCtrl.DEFAULT;
	}

	/**
	 * Chooses the cell tooltip in order: text set on the prepared renderer component, then the
	 * TableRow's ToolTipCtrl, then the default control; any exception yields no tooltip.
	 */
	public static String getTableCellToolTip(JTable table, MouseEvent event)
	{
    	try
    	{
	    	Point p = event.getPoint();

	    	int rowIndex = table.rowAtPoint(p);
	    	int colIndex = table.columnAtPoint(p);

			// Renderer holen:
			TableCellRenderer renderer = table.getCellRenderer(rowIndex, colIndex);

			Component comp = (renderer == null) ? null : table.prepareRenderer(renderer, rowIndex, colIndex);

			if (comp instanceof JComponent)
			{
				String tip = ((JComponent)comp).getToolTipText();

				if (tip != null)
					return tip;
			}

			TableModel model = getModel(table);

			// Renderer and final check use view indexes, while the model and TableRow are queried
			// with model indexes.
			int modelRow = mapRowIndexToModel(rowIndex, table);
			int modelCol = table.convertColumnIndexToModel(colIndex);

			ToolTipCtrl ctrl = null;

			if (model instanceof TableRowContainer)
			{
				try
				{
					ctrl = ((TableRowContainer)model).getRow(modelRow).getToolTipCtrl(modelCol);
				}
				catch (IndexOutOfBoundsException ex)
				{
					return null;
				}
			}

			String tip = (ctrl == null) ? null : ctrl.getToolTipText();

			if (tip == null)
			{
				ToolTipCtrl defaultCtrl = getDefaultCellToolTipCtrl(model, modelRow, modelCol);

				tip = defaultCtrl.getToolTipText();

				// A row control whose text is null is kept, so it still decides below whether the
				// default text is shown.
				if (ctrl == null)
					ctrl = defaultCtrl;
			}

			// The control can veto showing a tooltip even when text exists.
			if (tip != null && !ctrl.showToolTip(table, comp, tip, rowIndex, colIndex))
				return null;

			return tip;
    	}
    	catch (Exception ex)
    	{
    		return null;
    	}
	}

	/**
	 * Same precedence as for cells, but the header renderer gets row -1 and the control comes from
	 * the container's master row.
	 */
	public static String getTableHeaderToolTip(JTableHeader tableHeader, MouseEvent event)
	{
    	try
    	{
			Point p = event.getPoint();

	    	int colIndex = tableHeader.columnAtPoint(p);
			TableColumn column = tableHeader.getColumnModel().getColumn(colIndex);

			TableCellRenderer renderer = column.getHeaderRenderer();

	        if (renderer == null)
	        	renderer = tableHeader.getDefaultRenderer();

			Component comp = (renderer == null) ? null
				: renderer.getTableCellRendererComponent(tableHeader.getTable(), column.getHeaderValue(),
				false, false, -1, colIndex);

			if (comp instanceof JComponent)
			{
				String tip = ((JComponent)comp).getToolTipText();

				if (tip != null)
					return tip;
			}

			// Model column conversion is needed because columns may have been reordered in the
			// view.
			TableModel model = getModel(tableHeader.getTable());

			int modelCol = tableHeader.getTable().convertColumnIndexToModel(colIndex);

			ToolTipCtrl ctrl = null;

			if (model instanceof TableRowContainer)
			{
				try
				{
					ctrl = ((TableRowContainer)model).getMasterRow().getToolTipCtrl(modelCol);
				}
				catch (IndexOutOfBoundsException ex)
				{
					return null;
				}
			}

			String tip = (ctrl == null) ? null : ctrl.getToolTipText();

			if (tip == null)
			{
				ToolTipCtrl defaultCtrl = getDefaultCellToolTipCtrl(model, -1, modelCol);

				tip = defaultCtrl.getToolTipText();

				if (ctrl == null)
					ctrl = defaultCtrl;
			}

			if (tip != null && !ctrl.showToolTip(tableHeader.getTable(), comp, tip, -1, colIndex))
				return null;

			return tip;
    	}
    	catch (Exception ex)
    	{
    		return null;
    	}
	}

	/**
	 * Null means no row-specific editor, either for other model types or for an index outside the
	 * container.
	 */
	public static TableCellEditor getCellEditor(JTable table, int row, int column)
	{
		TableModel model = getModel(table);

		if (model instanceof TableRowContainer)
		{
			try
			{
				int modelRow = mapRowIndexToModel(row, table);
				int modelColumn = table.convertColumnIndexToModel(column);

				return ((TableRowContainer)model).getRow(modelRow).getCellEditor(modelColumn);
			}
			catch (IndexOutOfBoundsException ex)
			{
				return null;
			}
		}
		else
			return null;
	}

	/**
	 * True exactly when getCellEditor cannot supply editors because the model is not a
	 * TableRowContainer.
	 */
	public static boolean useDefaultCellEditor(JTable table)
	{
		return !(getModel(table) instanceof TableRowContainer);
	}

	public static TableCellRenderer getCellRenderer(JTable table, int row, int column)
	{
		TableModel model = getModel(table);

		if (model instanceof TableRowContainer)
		{
			try
			{
				int modelRow = mapRowIndexToModel(row, table);
				int modelColumn = table.convertColumnIndexToModel(column);

				return ((TableRowContainer)model).getRow(modelRow).getCellRenderer(modelColumn);
			}
			catch (IndexOutOfBoundsException ex)
			{
				return null;
			}
		}
		else
			return null;
	}

	public static TableRow getTableRow(JTable table, int row)
	{
		TableModel model = getModel(table);

		if (model instanceof TableRowContainer)
		{
			try
			{
				int modelRow = mapRowIndexToModel(row, table);

				return ((TableRowContainer)model).getRow(modelRow);
			}
			catch (IndexOutOfBoundsException ex)
			{
				return null;
			}
		}
		else
			return null;
	}

	/**
	 * Compares the text's preferred width in the table font plus a 4 pixel margin to the current
	 * column width; e.g. 60 pixels of text fits only a column at least 64 wide. The column index
	 * is a view index into the column model.
	 */
	public static boolean fitsInColumn(String text, JTable table, int col)
	{
		// Der Test ist nicht 100%ig korrekt, da nicht die endgültige Notation des Editors getestet wird.
		// Mangels Besserem reicht jedoch mal dieser Test.

		synchronized (mySizeLabel)
		{
			mySizeLabel.setText(text);
			mySizeLabel.setFont(table.getFont());

			Dimension dim = mySizeLabel.getPreferredSize();

			TableColumn tc = table.getColumnModel().getColumn(col);

			return (tc.getWidth() >= dim.width+4);
		}
	}

	private static int getTextWidth(String text, Font font)
	{
		synchronized (mySizeLabel)
		{
			mySizeLabel.setText(text);
			mySizeLabel.setFont(font);
			Dimension dim = mySizeLabel.getPreferredSize();
			return dim.width;
		}
	}

	/**
	 * Averages the width of the 26 capital letters and rounds up, e.g. 190 pixels gives ceil(7.31)
	 * = 8.
	 */
	private static int getCharWidth(Font font)
	{
		synchronized (mySizeLabel)
		{
			if (font.equals(CACHE_CHAR_FONT))
			{
				return CACHE_CHAR_WIDTH;
			}

			String text = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

			mySizeLabel.setText(text);
			mySizeLabel.setFont(font);

			Dimension dim = mySizeLabel.getPreferredSize();

			int result = (int)Math.ceil(dim.getWidth()/text.length());

			CACHE_CHAR_FONT = font;
			CACHE_CHAR_WIDTH = result;

			return result;
		}
	}

	/**
	 * Falls back to the UI default table font; -1 tells callers that no font could be measured.
	 */
	public static int getCharWidth(JTable table)
	{
		Font font = table.getFont();

		if (font == null)
			font = (Font)UIManager.getDefaults().getFont("Table.font");

		return (font == null) ? -1 : getCharWidth(font);
	}

	/**
	 * SortedJTable keeps its own mapping, other tables use the standard RowSorter conversion.
	 */
	public static int mapRowIndexToModel(int row, JTable table)
	{
		if (table instanceof SortedJTable)
			return ((SortedJTable)table).mapRowIndexToModel(row);
		else
			return table.convertRowIndexToModel(row);
	}

	/**
	 * Overwrites the view indexes from getSelectedRows in place with model indexes, keeping
	 * selection order.
	 */
	public static int[] mapSelectedRowsToModel(JTable table)
	{
		int[] selected = table.getSelectedRows();

		for (int i = 0; i < selected.length; i++)
			selected[i] = mapRowIndexToModel(selected[i], table);

		return selected;
	}

	public static int mapFirstSelectedRowToModel(JTable table)
	{
		int index = table.getSelectedRow();

		if (index < 0)
			return -1;

		return mapRowIndexToModel(index, table);
	}

	/**
	 * Result position i holds the model index of view row i, so its length is the view row count.
	 */
	public static int[] mapAllRowsToModel(JTable table)
	{
		int rowCount = table.getRowCount();

		int[] result = new int[rowCount];

		for (int i = 0; i < rowCount; i++)
			result[i] = mapRowIndexToModel(i, table);

		return result;
	}

	public static int mapRowIndexToView(int row, JTable table)
	{
		if (table instanceof SortedJTable)
			return ((SortedJTable)table).mapRowIndexToView(row);
		else
			return table.convertRowIndexToView(row);
	}

	/**
	 * Without a RowSorter a plain JTable cannot be sorted and the call does nothing; otherwise the
	 * column becomes the single sort key.
	 */
	public static void sort(JTable table, int column, boolean ascending)
	{
		if (table instanceof SortedJTable)
			((SortedJTable)table).doSort(column, ascending);
		else
		{
			RowSorter<?> sorter = table.getRowSorter();

			if (sorter == null)
				return;

			RowSorter.SortKey key = new RowSorter.SortKey(column, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING);

			List<RowSorter.SortKey> keys = new ArrayList<>(1);

			keys.add(key);

			sorter.setSortKeys(keys);
		}
	}

	/**
	 * Re-applies the current sort order after data changes.
	 */
	public static void sort(JTable table)
	{
		if (table instanceof SortedJTable)
			((SortedJTable)table).doSort();
		else
		{
			RowSorter<?> sorter = table.getRowSorter();

			if (sorter == null)
				return;

			if (sorter instanceof DefaultRowSorter)
			{
				((DefaultRowSorter<?,?>)sorter).sort();
			}
			else
			{
				// Für andere RowSorter: Sortierschlüssel erneut setzen
				List<? extends RowSorter.SortKey> keys = sorter.getSortKeys();
				sorter.setSortKeys(keys);
			}
		}
	}

	/**
	 * Only TableRowSorter supports row filters here; tables with another or no sorter are left
	 * unfiltered.
	 */
	@SuppressWarnings("unchecked")
	public static void filter(JTable table, RowFilter<? super TableModel,? super Integer> rowFilter)
	{
		if (table instanceof SortedJTable)
			((SortedJTable)table).doFilter(rowFilter);
		else
		{
			RowSorter<? extends TableModel> sorter = table.getRowSorter();

			if (sorter instanceof TableRowSorter)
				((TableRowSorter<TableModel>)sorter).setRowFilter(rowFilter);
		}
	}

	/**
	 * SortedJTable wraps the data model, so its real model is returned instead of
	 * table.getModel().
	 */
	public static TableModel getModel(JTable table)
	{
    	if (table instanceof SortedJTable)
    		return ((SortedJTable)table).getRealModel();
    	else
    		return table.getModel();
	}

	/**
	 * Starts editing in the first column, left to right, whose cell accepts editCellAt, focuses
	 * its editor and activates it by type: buttons are clicked, combo boxes open their popup, text
	 * fields select all text.
	 */
	public static void startEditing(JTable table, int row)
	{
		table.requestFocus();

		int cols = table.getColumnCount();

		for (int col = 0; col < cols; col++)
		{
			if (!table.editCellAt(row, col))
				continue;

			table.changeSelection(row, col, false, false);

			Component comp = table.getEditorComponent();

			if (comp != null)
			{
				comp.requestFocus();

				if (comp instanceof JButton)
				{
					((JButton)comp).doClick();
				}
				else if (comp instanceof JComboBox)
				{
					((JComboBox<?>)comp).showPopup();
				}
				else if (comp instanceof JTextField)
				{
					((JTextField)comp).selectAll();
				}

				// Selection is set again after focusing and activating the editor.
				table.changeSelection(row, col, false, false);
			}
			// Only one cell is edited; if no column accepts editing, nothing is selected.
			break;
		}
	}

	public static void handleResizing(JTable table)
	{
		// The handler is registered with the table's current parent, so the table should already
		// be added to its container.
		TableResizeHandler listener = new TableResizeHandler();
		listener.register(table, table.getParent());
	}
}
