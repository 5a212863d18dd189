package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

/**
 * Interface für das Selektionsmodell der Views der GOSets  
 *
 * @param <G> Geschäftsobjekt, das mit den ViewControllern angezeigt wird
 */
public interface GeschaeftsobjektViewSelectionModel<G extends Geschaeftsobjekt> {

	/**
	 * Liefert den in der View selektierten Viewcontroller, null, wenn nichts 
	 * selektiert ist.
	 * 
	 * @return Im ViewController für das selektierte Element wird getGeschaeftsobjekt
	 * aufgerufen.
	 */
	public GeschaeftsobjektViewController<? extends G>
		getSelectedGeschaeftsobjektViewController();
	
	/**
	 * Liefert die in der View selektierten Viewcontroller, leeres Array, wenn
	 * nichts selektiert ist.
	 * 
	 * @return Im ViewController für das selektierte Element wird getGeschaeftsobjekt
	 * aufgerufen.
	 */
	public GeschaeftsobjektViewController<? extends G>[]
		getSelectedGeschaeftsobjektViewControllers();
}
