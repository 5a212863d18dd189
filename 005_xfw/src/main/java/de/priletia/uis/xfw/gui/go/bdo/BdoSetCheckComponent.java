package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.gui.ActionListSelectionAdapter;
import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.FWDefaultCellEditor;
import de.priletia.uis.fw.gui.TextInputArea;
import de.priletia.uis.fw.util.FWUtility;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.bdo.BdoArtNameComparator;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.impl.DefaultGeschaeftsobjektSet;
import de.priletia.uis.xfw.gui.ExtendedMouseAdapter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardActionListener;
import de.priletia.uis.xfw.gui.action.bdo.AbstractBdoListeWaehlenAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;
import de.priletia.uis.xfw.gui.go.AbstractGeschaeftsobjektRowAdapter;
import de.priletia.uis.xfw.gui.go.GenericGeschaeftsobjektController;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektTable;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektTableModel;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektViewController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

/**
 * Repräsentiert ein Set von Benutzerobjekten mit einer Möglichkeit, Objekte als Markiert aber auch nur als "gewählt" auszuzeichen.
 * Der {@link GenericGeschaeftsobjektController} wird als auch das Action-Panel mit den Knöpfen
 * {@literal Alle} und {@literal Keine} nur lazy erzeugt, bei {@link #getDisplayComponent()}.
 * Wird ein Eintrag selektiert, dann wird automatisch sein Text in der Beschreibung dargestellt.
 * <p>
 * Die {@link #getSelected() selektierten Objekte} und die {@link #getMarkiert() markierten Objekte}
 * werden mit der Tabellenanzeige synchronisiert. Geöffnet werden BDOs über
 * {@link BdoActionExecuter#bearbeiten}. Das Kontext-Menu
 * läßt sich über {@link #initKontextMenu(JPopupMenu, ActionListSelectionAdapter)} erweitern, die ersten 2 Actions
 * sind Markierungs-Actions für mehrere selektierte Objekte.
 */
public class BdoSetCheckComponent {
	
	/**
	 * Die GO-Liste
	 */
	private GeschaeftsobjektSet<Benutzerobjekt> mBdoSet;
	
	/**
	 * Der Controller
	 */
	private GenericGeschaeftsobjektController<Benutzerobjekt> goCtrl;
	
    // ---- Variable Membervariablen ----
    
	/**
	 * Das Panel als Display-Component.
	 * Wird initial erzeugt bei {@link #getDisplayComponent()}.
	 */
	private JPanel mDisplayComponent;

	/**
	 * Knöpfe unten zum Markieren der Einträge.
	 * Wird initial erzeugt bei {@link #getDisplayComponent()}.
	 */
	private ButtonPane mActionPanel;

	private final JButton mAllButton = new JButton("Alle");
	private final JButton mNoneButton = new JButton("Keine");

	/**
	 * Ein Textarea der {@link de.priletia.uis.fw.gui.TextInputArea TextInputArea} mit {@link de.priletia.uis.fw.gui.TextInputArea#setDisplayOnlyMode(boolean) DisplayOnlyMode(true)}
	 * für die Beschreibung der selektierten Objekte.
	 * Wird erzeugt bei {@link #getDisplayComponent()}, wenn laut {@link #setWantDescriptionField(boolean, boolean)} gewünscht.
	 */
	private TextInputArea mDescriptionField;
	
	/**
	 * Speicher alle Objekte als Key, Markiert als Value
	 */
	private final HashMap<Benutzerobjekt, Boolean> mMarkMap = new HashMap<>();
	
	/**
	 * Ein externen Filter, gesetzt mit {@link #setFilter(Predicate)}, bzw. {@literal true}
	 */
	private Predicate<Benutzerobjekt> mFilter = (b) -> true;
	
	/**
	 * Erlaubte BDO-Typen, default null, alle erlaubt
	 */
	private Class<?> mBdoClass;
	
	/**
	 * @see #setModifySetActions(boolean)
	 */
	private boolean mModifySetActions;
	
	/**
	 * @see #setWantDescriptionField(boolean, boolean)
	 */
	private boolean mWantDescriptionField = true;
	
	/**
	 * @see #setWantDescriptionField(boolean, boolean)
	 */
	private boolean mWantDescriptionEditable = true;
	
	/**
	 * @see #setShowBdoDienststelle(boolean)
	 */
	private boolean mShowBdoDienststelle;
	
	/**
	 * Ein default Transferhandler im Anzeigebereich
	 */
	private BdoTransferHandler mTransferHandler;

    /**
     * Mit default BDO-Set.
     */
    public BdoSetCheckComponent() {
    	this(new DefaultGeschaeftsobjektSet());
    }

    /**
     * Übernimmt default flags:
     * <p>
     * <ul>
     * <li>keine spezifische Benutzerobjekt-Typ. Ansonsten muss die Methode {@link #filterSupported(List)} ggf. überschrieben werden.</li>
     * <li>{@link #setModifySetActions(boolean) false}</li>
     * <li>Beschreibungsfeld mit Edit-Button.</li>
     * </ul>
     * 
     * @param bdoSet
     * 		Das Model, nicht {@literal null}.
     */
    public BdoSetCheckComponent(GeschaeftsobjektSet<Benutzerobjekt> bdoSet) {
    	setModel(bdoSet);
    }

    /**
     * Setzt, ob modifizierende Aktionen (Knöpfe 'Selektieren' und 'Einfügen', Kontext-Menu 'Entfernen') angeboten werden.
     * Voreinstellung: false.
     * 
     * @param option {@literal true} erlaubt modifizierende Aktionen
     */
    public void setModifySetActions(boolean option) {
    	mModifySetActions = option;
    }
    
    /**
     * Konfiguriert die Anzeige des Beschreibungsfeldes (dort wird die {@link Benutzerobjekt#getBeschreibung() BDO-Beschreibung} der
     * ausgewählten Objekte angezeigt) und den Edit-Button. Voreinstellung: Anzeige = {@literal true} und Edit = {@literal true}.
     * 
     * @param wantIt {@literal true} Beschreibungsfeld wird angezeigt, ggf. mit Edit-Button.
     * @param editable {@literal true} Edit eingerichtet
     */
    public void setWantDescriptionField(boolean wantIt, boolean editable) {
    	mWantDescriptionField = wantIt;
    	mWantDescriptionEditable = editable;
    }

    /**
     * Sollen Dienststelle mit von angezeigt werden
     * 
     * @param option {@literal true} auf Wunsch und vorhanden, dann auch Dienststelle muss in Spaltenauswahl aufgenommen werden.
     */
    public void setShowBdoDienststelle(boolean option) {
    	mShowBdoDienststelle = option;
    }
    
    /**
     * Setzt die erlaubte Class, default {@literal null}, d.h. alle Typen erlaubt.
     * 
     * @param bdoClass entweder {@literal null} oder eine Abtstammung von {@link Benutzerobjekt} sein.
     */
    public void setBdoClass(Class<?> bdoClass) {
    	mBdoClass = bdoClass;
    }
    
    /**
     * Setzt einen Filter-Predicate beim Einfügen der BDOs
     * 
     * @param filter ein Predicate, nicht {@literal null}
     */
    public void setFilter(Predicate<Benutzerobjekt> filter) {
    	mFilter = Objects.requireNonNull(filter);
    }

    /**
     * Hinweis auf die Hinzufüge-Aktionen mit dem Objekttyp-Text "Objekte".
     * @param panel Panel im Dialog zu welche der Hint angehängt wird.
     * @see #addModifySetHint(JPanel, String) 
     */
    public void addModifySetHint(JPanel panel) {
    	addModifySetHint(panel, "Objekte");
    }
    
    /**
     * Hinweis auf die Hinzufüge-Aktionen.
     * @param panel Panel im Dialog zu welche der Hint angehängt wird.
     * 		Aufruf wie z.B. {@code addModifySetHint(panel,"Objekte")}
     * @param objectTypeName einen Objekttyp-spezifischen Text wie {@literal "Objekte"} oder {@literal "Dokumente"}
     */
    public void addModifySetHint(JPanel panel, String objectTypeName) {
    	panel.add(new JLabel("Über die Knöpfe 'Selektieren' und 'Einfügen' oder durch Hineinziehen können Sie weitere "
    			+ objectTypeName));
    	panel.add(new JLabel("aus dem Objekt-Browser zur Auswahl hinzunehmen."));
    }
    
    /**
     * Bereitet das {@link #getDisplayComponent() Display-Component} in
	 * {@link #mDisplayComponent} vor: Tabelle des Controllers, ggf. Beschreibungsfeld
	 * und das Action-Panel mit den Knöpfen.
     */
	private void initDisplayComponent() {
		JPanel table = getGoController().getDisplayComponent();
		table.setBorder(null);
		
		JComponent tableComp;
		if (mWantDescriptionField) {
			JToolBar toolbar = null;
			if (mWantDescriptionEditable) {
				JButton editBut = new JButton(new DescribeAction());
				toolbar = new JToolBar(SwingConstants.VERTICAL);
				toolbar.setBorder(BorderFactory.createEtchedBorder());
				toolbar.setFloatable(false);
				toolbar.setRollover(true);
				toolbar.add(editBut);
			}
	    	// Two visible rows. Display-only mode keeps users from typing; changes go through
	    	// DescribeAction.
	    	mDescriptionField = new TextInputArea(-1,2).useWordWrapping();
	    	mDescriptionField.setDisplayOnlyMode(true);
	    	JLabel title = new JLabel("  Beschreibung  ");
	    	JPanel descPanel = new JPanel(new BorderLayout());
	    	descPanel.add(new JScrollPane(mDescriptionField),BorderLayout.CENTER);
	    	descPanel.add(title, BorderLayout.WEST);
	    	if (toolbar != null) {
	    		descPanel.add(toolbar, BorderLayout.EAST);
	    	}
	    	JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	    	
	    	// Weight 1 gives all extra height to the table, so the description area keeps its size
	    	// when the window grows.
	    	splitPane.setResizeWeight(1);
	    	splitPane.add(table);
	    	splitPane.add(descPanel);

	    	tableComp = splitPane;
		} else {
	    	mDescriptionField = null;
	    	tableComp = table;
		}
    	
    	// Kompoment-Display Estellen mit Knöpfen
    	mDisplayComponent = new JPanel(new BorderLayout());
    	mDisplayComponent.add(tableComp, BorderLayout.CENTER);
    	mDisplayComponent.add(getActionVC(), BorderLayout.SOUTH);
    	mDisplayComponent.setBorder(BorderFactory.createTitledBorder(" Benutzerobjekte "));
    	
    	// The listeners are attached on each initialization; since this only runs while
    	// mDisplayComponent is null, it normally happens once.
    	mAllButton.addActionListener(StandardActionListener.of((e) -> setAllMarkiert(true)));
    	mNoneButton.addActionListener(StandardActionListener.of((e) -> setAllMarkiert(false)));

    	// Read at first display only; calling setModifySetActions later has no effect on the
    	// buttons.
    	if (mModifySetActions) {
    		addSelectInsertButtons();
    	}
    	// The wider minimum leaves room for the extra Dienststelle column. The height is always
    	// forced to 400, whatever the content prefers.
    	int preferredMinWidth = mShowBdoDienststelle ? 710 : 600;
    	Dimension d = mDisplayComponent.getPreferredSize();
    	int width = Math.max(preferredMinWidth, d.width);
    	d.setSize(width, 400);
    	mDisplayComponent.setPreferredSize(d);
    }

	private void addSelectInsertButtons() {
		JButton selectButton = new JButton(new AbstractBdoListeWaehlenAction("Selektieren") {
        	private static final long serialVersionUID = 3031900517017180591L;

    		@Override
    		public Class<?> getBDOClass() {
    			return mBdoClass;
    		}

    		@Override
    		public List<? extends Benutzerobjekt> getBDOs() {
    			// Empty start list: the selection dialog begins without preselected objects.
    			return new ArrayList<>(0);
    		}

    		@Override
    		protected Component getComponentToHide() {
    			return mDisplayComponent;
    		}

    		@Override
    		public void setBDOs(List<Benutzerobjekt> bdos, GeschaeftsobjektViewController<?> vc) {
    			// A null list means the selection was cancelled, so nothing is inserted.
    			if (bdos != null) {
    				handleInsert(bdos);
    			}
    		}
    	});
    	
		JButton insertButton = new JButton("Einfügen");
		insertButton.addActionListener(StandardActionListener.of((event) -> {
			insertClicked(event);
		}));
		getActionVC().addButton(selectButton);
		getActionVC().addButton(insertButton);
	}

	private void insertClicked(ActionEvent event) {
		Component comp = Functions.getComponent(event);
		BdoActionExecuter exec = BdoActionExecuter.getInstance();
		List<Benutzerobjekt> bdos = exec.getCurrentBDOs();
		// Without current BDOs in the object browser, only a hint is shown and the set stays
		// unchanged.
		if (bdos.isEmpty()) {
			exec.showSelectionRequired(comp);
			return;
		}
		handleInsert(bdos);
	}
	
    /**
     * Liefert den DisplayComponenten auf jedem Fall.
     * <p>
     * Erzeugt ihn mit {@link #initDisplayComponent()}, wenn noch nicht vorhanden.
     * 
     * @return das Komponente, nicht {@literal null} wenn Datenmodel richtig und das Display-Component erzeugen erfolgreich war.
     */
	public JComponent getDisplayComponent() {
		if (mDisplayComponent == null) {
			initDisplayComponent();
			// A handler set by setDefaultTransferHandler before the first display is attached
			// here; one set afterwards is attached directly there.
			if (mTransferHandler != null)
				mDisplayComponent.setTransferHandler(mTransferHandler);
		}
		return mDisplayComponent;
	}
	
	/**
	 * Voreingestellt ist ein {@link BdoTransferHandler} für die BDO-Liste mit {@link #handleInsert(List)} als Transferfunktion
	 * und {@link BdoTransferHandler#setIgnoreTemporaryBdos(boolean) setIgnoreTemporaryBdos(true)}.
	 * 
	 * @return Den TransferHandler
	 */
	public BdoTransferHandler setDefaultTransferHandler() {
		mTransferHandler = new BdoTransferHandler() {
			private static final long serialVersionUID = -1950042321711104283L;

			@Override
			public boolean importData(TransferHandler.TransferSupport support) {
				// Any failure while reading or inserting the dropped data reports the drop as
				// rejected instead of propagating.
				try {
					handleInsert(getBdoList(support));
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		};
		// Temporary BDOs are skipped on drag and drop.
		mTransferHandler.setIgnoreTemporaryBdos(true);
		if (mDisplayComponent != null)
			mDisplayComponent.setTransferHandler(mTransferHandler);
		return mTransferHandler;
	}
	
	/**
	 * Erzeugt bei Bedarf den {@link GenericGeschaeftsobjektController} für das Model.
	 * 
	 * @return Der Controller
	 */
	private GenericGeschaeftsobjektController<Benutzerobjekt> getGoController() {
		if (goCtrl == null) { 
			
	        // The controller is built lazily from the model current at that moment; later setModel
	        // calls forward the new model to it.
	        goCtrl = new GenericGeschaeftsobjektController<>(mBdoSet, null, new MyTableFactory(), 0, -1, true);
		}
		return goCtrl;
	}
	
	/**
	 * Setzt ein neuer Model, alle Objekte sind danach unmarkiert.
	 * 
	 * @param bdoSet ein neues nicht {@literal null} Model
	 */
	public void setModel(GeschaeftsobjektSet<Benutzerobjekt> bdoSet) {
		mBdoSet = Objects.requireNonNull(bdoSet);
		// All marks are dropped, including those of objects that stay in the new set; every object
		// of the new set starts unmarked.
		mMarkMap.clear();
		
		// Before the first display there is no controller yet; it will pick up mBdoSet when
		// created.
		if (goCtrl != null)
			goCtrl.setModel(bdoSet);
		
        for (Benutzerobjekt bdo : bdoSet) {
        	mMarkMap.put(bdo, Boolean.FALSE);
        }
	}
	
	/**
	 * Fügt zum Model einen Liste von BDO hinzu. Bereits enthaltene BDO werden nicht erneut hinzugefügt.
	 * 
     * @param bdoList Eine Liste von den neuen BDO
	 */
	public final void addObjects(List<? extends Benutzerobjekt> bdoList) {
		addObjects(bdoList, false);
	}

	/**
	 * Fügt zum Model einen Liste von BDO hinzu. Bereits enthaltene BDO werden nicht erneut hinzugefügt.
	 * 
     * @param bdoList Eine Liste von den neuen BDO
     * @param mark {@literal true} markiert alle BDO der Liste
	 */
	public void addObjects(List<? extends Benutzerobjekt> bdoList, boolean mark) {
		GenericGeschaeftsobjektController<Benutzerobjekt> goc = getGoController();
		for (Benutzerobjekt bdo : bdoList) {
			// The mark map is the membership test, so a BDO already present is neither added twice
			// nor reset to unmarked.
			if (!mMarkMap.containsKey(bdo)) {
				goc.addObject(bdo);
				mMarkMap.put(bdo, Boolean.FALSE);
			}
			// Marking also applies to objects that were already in the set.
			if (mark) {
				setMarkiert(bdo, true);
			}
		}
	}

	/**
	 * Löscht den entsprechenden Eintrag
	 * 
     * @param bdoList Eine Liste von den BDO
	 */
	public void deleteObjects(List<? extends Benutzerobjekt> bdoList) {
		GenericGeschaeftsobjektController<Benutzerobjekt> goc = getGoController();
		for (Benutzerobjekt bdo : bdoList) {
			// The mark entry is removed together with the row, keeping map and model in step.
			goc.deleteObject(bdo);
			mMarkMap.remove(bdo);
		}
	}

	/**
	 * Erscheint aktuell unten.
	 * 
	 * @return Das Action-Panel
	 */
    private ButtonPane getActionVC() {
        if (mActionPanel == null) {
            mActionPanel = createActionVC();
            initActionVC(mActionPanel);
        }
        return mActionPanel;
    }

    /**
     * Für {@link #getActionVC()}
     * @return Das Action-Panel
     */
    protected ButtonPane createActionVC() {
        return new ButtonPane(false);
    }

    /**
     * Setzt Actions ein für {@link #getActionVC()}. Markieren Alle, Keine.
     * @param panel ButtonPanel, nicht {@literal null}
     */
    protected void initActionVC(JPanel panel) {
    	panel.add(mAllButton);
        panel.add(mNoneButton);
    }

    /**
     * Richtet das Kontext-Menu der Tabelle ein.
     * @param menu ein neues Popup-Menu
     * @param adapter Der {@link ActionListSelectionAdapter}, bei dem die Actions für Mehrfachselektion registriert werden.
     * @return Default-Action (Doppelklick), hier {@link OpenAction}.
     */
    protected Action initKontextMenu(JPopupMenu menu, ActionListSelectionAdapter adapter) {
    	// Actions
    	Action act = new MarkiertAction(true);
    	menu.add(act);
    	adapter.addMultipleSelectionAction(act);
    	act = new MarkiertAction(false);
    	menu.add(act);
    	adapter.addMultipleSelectionAction(act);
    	menu.addSeparator();
    	// Remove is offered only when set modification is allowed; the two mark actions always
    	// come first.
    	if (mModifySetActions) {
    		act = new EntfernenAction();
    		menu.add(act);
    		adapter.addMultipleSelectionAction(act);
    	}
    	act = new OpenAction();
    	menu.add(act);
    	adapter.addMultipleSelectionAction(act);
    	// The open action doubles as the double-click action.
    	Action defact = act;
    	
    	return defact;
    }
    
    /**
     * Öffnet das Benutzerobjekt.
     * 
	 * @param comp
	 * 		Eine Komponente für Fehlermeldungen
	 * @param obj
	 * 		BDO
	 * @param wantEdit
	 * 		wird in dieser Implementierung nicht ausgewertet.
     */
    protected void openObject(Component comp, Benutzerobjekt obj, boolean wantEdit) {
		BdoActionExecuter executer = BdoActionExecuter.getInstance();
		executer.bearbeiten(obj, comp);
    }
    
    /**
     * Liefert den Markierungszustand des BDO.
     * 
     * @param bdo Das BDO
     * @return Der Markierungszustand, {@literal null} wenn das BDO nicht enthalten ist
     */
    public Boolean getState(Benutzerobjekt bdo) {
    	return mMarkMap.get(bdo);
    }
    
    /**
     * Ob BDO markiert mit {@link #setMarkiert(Benutzerobjekt, boolean)}
	 *
     * @param bdo Das BDO
     * @return {@literal true} wenn das BDO enthalten und markiert ist
     */
    public boolean isMarkiert(Benutzerobjekt bdo) {
    	Boolean b = mMarkMap.get(bdo);
    	// Unknown BDOs and null values both count as unmarked.
    	return (b != null) && b;
    }
    
    /**
     * Ob mindestens ein BDO markiert mit {@link #setMarkiert(Benutzerobjekt, boolean)}
	 *
     * @return {@literal true} mindestens ein BDO
     */
    public boolean isAnyMarkiert() {
    	for(Map.Entry<Benutzerobjekt, Boolean> entry: mMarkMap.entrySet()) {
    		Boolean b = entry.getValue();
    		if ((b != null) && b) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Markiere ein einzelles BDO.
     * 
     * @param bdo Das Element des Setz
     * @param val Der neue Wert für das Objekt
     */
    public void setMarkiert(Benutzerobjekt bdo, boolean val) {
    	// The table is only refreshed when a mark actually changed, which also skips BDOs not in
    	// the set.
    	if (setMarkiertIntern(bdo, val)) {
    		getGoController().notifyGOSetChange(true);
    	}
    }
    
    /**
     * Markiere alle BDO.
     * 
     * @param val der neue Wert für alle Objekte
     */
    public void setAllMarkiert(boolean val) {
    	if (setAllMarkiertIntern(val)) {
    		getGoController().notifyGOSetChange(true);
    	}
    }

    /**
	 * Liefert die Liste alle selektierte Objekte als List
	 * @return List der selektierten Elementen
	 */
	public List<Benutzerobjekt> getSelected() {
    	return getGoController().getSelectedGeschaeftsobjekte();
    }
    
    /**
     * Wähle BDOs
     * @param selected Liste von Selektierte
     */
	public void setSelected(List<? extends Benutzerobjekt> selected) {
		getGoController().setSelectedGeschaeftsobjekte(selected);
    }

	/**
	 * @return Eine neue Liste von allen bekannten Elementen
	 */
	public List<Benutzerobjekt> getAll() {
		List<Benutzerobjekt> result = new ArrayList<>(mMarkMap.size());
		// The order follows the controller's set, not the hash map, so it matches the table order.
		for (Benutzerobjekt bdo: getGoController().getGOSet()) {
			result.add(bdo);
		}
		
		return result;
	}

	/**
	 * @return Eine neue Liste von allen markierte Elementen
	 */
	public List<Benutzerobjekt> getMarkiert() {
		List<Benutzerobjekt> result = new ArrayList<>(mMarkMap.size());
		for (Benutzerobjekt bdo: getGoController().getGOSet()) {
			if (isMarkiert(bdo)) {
				result.add(bdo);
			}
		}
		
		return result;
	}

	/**
	 * Setzt Markierung nur im Objekt und regeneriert nicht dar View.
	 * 
	 * @param bdo Das Element des Setz
	 * @param val Der neue Wert für das Objekt
	 * @return {@literal true} wenn eine Änderung in der Markierung vorgenommen wurde, {@literal false} auch wenn das BDO nicht vorhanden ist.
	 */
    private boolean setMarkiertIntern(Benutzerobjekt bdo, boolean val) {
    	Boolean b = mMarkMap.get(bdo);
    	if(b == null) {
    		return false;
    	}
		// Unboxes b; null was ruled out above.
		if(val == b) {
			return false;
		}
		// Only existing entries are updated, so marking never adds an object to the set.
		mMarkMap.put(bdo, val);
		return true;
    }
    
    /**
	 * Für {@link #setAllMarkiert(boolean)}
     *
     * @param val der neue Wert für alle Objekte
     * @return {@literal true} wenn sich die Markierung eines BDO geändert hat
     */
    private boolean setAllMarkiertIntern(boolean val) {
    	boolean changes = false;
    	
		// Iterates the controller's set; objects only in the map would keep their mark.
		for (Benutzerobjekt bdo: getGoController().getGOSet()) {
			if (setMarkiertIntern(bdo, val)) {
				changes = true;
			}
		}
		return changes;
    }
    
    /**
     * Filtern von erlaubten und unterstützten Klassen, entspchend {@link #mBdoClass} und dem Filter.
     * Wird kein Objekt unterstützt, wird eine Warnung angezeigt. 
     * 
     * @param bdoList Die Liste (unmodified)
     * @return Eine neue List mit allen unterstützten Objekten, leer wenn keines unterstützt wird
     */
    protected List<Benutzerobjekt> filterSupported(List<? extends Benutzerobjekt> bdoList) {
    	List<Benutzerobjekt> result = new ArrayList<>(bdoList.size());
    	
    	for (Benutzerobjekt bdo: bdoList) {
    		// A null mBdoClass admits every type; the filter still applies to all objects.
    		if (((mBdoClass != null) && !mBdoClass.isInstance(bdo)) ||
    			!mFilter.test(bdo)) {
    			continue;
    		}
    		result.add(bdo);
    	}
    	// The warning appears only when objects were offered and all were rejected; an empty input
    	// stays silent. Showing it creates the display component if needed.
    	if (!bdoList.isEmpty() && result.isEmpty()) {
    		Functions.showMessageDialogC(Functions.getWindow(getDisplayComponent()), "Die ausgewählten Objekte werden nicht unterstützt.", JOptionPane.WARNING_MESSAGE);
    	}
    	return result;
    }

	/**
	 * Einfügen von BDOs: filtert, sortiert, fügt markiert hinzu und selektiert sie.
	 * 
	 * @param bdoList
	 * 		Liste von neue hinzuzufügen Objekte
	 */
	protected void handleInsert(List<? extends Benutzerobjekt> bdoList) {
		// Works on the filtered new list, so sorting never changes the caller's list.
		bdoList = filterSupported(bdoList);
		Collections.sort(bdoList, new BdoArtNameComparator());
		addObjects(bdoList,true);
		// The inserted objects end up selected, which also shows their description.
		setSelected(bdoList);
	}

	/**
	 * Öffnet die selektierten Objekte.
	 */
	private final class OpenAction extends AbstractAction {
		private static final long serialVersionUID = -7767541680630451046L;

		public OpenAction() {
			super("Öffnen");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			Component comp = Functions.getComponent(e);
			Functions.mouseWait(comp);
			try {
				// Objects are opened one after another; an error stops the rest and is reported
				// once.
				final List<Benutzerobjekt> objList = getGoController().getSelectedGeschaeftsobjekte();
				for (Benutzerobjekt obj : objList) {
					openObject(comp, obj, false);
				}
				Functions.mouseDefault(comp);
	        }
			catch (Throwable ex) {
				Functions.mouseDefault(comp);
				ErrorHandler.handle(ex, Functions.getWindow(comp));
			}
		}
	}

	/**
	 * Beschreibungen der Objekte ändern
	 */
	private final class DescribeAction extends AbstractAction {
		private static final long serialVersionUID = -6410653741333037622L;

		public DescribeAction() {
			super("ändern");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			Component comp = Functions.getComponent(e);
			try {
				List<Benutzerobjekt> selected = getSelected();
				// The wait cursor was never set here; resetting it is harmless.
				if (selected.size()==0) {
					Functions.mouseDefault(comp);
					Functions.showMessageDialogC(Functions.getWindow(comp), "Es sind keine Objekte ausgewählt.", JOptionPane.WARNING_MESSAGE);
					return;
				}
			
				BdoActionExecuter.getInstance().editDescription(selected, comp);
				// Refreshes the table after the descriptions changed; the refresh drops the
				// selection, so it is restored next.
				getGoController().notifyGOSetChange(true);
				// Selektion wiederherstellen
				getGoController().setSelectedGeschaeftsobjekte(selected);
			}
			catch (Throwable ex) {
				ErrorHandler.handle(ex, Functions.getWindow(comp));
			}
		}
	}

	/**
	 * Entfernt die Selection aus der Liste
	 */
	private final class EntfernenAction extends AbstractAction {
		private static final long serialVersionUID = -8078703464511060199L;

		public EntfernenAction() {
			super("Entfernen");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			Component comp = Functions.getComponent(e);
			Functions.mouseWait(comp);
			try {
				deleteObjects(getSelected());
				Functions.mouseDefault(comp);
	        }
			catch (Throwable ex) {
				Functions.mouseDefault(comp);
				ErrorHandler.handle(ex, Functions.getWindow(comp));
			}
		}
	}

	/**
	 * Setzt oder löscht die Markierung der selektierten Objekte.
	 */
	private final class MarkiertAction extends AbstractAction {
		private static final long serialVersionUID = 7809849182507867111L;
		private final boolean mMarkiert;

		public MarkiertAction(boolean val) {
			super(val ? "Markieren" : "Markierung löschen");
			mMarkiert = val;
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
			Component comp = Functions.getComponent(event);
			Functions.mouseWait(comp);
			try {
				List<Benutzerobjekt> selected = getSelected();
				
				if (selected.size()==0) {
					Functions.mouseDefault(comp);
					Functions.showMessageDialogC(Functions.getWindow(comp), "Es sind keine Objekte ausgewählt.", JOptionPane.WARNING_MESSAGE);
					return;
				}
				for (Benutzerobjekt bdo: selected) {
					// Marks are changed quietly per object and the table is refreshed once
					// afterwards, even if nothing changed.
					setMarkiertIntern(bdo, mMarkiert);
				}
				// The refresh loses the selection, so it is set again next.
				getGoController().notifyGOSetChange(true);
				// Selektion wiederherstellen
				setSelected(selected);
				
				Functions.mouseDefault(comp);
			} catch (Throwable t) {
				Functions.mouseDefault(comp);
				ErrorHandler.handle(t, Functions.getWindow(comp));
			}
		}
	}
	
	private class MyTableFactory extends GeschaeftsobjektTable.Factory<Benutzerobjekt> {

        public MyTableFactory() {
            super(BdoCheckRowAdapter.class, BdoSetCheckComponent.this, "Benutzerobjekte", false);
        }
        
        @Override
        protected void configureTable(GeschaeftsobjektTable<Benutzerobjekt> goTable) {
        	JTable table = goTable.getTable();
        	// The context menu and the selection listener are attached per created table.
        	initKontextMenu(table);

			ListSelectionModel selectionModel = table.getSelectionModel();
			selectionModel.addListSelectionListener(new MyTableSelectionListener());
        }
        
    	/**
    	 * Ein Kontext-Menu für die Tabelle einrichten
    	 * 
    	 * @param table Das Table
    	 */
    	private void initKontextMenu(JTable table) {
    		
    		ActionListSelectionAdapter adapter = new ActionListSelectionAdapter();

    		JPopupMenu menu=new JPopupMenu();
    		
    		Action defact = BdoSetCheckComponent.this.initKontextMenu(menu, adapter);
    		// The adapter enables or disables the registered actions according to the selection.
    		table.getSelectionModel().addListSelectionListener(adapter);
    		
    		table.addMouseListener(new ExtendedMouseAdapter(menu, defact));
    	}
    }
	
	private final class MyTableSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Skips intermediate events while a selection is still being dragged.
			if (e.getValueIsAdjusting())
				return;
			// Without a description field, selection changes need no handling.
			if (mDescriptionField == null)
				return;
			List<Benutzerobjekt> bdoList = getSelected();
			// Shows a text only if all selected objects have the same description, with empty and
			// null treated as equal; otherwise the field is cleared. Example: "A", "A" shows "A";
			// "A", "B" shows nothing.
			String text = bdoList.isEmpty() ? null : bdoList.get(0).getBeschreibung();
			for (Benutzerobjekt bdo : bdoList) {
				String desc = bdo.getBeschreibung();
				if (!FWUtility.areEmptyEqual(text, desc)) {
					text = null;
					break;
				}
			}
			mDescriptionField.setText(text);
			// Starts the view at the top of the text.
			mDescriptionField.setCaretPosition(0);
		}
	}

	public static final class BdoCheckRowAdapter extends AbstractGeschaeftsobjektRowAdapter<Benutzerobjekt> {
		/**
		 * The two special columns sit at START..AFTER-1 (0 and 1); every other column index is
		 * shifted by specialTitles.length into the common row adapter, so column 2 here is column
		 * 0 there.
		 */
		private static final String[] specialTitles = { "", "Art" };
		/**
		 * COL_CHECK and COL_ART must stay inside START..AFTER-1, otherwise the switch statements
		 * below never see them.
		 */
		private static final int COL_CHECK=0, COL_ART=1;
		/**
		 * AFTER is START plus the number of special titles, here 0 + 2 = 2. Moving START above 0
		 * would push the check and type columns behind the common ones, and the index arithmetic
		 * in getObjectAt, getColumnClass and getPreferredColumnWidth follows from it.
		 */
		private static final int START=0, AFTER=START + specialTitles.length;

		private String[] titles;
		private final BenutzerobjektListeRowAdapter mCommon;
		private final BdoSetCheckComponent mEnvironment;
		private final boolean showDST;

		public BdoCheckRowAdapter(Geschaeftsobjekt go, Object initParameter) {
			super(go, initParameter);
			// The factory passes the enclosing component as init parameter; any other init
			// parameter type fails here with a ClassCastException.
			mEnvironment = (BdoSetCheckComponent) initParameter;
			// Read once per row adapter, so setShowBdoDienststelle only affects tables created
			// after it was called.
			showDST = mEnvironment.mShowBdoDienststelle;
			mCommon = showDST ? new BenutzerobjektDstListeRowAdapter(go, initParameter) : new BenutzerobjektListeRowAdapter(go, initParameter);
			titles = null;
		}

		@Override
		public void initRowAdapter(GeschaeftsobjektTableModel<? extends Benutzerobjekt> container, boolean isMasterRow) {
			super.initRowAdapter(container, isMasterRow);
			// Only the master row builds the column titles; getColumnName and getColumnCount on a
			// non-master row would hit a null array.
			if (isMasterRow) {
				// Spaltennamen
				if (mCommon instanceof BenutzerobjektDstListeRowAdapter) {
					titles =BenutzerobjektDstListeRowAdapter.insertColumnNames(specialTitles, START);
				} else {
					titles = BenutzerobjektListeRowAdapter.insertColumnNames(specialTitles, START);
				}
			}
		}

		/**
		 * Columns below START never occur while START is 0; that branch only matters if START is
		 * raised.
		 */
		public final Object getObjectAt(int column) {
			if (column < START) {
				return mCommon.getObjectAt(column);
			}
			if (column >= AFTER) {
				return mCommon.getObjectAt(column - specialTitles.length);
			}
	        switch (column) {
				// The check column reads the mark map of the enclosing component, so the table
				// shows whatever setMarkiert or the Alle/Keine buttons stored there.
				case COL_CHECK: return mEnvironment.isMarkiert(this.getGeschaeftsobjekt());
		        case COL_ART: return this.getGeschaeftsobjekt().getObjektArt();
	        }
	        return null;
		}

		@Override
		public final void setObjectAt(Object value, int column) {
			switch (column) {
			case COL_CHECK:
				// Uses the internal setter without notifying the controller; the cell editor has
				// already shown the new value. A non-Boolean value throws here. A BDO missing from
				// the mark map stays unmarked.
				mEnvironment.setMarkiertIntern(getGeschaeftsobjekt(), Boolean.valueOf((boolean)value));
				break;
			}
		}
	
		public TableCellEditor getCellEditor(int column) {
			if (column != COL_CHECK)
				return null;
			// A new editor is created on every call; only the check column can be edited.
			return new FWDefaultCellEditor(new JCheckBox());
		}

		public final boolean isEditable(int column) {
			return column == COL_CHECK;
		}

		@Override
		public String getColumnName(int column) {
			return titles[column];
		}

		@Override
		public int getColumnCount() {
			return titles.length;
		}

		@Override
		public Class<?> getColumnClass(int column) {
	        if (column < START) {
	        	return mCommon.getColumnClass(column);
	        }
	        if (column >= AFTER) {
				return mCommon.getColumnClass(column - specialTitles.length);
			}
			switch (column) {
				case COL_CHECK:
					return Boolean.class;
			}
			return Object.class;
		}

		@Override
		public final int getPreferredColumnWidth(int column) {
			if (column < START) {
				return mCommon.getPreferredColumnWidth(column);
			}
			if (column >= AFTER) {
				return mCommon.getPreferredColumnWidth(column - specialTitles.length);
			}
			if (column == COL_CHECK) {
				// Column widths in pixels; with the Dienststelle column shown, the type column
				// gets a fixed width instead of -1.
				return showDST ? 23 : 20;
			} else if (column == COL_ART) {
			 	return showDST ? 95 : -1;
			}
			return -1;
		}
	}
}
