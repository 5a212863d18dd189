package xcnf.core.view.form.builder;

/**
 * The descriptions of new choice fields without label ({@code cf}); they are read as
 * {@link RdChoiceItemNode}.
 */
final class RdChoiceFieldNode {

    private RdChoiceFieldNode() {
    }

    /** @return the description of a new choice field of the column at the cell */
    static String makeDefaultXml(int col, int row, String colName) {
        // A single cell with no lcss, since the field has no label.
        return "<cf><css>" + col + "," + row + ",f,f</css><column>" + colName + "</column></cf>";
    }
}
