/*
 * Builds the preview table that wizard panels share. It is a sortable JXTable that uses the
 * wizard's default renderer for objects, dates and numbers and a monospaced font at the default
 * size. Row selection and column reordering are turned off. Subclasses fill it through
 * updatePreviewTableModel(). Failures during that update go to
 * handleExceptionOnPreviewTableModelUpdate, which shows an error dialog through handleException.
 * The header-row flag is kept in the wizard properties under "header".
 */
package ixrevel.ui.importwizard;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.jdesktop.swingx.JXTable;

abstract class AbstractPreviewWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = 1L;

	/** Sort each column asc, desc, unsorted */
	private static final SortOrder[] SORT_ORDER_CYCLE = new SortOrder[] { SortOrder.ASCENDING, SortOrder.DESCENDING, SortOrder.UNSORTED };

	protected JXTable previewTable;
	protected JScrollPane previewScrollPane;

	/**
	 * Create a new RetraceableJWizardPanel with a header split by a single line.
	 */
	protected AbstractPreviewWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);

		//
		// Table Header and columns (+ SortButton)
		//
		previewTable = new JXTable();
		previewTable.setSortOrderCycle(SORT_ORDER_CYCLE);
		previewTable.setDefaultRenderer(Object.class, getImportWizardComponents().getWizard().getDefaultRenderer());
		previewTable.setDefaultRenderer(Date.class, getImportWizardComponents().getWizard().getDefaultRenderer());
		previewTable.setDefaultRenderer(Number.class, getImportWizardComponents().getWizard().getDefaultRenderer());
		previewTable.getTableHeader().setReorderingAllowed(false);

		Font tableFont = previewTable.getFont();
		// Only the size of the default font is kept; a fixed-width face lines up characters across
		// rows.
		tableFont = new Font("Monospaced", Font.PLAIN, tableFont.getSize());
		previewTable.setFont(tableFont);

		previewTable.setBackground(Color.WHITE);
		previewTable.setRowSelectionAllowed(false);
		// Columns keep their own widths instead of shrinking to the viewport, so wide data scrolls
		// horizontally.
		previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		previewScrollPane = new JScrollPane(previewTable);
		previewScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		previewScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// Leaves 7 px above and BORDER_LEFT (5 px) left of the lowered bevel.
		Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(7, BORDER_LEFT, 0, 0),
				BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		previewScrollPane.setBorder(border);
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

	/**
	 * Update the preview table model.
	 * 
	 * @throws Exception If the update failed at any reason.
	 */
	abstract void updatePreviewTableModel() throws Exception;

	/**
	 * @return A boolean from the according property, which is set to its default if missing. {@link Boolean#parseBoolean(String)} is used
	 *         to parse the property value.
	 */
	protected boolean hasHeaderRow() {
		Properties properties = getImportWizardComponents().getProperties();
		// ensureProperty writes the default when "header" is missing, so later reads and profile
		// comparisons see a value. Boolean.parseBoolean yields true only for "true" in any case;
		// "yes" gives false.
		String headerRow = ensureProperty(properties, "header", Profile.Parameter.HEADER_ROW_DEFAULT.toString());
		return Boolean.parseBoolean(headerRow);
	}

	protected void assumeHeaderRow(boolean present) {
		getImportWizardComponents().assumeHeaderRow(present);
	}

	protected void handleExceptionOnPreviewTableModelUpdate(Exception exceptionToHandle) {
		String message = "Fehler beim Aktualisieren der Vorschau.";
		handleExceptionOnPreviewTableModelUpdate(message, exceptionToHandle);
	}

	protected void handleExceptionOnPreviewTableModelUpdate(String messageToShow, Exception exceptionToHandle) {
		handleException(messageToShow, exceptionToHandle);
	}

}
