package de.priletia.uis.xfw.xcnfext;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;

import java.awt.datatransfer.DataFlavor;
import java.util.List;

import javax.swing.JInternalFrame;

/**
 * Anbindung an die XCNF
 */
public interface XCNFInterface {
	
	/**
	 * Zeigt einen Rahmen für die übergebene View an.
	 * 
	 * @param name
	 *            Name der View.
	 * @param where
	 *            Where-Klausel für beliebige Filter.
	 * @param makeIfMissing
	 *            Flag, welches true sein muss, wenn für den aktuellen Benutzer für eine View u.U.
	 *            auch ein neuer Datensatz angelegt werden muss.
	 * @param readonly
	 *            Flag, ob die View nur lesend angezeigt werden soll.
	 * @throws Exception 
	 * @return Instanz eines JInternalFrame mit dem anzeigbaren View. 
	 */
	public JInternalFrame showViewFrame(final String name, final String where, final boolean makeIfMissing, final boolean readonly) throws Exception;
	
	/**
	 * Generiert XCNF-Daten aus den übergebenen Daten.
	 * 
	 * @param transferable Liste mit den Ausgangs-Daten, aus denen die Transfer-Daten generiert werden sollen.
	 * @return Transferierbare XCNF-Daten
	 */
	public Object createTransferData(final List<? extends Benutzerobjekt> transferable);
	
	/**
	 * Gibt den für die XCNF genutzten DataFlavor zurück.
	 * 
	 * @return Der genutzte DataFlavor.
	 */
	public DataFlavor getXCNFDataFlavor();
	
	/**
	 * Startet einen XCNF-Entwickler. Im Standard nicht unterstützt.
	 * @throws Exception falls beim Starten oder während der Ausführung etwas schief geht;
	 *             im Standard eine {@link UnsupportedOperationException}.
	 */
	default void startDeveloper() throws Exception {
		// Only implementations that override this method can start a developer; callers should
		// expect this exception otherwise.
		throw new UnsupportedOperationException("XCNFInterface: startDeveloper() not supported");
	}

}
