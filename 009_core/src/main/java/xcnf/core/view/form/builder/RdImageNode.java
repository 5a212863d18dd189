package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JComponent;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;

import java.awt.Image;
import java.awt.Toolkit;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Optional;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * An image in the mask builder ({@code img}, TYPE 20).
 */
final class RdImageNode extends XtImageNode implements RdTableNode {

    private final RdNodeSupport support;
    private JComponent component;

    RdImageNode(XmlToRdOptions options, String xml) {
        support = new RdNodeSupport(options);
        support.setXml(xml);
    }

    /** @return the description of a new image at the cell */
    static String makeDefaultXml(int col, int row) {
        // Refers to the image with number 1 in XF_IMAGE.
        return "<img><css>" + col + "," + row + ",c,c</css><nr>1</nr></img>";
    }

    /**
     * Reads an image of XF_IMAGE.
     *
     * @param nr the number of the image
     * @return the image, null if there is none of the number
     * @throws SQLException if it can't be read
     */
    static Image getImage(Integer nr, ViewContext ctx) throws SQLException {
        // No number, no query.
        if (nr == null) {
            return null;
        }
        Optional<Object> image = SqlExecutor.selectOptionalValue(ctx, "select IMAGE from XF_IMAGE where NR=?", Object.class, nr);
        // A missing row gives null, the same as a missing number.
        if (image.isEmpty()) {
            return null;
        }
        // The driver may give the column as a Blob or as bytes; Blob positions start at 1, so this
        // reads the whole value.
        byte[] bytes = image.get() instanceof Blob blob ? blob.getBytes(1, (int) blob.length()) : (byte[]) image.get();
        // A null column value gives no image; createImage loads the image later, so bad bytes do
        // not throw here.
        return bytes == null ? null : Toolkit.getDefaultToolkit().createImage(bytes);
    }

    @Override
    protected void place(XmlToTableOptions inout, Component componentToPlace, String css) {
        // The image component has to be a JComponent, or this cast throws.
        component = (JComponent) componentToPlace;
        // The row is inserted before placing; an image has no label row.
        support.insertRow(false, 20, css, null);
        support.place(this, inout, css, false);
    }

    @Override
    public void rdToXml(XmlOutWriter xmlout, String css, RdToXmlOptions options) throws IOException {
        if (options.addTableNode(this)) {
            support.write(xmlout, options.getTableLayout());
        }
    }

    @Override
    public void xmlToRd(XmlInReader xmlin, XmlToRdOptions options) throws IOException {
        xmlToTable(xmlin, options);
    }

    /** The image has no properties but its place, which its table takes over. */
    @Override
    public void update() throws IOException {
        support.getItemRow(false);
    }

    @Override
    public int getItemRow(boolean isLabel) {
        // The label flag is ignored, since the node has only a field row.
        return support.getItemRow(false);
    }

    @Override
    public void setRdItemPanel(RdItemPanel panel, boolean isLabel) {
        support.setPanel(panel, false);
    }

    @Override
    public ViewModel getItemModel() {
        return support.getItemModel();
    }

    @Override
    public Component getLabel() {
        return null;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public String getName() {
        return "image";
    }

    @Override
    public XmlToRdOptions getOptions() {
        return support.getOptions();
    }
}
