package de.priletia.uis.xfw.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

/**
 * Transferable for text in two forms: plain text and HTML. Subclasses may add richer flavors in front of the text
 * flavors via {@link #getRicherFlavors()} and {@link #getRicherData(DataFlavor)}.
 */
public class BasicTransferable implements Transferable {

    private static final DataFlavor HTML_FLAVOR= DataFlavor.allHtmlFlavor;
    /**
     * Plain text with String as the representation class. Created once; the unchecked wrap in
     * createFlavor turns a failed class lookup into an error at class load.
     */
    private static final DataFlavor PLAIN_FLAVOR= createFlavor("text/plain;class=java.lang.String");

    /** Plain text; null offers no plain text flavors. */
    protected String plainData;
    /** HTML text; null offers no HTML flavor. */
    protected String htmlData;

    public BasicTransferable(String plainData, String htmlData) {
        this.plainData= plainData;
        this.htmlData= htmlData;
    }

    private static DataFlavor createFlavor(String mimeType) {
        try {
            return new DataFlavor(mimeType);
        }
        catch (ClassNotFoundException ex) {throw new IllegalStateException(ex);}
    }

    public String getPlainData() {return plainData;}
    public String getHTMLData() {return htmlData;}

    /**
     * The richer flavors first, then HTML, then plain text and the string flavor.
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // The list is built on every call from the current fields, so a change to plainData or
        // htmlData changes what is offered. Its order is the order of preference.
        List<DataFlavor> flavors= new ArrayList<>();
        DataFlavor[] richer= getRicherFlavors();
        if (richer!=null) for (DataFlavor f: richer) flavors.add(f);
        if (htmlData!=null) flavors.add(HTML_FLAVOR);
        if (plainData!=null) {
            flavors.add(PLAIN_FLAVOR);
            // Both string flavors return the same plainData.
            flavors.add(DataFlavor.stringFlavor);
        }
        return flavors.toArray(new DataFlavor[0]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Built from the same list as getTransferDataFlavors, so the two always agree.
        return containsFlavor(getTransferDataFlavors(), flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Richer flavors are checked first, so a subclass can serve a flavor that would also match
        // the text flavors.
        if (containsFlavor(getRicherFlavors(), flavor)) return getRicherData(flavor);
        if (htmlData!=null && HTML_FLAVOR.equals(flavor)) return htmlData;
        if (plainData!=null && (PLAIN_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor))) return plainData;
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Flavors offered before the text flavors; none by default.
     */
    protected DataFlavor[] getRicherFlavors() {return null;}

    /**
     * Data for one of the {@link #getRicherFlavors() richer flavors}.
     */
    protected Object getRicherData(DataFlavor flavor) throws UnsupportedFlavorException {
        throw new UnsupportedFlavorException(flavor);
    }

    protected static boolean containsFlavor(DataFlavor[] flavors, DataFlavor flavor) {
        if (flavors!=null) {
            for (DataFlavor f: flavors) {
                // null entries are skipped, and a null array contains nothing.
                if (f!=null && f.equals(flavor)) return true;
            }
        }
        return false;
    }
}
