package xcnf.core.view.panel.cmd;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlIn;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.DataModel;

/**
 * An extended panel for a command: retrieves as parameter the name of a command panel, creates this command panel on
 * demand and delegates the calls to it.
 *
 */
public abstract class AbstractExtendedCmdPanel extends AbstractCmdPanel {

    /**
     * Always the same UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set only by parseParams; both stay null if no "t" or "e" tag is given.
     */
    private String embeddedPanelType;
    private String embeddedPanelParams;


    /**
     * Embedded panel instance.
     */
    private final Supplier<AbstractCmdPanel> embeddedPanelSupplier = Suppliers.memoize(this::createEmbeddedPanel);

    /**
     * parses the type (tag t) and the parameters (tag e) of the embedded panel.
     */
    @Override
    public void parseParams(Object params) {
        // Only String params are parsed; any other value is silently ignored.
        if (params instanceof String) {
            XmlIn xmlIn = new XmlIn((String)params);
            String tagStart = xmlIn.nextStartTag();
            while (tagStart != null) {
                String val = xmlIn.readXmlContents(tagStart);
                switch (tagStart) {
                case "t":
                    embeddedPanelType = val;
                    break;
                case "e":
                    embeddedPanelParams = val;
                    break;
                default:
                    // Unknown tags are rejected, so a typo in the configuration fails quickly.
                    throw new IllegalArgumentException("invalid tag '" + tagStart + "'");
                }
                tagStart = xmlIn.nextStartTag();
            }
        }
    }

    /**
     * generates a command panel on demand: loads the referenced class type by its classname. If not found, an exception is thrown.
     *
     * @param panelClass the class of the command panel to load
     * @return the loaded command panel
     */
    private AbstractCmdPanel generateCmdPanel(String panelClass) {
        AbstractCmdPanel newCmdPanel;
        try {
            newCmdPanel = ViewContexts.newInstanceOf(getViewContext(), panelClass, AbstractCmdPanel.class);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
            // Reflection failures are rethrown unchecked, with the class name as the message.
            throw new IllegalArgumentException(panelClass, exc);
        }
        return newCmdPanel;
    }

    /**
     * create the embedded panel.
     *
     * @return the embedded panel
     */
    private AbstractCmdPanel createEmbeddedPanel() {
        AbstractCmdPanel newCmdPanel = generateCmdPanel(embeddedPanelType);
        newCmdPanel.parseParams(embeddedPanelParams);
        // Needs this panel's view panel to be set first, because the context used for loading
        // comes from it.
        newCmdPanel.setViewPanel(getViewPanel());
        newCmdPanel.init();
        return newCmdPanel;
    }

    @Override
    public void init() {
        // The embedded panel is placed above the extension's own elements.
        setLayout(new VerticalFlowLayout());
        add(getEmbeddedPanel());
        add(initialize());
    }

    /**
     * toBeImplemented: operates on the extended command panel for placing own elements.
     *
     * @return elements of the extended panel
     */
    protected abstract JPanel initialize();


    @Override
    public void setViewPanel(ViewPanel viewPanel) {
        // The super call must come first, because creating the embedded panel reads getViewPanel.
        super.setViewPanel(viewPanel);
        getEmbeddedPanel().setViewPanel(viewPanel);
    }

    @Override
    public void setEditingTable(JTable table, DataModel dm, int row, int column) {
        getEmbeddedPanel().setEditingTable(table, dm, row, column);
        super.setEditingTable(table, dm, row, column);
    }

    @Override
    public void start() {
        // Only the embedded panel is started or closed; this panel's own close logic is not
        // called, so its view panel is not cleared.
        getEmbeddedPanel().start();
    }

    @Override
    public void doubleClick() {
        getEmbeddedPanel().doubleClick();
    }

    @Override
    public void close() {
        getEmbeddedPanel().close();
    }

    @Override
    public void selectionChanged(int[] rows) {
        getEmbeddedPanel().selectionChanged(rows);
    }

    @Override
    public boolean reactsOnEnter() {
        return getEmbeddedPanel().reactsOnEnter();
    }

    @Override
    public void processEnter() {
        getEmbeddedPanel().processEnter();
    }

    /**
     * obtain the extended panel.
     *
     * @return the embedded panel
     */
    public AbstractCmdPanel getEmbeddedPanel() {
        return embeddedPanelSupplier.get();
    }
}
