/*
 * Shows one generic business object read-only: a header with its Objektart long name and
 * identification name, and below it either a two-column attribute table or the text of the
 * exception the object raised on loading. The Swing component is built lazily on the first
 * getComponent call. Until then, setModel and updateView only store the model, which is why the
 * constructor can call setModel before any widget exists. loadComponent refills labels and table
 * from the current model, and getDisplayAttributes filters and renames the attributes by the
 * per-Objektart attribute settings.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWAttribut;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWGenericFachObjekt;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.dienste.schluessel.Objektart;
import de.priletia.uis.fw.dienste.schluessel.ObjektartAttribut;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

/**
 * Standard-View für generische Fachobjekte (Objekt-Instanzen von
 * {@link FWGenericFachObjekt}).
 */
public class FWGenericFachObjektView
    implements
        FWFachObjektView
{
    /**
     * Card names under which the table and the error text are registered in mCardPanel;
     * loadComponent shows one of them.
     */
    private static final String VIEW = "view";
    private static final String ERROR = "error";

    private FWGenericFachObjekt mModel;
    private JComponent          mComponent;
    private SortedJTable        mTable;
    private MyTableModel        mTableModel;
    private JLabel              mObjektartLabel;
    private JLabel              mObjektLabel;
    private CardLayout          mCardLayout;
    private JPanel              mCardPanel;
    private JTextArea           mErrorComp;
    /**
     * Objektart and attribute settings from the last mapAttributes call, kept so the settings are
     * looked up again only when the Objektart changes.
     */
    private FWObjektArt         mCurrentArt;
    private ObjektartAttribut.Set mCurrentAttrSet;

    public FWGenericFachObjektView() {
        this(null);
    }

    public FWGenericFachObjektView( FWGenericFachObjekt model ) {
        setModel(model);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized JComponent getComponent() {
        // The first call builds the widgets and fills them at once; later calls return the same
        // component.
        if (mComponent == null) {
            mComponent = createComponent();
            loadComponent();
        }
        return mComponent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void updateView() {
        // Before getComponent has run there are no widgets to fill, so the call does nothing; the
        // model is read when the component is first built.
        if (mComponent == null) {
            return;
        }
        loadComponent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final FWFachObjekt getModel() {
        return mModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized void setModel( FWFachObjekt obj ) {
        // An object that is not an FWGenericFachObjekt fails the cast with a ClassCastException,
        // after detachModel has already cleared the previous model.
        detachModel();
        mModel = (FWGenericFachObjekt)obj;
        updateView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void detachModel() {
        mModel = null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Im View wird nichts verändert, also wird auch nichts in das Model
     * übertragen. Diese Methode tut deswegen nichts.
     */
    @Override
    public synchronized void updateModel() {
    }

    public FWAttribut[] getDisplayAttributes() {
        Objektart art;
        FWAttribut[] atts;
        // Without a model the array stays empty, so mapAttributes is never reached with a null
        // Objektart.
        if (mModel == null) {
            art = null;
            atts = new FWAttribut[0];
        }
        else {
            art = mModel.getObjektart();
            atts = mModel.getAttribute();
        }
        if (atts.length > 0) {
            atts = mapAttributes(art, atts);
        }
        return atts;
    }

    protected JComponent createComponent() {
        JPanel root = new JPanel(new BorderLayout());
        root.add(createIdentifyComponent(), BorderLayout.NORTH);
        root.add(createAttributesComponent(), BorderLayout.CENTER);
        return root;
    }

    /**
     * Both value labels get a bold variant of the default label font; the LabeledPairLayout pairs
     * each "label" component with the following "field".
     */
    private JComponent createIdentifyComponent() {
        mObjektartLabel = new JLabel();
        mObjektLabel = new JLabel();
        Font oldFont = mObjektartLabel.getFont();
        Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
        mObjektartLabel.setFont(newFont);
        mObjektLabel.setFont(newFont);
        JPanel root = new JPanel(new LabeledPairLayout());
        root.add(new JLabel("Objektart"), "label");
        root.add(mObjektartLabel, "field");
        root.add(new JLabel("Objekt"), "label");
        root.add(mObjektLabel, "field");
        root.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        return root;
    }

    private JComponent createAttributesComponent() {
        mTableModel = new MyTableModel();
        mTable = new SortedJTable(mTableModel);

        mErrorComp = new JTextArea(15, 20);
        mErrorComp.setEditable(false);
        mErrorComp.setLineWrap(true);
        mErrorComp.setWrapStyleWord(true);

        mCardLayout = new CardLayout();
        mCardPanel = new JPanel(mCardLayout);
        mCardPanel.add(new JScrollPane(mTable), VIEW);
        mCardPanel.add(new JScrollPane(mErrorComp), ERROR);

        return mCardPanel;
    }

    protected void loadComponent() {
        Objektart art;
        String name;
        FWException ex;

        // With no model the labels become empty and the table is emptied through
        // getDisplayAttributes.
        if (mModel == null) {
            art = null;
            name = null;
            ex = null;
        }
        else {
            art = mModel.getObjektart();
            name = mModel.getIdentificationName();
            ex = mModel.getLoadException();
        }
        String display;
        // A load exception wins over the attributes: its message, plus its details on a new line
        // if present, goes into the error area and the table keeps its old rows.
        if (ex != null) {
            StringBuffer sb = new StringBuffer(ex.getMessage());
            String details = ex.getDetails();
            if (details != null) {
                sb.append('\n');
                sb.append(details);
            }
            mErrorComp.setText(sb.toString());
            display = ERROR;
        }
        else {
            // The new rows replace the old ones, then the table is asked to sort them again.
            mTableModel.init(getDisplayAttributes());
            mTable.doSort();
            display = VIEW;
        }
        mObjektartLabel.setText(art == null ? "" : art.getLangname());
        mObjektLabel.setText(name == null ? "" : name);
        mCardLayout.show(mCardPanel, display);
    }

    /**
     * Keeps only the attributes marked visible in the Objektart's attribute settings, in their
     * original order, and replaces the name with the Klarname where it differs; e.g. an attribute
     * "x" with Klarname "y" becomes a new FWAttribut("y", same value), while one whose Klarname is
     * "x" is reused as is.
     */
    private FWAttribut[] mapAttributes( Objektart art, FWAttribut[] attributes ) {
        FWObjektArt objektArt = new FWObjektArt(art);
        // FWObjektArt equality decides whether the cached settings still fit; showing the same
        // Objektart again skips ObjektartAttribut.Set.getFor.
        if (!objektArt.equals(mCurrentArt)) {
            mCurrentArt = objektArt;
            mCurrentAttrSet = ObjektartAttribut.Set.getFor(objektArt);
        }
        ObjektartAttribut.Set attrSet = mCurrentAttrSet;

        ArrayList<FWAttribut> list = new ArrayList<FWAttribut>(attributes.length);
        for (FWAttribut attribute : attributes) {
            FWAttribut item = attribute;
            final String name = item.getName();
            ObjektartAttribut attr = attrSet.get(name);
            if (attr.isSichtbar()) {
                String klarname = attr.getKlarname();
                if (!name.equals(klarname)) {
                    item = new FWAttribut(klarname, item.getValue());
                }
                list.add(item);
            }
        }

        FWAttribut[] result = new FWAttribut[list.size()];
        list.toArray(result);
        return result;
    }


    /**
     * Table model with the fixed header "Attribut"/"Wert"; row i shows the name and value of the
     * i-th entry of the array last passed to init.
     */
    private static final class MyTableModel
        extends
            AbstractTableModel
    {
        private static final long serialVersionUID = -5312611550520964433L;

        private static final String[] mHeader = new String[] { "Attribut", "Wert", };
        private FWAttribut[] mAttributes;

        public MyTableModel() {
            init(new FWAttribut[0]);
        }

        public MyTableModel( FWAttribut[] attributes ) {
            init(attributes);
        }
        
        /**
         * Swaps in the whole array and notifies the listeners so the table redraws; the array
         * reference is stored as passed.
         */
        public void init( FWAttribut[] attributes ) {
            mAttributes = attributes;
            fireTableDataChanged();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getRowCount() {
            return mAttributes.length;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getColumnCount() {
            return mHeader.length;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getColumnName( int col ) {
            return mHeader[col];
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValueAt( int row, int col ) {
            FWAttribut attr = mAttributes[row];
            // Column 0 is the name; every other column index yields the value.
            if (col == 0) {
                return attr.getName();
            }
            else {
                return attr.getValue();
            }
        }
    }
}
