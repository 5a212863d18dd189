package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.gui.go.GOTransferable;
import de.priletia.uis.xfw.xcnfext.XCNFInterface;
import de.priletia.uis.xfw.xcnfext.XCNFProvider;

import java.awt.Component;
import java.util.List;

/**
 * Implementiert Drag & Drop fuer Geschaeftsobjekte.
 */
public class BdoTransferable extends GOTransferable<Benutzerobjekt> {

// Konstruktor ---------------------------------------------------------------

	/**
	 * Create a new <code>BdoTransferable</code> instance.
	 * @param c
	 *            Das Ziel.
	 * @param data
	 *            Die Daten.
	 */
	public BdoTransferable(final Component c, final List<? extends Benutzerobjekt> data) {
		super(c, Benutzerobjekt.class, data);
	}

	/**
	 * Create a new <code>BdoTransferable</code> instance.
	 * @param c
	 *            Das Ziel.
	 * @param bdo
	 *            Die Daten.
	 */
	// CSOFF: VarargsCheck
	public BdoTransferable(final Component c, final Benutzerobjekt... bdo) {
		super(c, Benutzerobjekt.class, bdo);
	}
	// CSON: VarargsCheck

// Methoden ------------------------------------------------------------------

	/**
	 * {@inheritDoc} Returns <code>true</code> XCNF/XFW1-Daten zurueck.
	 * @see de.priletia.uis.xfw.gui.go.GOTransferable#supportsXCNF()
	 */
	@Override
	protected boolean supportsXCNF() {
		// Adds XCNF/XFW1 data to the transfer flavors of the generic Geschaeftsobjekt transfer.
		return true;
	}

	/**
	 * {@inheritDoc} Erezugt Transferdaten im Falle von XCNF/XFW1-Daten.
	 * @see de.priletia.uis.xfw.gui.go.GOTransferable#createXCNFData()
	 */
	@Override
	protected Object createXCNFData() {
		final List<? extends Benutzerobjekt> bdos = getData();
		final XCNFInterface xcnf = XCNFProvider.get();
		// Without a registered XCNF provider no XCNF data is produced and null is returned.
		return xcnf == null ? null : xcnf.createTransferData(bdos);
	}
}
