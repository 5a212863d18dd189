/*
 * Reads an "li" element with css, name and optional border tags, and places a linked-view panel
 * into the form. For a ViewModel in NORMAL mode, it builds a SimpleLinkPane, fills it from the
 * view panel's selected rows and registers it. In MEDIT mode, an empty placeholder panel with the
 * same background and border takes its place, and other modes add nothing. For a SimpleSelectModel
 * in SELECT mode, it builds a link select pane unless the link's detail view is already in the
 * dialog's hierarchy. Any other model adds no component, but the element is still fully consumed.
 */
package xcnf.core.view.form.builder;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.core.parser.XmlInReader;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.form.pane.SimpleLinkPane;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.select.SimpleSelectModel;

class XtLinkNode implements TableNode {

    /**
     * Only NORMAL and MEDIT produce a component; in any other mode the element leaves no trace in
     * the panel or lists.
     */
    private void xmlToTableForViewModel(XmlToTableOptions inout, String name, String css, Border border) {
        if (inout.getTableMode() == DataPanel.Mode.NORMAL) {
            SimpleLinkPane mask = new SimpleLinkPane();
            mask.parseParams(name, inout.getDataModel());
            mask.build(name, inout.getViewPanel());
            mask.fill(ViewPanels.selectedModelRowsOf(inout.getViewPanel()), MaskPane.FillReason.TBD);
            // The pane is registered in the link item list before the hook and before sizing, so
            // it is tracked even if a subclass hook changes its look.
            inout.getLinkItemList().add(mask);
            insertIntoItemModel(mask, border, css, name, inout);
            // minimal preferred size, the layout assigns the real size
            mask.getMaskPanel().setPreferredSize(new Dimension(1, 1));
            addPanel(inout, mask.getMaskPanel(), css);
        } else if (inout.getTableMode() == DataPanel.Mode.MEDIT) {
            // In MEDIT mode, the placeholder keeps the layout cell occupied and matches the host
            // panel background, without building a live link pane.
            JPanel dummy = new JPanel();
            dummy.setBackground(inout.getPanel().getBackground());
            // A null pane is passed, so the base hook applies no border and the border is set
            // directly on the placeholder below.
            insertIntoItemModel(null, border, css, name, inout);
            if (border != null) {
                dummy.setBorder(border);
            }
            addPanel(inout, dummy, css);
        }
    }

    /**
     * The link description is looked up by name through the dialog's view panel. When
     * makeLinkSelectPane returns null, nothing is added or registered.
     */
    private void xmlToTableForSelectModel(SimpleSelectModel ssm, XmlToTableOptions inout, String name, String css, Border border) {
        LinkDesc linkDesc = LinkDescs.getLinkDesc(inout.getDialogPanel().getViewPanel(), name);
        XtLinkSelectPane panel = makeLinkSelectPane(inout.getDialogPanel(), ssm, linkDesc, inout.getPanel(), border, css);
        if (panel != null) {
            if (border != null) {
                panel.setBorder(border);
            }
            addPanel(inout, panel, css);
            inout.addLinkSelectPanel(panel);
        }
    }

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        if (!reader.checkStartTag("li")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("li");
        }
        if (!reader.tryStartTag("css")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
        }
        String css = reader.readXml();
        if (!reader.tryStartTag("name")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("name");
        }
        String name = reader.readXml();
        // this is a logical panel, no color tags
        Border border = DefaultsHelper.getBorder(inout.getDefaults(), Defaults::getLabelBorder);
        border = XtTableNode.xmlToBorder(reader, border, inout.getDefaults());
        if (inout.getDataModel() instanceof ViewModel) {
            xmlToTableForViewModel(inout, name, css, border);
        } else if (inout.getDataModel() instanceof SimpleSelectModel && inout.getTableMode() == DataPanel.Mode.SELECT) {
            SimpleSelectModel ssm = (SimpleSelectModel) inout.getDataModel();
            xmlToTableForSelectModel(ssm, inout, name, css, border);
        }
        if (!reader.checkEndTag("li")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("li");
        }
    }

    /**
     * Returns null when the link's detail view is already in the dialog's hierarchy. Otherwise the
     * pane gets its params, dialog panel and select model before build is called.
     */
    private static XtLinkSelectPane makeLinkSelectPane(SelectDialogPanel dialogPanel, SimpleSelectModel ssm, LinkDesc linkDesc, JPanel panel,
        Border border, String css) {
        if (dialogPanel.isInHierarchie(linkDesc.detailView)) {
            return null;
        } else {
            XtLinkSelectPane res = new XtLinkSelectPane(panel, border, css);
            res.parseParams(linkDesc.linkName);
            res.setDialogPanel(dialogPanel);
            res.setSelectModel(ssm);
            res.build();
            return res;
        }
    }

    protected void addPanel(XmlToTableOptions inout, JPanel panel, String css) {
        inout.getPanel().add(panel, css);
    }

    /**
     * The base hook only sets the border on the link pane's mask panel; with a null pane or a null
     * border, it does nothing.
     */
    protected void insertIntoItemModel(SimpleLinkPane panel, Border border, String css, String lname, XmlToTableOptions inout) {
        if (panel != null && border != null) {
            panel.getMaskPanel().setBorder(border);
        }
    }

}
