package xcnf.core.view.export;

import javax.swing.JFileChooser;

import xcnf.core.context.ViewContext;

/**
 * File chooser for files to import or open; starts in the directory used last.
 */
public final class ExportOpenFileDialog extends ExportFileDialog {
    private static final long serialVersionUID = 1;

    public ExportOpenFileDialog(final ViewContext ctx) {
        super(ctx);
        // The open type makes the chooser's approve button open a file.
        setDialogType(JFileChooser.OPEN_DIALOG);
        setDialogTitle("Datei öffnen");
    }
}
