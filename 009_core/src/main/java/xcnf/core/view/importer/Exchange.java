/*
 * Holds the settings for a named exchange of several views, for use by subclasses.
 * loadExchangeSpec reads a single row of XCNF_EXCHANGE filtered by exchange name.
 * loadExchangeViews reads every matching row of XCNF_EXCHANGE_VIEW into parallel arrays, with one
 * entry per view at the same index. getDirPath asks the user for a directory, and a file path is
 * then formed as directory plus file name plus export extension.
 */
package xcnf.core.view.importer;

import java.awt.Component;
import java.io.IOException;

import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.ExportFormat;
import xcnf.core.swing.filechooser.ExtensionFileFilter;
import xcnf.core.swing.filechooser.XJFileChooser;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.table.TableModels;

/**
 * A set of related views, that normally should be imported as an assembly.
 * Database information is stored in XCNF_EXCHANGE and XCNF_EXCHANGE_VIEW.
 */
public class Exchange {
    private final String myExchangeName;
    protected final Component myLocator;
    protected final ViewContext context;

    protected int myProfileNr;
    protected String myProfileName;
    protected int myExportFormat;
    protected String myExportExt;

    protected boolean myInserts;
    protected boolean myUpdates;
    protected boolean myDeletes;

    protected String[] viewNames;
    protected String[] myFileName;
    protected boolean[] myDisplay;
    protected String[] myWhereTerm; // optional, null == OK

    protected String myDirPath; // enthält / am Ende

    /**
     * Creates a complete exchange object.
     *
     * @param exchangeName
     *            Name of the exchange.
     */
    public Exchange(ViewContext context, final String exchangeName, final Component locator) {
        myExchangeName = exchangeName;
        myLocator = locator;
        this.context = context;
    }

    /**
     * Leaves myDirPath null when the chooser returns no path, so callers must check for null
     * before using it.
     */
    protected void getDirPath() throws UserErrorException {
        final ExtensionFileFilter fileFilter = new ExtensionFileFilter(ExtensionFileFilter.FileType.XML_EXCHANGE);
        final XJFileChooser fileChooser = new XJFileChooser(context, false, true);
        fileChooser.setDialogTitle("Import Verzeichnis");
        fileChooser.addFilter(fileFilter);
        myDirPath = fileChooser.getSelectedPath(myLocator);
        if (myDirPath == null)
            return;
        // Rejects a selected XML file, because a directory is required.
        if (myDirPath.endsWith(".xml")) {
            throw new UserErrorException("Geben Sie ein Verzeichnis an!");
        }
        // wg. myFileName
        myDirPath = myDirPath + "/";
    }

    protected void loadExchangeSpec() throws IOException, UserErrorException {
        final ViewModel model = ViewModelGenerator.generator(context).viewName("XCNF_EXCHANGE").noData().generateViewModel();
        model.refresh(Condition.of("exchange_name=?", myExchangeName));
        // An unknown exchange name is a user error, not an empty result.
        if (model.getRowCount() == 0) {
            throw new UserErrorException("Unkown Exchange Spec. " + myExchangeName);
        }
        myProfileNr = ViewModels.getValueAt(model, 0, "PROFILE_NR", Integer.class);
        myProfileName = ViewModels.getValueAt(model, 0, "PROFILE_NAME", String.class);
        final Integer exportFormat = ViewModels.getValueAt(model, 0, "EXPORT_FORMAT", Integer.class);
        // Format 3 is the default when the column is empty; the extension is derived from the
        // resulting value.
        myExportFormat = exportFormat != null ? exportFormat : 3;
        getFileExtension(myExportFormat);

        // Each of these values is unboxed into a boolean field, so the column must not be null.
        myInserts = ViewModels.getValueAt(model, 0, "INSERTS", Boolean.class);
        myUpdates = ViewModels.getValueAt(model, 0, "UPDATES", Boolean.class);
        myDeletes = ViewModels.getValueAt(model, 0, "DELETES", Boolean.class);
    }

    private void getFileExtension(final int exportFormat) {
        // Looks up the file extension for the format number and stores it in myExportExt.
        myExportExt = new ExportFormat(null).getValue(exportFormat);
    }

    protected void loadExchangeViews() throws IOException {
        final ViewModel model = ViewModelGenerator.generator(context).viewName("XCNF_EXCHANGE_VIEW").noData().generateViewModel();
        model.refresh(Condition.of("exchange_name=?", myExchangeName));
        final int rows = model.getRowCount();

        // The four arrays are parallel and sized to the row count; an exchange with no views gives
        // empty arrays.
        viewNames = new String[rows];
        myFileName = new String[rows];
        myDisplay = new boolean[rows];
        myWhereTerm = new String[rows];

        final int viewIndex = model.findColumn("VIEW_NAME");
        final int fileIndex = model.findColumn("FILE_NAME");
        final int displayIndex = model.findColumn("DISPLAY");
        final int whereTermIndex = model.findColumn("WHERE_TERM");
        for (int i = 0; i < rows; i++) {
            viewNames[i] = (String) model.getValueAt(i, viewIndex);
            myFileName[i] = (String) model.getValueAt(i, fileIndex);
            if (myFileName[i] == null) {
                // Without an explicit file name, one is derived from the view name.
                myFileName[i] = Utilities.stringToJava(viewNames[i], true);
            }
            // DISPLAY is unboxed into a boolean, so it must not be null.
            myDisplay[i] = (Boolean) model.getValueAt(i, displayIndex);
            // Read through getValueAtQuietly, leaving the where term optional and possibly null.
            myWhereTerm[i] = (String)TableModels.getValueAtQuietly(model, i, whereTermIndex);
        }
    }

    /**
     * Disables selection for all columns.
     */
    public static final class DisableSelectModifier implements ColumnDescModifier {
        public DisableSelectModifier() {
        }

        /**
         * Turns off selectEnabled for every column descriptor it is given, whatever the view name.
         */
        @Override
        public void modifyColumnDescs(final String viewName, final AbstractColumnDesc[] columnDescs) {
            for (final AbstractColumnDesc columnDesc : columnDescs) {
                columnDesc.selectEnabled = false;
            }
        }
    }
}
