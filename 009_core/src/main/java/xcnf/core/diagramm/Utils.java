package xcnf.core.diagramm;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import xcnf.core.Global;
import xcnf.core.view.model.ViewModel;

/**
 * Shows diagrams of chosen rows in a window.
 */
final class Utils {

    private Utils() {
    }

    /**
     * Shows the diagram of a configuration with the selected rows of the model as its data.
     *
     * @param bdoNr the number of the diagram configuration
     * @param model the model
     * @param selectedRows the rows of the model
     * @param titleSuffix appended to the window's title, may be null
     */
    static void buildDiagram(final Long bdoNr, final ViewModel model, final int[] selectedRows, final String titleSuffix) {
        // No rows means no window.
        if (selectedRows.length == 0) {
            return;
        }
        Diagramm diagramm = DiagrammUtilities.makeDiagramm(model.getViewContext(), bdoNr, null);
        try {
            // Only the selected rows are used, as a copy of the model given to the diagram.
            DiagrammUtilities.refreshExternal(diagramm, model.copy(selectedRows, true));
        } catch (IOException exc) {
            // On failure the error is reported and no window is opened.
            Global.err(model.getViewContext(), "Fehler bei der Diagrammerzeugung.", exc);
            return;
        }
        JComponent content = diagramm.getContent();
        JFrame frame = new JFrame(diagramm.getWindowsTitle() + (titleSuffix == null ? "" : " " + titleSuffix));
        // A null content is shown as a text saying there is no data.
        frame.getContentPane().add(content != null ? content : new JTextArea("Es sind keine Daten vorhanden."),
                BorderLayout.CENTER);
        // Disposing on close makes windowClosed fire, which is what releases the diagram below.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(final WindowEvent event) {
                diagramm.destroy();
            }
        });
        frame.pack();
        frame.setVisible(true);
    }
}
