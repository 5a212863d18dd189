/*
 * Shows one Zuordnung in a Swing panel. The top part names the assignment kind, the two object
 * types and the two business objects. Below it is a sorted two-column table of attribute names and
 * values, or an error text in its place. getComponent builds the widgets once and then calls
 * loadComponent; setModel and updateView refill the display only after that first build.
 * loadComponent calls reload, which loads both objects through the provider and queries the
 * assignment table row for the model. reload then caches the matching columns in mAttributes and
 * mAttributeMap, or stores the SQL failure in mLoadException, and loadComponent reads those fields
 * to choose the table card or the error card.
 */
package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import de.priletia.uis.fw.FWAttribut;
import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWFachObjektProvider;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Log;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.schluessel.Objektart;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.fw.gui.SortedJTable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stellt einen View für Zuordnungen dar. Im oberen Teil des View werden die
 * Objektarten des Zuordnungsobjekts und die beiden beteiligten Objekte
 * dargestellt, darunter werden die relevanten Attribute angezeigt.
 */
public class GenericZuordnungView {
    
    /**
     * Logger der Klasse
     */
    private static final Logger logger = LoggerFactory.getLogger(GenericZuordnungView.class);
    
    /**
     * Card names for mCardLayout: VIEW is the scrolled attribute table and ERROR is the scrolled
     * error text.
     */
    private static final String VIEW = "view";
    private static final String ERROR = "error";
    
    /**
     * Dienst, von dem die Datenbankverbindung bezogen wird.
     */
    private final ZuordnungsDienst mDienst;
    
    /**
     * Das Model, welches angezeigt wird.
     */
    private Zuordnung mModel;
    /**
     * Das erste zugeordnete Fachobjekt.
     */
    private FWFachObjekt mObjekt1;
    /**
     * Das zweite zugeordnete Fachobjekt.
     */
    private FWFachObjekt mObjekt2;
    
    private JComponent mComponent;
    private SortedJTable mTable;
    private MyTableModel mTableModel;
    
    private JLabel mObjektartZuordnungLabel;
    private JLabel mObjektartLabel1;
    private JLabel mObjektartLabel2;
    private JLabel mObjektLabel1;
    private JLabel mObjektLabel2;

    private CardLayout mCardLayout;
    private JPanel mCardPanel;
    private JTextArea mErrorComp;
    
    /**
     * Das Fachobjekt Model zum Nachladen der Fachobjekte
     */
    private final FWFachObjektProvider mFachObjektProvider;
    
    
    /**
     * Zusammengestellte Attribute im Model dieser View
     */
    private FWAttribut[] mAttributes = new FWAttribut[0];
    /**
     * Keyed by the upper-cased column name and replaced as a whole only by a successful reload, so
     * after a failed reload both this map and mAttributes still hold the previous result.
     */
    private Map<String, FWAttribut> mAttributeMap = new HashMap<String, FWAttribut>();
    
    /**
     * Fehler, der beim Nachladen der Attribute aufgetreten ist.
     */
    private FWException mLoadException = null;
    
    
    /**
     * Without a dienst, getConnection falls back to the current Context connection; without a
     * model, the first getComponent shows an empty view.
     */
    public GenericZuordnungView(FWFachObjektProvider provider) {
        this(null, provider, null);
    }
    
    
    public GenericZuordnungView(FWFachObjektProvider provider, Zuordnung model) {
        this(null, provider, model);
    }
    
    /**
     * setModel runs here while mComponent is still null, so updateView returns at once and no
     * database access happens until getComponent is first called.
     */
    public GenericZuordnungView(ZuordnungsDienst dienst, FWFachObjektProvider provider, Zuordnung model) {
        mFachObjektProvider = provider;
        mDienst = dienst;
        setModel(model);
    }
    
    /** Liefert die Komponente fuer den View. Beim ersten Aufruf wird sie
     * aufgebaut und mit den Daten des Models beschickt.
     */
    public final synchronized JComponent getComponent() {
        // The check runs inside the synchronized method, so the widgets are built only once;
        // loadComponent has to follow createComponent because it writes into the labels, table and
        // cards created there.
        if (mComponent == null) {
            mComponent = createComponent();
            loadComponent();
        }
        return mComponent;
    }
    
    /**
     * Aktualisiert den Schirm mit den im Model definierten Daten. Wird die
     * Methode aufgerufen, bevor der View getComponent() aufgerufen wurde, hat
     * der Aufruf keine Wirkung.
     */
    public synchronized void updateView() {
        if (mComponent == null)
            return;
        loadComponent();
    }

    /**
     * Liefert das Model.
     * 
     * @return das Model des Views
     */
    public final Zuordnung getModel() {
        return mModel;
    }

    /**
     * Legt ein neues Model am View fest.
     * 
     * @param obj die Zuordnung, die angezeigt werden soll.
     */
    public final synchronized void setModel(Zuordnung obj) {
        // detachModel is not final, so a subclass hook runs before the new model is stored;
        // passing null and refreshing blanks the display.
        detachModel();
        mModel = obj;
        updateView();
    }

    /**
     * Ablösen des Models vom View, ohne dass ein neues gesetzt wird.
     */
    public void detachModel() {
        // Only clears the reference; the display keeps showing the old data until loadComponent
        // runs again.
        mModel = null;
    }
    
    /**
     * Leere Methode, denn der View kann das Model nicht ändern.
     */
    public synchronized void updateModel() {}

    // create view components when first called
    protected JComponent createComponent() {
        
        // The identifying labels sit at the top, and the attribute table or error card fills the
        // remaining space.
        JPanel root = new JPanel(new BorderLayout());
        root.add(createIdentifyComponent(), "North");
        root.add(createAttributesComponent(), "Center");
        return root;
        
    }

    private JComponent createIdentifyComponent() {
        
        mObjektartZuordnungLabel = new JLabel();
        mObjektartLabel1    = new JLabel();
        mObjektartLabel2    = new JLabel();
        mObjektLabel1       = new JLabel();
        mObjektLabel2       = new JLabel();
        
        // Labels, die die Objekte darstellen, werden fett gemacht.
        Font oldFont = mObjektartZuordnungLabel.getFont();
        // The bold font is derived from a fresh label's default font, keeping its name and size.
        Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
        mObjektartZuordnungLabel.setFont(newFont);
        mObjektLabel1.setFont(newFont);
        mObjektLabel2.setFont(newFont);
        
        JPanel root = new JPanel(new LabeledPairLayout());
        root.add(new JLabel("Zuordnungsart"), "label");
        root.add(mObjektartZuordnungLabel, "field");
        root.add(mObjektartLabel1, "label");
        root.add(mObjektLabel1, "field");
        root.add(mObjektartLabel2, "label");
        root.add(mObjektLabel2, "field");

        // 7-pixel padding on all four sides around the label grid.
        root.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        
        return root;
    }

    private JComponent createAttributesComponent() {
        
        mTableModel = new MyTableModel();
        // The table wraps mTableModel, and loadComponent calls doSort after each init so that new
        // rows are sorted again.
        mTable = new SortedJTable(mTableModel);
        
        mErrorComp = new JTextArea(15, 20);
        mErrorComp.setLineWrap(true);
        mErrorComp.setWrapStyleWord(true);        
        
        mCardLayout = new CardLayout();
        // Both cards are added now; loadComponent only switches which one is visible.
        mCardPanel = new JPanel(mCardLayout);
        mCardPanel.add(new JScrollPane(mTable), VIEW);
        mCardPanel.add(new JScrollPane(mErrorComp), ERROR);
        return mCardPanel;
    }
    
    /**
     * Eigentliche Methode, um die Komponente anzuzeigen.
     * Ist kein Model gesetzt, wird eine leere Anzeige dargestellt.
     */
    protected void loadComponent() {
        
        // With a null model, every label gets "" and the table gets an empty array, without
        // touching the database.
        Zuordnung zuordN = mModel;

        // prepare
        FWAttribut[] attributes;
        ObjektartZuordnung oaz;
        String name1;
        String name2;
        FWObjektArt art1;
        FWObjektArt art2;
        FWException ex;
        
        if (zuordN == null) {
            attributes = new FWAttribut[0];
            oaz = null;
            name1 = null;
            name2 = null;
            art1 = null;
            art2 = null;
            ex = null;
            
        }
        else {
            
            // reload has to run first, because getAttribute, getLoadException and the
            // mObjekt1/mObjekt2 fields read below are refreshed by it.
            reload();
            
            // Table
            attributes = getAttribute();
            oaz = zuordN.getObjektartZuordnung();
            // Each part of the header is taken null-tolerantly, so a missing ObjektartZuordnung or
            // unloadable object only leaves its label blank.
            art1 = (oaz == null) ? null : oaz.getArt1();
            art2 = (oaz == null) ? null : oaz.getArt2();
            name1 = (mObjekt1 == null) ? null : mObjekt1.getIdentificationName();
            name2 = (mObjekt2 == null) ? null : mObjekt2.getIdentificationName();
            ex = getLoadException();
        }
        
        // beschicken

        String display;
        
        // On error, the table model is not re-initialised, so it keeps its previous rows behind
        // the hidden card; the message is shown first, with the details on the following line when
        // present.
        if (ex != null) {
            StringBuilder sb = new StringBuilder(ex.getMessage());
            String details = ex.getDetails();
            if (details != null) {
                sb.append('\n');
                sb.append(details);
            }
            mErrorComp.setText(sb.toString());
            display = ERROR;
        }
        else {
            // init fires a data-changed event, and doSort then reapplies the current sort to the
            // new rows.
            mTableModel.init(attributes);
            mTable.doSort();
            display = VIEW;            
        }
        
        // The header labels are filled in both the error and the table case; every null yields an
        // empty string.
        mObjektartZuordnungLabel.setText((oaz == null) ? "" : oaz.getLangname());
        Objektart oa1 = (art1 == null) ? null : art1.getSchluessel();
        Objektart oa2 = (art2 == null) ? null : art2.getSchluessel();
        mObjektartLabel1.setText((oa1 == null) ? "" : oa1.getKurzname());
        mObjektartLabel2.setText((oa2 == null) ? "" : oa2.getKurzname());
        mObjektLabel1.setText((name1 == null) ? "" : name1);
        mObjektLabel2.setText((name2 == null) ? "" : name2);
        
        // The card is switched last, after both the table and the labels hold their new content.
        mCardLayout.show(mCardPanel, display);
        
    }
    
    /**
     * Returns the cached array itself rather than a copy; it is empty until the first successful
     * reload.
     */
    public final FWAttribut[] getAttribute() {
        return mAttributes;
    }
    
    /**
     * Names must be upper case, as stored by reload; a lower-case name finds nothing and returns
     * null.
     */
    public FWAttribut getAttribut(String name) {
        return mAttributeMap.get(name);
    }
    
    public final FWException getLoadException() {
        return mLoadException;
    }
    
    /**
     * Lädt die Attribute der Zuordnung neu und puffert sie am View.
     */
    public synchronized void reload() {
      
        // Attribute unter Verwendung der Spaltennamen der Zuordnungsobjektart
        // aus der DB nachladen
        
        ObjektartZuordnung oaz = mModel.getObjektartZuordnung();
        
        // Requires a non-null model with a non-null ObjektartZuordnung; loadComponent calls this
        // only when a model is set.
        String table = oaz.getZuordnungTabName();
        String spalte1 = oaz.getZuordnungSpalte1();
        String spalte2 = oaz.getZuordnungSpalte2();
        String typspalte = oaz.getZuordnungTypSpalte();

        boolean hatVon = oaz.hatVon();
        
        FWUISID uisid1 = mModel.getUISID1();
        FWUISID uisid2 = mModel.getUISID2();

        // Both objects are loaded before the query; each is null when there is no provider or
        // loading fails, which only blanks its name label.
        mObjekt1 = getFachObjekt(uisid1);
        mObjekt2 = getFachObjekt(uisid2);
                
        // The query is assembled as text from the table and column names of the ObjektartZuordnung
        // and the two id numbers. For example, table T, columns A and B, and ids 5 and 9 give
        // "select * from T where A = 5 and B = 9".
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(table);
        sb.append(" where ");
        sb.append(spalte1);
        sb.append(" = ");
        sb.append(uisid1.getNr());
        sb.append(" and ");
        sb.append(spalte2);
        sb.append(" = ");
        sb.append(uisid2.getNr());
        // The type condition is added only when the ObjektartZuordnung names a type column, and
        // the model's type is appended as is.
        if (typspalte != null) {
            sb.append(" and ");
            sb.append(typspalte);
            sb.append(" = ");
            sb.append(mModel.getTyp());
        }
        
        Timestamp von = null;
        
        // A non-null VON becomes the single "?" placeholder, bound below; a null VON gives "and
        // VON is null" and no parameter.
        if (hatVon) {
            von = mModel.getAttributes().getVon();
            sb.append(" and ");
            sb.append("VON");
            if (von != null)
                sb.append(" =?");
            else
                sb.append(" is null");
        }
        
        String sqlClause = sb.toString();
        PreparedStatement jdbcStatement = null;
        
        try {
            
            // The connection comes from the dienst or the current Context and is not closed here,
            // only the statement.
            Connection connection = getConnection();
            jdbcStatement = connection.prepareStatement(sqlClause);

            // von is assigned only inside the hatVon branch, so binding parameter 1 happens
            // exactly when " =?" was appended.
            if (von != null) {
                jdbcStatement.setObject(1, von);
            }
            
            // SQL Statement ausfuehren
            long start = 0L;
            // Statement text and run time are logged only when both the framework Log switch and
            // the logger's info level are on.
            boolean log = Log.isEnabled() && logger.isInfoEnabled();
            if (log) {
                logger.info("SQL: " + sqlClause);
                start = System.currentTimeMillis();
            }
            ResultSet res = jdbcStatement.executeQuery();
            if (log) {
                logger.info("milliseconds: " + (System.currentTimeMillis() - start));
            }

            // Spalten aus der Tabelle ziehen, die in der Zuordnung als Spalte auftauchen. 
            List<String> considerColumnNames = Zuordnung.getColumnNames(oaz);
            // The names are upper-cased so that they match the upper-cased metadata names without
            // regard to case; null entries are skipped.
            Set<String> columnNamesSet = new HashSet<String>(considerColumnNames.size());
            for (String columnName : considerColumnNames) {
                if (columnName != null)
                    columnNamesSet.add(columnName.toUpperCase());
            }

            // read attributes
            ResultSetMetaData metaData = res.getMetaData();
            int numberOfColumns = metaData.getColumnCount();
            List<FWAttribut> attributes = new ArrayList<FWAttribut>(numberOfColumns);
            Map<String, FWAttribut> attributeMap = new HashMap<String, FWAttribut>();

            // Only the first row is read. With no matching row, the attribute list stays empty and
            // no error is set, so an empty table is shown.
            if (res.next()) {
                for (int i = 1; i <= numberOfColumns; i++) {
                    // Attributes keep the column order of the result set, and columns outside the
                    // assignment's column list are dropped.
                    String name = metaData.getColumnName(i).toUpperCase();
                    
                    if (columnNamesSet.contains(name)) {
                        Object val = res.getObject(i);
                        FWAttribut attr = new FWAttribut(name, val);
                        attributes.add(attr);
                        attributeMap.put(name, attr);
                    }
                }
            }
            
            // Setting jdbcStatement to null after closing tells the finally block that nothing is
            // left to close on this path.
            res.close();
            jdbcStatement.close();
            jdbcStatement = null;

            // The cached fields change only after the whole read has succeeded, and a stale error
            // is cleared at the same time.
            mAttributes = attributes.toArray(new FWAttribut[attributes.size()]);
            mAttributeMap = attributeMap;
            mLoadException = null;
        }
        catch (SQLException ex) {
            // The stored error carries the full SQL text; mAttributes and mAttributeMap keep their
            // previous contents.
            mLoadException = new FWDBException("Fehler beim Ausführen des SQL Statements:\n"+sqlClause, ex);
        }
        finally {
            // Reached with a non-null statement only when an exception left it open; a failure
            // while closing it is ignored.
            if (jdbcStatement != null) {
                try {
                    jdbcStatement.close();
                    jdbcStatement = null;
                }
                catch (SQLException ignored) {}
            }
        }
    }
    
    /**
     * Liefert ein Fachobjekt zum übergebenen Schlüssel.
     * 
     * @param id der Schlüssel des Fachobjektes
     * 
     * @return das geladene Fachobjekt oder <code>null</code>, wenn nicht geladen werden konnte.
     */
    public FWFachObjekt getFachObjekt(FWUISID id) {
        // Returns null when there is no provider or load throws FWException; other exceptions pass
        // through to the caller.
        try {
            if (mFachObjektProvider == null)
                return null;
            return mFachObjektProvider.load(id);
        } catch (FWException ex) {
            return null;
        }

    }

    protected Connection getConnection() {
        // A configured dienst takes priority over the thread's current Context.
        if (mDienst != null)
            return mDienst.getConnection();
        return Context.current().connection;
    }
    
    /**
     * Tabellenmodell zur Anzeige der Attribute des Zuordnungsobjektes.
     */
    private static final class MyTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 3658333358180346757L;
		/**
		 * Column 0 shows the attribute name and column 1 shows its value.
		 */
		private static final String[] mHeader = { "Attribut", "Wert" };
        private FWAttribut[] mAttributes;
        
        public MyTableModel() {
            init(new FWAttribut[0]);
        }
        
        public MyTableModel(FWAttribut[] attributes) {
            init(attributes);
        }
        
        /**
         * The array must not be null, because getRowCount reads its length; each call replaces the
         * rows and notifies the table.
         */
        public void init(FWAttribut[] attributes) {
            mAttributes = attributes;
            fireTableDataChanged();
        }

        public int getRowCount() {
            return mAttributes.length;
        }

        public int getColumnCount() {
            return mHeader.length;
        }
        
        public String getColumnName(int col) {
            return mHeader[col];
        }

        /**
         * Any column other than 0 returns the value, so only the two header columns are
         * meaningful.
         */
        public Object getValueAt(int row, int col) {
            FWAttribut attr = mAttributes[row];
            if (col == 0)
                return attr.getName();
            return attr.getValue();
        }
    }
}
