package xcnf.core.view.form.builder;

import java.io.IOException;

import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Colour helpers of the mask builder: the foreground of the labels of the fields (column L_FG of
 * the model of the elements, a text {@code r,g,b}) between the model and the description.
 */
final class RdColor {

    /** The column of the label foreground. */
    static final String L_FG = "L_FG";

    private RdColor() {
    }

    /** @return true if the row sets a label foreground */
    static boolean lFgHasDefaultColor(ViewModel model, int row) {
        int column = model.findColumn(L_FG);
        // A model without the column L_FG never sets a label foreground.
        return column != -1 && model.getValueAt(row, column) != null;
    }

    /** Writes the label foreground of the row as {@code fg}. */
    static void lFgColorToXml(XmlOutWriter xmlout, ViewModel model, int row) throws IOException {
        xmlout.writeXml("fg", ViewModels.getValueAt(model, row, L_FG, String.class));
        xmlout.nl();
    }

    /** @return true if the label foreground of the row was changed */
    static boolean lFgIsColorModified(ViewModel model, int row) {
        int column = model.findColumn(L_FG);
        // A model without the column L_FG reports no change.
        return column != -1 && model.isModified(row, column);
    }
}
