/*
 * Implements XCNFInterface as a null object: its three methods do nothing and return null.
 * XCNFProvider passes this class to Environment.instantiate. startDeveloper keeps the interface
 * default, which throws UnsupportedOperationException.
 */
package de.priletia.uis.xfw.xcnfext;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;

import java.awt.datatransfer.DataFlavor;
import java.util.List;

import javax.swing.JInternalFrame;

/**
 * Adapter bzw. Null-Objekt für <code>XCNFInterface</code>
 */
public class XCNFAdapter implements XCNFInterface {

	/**{@inheritDoc}*/
	@Override
	public JInternalFrame showViewFrame(String viewName, String where, boolean makeIfExists, boolean readonly) throws Exception {
		// No frame is shown. AbstractXCnfAction.body ignores the result, so an action using this
		// adapter ends without error.
		return null;
	}

	/**{@inheritDoc}*/
	@Override
	public Object createTransferData(List<? extends Benutzerobjekt> bdos) {
		return null;
	}

	/**{@inheritDoc}*/
	@Override
	public DataFlavor getXCNFDataFlavor() {
		return null;
	}

}
