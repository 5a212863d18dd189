package xcnf.core.view.importer;

import java.awt.Component;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.export.XcnfXmlImport;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Imports a set of related views as an assembly.
 * Database information is stored in XCNF_EXCHANGE and XCNF_EXCHANGE_VIEW.
 */
public final class ExchangeImport extends Exchange {

    private static final Logger logger = LoggerFactory.getLogger(ExchangeImport.class);

    private ViewMerger[] viewMerger;

    /**
     * Creates a complete exchange object.
     *
     * @param exchangeName
     *            Name of exchange to be imported.
     */
    public ExchangeImport(ViewContext context, final String exchangeName, final Component locator) {
        super(context, exchangeName, locator);
    }

    public void doImport() throws Exception {
        loadExchangeSpec();
        loadExchangeViews();
        // An exchange with no views does nothing and shows no dialog.
        if (viewNames.length == 0)
            return;
        getDirPath();
        if (myDirPath == null)
            return; // Cancel
        // Shows only the views flagged for display; a cancel on any view stops the whole import
        // before anything is written.
        for (int i = 0; i < viewNames.length; i++) {
            if (displayImport(i))
                return; // Cancel
        }
        // All deletes, inserts and updates run in one transaction.
        ViewContexts.applyInTransaction(context, this::importViews);
    }

    private Void importViews(XCNFDataSource xcnfDataSource) throws Exception {
        if (myDeletes) {
            // Deletes run in reverse view order and inserts or updates run in forward order, so
            // dependent views are processed before or after the views they refer to.
            for (int viewIndex = viewNames.length - 1; viewIndex >= 0; viewIndex--) {
                importView(viewIndex, false, false, myDeletes);
            }
        }
        if (myInserts || myUpdates) {
            for (int viewIndex = 0; viewIndex < viewNames.length; viewIndex++) {
                importView(viewIndex, myInserts, myUpdates, false);
            }
        }
        return null;
    }

    /**
     * Shows the pending import of a single view, if it is to be displayed.
     *
     * @return true if the user cancelled
     */
    private boolean displayImport(final int index) throws IOException, UserErrorException {
        if (!myDisplay[index]) {
            return false;
        }
        // Builds the merger here as well, and importView builds it again later, so the data is
        // read fresh inside the transaction.
        makeMerger(index);
        final ViewPanel mergePanel = viewMerger[index].getMergePanel();

        final ExchangeImportDialog dialog = new ExchangeImportDialog(mergePanel, myLocator);
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCancelled();
    }

    /**
     * Builds the merger for a single view from its XML file.
     *
     * @throws UserErrorException
     * @throws IOException
     */
    private void makeMerger(final int index) throws IOException, UserErrorException {
        if (viewMerger == null) {
            viewMerger = new ViewMerger[viewNames.length];
        }

        // Open dst ViewModel
        ViewModel dstModel = ViewModelGenerator.generator(context).viewName(viewNames[index]).columnModifier(new DisableSelectModifier()).noData()
                .generateViewModel();
        // Merging works on the base model, not on any wrapping model.
        dstModel = dstModel.getBaseModel();
        dstModel.refresh();

        // Open src ViewModel from XML data
        final String filePath = myDirPath + myFileName[index] + "." + myExportExt;
        try (final Reader reader = Files.newBufferedReader(Path.of(filePath))) {
            final XcnfXmlImport imp = new XcnfXmlImport(reader);
            ViewModel srcModel = imp.importXml(null, context).getBaseModel();
            // build columnIndex dstIndex from columnIndex srcIndex
            final int[] srcKeyIndex = srcModel.getKeyIndizes();
            final int[] srcIndex = imp.getColumns();
            final int[] dstkeyIndex = dstModel.getKeyIndizes();
            final int[] dstIndex = new int[srcIndex.length];
            // Maps each imported column to the destination column with the same name; -1 marks a
            // column with no match, and a missing destination column is only logged.
            for (int k = 0; k < srcIndex.length; k++) {
                if (srcIndex[k] != -1) {
                    final AbstractColumnDesc columnDesc = srcModel.getColumnDesc(srcIndex[k]);
                    dstIndex[k] = dstModel.findColumn(columnDesc.columnName);
                    if (dstIndex[k] == -1) {
                        logger.warn("Expected destination column {} not found.", columnDesc.columnName);
                    }
                } else {
                    dstIndex[k] = -1;
                }
            }
            viewMerger[index] = new ViewMerger(context, srcModel, srcKeyIndex, srcIndex, dstModel, dstkeyIndex, dstIndex);
        }
    }

    /**
     * Import single view (without transaction begin, commit).
     *
     * @param index index of view to be imported
     * @param inserts import inserts?
     * @param updates import updates?
     * @param deletes import deletes?
     * @throws Exception
     */
    final void importView(final int index, final boolean inserts, final boolean updates, final boolean deletes) throws Exception {
        makeMerger(index);
        viewMerger[index].merge(inserts, updates, deletes);
    }
}
