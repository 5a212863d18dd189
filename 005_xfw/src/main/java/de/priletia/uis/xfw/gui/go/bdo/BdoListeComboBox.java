package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.gui.FWComboBox;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;

import java.awt.Dimension;
import java.util.List;

import javax.swing.ComboBoxModel;

/**
 * Die Klasse <code>BdoListeComboBox</code> stellt eine ComboBox mit einer einfachen BdoListe zur Verfuegung; Objekte vom 
 * Typ Benutzerobjekt werden standardmaessig durch ihre toString()-Methode dargestellt. Mit dieser Combobox kann ein Bdo
 * ausgewaehlt werden.<br>
 * Zusaetlich ist ein Aktualisieren durch eine Abfrage des BenutzerobjektVerwalters moeglich. 
 */
public class BdoListeComboBox extends FWComboBox<Object>
{
	private static final long serialVersionUID = 8847433018499299898L;
                                    
    /**
     * Lower bound in pixels for the preferred width, applied only while no explicit preferred size
     * has been set.
     */
    private static final int MIN_WIDTH = 200;
    
    
    
    
    /*
     * Der Standardkonstruktor ohne Argumente erzeugt ein Model mit einer leeren Liste von Elementen, die auch nicht
     * belegt werden kann.
     */
    public BdoListeComboBox() {
    	super(new BdoListeComboBoxModel());
    }


    /**
     * Widens a narrow computed preferred size to MIN_WIDTH, e.g. 120 becomes 200, so short or
     * empty lists still get a usable box; an explicitly set size is returned unchanged.
     */
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        if (dim!=null) {
	        if ((!isPreferredSizeSet()) && (dim.width < MIN_WIDTH))
	        	dim.width = MIN_WIDTH;
        }
        return dim;
    }
    
	/**
	 * Dieser Konstruktor erzeugt ein BdoListenBox mit einer Liste von Elementen. Diese Elemente werden im Konstruktor
     * des Models befuellt, indem der BenutzerobjektVerwalter nach Objekten dieser Klasse gefragt wird.
     * @param bdoClass die Klasse, deren Objekte in diese Liste aufgenommen werden sollen.
     */
    public BdoListeComboBox(Class<?> bdoClass) {
    	super(new BdoListeComboBoxModel(bdoClass));
    }
    
    /**
     * Dieser Konstruktor erzeugt ein BdoListenBox mit einer Liste von Elementen. Diese Elemente werden dem Konstruktor 
     * des Models in einer Liste von Benutzerobjekten uebergeben.
     * @param bdoList die Liste mit den Objekten, von denen nun eines selektiert werden kann.
     */
    public BdoListeComboBox(List<? extends Benutzerobjekt> bdoList) {
    	super(new BdoListeComboBoxModel(bdoList));
    }
	
    
	/**
	 * Setzt das Model dieser BdoListeComboBox . 
	 * Existiert schon ein Model, wird dessen Resourcen freigegeben, bevor das neue Model eingesetzt wird.<br>
	 * Vor dem Freigeben wird geprueft, ob die Modelle gleich sind.<br>
	 * Das neu eingesetzte Model wird nicht auf den Typ BdoListeComboBoxModel ueberprueft. 
	 */
	public void setModel(ComboBoxModel<Object> aModel) {
		ComboBoxModel<?> model = getModel();
		// Only a replaced BdoListeComboBoxModel is detached, and not when the same model is set
		// again, because it would then stop receiving BenutzerobjektVerwalter updates while still
		// in use.
		if ( (model instanceof BdoListeComboBoxModel) && (!model.equals(aModel)))
				((BdoListeComboBoxModel)model).detach();
		super.setModel(aModel);
	}
	
    
    /**
     * Mit Hilfe dieser Methode kann das Darstellungsmodell geoeffnet werden. Dabei wird die Klasse uebergeben,
     * deren Objekte dann in diesem Model enthalten sind.
     * Besitzt die ComboBox noch kein BdoListeComboBoxModel, wird ein neues Model eingesetzt.
     * @param bdoClass die Klasse der Objekte, die in dieser ComboBox auszuwaehlen sind.
     */
    public void attach(Class<?> bdoClass) {
    	// Reuses an existing BdoListeComboBoxModel so its listener registration is swapped, not
    	// duplicated; any other model is replaced through setModel.
    	ComboBoxModel<?> model = getModel();
    	if (model instanceof BdoListeComboBoxModel)
    		((BdoListeComboBoxModel)model).attach(bdoClass);
    	else
    		setModel(new BdoListeComboBoxModel(bdoClass));
    }
    
    
    /**
     * Mit Hilfe dieser Methode kann das Darstellungsmodell geschlossen werden. Es wird die Verbindung zum
     * BenutzerobjektVerwalter getrennt.
     */
    public void detach(){
    	// Models of other types have no BenutzerobjektVerwalter connection, so nothing is done for
    	// them.
    	ComboBoxModel<?> model = getModel();
    	if (model instanceof BdoListeComboBoxModel)
    		((BdoListeComboBoxModel)model).detach();
    }
  
	
    /**
     * Selektiert das uebergebene Objekt in diesem Model.
     * @param value das Objekt, das in diesem Model zu selektieren ist.
     */
	public void setSelectedItem(Object value) {
		// The model is set first so that a value missing from the list becomes its extra entry
		// before the superclass selection logic runs and fires events.
		ComboBoxModel<?> model = getModel();
		if (model instanceof BdoListeComboBoxModel) 
			model.setSelectedItem(value);
		super.setSelectedItem(value);
	}
}
