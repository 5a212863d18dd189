package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalterChangeEvent;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalterChangeListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Die Klasse <code>BdoListeComboBoxModel</code> ist ein Datenmodell zur Darstellung in einer BdoListeComboBox.
 * Sie stellt die vom BenutzerobjektVerwalter sortiert gelieferten Objekte einer Klasse oder eine uebergebene Liste dar.
 */
public class BdoListeComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object>
{
	private static final long serialVersionUID = -8336460338794534311L;

	/** Logger. */
	private static final Logger logger = LoggerFactory.getLogger(BdoListeComboBoxModel.class);
	
	/* Die Klasse der Benutzerobjekte, die in dieser ListenBox enthalten sind */
	private Class<?> mBDOClass;
	/* Die Liste der Elemente in der ComboBox */
	private List<? extends Benutzerobjekt> mContents;
	/* Zusaetzliches Element, falls die Selektion nicht in der Liste enthalten ist */
    private int mExtraNumber = 0;
    private Object mExtra;
    /* Gibt das selektierte Element wieder */
	private Object mSelected;

	/* Listener fuer Aenderungen im BenutzerobjektVerwalter */
    private final BenutzerobjektVerwalterChangeListener mListener = new MyBenutzerobjektVerwalterChangeListener();
	
	
 
	/*
	 * Der Standardkonstruktor ohne Argumente erzeugt ein Model mit einer leeren Liste von Elementen, die auch nicht
	 * belegt werden kann.
	 */
	public BdoListeComboBoxModel()
	{
		// An empty list means mBDOClass stays null, so no listener is registered and detach does
		// nothing.
		this(new ArrayList<Benutzerobjekt>(0));
	}
	
	
	/**
	 * Dieser Konstruktor erzeugt ein Combo-Dialog  mit einer Liste von Elementen. Diese Elemente werden im Konstruktor
     * indem der BenutzerobjektVerwalter nach Objekten dieser Klasse gefragt wird.
     * @param bdoClass die Klasse, deren Objekte in diese Liste aufgenommen werden sollen.
     */
	public BdoListeComboBoxModel(Class<?> bdoClass) {
    	attach(bdoClass);
    }

    
    /**
     * Dieser Konstruktor erzeugt ein Combo-Dialog  mit einer Liste von Elementen. Diese Elemente werden dem Konstruktor 
     * in einer Liste von Benutzerobjekten uebergeben.
     * @param bdoList die Liste mit den Objekten, von denen nun eines ausgewaehlt werden kann.
     */
    @SuppressWarnings("unchecked")
	public BdoListeComboBoxModel(List<? extends Benutzerobjekt> bdoList) {
    	// With mBDOClass null the model never registers a listener, so this list is never
    	// refreshed automatically.
    	mBDOClass = null;	// Jetzt wurde nicht nach den Objekten der BDOClass gefragt, sondern diese Liste wurde uebergeben
        mContents = (List<Benutzerobjekt>) bdoList;
        mSelected = mContents.isEmpty()?null:(mContents.get(0));
    	internalChange();
    }
   
	/**
	 * Mit Hilfe dieser Methode kann das Darstellungsmodell geoeffnet werden. Dabei wird die Klasse uebergeben,
	 * deren Objekte dann in diesem Model enthalten sind.
	 * @param bdoClass die Klasse der Objekte, die in diesem Dialog zu waehlen sind.
	 */
    @SuppressWarnings("unchecked")
	public void attach(Class<?> bdoClass){
		// Sicherheitscheck
		detach();
		mBDOClass = bdoClass;
    	// Replaces the whole content; the previous selection is dropped below and reset to the
    	// first element or null.
    	mContents = (List<Benutzerobjekt>)BenutzerobjektVerwalter.getInstance().getSortedFor(bdoClass);
		logger.trace("Add Listener: {}", this);
        BenutzerobjektVerwalter.getInstance().addBenutzerobjektVerwalterChangeListener(mListener);
        // Selektion zuruecksetzen
        mSelected = mContents.isEmpty()?null:(mContents.get(0));
    	internalChange();
	}

	
	/**
     * Mit Hilfe dieser Methode kann das Darstellungsmodell geschlossen werden. Es wird die Verbindung zum
     * BenutzerobjektVerwalter getrennt.
     */
	public void detach()
	{
		// mBDOClass is null only for list-based models, which never registered the listener.
		if (mBDOClass!=null) {
			logger.trace("Remove Listener: {}", this);
			BenutzerobjektVerwalter.getInstance().removeBenutzerobjektVerwalterChangeListener(mListener);
		}
	}
	

	/**
	 * Gibt das Element zum uebergebenen Index dieses ComboBoxModel zurueck. Ist der Index ausserhalb des 
	 * gueltigen Bereiches, wird null zurueckgegeben.
	 * @param index der Index des gewuenschten Elementes.
	 * @return das Element zum uebergebenen Index oder null, wenn es nicht existiert.
	 */
	public Object getElementAt(int index)
	{
        // Index 0 is the extra entry when mExtraNumber is 1, shifting the list by one; e.g. with 3
        // list items and an extra, size is 4 and index 3 returns mContents.get(2). Out-of-range
        // indices yield null.
        if (index >= 0 && index < mExtraNumber)
        	return mExtra;
        else if (index >= 0 && index-mExtraNumber < mContents.size())
        	return mContents.get(index-mExtraNumber);
        
        return null;
	}

	
	/**
	 * Gibt die Anzahl an Elementen in diesem Model zurueck.
	 * @return die Anzahl an Elementen in diesem Model.
	 */
	public int getSize()
	{
		return (mContents.size() + mExtraNumber);
	}

	
	/**
	 * Setzt das uebergebene Objekt als gewaehltes Objekt in diesem Model
	 * @param item das Objekt, was selektiert werden soll.
	 */
	public void setSelectedItem(Object item)
	{
		// Any object may be selected, including one not in the list; internalChange then shows it
		// as the extra entry.
		mSelected = item;	
        internalChange();
	}

	
	/**
	 * Gibt das selektierte Objekt in diesem Model zurueck.
	 * @return das selektierte Objekt in diesem Model
	 */
	public Object getSelectedItem()
	{
		return mSelected;
	}
	
	
	/*
	 * Wird jede interne Aenderung bei der Listendarstellung nach sich ziehen
	 */
	@SuppressWarnings("unchecked")
	protected void internalChange()
	{
		if ( (mSelected != null) && (!((List<Benutzerobjekt>) mContents).contains(mSelected)) ) {
        	mExtra = mSelected;
        	mExtraNumber = 1;
        }
        else {
	    	mExtra = null;
	    	mExtraNumber = 0;
        }
        this.fireContentsChanged(this, -1, -1);
	}


    /**
     * Diese Klasse verarbeitet BenutzerobjektVerwalterChangeEvents
     */    
    private class MyBenutzerobjektVerwalterChangeListener implements BenutzerobjektVerwalterChangeListener
	{
		public void benutzerobjektVerwalterChange(BenutzerobjektVerwalterChangeEvent evt) 
		{
			Class<?> bdoClass = evt.getBDOClass();
			/* null bedeutet, dass das gesamte Model neu angefordert werden muss. */
			if (( bdoClass == null ) || (bdoClass.equals(mBDOClass)) ){
				mContents =  BenutzerobjektVerwalter.getInstance().getSortedFor(mBDOClass);
		    	internalChange();
			}
		}    	
    }
}
