/*
 * Panel holding one horizontal JSeparator in a single-cell TableLayout whose column fills the
 * panel width and whose row takes the separator's preferred height, framed by an optional border.
 */
package ixrevel.ui.swing;

import info.clearthought.layout.TableLayout;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.Border;

public final class Separator
    extends JPanel {

    private static final long serialVersionUID = 1L;

    static final double[][] SIZES = new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED } };

    public Separator() {

        this(null);
    }

    public Separator(Border border) {

        super(new TableLayout(SIZES));
        JSeparator separator = new JSeparator();
        add(separator, "0,0");
        setBorder(border);
    }
}
