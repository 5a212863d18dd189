package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;

/**
 * 
 * Eine <code>GeschaeftsobjektSetViewFactory</code> erzeugt
 * {@link GeschaeftsobjektSetView}-Objekte.
 * 
 * 
 */
public interface GeschaeftsobjektSetViewFactory<G extends Geschaeftsobjekt> {

	/**
	 * Erzeugt und liefert ein neues {@link GeschaeftsobjektSetView}-Objekt.
	 * 
	 * @param goSet
	 *            GeschaeftsobjektSet.
	 * @param goController
	 *            der zu verwendende <code>GenericGeschaeftsobjektController</code>, von dem ueber
	 *            z.B. {@link GenericGeschaeftsobjektController#getButtonPane()}
	 *            allgemeine Daten wie z.B. die Optik der buttons. Im
	 *            allgemeinen sollten diese im der <code>GeschaeftsobjektSetView</code>
	 *            uebernommen werden.
	 * @param editable
	 *            <code>true</code>, wenn editierbar
	 * @return neues GeschaeftsobjektSetView-Objekt
	 */
	GeschaeftsobjektSetView<G> createGeschaeftsobjektSetView(
			GeschaeftsobjektSet<G> goSet,
			GenericGeschaeftsobjektController<?> goController,
			boolean editable);
}
