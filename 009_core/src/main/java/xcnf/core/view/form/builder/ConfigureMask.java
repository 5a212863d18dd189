/*
 * Lets the user edit the parameters of one table sub-mask inside a general configuration mask
 * pane. open finds the selected tab and sub-tab and loads the matching rows of the XCNF_TAB model.
 * It then splits the pane's list of sub-masks into an XML prefix and postfix around the chosen
 * entry before showing a modal RdPanel with this object as its CnfBase. setSpec joins dip, other,
 * prefix, the new spec and postfix, writes the result to PANE_PARAMS of the first row and commits
 * it. If setSpec succeeded while the dialog was open, open then rebuilds and refills the pane.
 */
package xcnf.core.view.form.builder;

import java.awt.Dimension;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.XmlInReader;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.form.pane.TableMaskPane;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.query.Condition;

/**
 * class <code>ConfigureMask</code> öffnet den Maskenbuilder für die aktuell gewählte Teilmaske.
 */
public final class ConfigureMask implements CnfBase {

    /**
     * Used only by getTabName to log a swallowed IOException.
     */
    private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    private ViewPanel myViewPanel;
    private ViewModel myTabModel;
    private String mySpec;
    private String myDip;
    private String myOther;
    private String myPraefix;
    private String myPostfix;
    private String myParams;
    /**
     * Set to true just before the builder dialog is shown and cleared only by a setSpec whose
     * commit succeeds; open rebuilds the pane only when it is false.
     */
    private boolean cancelled; // Rückgabe von RdPanel

    @Override
    public String getViewName() {
        return myViewPanel.getViewDesc().getViewName();
    }

    @Override
    public String getWhereTerm() {
        // An empty model yields the condition 1=0, which matches no row.
        if (myViewPanel.getViewModel().getRowCount() == 0) {
            return "1=0";
        } else {
            int row = ViewPanels.selectedModelRowOf(myViewPanel);
            // Without a selection, the first model row supplies the key values.
            if (row == -1) {
                row = 0;
            }
            return makeIdWhere(myViewPanel.getViewModel(), row);
        }
    }

    /**
     * Baue eine where-Bedingung anhand der Schlüsselspaltenwerte in einem {@link ViewModel}.
     *
     * @param model Model aus dem die Daten kommen.
     * @param row   Zeilenindex auf den sich die Where-Klausel beziehen soll.
     * @return formatierter String mit der Where-Bedingung.
     */
    private static String makeIdWhere(ViewModel model, int row) {
        int[] keyIndex = model.getKeyIndizes();
        // No key columns means no condition can be built, so the empty string is returned.
        if (keyIndex == null || keyIndex.length == 0) {
            return "";
        }
        AbstractColumnDesc[] cds = model.getAllColumnDescs();

        StringBuilder result = new StringBuilder();
        result.append('(');
        for (int i = 0; i < keyIndex.length; i++) {
            AbstractColumnDesc columnDesc = cds[keyIndex[i]];
            // The database column name wins over the column name, and a table synonym is put in
            // front: keys ID and NR with synonym T give (T.ID=v1 and T.NR=v2), where v1 and v2 are
            // the storeValue results.
            String col = columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn;
            String column;
            if (columnDesc.tableSyn != null) {
                column = columnDesc.tableSyn + '.' + col;
            } else {
                column = col;
            }
            if (i != 0) {
                result.append(" and ");
            }
            result.append(column).append('=');
            Object value = model.getValueAt(row, keyIndex[i]);
            // storeValue turns the cell value into the text placed after the equals sign.
            result.append(columnDesc.storeValue(value));
        }
        result.append(')');
        return result.toString();
    }

    @Override
    public String getSpec() {
        return mySpec;
    }

    @Override
    public void setSpec(String spec) {
        this.mySpec = spec;

        // Params are built as an optional dip line, then an optional other line, then prefix,
        // trimmed spec and postfix. myPraefix and myPostfix are set only by open, so open must
        // have reached the prefix split first, and spec must not be null.
        myParams = myDip == null ? "" : myDip + '\n';
        if (myOther != null) {
            myParams += myOther + '\n';
        }
        myParams += myPraefix + spec.trim() + myPostfix;

        // Row 0 is the first row returned by the refresh in open for this view and mask pane.
        ViewModels.setValueAt(this.myTabModel, myParams, 0, "PANE_PARAMS");
        try {
            // Store, confirm and commit run in this order; if any of them throws, the error is
            // reported and cancelled keeps its value, so open leaves the pane unchanged.
            this.myTabModel.store();
            this.myTabModel.confirm();
            this.myTabModel.commit();
            this.cancelled = false;
        } catch (Exception exc) {
            Global.err(this.myTabModel.getViewContext(), "can't save tab model", exc);
            return;
        }
    }

    @Override
    public void saveSpec(String spec) {
        // Only remembers the spec; nothing is written to the model and cancelled is left as it is.
        mySpec = spec;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    private boolean isTableMaskPane(List<String> types, int index) {
        String className = types.get(index);
        // Legacy class names are mapped first, so an old name for the table mask pane still
        // matches.
        return TableMaskPane.class.getName().equals(ClassLoaderUtils.mapLegacyClassNameToDesiredClassName(className));
    }

    /**
     * Offne den Maskenbuilder.
     *
     * @throws IOException falls etwas schief läuft.
     */
    public void open(ViewPanel viewPanel)
            throws IOException {
        myViewPanel = viewPanel;
        String viewName = viewPanel.getViewDesc().getViewName();
        String maskPane = null;

        // The text null stays the sub-pane name when no sub-tab is selected, and it is then
        // compared with the sub-mask names.
        String subPane = "null";
        GeneralCnfMaskPane generalMaskPane = null;

        XTabbedPane tabbedPane = viewPanel.getHorizontalTabbedPane();
        int subindex = -1;
        if (tabbedPane.hasTabs()) {
            int index = tabbedPane.getSelectedIndex();

            if (index >= 0) {
                maskPane = tabbedPane.getTitleAt(index);
                // Tab titles are passed through getTabName, which extracts the first non-empty XML
                // contents or keeps the title as it is.
                maskPane = getTabName(maskPane);

                if (tabbedPane.getMaskPaneAt(index) instanceof GeneralCnfMaskPane) {
                    generalMaskPane = (GeneralCnfMaskPane) tabbedPane.getMaskPaneAt(index);
                    if (generalMaskPane.getComponent() instanceof JTabbedPane) {
                        JTabbedPane subTabbedPane = (JTabbedPane) generalMaskPane.getComponent();
                        subindex = subTabbedPane.getSelectedIndex();
                        if (subindex >= 0) {
                            subPane = subTabbedPane.getTitleAt(subindex);
                            subPane = getTabName(subPane);
                        }
                    }
                }
            }
        } else {
            // Without tabs, a single space is used as the MASK_PANE value of the query.
            maskPane = " ";
            if (tabbedPane.getMaskPane() instanceof GeneralCnfMaskPane) {
                generalMaskPane = (GeneralCnfMaskPane) tabbedPane.getMaskPane();
                if (generalMaskPane.getComponent() instanceof JTabbedPane) {
                    JTabbedPane subTabbedPane = (JTabbedPane) generalMaskPane.getComponent();
                    subindex = subTabbedPane.getSelectedIndex();
                    if (subindex >= 0) {
                        subPane = subTabbedPane.getTitleAt(subindex);
                        subPane = getTabName(subPane);
                    }
                }
            }
        }

        // The tab model is generated once, with its sort column cleared, and is reused on later
        // calls.
        if (myTabModel == null) {

            ViewContext context = myViewPanel.getViewContext();
            myTabModel = ViewModelGenerators.generateViewModel(context, "XCNF_TAB", true,
                (viewContext, viewDesc) -> viewDesc.setSortColumn(null));
        }
        this.myTabModel
            .refresh(Condition.of("T.VIEW_NAME=? and T.MASK_PANE=? and T.FILTER_VALUE=1", viewName, maskPane));

        if (generalMaskPane == null) {
            return;
        }

        myDip = generalMaskPane.getDip();
        if (myDip != null) {
            myDip = "<dip>" + myDip + "</dip>";
        }
        myOther = generalMaskPane.getOther();
        if (myOther != null) {
            myOther = "<other>" + myOther + "</other>";
        }
        List<String> names = generalMaskPane.getNames();
        int size = names.size();
        // An empty sub-mask list leaves nothing to edit.
        if (size <= 0) {
            return;
        }
        List<String> types = generalMaskPane.getTypes();
        List<String> pars = generalMaskPane.getParams();

        boolean found = false;
        String name = null;
        int i = 0;
        // Stops at the first sub-mask whose name equals the selected sub-tab and whose type is the
        // table mask pane; i then holds its index.
        for (; i < size; i++) {
            name = names.get(i);
            if (name.equals(subPane) && isTableMaskPane(types, i)) {
                found = true;
                break;
            }
        }

        if (!found) {
            return;
        }

        {
            // The prefix holds every earlier sub-mask in full, plus the chosen one's name, type
            // and opening p tag; the postfix closes that tag and appends the later sub-masks. With
            // A, B and C and B chosen, the prefix is A's block followed by B's head, and the
            // postfix is the closing tag followed by C's block.
            StringBuilder xmlBuilder = new StringBuilder();
            for (int j = 0; j < i; j++) {
                submaskToXml(xmlBuilder, names.get(j), types.get(j), pars.get(j));
            }
            xmlBuilder.append("<n>").append(names.get(i).trim()).append("</n>").append('\n');
            xmlBuilder.append("<t>").append(types.get(i).trim()).append("</t>").append('\n');
            xmlBuilder.append("<p>").append('\n');
            this.myPraefix = xmlBuilder.toString();
            xmlBuilder = new StringBuilder();
            xmlBuilder.append('\n').append("</p>").append('\n');
            for (int j = i + 1; j < size; j++) {
                submaskToXml(xmlBuilder, names.get(j), types.get(j), pars.get(j));
            }
            this.myPostfix = xmlBuilder.toString();
        }
        JDialog dialog = new JDialog(Global.getMainFrame(), true);
        dialog.setTitle("Maskbuilder");
        // The editor starts with the chosen sub-mask's stored parameters, untrimmed.
        this.mySpec = pars.get(i);
        RdPanel rdp = new RdPanel(dialog, this.myViewPanel, this, null, 0); // Level 0

        rdp.build();
        dialog.getContentPane().add(rdp);
        dialog.setPreferredSize(new Dimension(1200, 600));
        dialog.pack();
        Utilities.centerDialogToReference(dialog, this.myViewPanel.getComponent());
        this.cancelled = true;
        // The dialog is modal, so this call returns only after it has been closed.
        dialog.setVisible(true);
        dialog.dispose();
        if (!this.cancelled) {
            generalMaskPane.rebuild(this.myViewPanel, this.myParams);
            int[] selected = ViewPanels.selectedModelRowsOf(this.myViewPanel);
            generalMaskPane.fill(selected, MaskPane.FillReason.LOAD_PANE);
            // The recorded sub-tab index is selected again after the rebuild.
            if (subindex != -1 && generalMaskPane.getComponent() instanceof JTabbedPane) {
                JTabbedPane subTabbedPane = (JTabbedPane) generalMaskPane.getComponent();
                subTabbedPane.setSelectedIndex(subindex);
            }
        }
    }

    /**
     * Fuege eine einzelne Teilmaske im XML-Format ein.
     *
     * @param builder Puffer für den XML-Text.
     * @param name    Name der Teilmaske.
     * @param type    Interpretationstyp der Teilmaske.
     * @param params  Übergebene Parameter der Teilmaske.
     */
    private static void submaskToXml(StringBuilder builder, String name, String type, String params) {
        // Name, type and params are each trimmed; params sit on their own lines between the p
        // tags.
        builder.append("<n>").append(name.trim()).append("</n>").append('\n');
        builder.append("<t>").append(type.trim()).append("</t>").append('\n');
        builder.append("<p>").append('\n').append(params.trim()).append("\n</p>").append('\n');
    }

    /**
     * Ermittle den Namen eines Tabs.
     *
     * @param xml XML-Format des Tabs.
     * @return gegebenenfalls der Name des Tabs. Falls der Name nicht ermittelt werden kann, wird der übergebene
     * String unverändert zurückgegeben.
     */
    private String getTabName(String xml) {
        try {
            try (Reader reader = new StringReader(xml)) {
                XmlInReader xmlReader = new XmlInReader(reader);

                // Reads tags until one has non-empty contents or none remain; an empty result or
                // an IOException returns the input unchanged.
                xmlReader.getTag();
                String res = xmlReader.getContents();
                while (res.isEmpty()) {
                    if (xmlReader.getTag() == null) {
                        break;
                    }
                    res = xmlReader.getContents();
                }
                return res.isEmpty() ? xml : res;
            }
        } catch (IOException ignore) {
            Loggers.logIgnoredThrowable(this.logger, ignore);
            return xml;
        }
    }

} // public class
