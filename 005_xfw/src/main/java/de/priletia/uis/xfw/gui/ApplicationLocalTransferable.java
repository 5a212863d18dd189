/*
 * Transferable carrying a typed list of objects along with plain and HTML text, for exchange
 * through one shared in-process clipboard. Subclasses register their own flavors with
 * initMyFlavors, and can offer one extra XCNF flavor by overriding supportsXCNF and
 * createXCNFData. getRicherFlavors lists the own flavors plus that optional one, and getRicherData
 * answers for them. The constructors taking a Component can fill the text from a JTable's
 * selection as tab-separated rows and as an HTML table.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.xfw.xcnfext.XCNFInterface;
import de.priletia.uis.xfw.xcnfext.XCNFProvider;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transferable with BasicTransferable capabilities plus optional data set.
 * Usual implementation of transfer in an application-local manner plus generalisation to arbitrary data sets.
 * Expected to be used together with {@link #getClipboard()}.
 * @param <T> class of primary data to share
 */
public abstract class ApplicationLocalTransferable<T> extends BasicTransferable {
    private static final Logger logger= LoggerFactory.getLogger(ApplicationLocalTransferable.class);

    /**
     * Storing null before non-null contents sends the clipboard through an empty state, so flavor
     * listeners see a change even when old and new contents offer the same flavors.
     */
    private static final Clipboard mLocalClipboard= new Clipboard("ApplicationLocalTransferableClipboard") {
        @Override
        public void setContents(Transferable contents, ClipboardOwner owner) {
            if (contents!= null) super.setContents(null, owner);
            super.setContents(contents, owner);
        }
    };
    /**
     * Null when no XCNF provider is available or asking it fails; then no XCNF flavor is ever
     * listed, and requests for it are rejected.
     */
    private static final DataFlavor XCNF_FLAVOR= createXCNFDataFlavor();

    private final List<? extends T> mData;
    private final Class<T> mDataClass;
    /**
     * Filled on the first XCNF request and reused after that.
     */
    @SuppressWarnings("FieldCanBeLocal") private Object mXCNFData;

    /**
     * Empty until initMyFlavors is called, so by default no own flavor matches.
     */
    private DataFlavor[] mFlavors= new DataFlavor[0];

    /**
     * Provide a DataFlavor containing data wrap in classRef
     * @param classRef data class wrapped
     * @return a DataFlavor
     */
    public static DataFlavor createDataFlavor(Class<?> classRef) {
        try {
            // Uses the JVM-local object reference MIME type for the given class; the checked
            // ClassNotFoundException is rethrown unchecked.
            return new DataFlavor("application/x-java-jvm-local-objectref;class="+classRef.getName());
        }
        catch (ClassNotFoundException ex) {throw new RuntimeException(ex);}
    }

    /**
     * Prepare the XCNF data flavor.
     *
     * @return the XCNF data flavor for use as part of transferables
     * @see XCNFProvider
     */
    public static DataFlavor createXCNFDataFlavor() {
        try {
            XCNFInterface xcnf= XCNFProvider.get();
            return xcnf==null ? null : xcnf.getXCNFDataFlavor();
        }
        catch (Throwable ign) {
            logger.error("createXCNFDataFlavor failed: ",ign);
            return null;
        }
    }

    /**
     * Provide a Clipboard for application-local data exchange.
     *
     * @return the Clipboard
     */
    public static Clipboard getClipboard() {return mLocalClipboard;}

    public ApplicationLocalTransferable(String plainData, String htmlData, Class<T> dataClass, List<? extends T> data) {
        super(plainData, htmlData);
        // A null list becomes an empty one, so getData does not return null for objects built
        // here.
        if (data==null) data= new ArrayList<>(0);
        mData= data;
        mDataClass= dataClass;
    }
    @SafeVarargs
    public ApplicationLocalTransferable(String plainData, String htmlData, Class<T> dataClass, T... object) {
        super(plainData, htmlData);
        // The varargs objects are copied into a new list in their given order.
        ArrayList<T> data= new ArrayList<>(object.length);
        Collections.addAll(data, object);
        mData= data;
        mDataClass= dataClass;
    }
    public ApplicationLocalTransferable(Component c, Class<T> dataClass, List<? extends T> data) {
        this(null, null, dataClass, data);
        // The texts start as null and are filled from c afterwards; for components other than
        // JTable they stay null.
        initBasicData(c);
    }
    @SafeVarargs
    public ApplicationLocalTransferable(Component c, Class<T> dataClass, T... object) {
        this(null, null, dataClass, object);
        initBasicData(c);
    }

    public void initMyFlavors(DataFlavor... f) {
        // A null argument becomes an empty array; a non-null array is kept as given, without
        // copying.
        mFlavors= Objects.requireNonNullElseGet(f, () -> new DataFlavor[0]);
    }

    public final List<? extends T> getData() {return mData;}
    @SuppressWarnings("unchecked")
    public final <C> List<? extends C> getData(Class<C> dataClass) {
        // The list is returned only if the requested class is the data class or one of its
        // supertypes. For example, with data class String, getData(Object.class) returns the data
        // and getData(Integer.class) returns an empty list.
        if (dataClass.isAssignableFrom(mDataClass)) return (List<? extends C>)getData();
        else return Collections.emptyList();
    }

    protected DataFlavor[] getRicherFlavors() {
        DataFlavor xcnfFlav= supportsXCNF() ? XCNF_FLAVOR : null;
        if (xcnfFlav == null) return mFlavors;
        else {
            // For example, two own flavors give an array of three, with XCNF at index 2.
            int nFlav= mFlavors.length;
            DataFlavor[] result= new DataFlavor[nFlav+1];
            if (nFlav>0) System.arraycopy(mFlavors, 0, result, 0, nFlav);
            result[nFlav]= xcnfFlav;
            return result;
        }
    }

    protected Object getRicherData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Own flavors are checked first; by default their data is this transferable itself.
        if (isMyFlavor(flavor)) return getMyFlavorData(flavor);
        else if (flavor.equals(XCNF_FLAVOR) && supportsXCNF()) {
            // If createXCNFData returns null, nothing is cached and it is called again on the next
            // request.
            if (mXCNFData== null) mXCNFData= createXCNFData();
            return mXCNFData;
        }
        else throw new UnsupportedFlavorException(flavor);
    }

    protected Object getMyFlavorData(DataFlavor flavor) {return this;}
    protected boolean isMyFlavor(DataFlavor flavor) {return containsFlavor(mFlavors, flavor);}

    /**
     * Flag describing whether getRicherData() is able to represent this Transferable if flavor = XCNF_FLAVOR.
     *
     * @return true if this Transferable supports extended configuration
     */
    protected boolean supportsXCNF() {return false;}

    /**
     * Extended configuration object.
     *
     * @return the extended configuration data object, or null
     */
    protected Object createXCNFData() {return null;}
    protected void initBasicData(Component c) {
        Transferable t= null;
        if (c instanceof JTable) t= createTransferable((JTable)c);
        // Only a BasicTransferable result supplies text; a null result leaves both texts
        // unchanged.
        if (t instanceof BasicTransferable) {
            plainData= ((BasicTransferable)t).getPlainData();
            htmlData= ((BasicTransferable)t).getHTMLData();
        }
    }

    private static Transferable createTransferable(JTable table) {
        // With neither row nor column selection allowed, there is no selection to copy.
        if (!table.getRowSelectionAllowed() && !table.getColumnSelectionAllowed()) return null;

        int[] rows, cols;
        // When a dimension cannot be selected, all of it is taken. For example, with only row
        // selection, you get the selected rows across every column.
        if (!table.getRowSelectionAllowed()) {
            int rowCount= table.getRowCount();
            rows= new int[rowCount];
            for (int counter= 0; counter < rowCount; counter++) rows[counter]= counter;
        }
        else rows= table.getSelectedRows();
        if (!table.getColumnSelectionAllowed()) {
            int colCount= table.getColumnCount();
            cols= new int[colCount];
            for (int counter= 0; counter < colCount; counter++) cols[counter]= counter;
        }
        else cols= table.getSelectedColumns();

        // An empty selection produces no text at all.
        if (rows==null || cols==null || rows.length==0 || cols.length==0) return null;

        StringBuilder plainBuf= new StringBuilder();
        StringBuilder htmlBuf= new StringBuilder();
        htmlBuf.append("<html>\n<body>\n<table>\n");
        for (int row: rows) {
            htmlBuf.append("<tr>\n");
            for (int col: cols) {
                Object obj= table.getValueAt(row, col);
                String val= (obj==null) ? "" : obj.toString();
                // Every cell is followed by a tab. The last tab in each row is replaced by a
                // newline, and the last newline is then removed, so a 2×2 selection a, b, c, d
                // yields "a\tb\nc\td".
                plainBuf.append(val + "\t");
                htmlBuf.append("  <td>" + val + "</td>\n");
            }
            // We want a newline at the end of each row.
            plainBuf.deleteCharAt(plainBuf.length() - 1).append("\n");
            htmlBuf.append("</tr>\n");
        }
        // Remove the last newline.
        plainBuf.deleteCharAt(plainBuf.length() - 1);
        htmlBuf.append("</table>\n</body>\n</html>");
        return new BasicTransferable(plainBuf.toString(), htmlBuf.toString());
    }
}
