package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWFachObjektProcessor;
import de.priletia.uis.fw.FWFachObjektProvider;
import de.priletia.uis.fw.FWGenericFachObjekt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.OZGenericFachObjekt;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.FWFachObjektListView;
import de.priletia.uis.fw.gui.FWFachObjektViewProvider;
import de.priletia.uis.fw.gui.FWGenericFachObjektViewProvider;
import de.priletia.uis.fw.gui.Functions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Klasse, die den Haupt-Kontroll-Abschnitt für das Browsen von Zuordnungen
 * beinhaltet. Dieses Objekt benutzt ein ZuordnungenBrowser Objekt für die Anzeige
 * der Zuordnungen und stellt die Knöpfe zur Anzeige der Details, die
 * Leistungsverarbeitung und die Statusanzeige bereit.
 * <P>Ein ZuordnungenBrowser Objekt ist dafür verantwortlich,
 * die Zuordnungen zu laden und anzuzeigen.</P>
 
 * <P>Das GUI beinhaltet folgende Komponenten:</P>
 * <DL>
 *    <DT>Status</DT>
 *    <DD>Statusanzeige, die anzeigt, wie der Status der Ladeprozesse ist.</DD>
 * </DL>
 * <DL>
 *    <DT>Details links</DT>
 *    <DD>Zeigt die Attribute der ausgewählten Objekte auf der linken Seite an</DD>
 *    <DT>Details Zuordnung</DT>
 *    <DD>Zeigt die Attribute der ausgewählten Zuordnung an.</DD>
 *    <DT>Details rechts</DT>
 *    <DD>Zeigt die Attribute der ausgewählten Objekte auf der rechten Seite an</DD>
 * </DL>
*/
public class ZuordnungenView  {

	/**
	 * Name der Property für die Fachobjektprozessoren. 
	 * @see #addFachObjektProcessor(FWFachObjektProcessor)
	 */
	public static final String PROP_PROCESSORS = "Processors" ;

	private final ZuordnungenBrowser mBrowser ;
	
	private Action mStopAction = new StopAction() ;
	private Action mLeftProcessAction = new ProcessAction(true) ;
	private Action mRightProcessAction = new ProcessAction(false) ;
	private Action mLeftDetailsAction = new DetailsAction(true) ;
	private Action mRightDetailsAction = new DetailsAction(false) ;
	private Action mZuordnungDetailsAction = new ZuordnungDetailsAction() ;

    /**
     * The buttons are built from the action fields. This only works because those fields are
     * declared, and so initialised, above this line. Each button first takes its text from the
     * action's name.
     */
    private final JButton mLeftDetailsButton = new JButton(mLeftDetailsAction) ;
    private final JButton mRightDetailsButton = new JButton(mRightDetailsAction) ;
    private final JButton mZuordnungDetailsButton = new JButton(mZuordnungDetailsAction) ;
    private JComponent mComponent ;
    private JPanel mStatusPane ;
    private JLabel mStatusField ;
    private FWFachObjektProvider mFachObjektProvider = new MyFachObjektProvider() ;
    private FWFachObjektViewProvider mFachObjektViewProvider ;

    private final List<FWFachObjektProcessor> mFachObjektProcessors = new ArrayList<>() ;
	private boolean mStatusMonitoring ;
	private final PropertyChangeSupport mPropertyChangeSupport = new PropertyChangeSupport(this) ;
	private final ZuordnungenGeladenListener mGeladenListener = new MyZuordnungenGeladenListener() ;
	private final TableMouseAdapter mMouseAdapter = new TableMouseAdapter() ;

    /**
     * Default Konstruktor
     * @param pBrowser Browser
     */
    public ZuordnungenView(ZuordnungenBrowser pBrowser) {
        super() ;

        mBrowser = pBrowser ;

        // Replaces the text the buttons took from the action names ("Details") with side-specific
        // titles. A title and icon that are both null hide the button instead.
        configureDetails("Details links", null, "Details rechts", null) ;
        configureZuordnungDetails("Details Zuordnung", null) ;

        // The default view provider is non-null, so both detail actions start out enabled.
        // setFachObjektViewProvider(null) disables them.
        setFachObjektViewProvider(FWGenericFachObjektViewProvider.getInstance()) ;
        // The process actions stay disabled until a processor is added. The stop action stays
        // disabled until a load event reports isStarted().
        mLeftProcessAction.setEnabled(false);
        mRightProcessAction.setEnabled(false);
        mStopAction.setEnabled(false);

        // Registers the load listener in the constructor. The browser keeps this reference until
        // detach() removes it, so every client that creates a view must call detach() when it is
        // done with it.
        mBrowser.addZuordnungenGeladenListener(mGeladenListener) ;
        mBrowser.addMouseListener(mMouseAdapter) ;
    }

	/**
	 * Diese Methode gibt den Browser zurück, der die Zuordnungen anzeigt.
	 * @return Browser
	 */
	public final ZuordnungenBrowser getBrowser() {
		return mBrowser ;
	}

	/**
	 * Diese Methode wird aufgerufen, wenn dieses Objekt nicht mehr benutzt wird.
	 * Sie entfernt die Listener vom Browser. Klienten, 
	 * die dieses Objekt anlegen, müssen diese Methode explizit
	 * aufrufen.
	 */
    public void detach() {
        mBrowser.removeZuordnungenGeladenListener(mGeladenListener) ;
        mBrowser.removeMouseListener(mMouseAdapter) ;
    }

	/**
	 * Diese Methode fügt einen Listener für Änderungen in den Eigenschaften
	 * hinzu.
	 * @param pListener Listener für Änderungen in Eigenschaften
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
	 */
    public void addPropertyChangeListener(PropertyChangeListener pListener) {
    	mPropertyChangeSupport.addPropertyChangeListener(pListener) ;
    }

	/**
	 * Diese Methode entfernt einen Listener für Änderungen in den Eigenschaften.
	 * @param pListener Listener für Änderungen in Eigenschaften
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)
	 */
    public void removePropertyChangeListener(PropertyChangeListener pListener) {
    	mPropertyChangeSupport.removePropertyChangeListener(pListener) ;
    }

	/**
	 * Mit dieser Methode wird der Objekt-Provider gesetzt, über den die
	 * Fachobjekte für die Detailanzeige geladen werden.
	 * @param pProvider Objekt-Provider
	 * @see #getFachObjektProvider()
	 */
    public final void setFachObjektProvider(FWFachObjektProvider pProvider) {
    	mFachObjektProvider = pProvider ;
    }

	/**
	 * Diese Methode liefert den aktuellen Objekt-Provider, über den die
	 * Fachobjekte für die Detailanzeige geladen werden.
	 * @return Objekt-Provider
	 * @see #setFachObjektProvider(FWFachObjektProvider)
	 */
    public final FWFachObjektProvider getFachObjektProvider() {
    	return mFachObjektProvider ;
    }

	/**
	 * Diese Methode installiert einen Ansichten-Provider, der für die
	 * Erzeugung von Ansichten für ein Objekt oder für eine Gruppe von Objekten 
	 * benutzt wird.
	 * @param pProvider Ansicht-Provider
	 */
    public final void setFachObjektViewProvider(FWFachObjektViewProvider pProvider) {
    	
    	mFachObjektViewProvider = pProvider ;
    	
        // The detail actions are only usable with a view provider, because DetailsDialog builds
        // its list view from it. Only the actions current at this call are toggled.
        mLeftDetailsAction.setEnabled(pProvider != null) ;
        mRightDetailsAction.setEnabled(pProvider != null) ;
    }

	/**
	 * Diese Methode liefert den Ansichten-Provider, der für die
	 * Erzeugung von Ansichten für ein Objekt oder für eine Gruppe von  Objekten 
	 * verwendet wird.
	 * @return Ansicht-Provider
	 */
    public final FWFachObjektViewProvider getFachObjektViewProvider() {
    	return mFachObjektViewProvider ;
    }

	/**
	 * Diese Methode fügt einen Leistungsverarbeiter hinzu.
	 * @param pProcessor Ein Leistungsverarbeiter. 
	 * @see #addFachObjektProcessor(FWFachObjektProcessor)
	 */
    public final void setFachObjektProcessor(FWFachObjektProcessor pProcessor) {
    	addFachObjektProcessor(pProcessor) ;
    }

	/**
	 * Diese Methode liefert den ersten Leistungsverarbeiter. 
	 * @return Erster Leistungsverarbeiter oder <code>null</code>, wenn keiner vorhanden ist.
	 */
    public final FWFachObjektProcessor getFachObjektProcessor() {
    	try {
        	// On an empty list get(0) throws IndexOutOfBoundsException. The catch turns that into
        	// the documented null.
        	return mFachObjektProcessors.get(0) ;
    	} 
    	catch(Exception ex) {
    		return null ;
    	}
    }

	/**
	 * Mit dieser Methode wird ein Leistungsverarbeiter hinzugefügt.
	 * @param pProcessor Neuer Leistungsverarbeiter
	 */
    public final synchronized void addFachObjektProcessor(FWFachObjektProcessor pProcessor) {

    	// Duplicates are detected with equals(). In that case the list, the actions and the
    	// listeners stay untouched.
    	if(mFachObjektProcessors.contains(pProcessor)) {
    		return ;
    	}

    	mFachObjektProcessors.add(pProcessor) ;

    	mLeftProcessAction.setEnabled(true) ;
    	mRightProcessAction.setEnabled(true) ;
    	
        // With null as both old and new value, PropertyChangeSupport cannot treat the values as
        // equal, so the event is always delivered. Listeners must re-read
        // getFachObjektProcessors() instead of relying on the values.
        mPropertyChangeSupport.firePropertyChange(PROP_PROCESSORS, null, null) ;
    }

	/**
	 * Diese Methode fügt eine Liste von Leistungsverarbeitern hinzu. 
	 * Die Änderungen in den Eigenschaften werden generiert.
	 * @param pProcessorList  Collection von FWFachObjektProcessoren. 
	 */
    public final synchronized void addFachObjektProcessors(Collection<? extends FWFachObjektProcessor> pProcessorList) {

    	FWFachObjektProcessor processor ;
    	boolean added = false ;
        // contains() is checked on every pass, so duplicates inside pProcessorList are added only
        // once. For example, [a, b, a] on an empty list gives [a, b]. A null collection throws
        // NullPointerException.
        for(Iterator<? extends FWFachObjektProcessor> it = pProcessorList.iterator() ; it.hasNext() ;) {
        	processor = it.next() ;
        	if(!mFachObjektProcessors.contains(processor)) {
        		mFachObjektProcessors.add(processor) ;
        		added = true ;
        	}
        }

        // Exactly one property event is fired for the whole batch, and only if at least one
        // processor was really new. An empty or fully known collection fires nothing.
        if(added) {
	    	mLeftProcessAction.setEnabled(true) ;
	    	mRightProcessAction.setEnabled(true) ;
	    	
	        mPropertyChangeSupport.firePropertyChange(PROP_PROCESSORS, null, null) ;
        }
    }

	/**
	 * Dies Methode entfernt einen Leistungsverarbeiter.  
	 * @param pProcessor Leistungsverarbeiter, der gelöscht werden soll.
	 */
    public final synchronized void removeFachObjektProcessor(FWFachObjektProcessor pProcessor) {

    	// If the processor was not registered, remove() returns false. Then no event fires and the
    	// enabled state is left as is.
    	if(!mFachObjektProcessors.remove(pProcessor)) {
    		return ;
    	}

    	// The process actions stay enabled as long as at least one processor remains.
    	boolean enabled = !mFachObjektProcessors.isEmpty() ;
    	
    	mLeftProcessAction.setEnabled(enabled) ;
    	mRightProcessAction.setEnabled(enabled) ;
    	
        mPropertyChangeSupport.firePropertyChange(PROP_PROCESSORS, null, null) ;
    }

	/**
	 * Dies Methode entfernt eine Liste von Leistungsverarbeitern.  
	 * @param pProcessorList Collection von Leistungsverarbeitern, die gelöscht werden sollen.
	 */
    public final synchronized void removeFachObjektProcessors(Collection<?> pProcessorList) {

    	// removeAll() drops every element equal to one in pProcessorList. It returns false, and
    	// nothing fires, when none of them was present.
    	if(!mFachObjektProcessors.removeAll(pProcessorList)) {
    		return ;
    	}

    	boolean enabled = !mFachObjektProcessors.isEmpty() ;
    	
    	mLeftProcessAction.setEnabled(enabled) ;
    	mRightProcessAction.setEnabled(enabled) ;
    	
        mPropertyChangeSupport.firePropertyChange(PROP_PROCESSORS, null, null) ;
    }

	/**
	 * Mit dieser Methode werden alle Leistungsverarbeiter entfernt.
	 */
    public final synchronized void removeAllFachObjektProcessors() {

    	// An already empty list produces no event.
    	if(mFachObjektProcessors.isEmpty()) {
    		return ;
    	}

    	mFachObjektProcessors.clear() ;
    	
    	mLeftProcessAction.setEnabled(false) ;
    	mRightProcessAction.setEnabled(false) ;
    	
        mPropertyChangeSupport.firePropertyChange(PROP_PROCESSORS, null, null) ;
    }

	/**
	 * Diese Methode liefert die Leistungsverarbeiter als Array. 
	 * @return Liste von Leistungsverarbeitern
	 */
    public final synchronized FWFachObjektProcessor[] getFachObjektProcessors() {
    	// Returns a new array. Changing it does not affect the registered processors.
    	FWFachObjektProcessor[] arg = new FWFachObjektProcessor[mFachObjektProcessors.size()] ;
    	
    	mFachObjektProcessors.toArray(arg) ;
    	
    	return arg ;
    }

	/**
	 * Diese Methode liefert ein Popup-Menü mit den Leistungsverarbeitern.
	 * Das Menü berücksichtigt nur die Leistungsverarbeiter, die für die
	 * ausgewählten 'linken' oder 'rechten' Objekte anwendbar
	 * sind.
	 * @param pWhetherLeft gibt die Analyse des Leistungsverarbeiters an.
	 * Wenn der Wert <code>true</code>  ist, wird das Leistungsverarbeiter-Menü
	 * für die linken Objekte berechnet; bei <code>false</code> wird die Berechnung
	 * für rechte Objekte durchgeführt.
	 * @return Neu berechnetes Popup-Menü mit Leistungsverarbeitern.
	 */
    public final synchronized JPopupMenu getProcessMenu(boolean pWhetherLeft) {
    	// The menu is rebuilt on every call from the current selection and the current processors,
    	// so it is never stale but also never cached.
    	JPopupMenu in = new JPopupMenu() ;
    	
        for(Iterator<Action> it=getProcessActions(pWhetherLeft).iterator() ; it.hasNext() ;) {
            in.add(it.next()) ;
        }
        
        return in ;
    }

	/**
	 * Diese Methode liefert die Liste der Aktionen, die für die 'linken' oder 'rechten'
	 * Objekte ausgeführt werden können.
	 * Die Leistungsverarbeiter, die in dieser Liste angezeigt werden, hängen von der 
	 * Anwendbarkeit des Leistungsverarbeiters auf die ausgewählten Elemente ab.
	 * @param pWhetherLeft gibt an, ob die Elemente der linken Datenseite berücksichtigt werden.
	 * @return Liste von Aktionen für die Fachobjekte.
	 */
    public final synchronized List<Action> getProcessActions(boolean pWhetherLeft) {
        List<Action> in = new ArrayList<>(mFachObjektProcessors.size()) ;

        if(mFachObjektProcessors.isEmpty()) {
    		return in ;
    	}

        FWFachObjektProcessor p ;
        // The selection is resolved once and the same list is passed to every isApplicable()
        // check.
        List<FWFachObjekt> objects = getSelectedFachobjekte(pWhetherLeft) ;

        for(Iterator<FWFachObjektProcessor> it=mFachObjektProcessors.iterator() ; it.hasNext() ;) {
            p = it.next() ;

            if(p.isApplicable(objects)) {
                // The action keeps only the side and the processor. It resolves the selection
                // again when it runs, not the list checked here.
                in.add(new ProcessorAction(pWhetherLeft, p)) ;
            }
        }
        
        return in ;
    }

	/**
	 * Diese Methode erlaubt die Einrichtung der Text- und die Symbol-Eigenschaften für die
	 * Taste der Details Ansicht.
	 * @param pLeftTitle Bezeichnung der Anzeigetaste für das 'linke' Objekt
	 * @param pLeftIcon Ikone für die 'linke' Anzeigetaste
	 * @param pRightTitle Bezeichnung der Anzeigetaste für das 'rechte' Objekt
	 * @param pRightIcon Ikone für die 'rechte' Anzeigeaste
	 */
    public void configureDetails(String pLeftTitle, Icon pLeftIcon, String pRightTitle, Icon pRightIcon) {
        mLeftDetailsButton.setText(pLeftTitle) ;
        mLeftDetailsButton.setIcon(pLeftIcon) ;
        mRightDetailsButton.setText(pRightTitle) ;
        mRightDetailsButton.setIcon(pRightIcon) ;

        // A button is shown when at least a title or an icon is given.
        mLeftDetailsButton.setVisible(pLeftTitle != null || pLeftIcon != null) ;
        mRightDetailsButton.setVisible(pRightTitle != null || pRightIcon != null) ;
    }

	/**
	 * Diese Methode erlaubt die Einrichtung der Text- und die Symbol-Eigenschaften für die
	 * Taste der Details der Zuordnung.
	 * @param pTitle bezeichnet die Anzeigetaste
	 * @param pIcon Ikone für die Anzeigetaste
	 */
    public void configureZuordnungDetails(String pTitle, Icon pIcon) {
        mZuordnungDetailsButton.setText(pTitle) ;
        mZuordnungDetailsButton.setIcon(pIcon) ;

        mZuordnungDetailsButton.setVisible(pTitle != null || pIcon != null) ;
    }

	/**
	 * Dies Methode aktiviert die Verarbeitung des Status. Dies beinhaltet 
	 * sichtbare Komponenten, die den aktuellen Status der Verarbeitung
	 * anzeigen.
	 * @param pWhether Soll die Verarbeitung des Status aktiv sein?
	 * @see #getComponent()
	 */
    public void enableStatusMonitoring(boolean pWhether) {
        
    	// Repeating the current value changes nothing. If the component does not exist yet,
    	// createComponent() applies the stored flag later.
    	if(mStatusMonitoring == pWhether) {
            return ;
        }
        
    	mStatusMonitoring = pWhether ;
        
    	if(mStatusPane != null) {
    		mStatusPane.setVisible(mStatusMonitoring) ;
    	}
    }

	/**
	 * Diese Methode holt die Aktion für die Anzeige von Details einer Zuordnung.
	 * @return Aktuelle Action für die Anzeige von Details einer Zuordnung.
	 * @see #setZuordnungDetailsAction(Action)
	 */
    public final Action getZuordnungDetailsAction() {
        return mZuordnungDetailsAction ;
    }

	/**
	 * Diese Methode holt die Aktion für die Anzeige von Details, wenn das 'linke' Element
	 * ausgewählt ist.
	 * @return Aktuelle Action für die Anzeige von Details, wenn das 'linke' Element
	 * ausgewählt ist.
	 * @see #setLeftDetailsAction(Action)
	 */
    public final Action getLeftDetailsAction() {
        return mLeftDetailsAction ;
    }

	/**
	 * Diese Methode erhält die Aktion für die Anzeige von Details, wenn das 'rechte' Element
	 * ausgewählt ist.
	 * @return Aktuelle Action für die Anzeige von Details, wenn das 'rechte' Element
	 * ausgewählt ist.
	 * @see #setRightDetailsAction(Action)
	 */
    public final Action getRightDetailsAction() {
        return mRightDetailsAction ;
    }

	/**
	 * Diese Methode erhält die Aktion für die Verarbeitung, wenn das 'linke' Element
	 * ausgewählt ist.
	 * @return Aktuelle Action für die Verarbeitung, wenn das 'linke' Element ausgewählt ist.
	 * @see #setLeftProcessAction(Action)
	 */
    public final Action getLeftProcessAction() {
        return mLeftProcessAction ;
    }

	/**
	 * Mit dieser Methode erhält die Aktion für die Verarbeitung, wenn das 'rechte' Element
	 * ausgewählt ist.
	 * @return Aktuelle Action für die Verarbeitung, wenn das 'rechte' Element ausgewählt ist.
	 * @see #setRightProcessAction(Action)
	 */
    public final Action getRightProcessAction() {
        return mRightProcessAction ;
    }

	/**
	 * Mit dieser Methode wird die Aktion für die Zuordnungsdetails der UI Komponente installiert.
	 * @param pAction Action für Zuordnungsdetails
	 * @see #getZuordnungDetailsAction()
	 */
    public final void setZuordnungDetailsAction(Action pAction) {

    	// setAction() reconfigures the button from the action's properties, so its text and icon
    	// can change. Call configureZuordnungDetails() afterwards to restore custom labels.
    	mZuordnungDetailsAction = pAction ;
    	mZuordnungDetailsButton.setAction(pAction) ;
    }

	/**
	 * Diese Methode installiert die Action für Details für den linken Teil der UI
	 * Komponente.
	 * @param pAction Action für Details der linken Komponente.
	 * @see #getLeftDetailsAction()
	 */
    public final void setLeftDetailsAction(Action pAction) {

    	// As with the Zuordnung button, setAction() can replace the label set by
    	// configureDetails(). Note also that setFachObjektViewProvider() only toggles the action
    	// installed at that moment.
    	mLeftDetailsAction = pAction ;
    	mLeftDetailsButton.setAction(pAction) ;
    }

	/**
	 * Mit dieser Methode wird die Aktion für Details für den rechten Teil der UI
	 * Komponente eingerichtet.
	 * @param pAction Action für Details der rechten Komponente
	 * @see #getRightDetailsAction()
	 */
    public final void setRightDetailsAction(Action pAction) {

    	mRightDetailsAction = pAction ;
    	mRightDetailsButton.setAction(pAction) ;
    }

	/**
	 * Diese Methode setzt die Action für die Verarbeitung, wenn die linke Datenseite ausgewählt wurde.
	 * @param pAction Action für die linke Verarbeitung
	 * @see #getLeftProcessAction()
	 */
    public final void setLeftProcessAction(Action pAction) {
    	// This action is not attached to any button here. Processor changes enable or disable
    	// whichever action object is stored when they happen.
    	mLeftProcessAction = pAction ;
    }

	/**
	 * Diese Methode richtet die Action für die Verarbeitung ein, wenn die rechte Datenseite ausgewählt wurde.
	 * @param pAction Action für die rechte Verarbeitung
	 * @see #getRightProcessAction()
	 */
    public final void setRightProcessAction(Action pAction) {
    	mRightProcessAction = pAction ;
    }

	/**
	 * Diese Methode erhält die Action für den Prozess, der gestoppt werden soll.
	 * @return Action für Stopp Zuordnungsprozess.
	 * @see #setStopAction(Action)
	 */
    public final Action getStopAction() {
    	return mStopAction ;
    }

	/**
	 * Mit dieser Methode wird die Aktion für den Prozess, der gestoppt werden soll, installiert.
	 * @param pAction Action für den Stopp-Prozess
	 * @see #getStopAction()
	 */
    public final void setStopAction(Action pAction) {
    	// The load listener fetches the stop action through getStopAction() on every event. A
    	// replacement gets its enabled state from the next load event.
    	mStopAction = pAction ;
    }

	/**
	 * Diese Methode holt die Komponente dieser Oberfläche.
	 * @return UI Komponente.
	 */
    public final synchronized JComponent getComponent() {
    	
        // Built lazily and only once. Until then mStatusField and mStatusPane are null, so load
        // events do not update any status text.
        if(mComponent == null) {
            mComponent = createComponent() ;
        }
        
        return mComponent ;
    }

	/**
	 * Diese Methode kreiert eine neue UI Komponente.
	 * @return Neue UI Komponente.
	 */
    protected JComponent createComponent() {
        
    	// The status pane must exist before the visibility flag is applied to it, so a flag set
    	// earlier by enableStatusMonitoring() takes effect here.
    	mStatusPane = createStatusPanel() ;
        mStatusPane.setVisible(mStatusMonitoring) ;
        
        JPanel in = new JPanel(new BorderLayout()) ;
        
        in.add(createMainPanel(), BorderLayout.CENTER) ;
        in.add(createButtonsPanel(), BorderLayout.SOUTH) ;
        in.add(mStatusPane, BorderLayout.NORTH) ;
        
        return in ;
    }

	/**
	 * Mit dieser Methode wird ein Status-Panel neu kreiert.
	 * @return Status-Panel
	 */
    protected JPanel createStatusPanel() {
        JPanel in = new JPanel(new BorderLayout()) ;
        
        mStatusField = new JLabel() ;
        
        in.add(mStatusField, BorderLayout.WEST) ;
        
        in.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)) ;
        
        return in ;
    }

	/**
	 * Diese Methode erzeugt eine neue Komponente, in der sich die Zuordnungsliste befindet.
	 * @return Panel mit der Zuordnungsliste.
	 */
    protected JComponent createMainPanel() {
    	// The browser itself goes into the scroll pane. A Swing component has only one parent, so
    	// building the component a second time would move the browser out of the first one.
    	return new JScrollPane(mBrowser) ;
    }

	/**
	 * Diese Methode erstellt ein neues Panel mit den Tasten für die Details der ausgewählten
	 * Objekte und der ausgewählten Zuordnung.
	 * @return  Panel mit Tasten.
	 */
    protected JPanel createButtonsPanel() {
        JPanel centerButtons = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0)) ;
        centerButtons.add(mZuordnungDetailsButton) ;
        
        JPanel in = new JPanel(new BorderLayout()) ;
        
        in.add(mLeftDetailsButton, BorderLayout.WEST) ;
        in.add(centerButtons, BorderLayout.CENTER) ;
        in.add(mRightDetailsButton, BorderLayout.EAST) ;
        
        in.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7)) ;
    	
        return in ;
    }

    private List<FWFachObjekt> getSelectedFachobjekte(boolean pWhetherLeft) {
    	
	    List<? extends FWUISID> uisids = mBrowser.getSelectedUISIDs(pWhetherLeft) ;
	    
	    List<FWFachObjekt> objects = new ArrayList<>(uisids.size()) ;
	    
	    FWFachObjekt obj ;
	    
	    for(Iterator<? extends FWUISID> it=uisids.iterator() ; it.hasNext() ;) {
	    
	    	obj = mBrowser.getFachObjekt(it.next()) ;
	    	
	        // UISIDs for which the browser has no Fachobjekt are skipped. The result can therefore
	        // be shorter than the selection, and even empty.
	        if(obj == null) {
	            continue ;
	        }
	        
	        objects.add(obj) ;
	    }
	    
	    return objects ;
    }

	/**
	 * Listener, der beim Laden der Zuordnungen die Stopp-Aktion und die
	 * Statusanzeige aktualisiert.
	 */
    private final class MyZuordnungenGeladenListener implements ZuordnungenGeladenListener {

		/**
		 * Aktualisiert Stopp-Aktion und Statusanzeige und zeigt einen
		 * aufgetretenen Fehler an.
		 * @param pEvent Ereignis während des Ladens der Zuordnungen
		 */
    	@Override
        public void zuordnungenGeladen(ZuordnungenGeladenEvent pEvent) {
    		
    		Action action = ZuordnungenView.this.getStopAction() ;
    		
            if(action != null) {
            	// The stop action is enabled only while the event reports isStarted(). Any other
            	// event disables it.
            	action.setEnabled(pEvent.isStarted()) ;
            }

            if(mStatusField != null) {

            	// The count is taken from the browser at the time of the event, so an aborted load
            	// reports how many entries arrived before the stop.
            	int count = mBrowser.gibZuordnungenAnzahl() ;

            	String status ;
            	
            	// The checks run in priority order: finished, then aborted, then started. For
            	// example, an event with isFinished() after 120 entries shows "120 Zuordnungen
            	// geladen", whatever isStarted() says.
            	if(pEvent.isFinished()) {
                    status = count + " Zuordnungen geladen" ;
            	}
            	else if(pEvent.isAborted()) {
                    status = "Laden nach " + count + " Zuordnungen gestoppt" ;
            	}
            	else if(pEvent.isStarted()) {
                    status = "Zuordnungen werden geladen ..." ;
            	}
            	else {
                    status = "" ;
            	}

                mStatusField.setText(status) ;
            }

            Throwable th = pEvent.getError() ;
            
            // Errors are reported only with the finished event. An error on an event that is not
            // finished is not shown.
            if(th != null && pEvent.isFinished()) {
            	new FWErrorHandler().doShowError(
            			"Beim Laden der Zuordnungen ist ein Fehler aufgetreten.\n",
            			th, Functions.getFrame(mBrowser)) ;
            }
        }
    }

	/**
	 * Objekt-Provider, der die Fachobjekte über den Browser bzw. den
	 * Dienst lädt.
	 */
    private final class MyFachObjektProvider implements FWFachObjektProvider {
        
        /**
		 * Mit dieser Methode wird ein Fachobjekt geladen.
		 * @param pUISID FWUISID des Fachobjektes, das geladen werden soll.
		 * @return Fachobjekt.
		 */
		@Override
        public FWFachObjekt load(FWUISID pUISID) throws FWException {

        	FWFachObjekt in = mBrowser.getFachObjekt(pUISID) ;
            
            // Generic objects are already complete and are returned as they are. Anything else,
            // including null, is wrapped in a fresh OZGenericFachObjekt for the same UISID.
            if(in instanceof FWGenericFachObjekt) {
                return in ;
            }

            // The name is taken from the browser's object if there is one. Otherwise it stays
            // null.
            String name = in == null ? null : in.getIdentificationName() ;
            FWGenericFachObjekt fo = new OZGenericFachObjekt(mBrowser.getDienst(), pUISID, name) ; 
            
            try {
        		fo.reload() ;
            }
            catch(FWException th) {
            	// A failed reload is stored on the object instead of thrown, so the details dialog
            	// can still list the entry together with its load error.
            	fo.setLoadException(th) ;
            }
            
            return fo ;
        }
    }

	/**
	 * Primitive Action für den Stopp Ladeprozess
	 */
    private final class StopAction extends AbstractAction {
		
    	private static final long serialVersionUID = -320418295521503504L;

		/**
    	 * Konstruktor.
    	 * Mit diesem Konstruktor wird ein Name für eine Aktion kreiert.
    	 */
		public StopAction() {
    		super("StopAction") ; 
    	}
    	
    	/**
		 * Mit dieser Methode wird die aktuelle Aktion ausgeführt.
		 * @param pEvent Ereignis, das die Ausführung einer bestimmten Aktion triggert.
		 */
		@Override
        public void actionPerformed(ActionEvent pEvent) {
            mBrowser.stopLadeZuordnungen() ;
        }
    }

	/**
	 * Diese Aktion triggert die Anzeige der detaillierten Zuordnungseigenschaften.
	 */
    private final class ZuordnungDetailsAction extends AbstractAction {

		private static final long serialVersionUID = 2359392615722264124L;

		/**
    	 * Konstruktor.
    	 * Mit diesem Konstruktor wird ein Name für eine Aktion kreiert.
    	 */
		public ZuordnungDetailsAction() {
    		super("Details Zuordnung") ; 
    	}
    	
		/**
		 * Mit dieser Methode wird die aktuelle Aktion ausgeführt.
		 * Nur die ausgewählten Zuordnungsinformationen werden angezeigt.
		 * (Diese Aktion berücksichtigt nur immer einen Zuordnungseintrag.)
		 * @param pEvent Ereignis, das die Ausführung einer bestimmten Aktion triggert.
		 */
		@Override
        public void actionPerformed(ActionEvent pEvent) {
	    	
			Component comp = Functions.getComponent(pEvent) ;
			
	        List<? extends Zuordnung> zuordnungen = mBrowser.getSelectedZuordnungen() ;
	
	        // Exactly one Zuordnung must be selected. Both zero and several selected Zuordnungen
	        // lead to the same warning.
	        if(zuordnungen.size() != 1) {
	        	JOptionPane.showMessageDialog(Functions.getFrame(comp),
	        			  "Bitte w\u00e4hlen Sie zuerst eine Zuordnung aus.",
	        			  "Zuordnung", JOptionPane.WARNING_MESSAGE) ;
	        	return ;
	        }
	        
	        // Every path after this point resets the cursor, on success and in the catch block.
	        Functions.mouseWait(comp) ;
	        
	        try {
	        	Zuordnung z = zuordnungen.get(0) ;
	        	
	            Window w = Functions.getWindow(comp) ;
	            
	            ZuordnungDetailsDialog d ;
	            
	            if(w instanceof Dialog) {
	                d = new ZuordnungDetailsDialog((Dialog)w, z) ;
	            }
	            else {
	                d = new ZuordnungDetailsDialog(Functions.getFrame(comp), z) ;
	            }
	            
	            d.setVisible(true) ;
	            
	            Functions.mouseDefault(comp) ;
	        }
	        catch(Throwable th) {
	        	Functions.mouseDefault(comp) ;
	        	new FWErrorHandler().doShowError(
	        			"Bei der Darstellung der Zuordnung ist ein Fehler aufgetreten.\n",
	        			th, Functions.getFrame(comp)) ;
	        }
        }
    }

	/**
	 * Aktion der Details Taste für das linke bzw. rechte Objekt.
	 */
    private final class DetailsAction extends AbstractAction {

		private static final long serialVersionUID = 3509363705601714592L;
		
		private final boolean mLeft ;
		
		/**
    	 * Konstruktor.
    	 * Mit diesem Konstruktor wird ein Name für eine Aktion kreiert.
    	 */
		public DetailsAction(boolean pWhetherLeft) {
    		super("Details") ; 
    		mLeft = pWhetherLeft ;
    	}
    	
		/**
		 * Mit dieser Methode werden die Details der ausgewählten Objekte
		 * in einem Dialog angezeigt.
		 * @param pEvent Ereignis, das die Ausführung einer bestimmten Aktion triggert.
		 */
		@Override
        public void actionPerformed(ActionEvent pEvent) {
	    	
			Component comp = Functions.getComponent(pEvent) ;
			
	        List<? extends FWUISID> uisids = mBrowser.getSelectedUISIDs(mLeft) ;
	
	        // With nothing selected, a warning is shown and no dialog is opened.
	        if(uisids.size() == 0) {
	        	JOptionPane.showMessageDialog(Functions.getFrame(comp),
	        			  "Bitte w\u00e4hlen Sie zuerst Eintr\u00e4ge aus.",
	        			  "Objektattribute", JOptionPane.WARNING_MESSAGE) ;
	        	return ;
	        }

	        Functions.mouseWait(comp) ;
	        
	        try {
		        FWFachObjekt obj ;
		        List<FWFachObjekt> objects = new ArrayList<>(uisids.size()) ;
	            for(FWUISID uisid : uisids) {
	            	try {
		                // A failed load is reported, and the loop moves on to the next UISID. The
		                // failed object is left out, so the dialog can show fewer entries than
		                // were selected, even none.
		                obj = mFachObjektProvider.load(uisid) ;
		                objects.add(obj) ;
		            }
	            	catch(FWException ex) {
	            		// The cursor is reset while the error dialog is open and set back to the
	            		// wait cursor before the loop continues.
	            		Functions.mouseDefault(comp) ;
	            		new FWErrorHandler().doShowError(
	            				"Beim Laden eines Objekts ist ein Fehler aufgetreten.\n",
	            				ex, Functions.getFrame(comp)) ;
	                    Functions.mouseWait(comp) ;
	            	}
	            }
	            
	            Window w = Functions.getWindow(comp) ;
	            
	            DetailsDialog d ;
	            
	            if(w instanceof Dialog) {
	                d = new DetailsDialog((Dialog)w, objects) ;
	            }
	            else {
	                d = new DetailsDialog(Functions.getFrame(comp), objects) ;
	            }
	            
	            d.setVisible(true) ;
	            
	            Functions.mouseDefault(comp) ;
	        }
	        catch(Throwable th) {
	        	Functions.mouseDefault(comp) ;
	        	new FWErrorHandler().doShowError(
	        			"Bei der Darstellung eines Objekts ist ein Fehler aufgetreten.\n",
	        			th, Functions.getFrame(comp)) ;
	        }
        }
    }

	/**
	 * Diese Aktion unterstützt die Erstellung eines Popup-Menüs mit  der
	 * Liste der Leistungsverarbeiter.
	 */
    private final class ProcessAction extends AbstractAction {

		private static final long serialVersionUID = 1687644248902518502L;
		private final boolean mLeft ;
		
		/**
    	 * Konstruktor.
    	 * Mit diesem Konstruktor wird ein Name für eine Aktion kreiert.
    	 */
		public ProcessAction(boolean pWhetherLeft) {
    		super("Weiterverarbeitung") ; 
    		mLeft = pWhetherLeft ;
    	}
    	
		/**
		 * Mit dieser Methode wird die aktuelle Aktion ausgeführt.
		 * Das Aktion-Popup-Menü wird angezeigt.
		 * @param pEvent Ereignis, das die Ausführung einer bestimmten Aktion triggert.
		 */
		@Override
        public void actionPerformed(ActionEvent pEvent) {
	    	
			Component comp = Functions.getComponent(pEvent) ;
			
	        try {
	        	Functions.mouseWait(comp) ;
	            
	        	JPopupMenu in = getProcessMenu(mLeft) ;
	            
	            // An empty menu means either no processor is registered or none accepts the
	            // current selection.
	            if(in.getComponentCount() == 0) {
	            	
	            	Functions.mouseDefault(comp) ;
	            	
	            	// With processors registered, the "select entries first" warning is given only
	            	// when nothing is selected. Otherwise the general "not possible" message
	            	// follows.
	            	if(!mFachObjektProcessors.isEmpty()) {
			            List<?> uisids = mBrowser.getSelectedUISIDs(mLeft) ;
			            if(uisids.size() == 0) {
				        	JOptionPane.showMessageDialog(Functions.getFrame(comp),
				        			  "Bitte w\u00e4hlen Sie zuerst Eintr\u00e4ge aus.",
				        			  "Weiterverarbeitung", JOptionPane.WARNING_MESSAGE) ;
				        	return ;
			            }

			            // Es sind welche ausgewaehlt aber der Processor berechnet sich als nicht anwendbar. 
	            	}
	            	
		        	JOptionPane.showMessageDialog( Functions.getFrame(comp),
		        			  "Eine Weiterverarbeitung ist nicht m\u00f6glich.",
		        			  "Weiterverarbeitung", JOptionPane.WARNING_MESSAGE) ;
		        	return ;
	            }
	            
	            // The popup opens at the right edge of the invoking component.
	            in.show(comp, comp.getWidth(), 0) ;
	            
	            Functions.mouseDefault(comp) ;
	        }
	        catch(Throwable th) {
	        	Functions.mouseDefault(comp) ;
	        	new FWErrorHandler().doShowError(
	        			"Bei der Weiterverarbeitung ist ein Fehler aufgetreten.\n",
	        			th, Functions.getFrame(comp)) ;
	        }
        }
    }

	/**
	 * Diese Aktion unterstützt die Ausführung eines bestimmten ausgewählten  Leistungsverarbeiters.
	 */
    private final class ProcessorAction extends AbstractAction {

		private static final long serialVersionUID = 6694490333053086112L;
		
		private final boolean mLeft ;
		private final FWFachObjektProcessor mProcessor ;
		
		/**
    	 * Konstruktor.
    	 * Mit diesem Konstruktor wird ein Name für eine bestimmte Aktion kreiert und ein Leistungsverarbeiterobjekt
    	 * definiert.
    	 * @param pWhetherLeft gibt an, ob die Objekte der linken Datenseite verarbeitet werden
    	 * @param pProcessor FWFachObjektProcessor, 
    	 * das bei der Ausführung der Aktion berücksichtigt werden soll
    	 */
		public ProcessorAction(boolean pWhetherLeft, FWFachObjektProcessor pProcessor) {
    		// The menu entry is labelled with the processor's toString().
    		super(pProcessor.toString()) ; 
    		mLeft = pWhetherLeft ;
    		mProcessor = pProcessor ;
    	}
    	
		/**
		 * Mit dieser Methode wird die Weiterverarbeitung ausgeführt.
		 * @param pEvent Ereignis, das das Ausführen der Weiterverarbeitung triggert. 
		 */
		@Override
        public void actionPerformed(ActionEvent pEvent) {
	    	
			Component comp = Functions.getComponent(pEvent) ;
			
	        try {
	        	Functions.mouseWait(comp) ;
	            // Re-reads the selection at execution time. UISIDs without a loaded Fachobjekt are
	            // dropped by getSelectedFachobjekte().
	            List<FWFachObjekt> objects = getSelectedFachobjekte(mLeft) ;
	            mProcessor.execute(objects) ;
	        	Functions.mouseDefault(comp) ;
	        }
	        catch(Throwable th) {
	        	Functions.mouseDefault(comp) ;
	        	new FWErrorHandler().doShowError(
	        			"Bei der Weiterverarbeitung ist ein Fehler aufgetreten.\n",
	        			th, Functions.getFrame(comp)) ;
	        }
        }
    }

	/**
	 * Innere Klasse für die Anzeige der Details für ausgewählte Fachobjekte.  
	 */
    private final class DetailsDialog extends DefaultDialog {

		private static final long serialVersionUID = 3177406600519318413L;
		
		private FWFachObjektListView mView ;

		/**
		 * Konstruktor zur Erzeugung eines Dialogs mit Details eines Fachobjekts. 
		 * Der Dialog enthält eine Liste von Attributen.
		 * @param pOwner Eigentümer des Dialogs.
		 * @param pObjects Liste der Fachobjekte, 
		 * die im Detail-Dialog angezeigt werden sollen.
		 */
        public DetailsDialog(Dialog pOwner, List<? extends FWFachObjekt> pObjects) {
            super(pOwner, "Objektattribute", false, (byte) 4, true) ;
            
            internalInit(pOwner, pObjects) ;
        }

		/**
		 * Konstruktor zur Erzeugung eines Dialogs mit Details eines Fachobjekts. 
		 * Der Dialog enthält eine Liste von Attributen.
		 * @param pObjects Liste der Fachobjekte,
		 * die im Detail-Dialog angezeigt werden sollen.
		 * @param pOwner Eigentümer des Dialogs.
		 */
        public DetailsDialog(Frame pOwner, List<? extends FWFachObjekt> pObjects)  {
            super(pOwner, "Objektattribute", false, (byte) 4, true) ;
            
            internalInit(pOwner, pObjects) ;
        }

		/**
		 * In dieser Methode wird der Inhalt gesetzt und der Dialog relativ zum Eigentümer positioniert.
		 * @param pOwner Eigentümer des Dialogs.
		 * @param pObjects Fachobjekte, die angezeigt werden sollen.
		 */
        private void internalInit(Component pOwner, List<? extends FWFachObjekt> pObjects) {

            // Requires mFachObjektViewProvider to be set at the time the dialog is created.
            mView = mFachObjektViewProvider.createListView(pObjects) ;

            setContent(mView.getComponent()) ;
            setResizable(true) ;
            pack() ;
            setLocationRelativeTo(pOwner) ;
        }

		/**
		 * Diese Methode trennt die interne Ansicht vom Modell.  
		 */
        public void detach() {
            mView.detachModel() ;
        }

		/**
		 * Diese Methode schließt den Dialog, wenn der Benutzer die
		 * <b>Abbrechen</b> Taste anklickt, und trennt die Ansicht vom Modell.
		 */
        @Override
        public void cancelClicked() {

            setVisible(false) ;
            // The view is detached from its model before dispose(), so the closed dialog no longer
            // receives model updates.
            detach() ;
            dispose() ;
        }
    }

	/**
	 * Dialog, der die Details für eine Zuordnung anzeigt.
	 */
    private final class ZuordnungDetailsDialog extends DefaultDialog {

		private static final long serialVersionUID = -1464415711373540158L;

		private GenericZuordnungView mView ;
		
		/**
		 * Konstruktor zur Erzeugung eines Fensters "Attribute der Zuordnung". 
		 * @param pOwner Eigentümer des Dialogs.
		 * @param pZuordnung Zuordnungsobjekt
		 */
        public ZuordnungDetailsDialog(Frame pOwner, Zuordnung pZuordnung) {
            super(pOwner, "Attribute der Zuordnung", false, (byte) 4, true) ;
            
            internalInit(pOwner, pZuordnung) ;
        }

		/**
		 * Konstruktor zur Erzeugung eines Fensters "Attribute der Zuordnung". 
		 * @param pOwner Eigentümer des Dialogs.
		 * @param pZuordnung Zuordnungsobjekt
		 */
        public ZuordnungDetailsDialog(Dialog pOwner, Zuordnung pZuordnung) {
            super(pOwner, "Attribute der Zuordnung", false, (byte) 4, true) ;
            
            internalInit(pOwner, pZuordnung) ;
        }

		/**
		 * In dieser Methode wird der Inhalt gesetzt und der Dialog relativ zum Eigentümer positioniert.
		 * @param pOwner Eigentümer des Dialogs.
		 * @param pZuordnung Zuordnungsobjekt
		 */
        private void internalInit(Component pOwner, Zuordnung pZuordnung) {

            // The Zuordnung view loads its objects through the same provider as the detail
            // actions, so a provider installed with setFachObjektProvider() is used here too.
            mView = new GenericZuordnungView(mBrowser.getDienst(), mFachObjektProvider, pZuordnung) ;

            setContent(mView.getComponent()) ;
            setResizable(true) ;
            pack() ;
            setLocationRelativeTo(pOwner) ;
        }

		/**
		 * Diese Methode trennt die interne Ansicht vom Modell.  
		 */
        public void detach() {
            mView.detachModel() ;
        }

		/**
		 * Diese Methode schließt den Dialog, wenn der Benutzer die
		 * <b>Abbrechen</b> Taste anklickt, und trennt die Ansicht vom Modell.
		 */
        @Override
        public void cancelClicked() {

            setVisible(false) ;
            // Same order as in DetailsDialog: hide the dialog, detach the view, then dispose.
            detach() ;
            dispose() ;
        }
    }

	/**
	 * Innerhalb des Maus-Event Prozessors wird geprüft, ob ein Doppelklick ausgeführt wurde.
	 */
    private final class TableMouseAdapter extends MouseAdapter {

    	/**
    	 * Im Fall eines Doppelklicks wird ein Dialog geöffnet.
    	 * @param pEvent Klick-Ereignis
    	 */
        @Override
        public void mouseClicked(MouseEvent pEvent) {

            if(pEvent.getClickCount() == 2) {
                // A double click goes through the button. It therefore runs whatever action is
                // currently installed and does nothing while that button is disabled.
                mZuordnungDetailsButton.doClick() ;
            }
        }
    }
}
