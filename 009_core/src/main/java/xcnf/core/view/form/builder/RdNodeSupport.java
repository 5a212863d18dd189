package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * What the builder elements share: the rows of an element's label and field in the model of the
 * form's elements (found again by their NR), and the cells showing them in the builder's layout.
 */
final class RdNodeSupport {

    /** The TYPE of the row of a label of an element. */
    static final int LABEL_TYPE = 14;

    private final XmlToRdOptions options;
    private final ViewModel itemModel;
    /**
     * -1 until a row is made. The index goes stale when other rows are inserted, deleted or moved,
     * so the row's NR finds it again.
     */
    private int labelRow = -1;
    private Object labelNr;
    private int fieldRow = -1;
    private Object fieldNr;
    private RdItemPanel labelPanel;
    private RdItemPanel fieldPanel;
    private String xml;

    RdNodeSupport(XmlToRdOptions options) {
        this.options = options;
        this.itemModel = options.getItemModel();
    }

    /** Keeps the text of the element, which is written again with its places. */
    void setXml(String xml) {
        this.xml = xml;
    }

    String getXml() {
        return xml;
    }

    /**
     * Writes the text of the element with the places its label and field have in the layout now.
     */
    void write(xcnf.core.parser.XmlOutWriter xmlout, TableLayout layout) throws java.io.IOException {
        // Places are read from the layout at write time, so moves and resizes made in the builder
        // are saved. A cell that is not shown gives null.
        xml = CopyPaste.setConstraints(xml, css(layout, true), css(layout, false));
        xmlout.putRawContents(xml);
        xmlout.nl();
    }

    XmlToRdOptions getOptions() {
        return options;
    }

    ViewModel getItemModel() {
        return itemModel;
    }

    /**
     * Adds the row of the label or field of an element to the model of the elements.
     *
     * @return the row
     */
    int insertRow(boolean isLabel, int type, String css, String columnName) {
        // Without a model of the elements no row is made, and -1 stands for none.
        if (itemModel == null) {
            return -1;
        }
        int row = itemModel.insertRow();
        // NR is read once; getItemRow finds the row by it later.
        Object nr = ViewModels.getValueAtQuietly(itemModel, row, "NR");
        ViewModels.setValueAtQuietly(itemModel, type, row, "TYPE");
        SimpleRdTableNode.writeCss(css, itemModel, row);
        if (columnName != null) {
            ViewModels.setValueAtQuietly(itemModel, columnName, row, "MI_COLUMN_NAME");
        }
        if (isLabel) {
            labelRow = row;
            labelNr = nr;
        } else {
            fieldRow = row;
            fieldNr = nr;
        }
        return row;
    }

    int getItemRow(boolean isLabel) {
        if (isLabel) {
            // The found index replaces the kept one.
            labelRow = SimpleRdTableNode.getItemRow(itemModel, labelRow, labelNr);
            return labelRow;
        }
        fieldRow = SimpleRdTableNode.getItemRow(itemModel, fieldRow, fieldNr);
        return fieldRow;
    }

    /** Shows label or field of the element in the builder's layout. */
    RdItemPanel place(RdTableNode node, XmlToTableOptions inout, String css, boolean isLabel) {
        RdItemPanel panel = ((RdTableLayout) inout.getTableLayout()).add(node, css, isLabel);
        setPanel(panel, isLabel);
        return panel;
    }

    void setPanel(RdItemPanel panel, boolean isLabel) {
        if (isLabel) {
            labelPanel = panel;
        } else {
            fieldPanel = panel;
        }
    }

    /**
     * @return where the label or field of the element is in the layout now, null if it is not
     *         shown
     */
    String css(TableLayout layout, boolean isLabel) {
        Component panel = isLabel ? labelPanel : fieldPanel;
        if (panel == null || layout == null) {
            return null;
        }
        return RdTableLayout.constraintsToString(layout.getConstraints(panel));
    }

    /** @return the value of a column in the row of the label or field, null if there is none */
    Object value(boolean isLabel, String columnName) {
        int row = getItemRow(isLabel);
        // Without a row nothing is read.
        return row == -1 ? null : ViewModels.getValueAtQuietly(itemModel, row, columnName);
    }

    /** @return true if the column of the row of the label or field was changed */
    boolean isModified(boolean isLabel, String columnName) {
        int row = getItemRow(isLabel);
        int column = itemModel == null ? -1 : itemModel.findColumn(columnName);
        // Without a row or a column, nothing counts as changed.
        return row != -1 && column != -1 && itemModel.isModified(row, column);
    }

    /** Sets a column of the row of the label or field without marking it changed. */
    void silentSet(boolean isLabel, String columnName, Object value) {
        int row = getItemRow(isLabel);
        int column = itemModel == null ? -1 : itemModel.findColumn(columnName);
        // Without a row or a column, nothing is set.
        if (row != -1 && column != -1) {
            itemModel.silentSetValue(value, row, column);
        }
    }
}
