package xcnf.core.view.form.builder;

/**
 * A field without label in the mask builder ({@code mf}).
 */
final class RdMaskFieldNode extends RdMaskItemNode {

    RdMaskFieldNode(XmlToRdOptions options) {
        super(options, true, "mf");
    }

    /** @return the description of a new field of the column at the cell */
    static String makeDefaultXml(int col, int row, String colName) {
        // col 1, row 0 and column NAME give <mf><css>1,0,f,f</css><column>NAME</column></mf>.
        return "<mf><css>" + col + "," + row + ",f,f</css><column>" + colName + "</column></mf>";
    }
}
