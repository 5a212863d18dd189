/*
 * Command panel with Export and Import buttons that run an exchange export or import for each
 * selected row, named by that row's EXCHANGE_NAME. Which buttons appear depends on hasImport and
 * hasExport, set by the configuration fields or by the deprecated parseParams, and init reads them
 * only once. Rows are processed one at a time, and errors are caught per row, so a failing row
 * shows its message and the next row is still processed.
 */
package xcnf.core.view.export;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.importer.ExchangeImport;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.TableModels;

public final class CmdPanelExchange extends AbstractCmdPanel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final Logger logger = LoggerFactory.getLogger(CmdPanelExchange.class);
    private static final long serialVersionUID = 1L;

    /**
     * Filled through the configuration framework as an alternative to parseParams.
     */
    @ConfigurableField(editor = EditorBoolean.class, label = "import")
    @EditorBoolean.EdOptsBool
    private boolean hasImport;
    @ConfigurableField(editor = EditorBoolean.class, label = "export")
    @EditorBoolean.EdOptsBool
    private boolean hasExport;

    @Override
    @Deprecated(since = "11.1", forRemoval = true)
    public void parseParams(Object params) {
        // Only a String is parsed. Its whitespace-separated tokens are checked, so "export import"
        // enables both buttons; unknown tokens are ignored, and flags are only ever switched on
        // here.
        if (params instanceof String) {
            StringTokenizer st = new StringTokenizer(params.toString());
            while (st.hasMoreTokens()) {
                String w = st.nextToken();
                if ("import".equals(w)) {
                    hasImport = true;
                } else if ("export".equals(w)) {
                    hasExport = true;
                }
            }
        }
    }

    @Override
    public void init() {
        setLayout(new BorderLayout());
        JButton p;

        JPanel panel = new JPanel();

        if (hasExport) {
            p = new XJButton("Export");
            p.addActionListener(e -> doExport());
            panel.add(p);
        }
        if (hasImport) {
            p = new XJButton("Import");
            p.addActionListener(e -> doImport());
            panel.add(p);
        }
        add(panel, BorderLayout.CENTER);
    }

    private void doExport() {
        // Loops over every selected model row; an empty selection does nothing.
        for (int modelrow : ViewPanels.selectedModelRowsOf(getViewPanel())) {
            exportS(modelrow);
        }
    }

    private void exportS(int modelrow) {
        String exchangeName = getExchangeName(modelrow);

        // The view panel is cast to JPanel and passed along with the exchange name.
        ExchangeExport e = new ExchangeExport(getViewContext(), exchangeName, (JPanel) getViewPanel());
        try {
            e.doExport();
        } catch (UserErrorException exc) {
            Loggers.logHandledThrowable(logger, exc);
            JOptionPane.showMessageDialog(Global.getMainFrame(), exc.getMessage(), "Benutzer-Fehler", JOptionPane.ERROR_MESSAGE);
        } catch (IOException exc) {
            Global.err(getViewContext(), "can't export " + exchangeName, exc);
        }
    }

    private void doImport() {
        for (int modelrow : ViewPanels.selectedModelRowsOf(getViewPanel())) {
            importS(modelrow);
        }
    }

    private String getExchangeName(int modelrow) {
        // Reads the name unchecked and casts it to String, so the view must supply EXCHANGE_NAME
        // as text.
        return (String) TableModels.getValueAt(getViewPanel().getViewModel(), modelrow, "EXCHANGE_NAME");
    }

    private void importS(int modelrow) {
        String name = getExchangeName(modelrow);
        ExchangeImport importer = new ExchangeImport(getViewContext(), name, (JPanel) getViewPanel());
        try {
            importer.doImport();
        } catch (UserErrorException exc) {
            Loggers.logHandledThrowable(logger, exc);
            JOptionPane.showMessageDialog(Global.getMainFrame(), exc.getMessage(), "Benutzer-Fehler", JOptionPane.ERROR_MESSAGE);
        } catch (Exception exc) {
            Global.err(getViewContext(), "can't import " + name, exc);
        }
    }

}
// ###########################################################################
// Ende class CmdPanelExchange
// ###########################################################################
