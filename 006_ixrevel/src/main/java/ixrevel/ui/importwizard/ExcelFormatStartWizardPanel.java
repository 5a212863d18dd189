/*
 * Wizard step where the user chooses the line at which an Excel import starts, using a read-only
 * preview of the sheet. The spinner's listener stores start.line in the shared Properties, scrolls
 * the preview to that row and triggers a repaint, and the cell renderer greys out rows above the
 * chosen line. update() installs an Excel input-format factory, reloads the preview through it,
 * then pushes the stored start.line into the spinner; on any failure the wizard falls back to the
 * format chooser.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.io.InputDataFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.DefaultHighlighter;

import org.jdesktop.swingx.JXTable;

final class ExcelFormatStartWizardPanel
	extends AbstractImportWizardPanel
{
	/**
	 * Generated to remove compiler warning.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Empty one-pixel border for unfocused cells; the renderer switches to the look-and-feel focus
	 * border when a cell has focus.
	 */
	static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);
	
	JXTable previewTable;

	InputDataFormatPreviewTableModel previewTableModel;

	JSpinner lineSpinner;

	public ExcelFormatStartWizardPanel(ImportWizardComponents importWizardComponents)
	{
		super(importWizardComponents);
		
		setBannerTitle("Excel Format");
		setBannerText("Wählen Sie, in welcher Zeile der Import beginnen soll.");

		double configPaneSizes[][] = {
			{ // columns
				TableLayout.PREFERRED, 2, 50, 4, TableLayout.PREFERRED, 2, 50, 4,
				TableLayout.PREFERRED, 2, TableLayout.PREFERRED, TableLayout.FILL
			},
			{ // rows
				TableLayout.PREFERRED
			}
		};
		JPanel configPane = new JPanel(new TableLayout(configPaneSizes));
		JLabel label = new JLabel("Import beginnen in Zeile:"); //NOI18N
		configPane.add(label, "0,0");
		// Line numbers shown to the user are 1-based, from 1 to 9999 in steps of 1, while the
		// preview rows are 0-based.
		lineSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
		configPane.add(lineSpinner, "2,0");
		previewTableModel = new InputDataFormatPreviewTableModel(Constants.MAX_PREVIEW_SIZE, true);
		previewTable = new JXTable(previewTableModel);
		previewTable.setSortable(false);
		previewTable.getTableHeader().setReorderingAllowed(false);
		previewTable.setDefaultRenderer(Object.class, new HighlightTableCellRenderer());
		// On a header-row UPDATE, which signals a change of table structure, the first column is
		// narrowed to at most 20 pixels and given a renderer painted in the panel's background.
		previewTableModel.addTableModelListener(event -> {
			if (event.getType() == TableModelEvent.UPDATE && event.getFirstRow() == TableModelEvent.HEADER_ROW)
			{
				// Must be called using SwingUtilities.invokeLater because the change
				// will not happen immediately and therefore the getColumn(0) call
				// will fail with an ArrayIndexOutOfBoundsException.
				SwingUtilities.invokeLater(() -> {
					TableColumn lineNoColumn = previewTable.getColumnModel().getColumn(0);
					lineNoColumn.setMaxWidth(20);
					DefaultTableCellRenderer lineNoCellRenderer = new DefaultTableCellRenderer();
					lineNoCellRenderer.setBackground(getBackground());
					lineNoColumn.setCellRenderer(lineNoCellRenderer);
				});
			}
		});
		JScrollPane previewScrollPane = new JScrollPane(previewTable);
		previewScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		previewScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		lineSpinner.addChangeListener(new SpinnerChangeListener(previewTable));
		
		double wizpane[][] = {
			{
				TableLayout.PREFERRED, 70, TableLayout.FILL
			}, // columns
			{ // rows
				TableLayout.PREFERRED, TableLayout.FILL
			}
		};
		getWizardPane().setLayout(new TableLayout(wizpane));
		getWizardPane().add(configPane, "0,0,2,0");
		
		Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(7, 5, 0, 0), BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		previewScrollPane.setBorder(border);
		getWizardPane().add(previewScrollPane, "0,1,2,1");
	}

	/**
	 * Runs on every spinner change. It records start.line, scrolls the preview toward the chosen
	 * row, refreshes the direct-switch menu item and fires a data change so all cells re-render
	 * with the new grey range.
	 */
	final class SpinnerChangeListener
		implements
    ChangeListener
	{
		private final JTable	table;

		SpinnerChangeListener(JTable table)
		{
			super();
			this.table = table;
		}

		@Override
		public void stateChanged(ChangeEvent event)
		{
			// Retrieve the selected spinner value and scroll to it.
			Number lineno = (Number) lineSpinner.getValue();
						
			// Update configuration
			ImportWizardComponents wizardComponents = getImportWizardComponents();
			Properties props = wizardComponents.getProperties();
			props.setProperty("start.line", lineno.toString());
			
			// There is always a 1 line offset, from user view the first
			// line is 1 and from model view it is 0.
			int row = lineno.intValue() - 1;
			
			// Nothing scrolls if the chosen line is beyond the loaded preview rows or the table is
			// not inside a viewport. The row is never negative because the spinner minimum is 1.
			if (row < table.getRowCount() && table.getParent() instanceof JViewport)
			{
				JViewport viewport = (JViewport) table.getParent();
				Rectangle rect = table.getCellRect(row, 0, true);
				Rectangle viewrect = viewport.getViewRect();
				// The cell rectangle is made viewport-relative for scrollRectToVisible. For a row
				// below the view top it is also shifted down by the view height minus the row
				// height: with the view at y 100 and height 200, a 20-pixel row at y 300 moves
				// from relative y 200 to 380.
				if (rect.y > viewrect.y)
				{
					// Relative location:
					rect.setLocation(rect.x - viewrect.x, rect.y - viewrect.y);
					// The new origin:
					int originY = viewrect.height - rect.height;
					// Translate as needed
					rect.translate(0, originY);
				}
				else
				{
					// A row at or above the view top only needs the relative offset, which is zero
					// or negative, so the viewport scrolls up to it.
					rect.setLocation(rect.x - viewrect.x, rect.y - viewrect.y);
				}
				viewport.scrollRectToVisible(rect);
			}
			
			toggleDirectSwitchToReadWizardPanel();
			// Repainting every cell moves the grey highlight to the new start line even when no
			// scrolling happened.
			previewTableModel.fireTableDataChanged();
		}
	}

	/**
	 * A JTextField is used as the renderer because its Highlighter can paint a grey band behind
	 * the cell text.
	 */
	final class HighlightTableCellRenderer
		extends JTextField
		implements
			TableCellRenderer
	{
		/**
		 * Generated to remove compiler warning.
		 */
		private static final long serialVersionUID = 1L;
		
		HighlightTableCellRenderer()
		{
			super();
			setOpaque(true);
			setBorder(NO_FOCUS_BORDER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (isSelected)
			{
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}
			else
			{
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			}
			
			setFont(table.getFont());
			if (hasFocus)
			{
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				if (table.isCellEditable(row, column))
				{
					super.setForeground(UIManager.getColor("Table.focusCellForeground"));
					super.setBackground(UIManager.getColor("Table.focusCellBackground"));
				}
			}
			else
			{
				setBorder(NO_FOCUS_BORDER);
			}
			
			// The one renderer instance is reused for every cell, so highlights left from the
			// previous cell must be removed first.
			getHighlighter().removeAllHighlights();

			setValue(value);
			if (lineSpinner != null)
			{
				// A spinner value of 3 gives firstRow 2, so model rows 0 and 1, the lines before
				// the import start, get a light grey band over their whole text; empty cells get
				// none.
				int firstRow = ((Number)lineSpinner.getValue()).intValue() - 1;
				if (row < firstRow)
				{
					String text = getText();
					int textlen = text == null ? 0 : text.length();
					
					if (textlen > 0)
					{
						try
						{
							getHighlighter().addHighlight(0, textlen, new DefaultHighlighter.DefaultHighlightPainter(Color.lightGray));
						}
						catch (Exception ignored)
						{
							logger.debug("Ignored exception.", ignored);
						}
					}
				}
			}
			
			return this;
		}

		private void setValue(Object value)
		{
			setText((value == null) ? "" : value.toString());
		}
	}

	/**
	 * Builds the preview model on first use and publishes it through the components, then opens an
	 * InputDataFormat from the current factory and loads its data. I/O errors propagate to
	 * update().
	 */
	void updatePreviewTableModel()
			throws IOException
	{
		// Retrieve IWC
		ImportWizardComponents wizardComponents = getImportWizardComponents();

		// Check if a table model was created
		if (previewTableModel == null)
		{
			// No table model seems to exist
			previewTableModel = new InputDataFormatPreviewTableModel(Constants.MAX_PREVIEW_SIZE);
			// Make sure that the table model can be retrieved
			// from other wizard panels
			wizardComponents.setPreviewTableModel(previewTableModel);
			// Connect table model and table
			previewTable.setModel(previewTableModel);
		}

		try (InputDataFormat format = wizardComponents.getInputDataFormatFactory().makeInputDataFormat())
		{
			previewTableModel.updateData(format);
		}
	}

	void updateInputDataFormatFactory()
	{
		ImportWizardComponents importWizardComponents = getImportWizardComponents();
		importWizardComponents
				.setInputDataFormatFactory(InputDataFormatFactories.newExcelInputDataFormatFactory(importWizardComponents, false));
	}

	/**
	 * Order matters: the factory must be replaced before the preview reads from it, and the
	 * spinner is set only after the model holds data. Any exception leads to the format chooser,
	 * and the menu-item toggle runs on both paths.
	 */
	@Override
	public void update()
	{
		// Update incarnation of InputDataFormat to params given by profile.
		updateInputDataFormatFactory();
		// Update preview table model.
		try
		{
			updatePreviewTableModel();
			// Pass the current profile parameters to the dialog
			loadOptions();
		}
		catch (Exception updateFailed)
		{
			logger.warn("Excel preview failed. Try to fallback to standard format processing.", updateFailed);
			// Change wizard panel.
			switchPanel(getWizardPanel(FormatChooserWizardPanel.class));
		}
		// Enable/disable the direct switch to read wizard panel menu item.
		toggleDirectSwitchToReadWizardPanel();
	}

	private void loadOptions()
	{
		Properties properties = getImportWizardComponents().getProperties();
		String startLine = ensureProperty(properties, "start.line", Profile.Parameter.START_LINE_DEFAULT.toString());
		// A non-numeric start.line makes Integer.valueOf throw, and the spinner model rejects a
		// value outside 1 to 9999; both reach the fallback in update(). Setting a different value
		// fires SpinnerChangeListener, which writes start.line back and scrolls.
		Number linepos = Integer.valueOf(startLine);
		// Can not set it before model is updated.
		lineSpinner.setValue(linepos);
	}

	/**
	 * The Excel factory and the input are cleared before the normal back processing runs.
	 */
	@Override
	public void back()
	{
		// Reset preview input data format factory.
		getImportWizardComponents().setInputDataFormatFactory(null);
		// Reset the input.
		getImportWizardComponents().setInput(null);
		// Normal processing of back operation
		super.back();
	}

	/**
	 * Moves on to ExcelFormatWizardPanel; the spinner listener has already written the start line
	 * into the Properties.
	 */
	public void next()
	{
		switchPanel(getWizardPanel(ExcelFormatWizardPanel.class));
	}
}
