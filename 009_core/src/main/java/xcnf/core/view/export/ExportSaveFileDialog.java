package xcnf.core.view.export;

import javax.swing.JFileChooser;

import xcnf.core.context.ViewContext;

/**
 * File chooser for files to export or save; starts in the directory used last and appends the
 * chosen filter's extension to the file name.
 */
public final class ExportSaveFileDialog extends ExportFileDialog {
    private static final long serialVersionUID = 1;

    public ExportSaveFileDialog(final ViewContext ctx) {
        super(ctx);
        // The save type makes the chooser's approve button save to the chosen file.
        setDialogType(JFileChooser.SAVE_DIALOG);
        setDialogTitle("Datei speichern");
    }
}
