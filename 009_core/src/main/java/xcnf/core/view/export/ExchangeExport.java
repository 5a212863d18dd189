/*
 * Runs an exchange as an export: it reads the exchange settings and view list, gets a target
 * directory and writes one file per view. Each view is built as a panel without a selection panel
 * and with every row selected. An ExportDialog is built from that panel, and the dialog table's
 * model is handed to an Exporter.
 */
package xcnf.core.view.export;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTable;

import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.importer.Exchange;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class ExchangeExport extends Exchange {

   public ExchangeExport (final ViewContext context, final String exchangeName, final Component locator) {
      super(context, exchangeName, locator);
   }

   /**
    * 1. Exchange-Optionen lesen
    * 2. Views einlesen und Exports erzeugen
    */
   public void doExport () throws IOException, UserErrorException {
      loadExchangeSpec();
      loadExchangeViews();
      // With no views, or when getDirPath leaves myDirPath null, nothing is written.
      if (0 == viewNames.length) {
         return;
      }
      getDirPath();
      if (myDirPath == null) {
         return;
      }
      // Creates the directory and any missing parents before the first file is written.
      Files.createDirectories(Path.of(myDirPath));
      for (int i = 0 ; i < viewNames.length ; ++i) {
         exportView(i);
      }
   }
   
   private void exportView (final int index) throws IOException, UserErrorException {
      // The file name joins the per-view entry of myFileName with the shared extension
      // myExportExt.
      final Exporter exp = new Exporter(Path.of(myDirPath, this.myFileName[index] + "." + this.myExportExt));
      final int layoutNr = myProfileNr;
      final String profile = myProfileName;
      exp.setLayoutNr(layoutNr);
      exp.setViewName(viewNames[index]);
      exp.setProfile(profile);
      exp.setFormat(this.myExportFormat);
      final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(context);
      vpg.viewName(viewNames[index]);
      if (myWhereTerm[index] != null) {
         vpg.andWhere(myWhereTerm[index]);
      }
      // The view is built without a selection panel and without selecting its first row.
      vpg.viewModifier((viewContext, viewDesc) -> {
         viewDesc.setSelPanelType(null);
         viewDesc.setSelectFirst(false);
      });
      vpg.columnModifier(new DisableSelectModifier());
      final ViewPanel viewPanel = vpg.generateViewPanel();
      viewPanel.init();
      // Every row is selected in the panel's table, when it has one, before the dialog is built
      // from the panel.
      viewPanel.getOptionalJTable().ifPresent(JTable::selectAll);
      final ExportDialog exportDialog = new ExportDialog(viewPanel, viewPanel.getViewModel(), myProfileNr,
            myProfileName, context);
      final JTable exportTable = exportDialog.getExportTable();
      // The exporter gets the dialog table's model together with the mapping from the table's
      // displayed columns to model columns.
      exp.setModel((ViewModel) exportTable.getModel(), JTables.mapColumnsToModelColumnsOf(exportTable));
      exp.export();
   }
}
