package xcnf.core.view.export;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;


import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.util.DocumentViewer;
import xcnf.core.view.panel.ViewPanel;

/**
 * Exports of a view panel's rows to Excel that open the written workbook at once.
 */
public final class Exports {

    private Exports() {
    }

    /**
     * Exports the rows of the panel with the columns shown in its table, in their order, to a
     * temporary workbook and opens it.
     *
     * @param viewPanel the panel
     * @param sheetName the name of the sheet, null for the view's name
     */
    public static void excel(final ViewPanel viewPanel, final String sheetName) throws IOException, UserErrorException {
        // The xlsx suffix lets the viewer open the file as a workbook; the file is not deleted
        // here.
        Path file = Files.createTempFile("Export", ExportFileDialog.XLSX_EXTENSION);
        Exporter exporter = new Exporter(file);
        // The table's visible columns, mapped to model columns in view order. Without a table,
        // null makes the export use the default layout, since no profile is set.
        int[] columns = viewPanel.getOptionalJTable().map(JTables::mapColumnsToModelColumnsOf).orElse(null);
        exporter.setModel(viewPanel.getViewModel(), columns);
        exporter.setSheetName(sheetName);
        exporter.export();
        DocumentViewer.showDocumentOrAskToSaveOnFailure(file.toFile());
    }

    /**
     * Exports the rows of the panel as the export profile of its view lays them out to a
     * temporary workbook and opens it.
     *
     * @param context the context
     * @param viewPanel the panel
     * @param profileName the export profile
     * @param layoutProfileNr the layout profile of the export profile
     * @throws UserErrorException if the profile doesn't exist
     */
    public static void directExcel(final ViewContext context, final ViewPanel viewPanel, final String profileName,
            final int layoutProfileNr) throws IOException, UserErrorException {
        Path file = Files.createTempFile("Export", ExportFileDialog.XLSX_EXTENSION);
        Exporter exporter = new Exporter(file);
        // The panel's view name selects whose export profile is read.
        exporter.setViewName(viewPanel.getViewName());
        exporter.setProfile(profileName);
        exporter.setLayoutNr(layoutProfileNr);
        // Null columns make the profile's column layout choose the columns.
        exporter.setModel(viewPanel.getViewModel(), null);
        exporter.export();
        DocumentViewer.showDocumentOrAskToSaveOnFailure(file.toFile());
    }

}
