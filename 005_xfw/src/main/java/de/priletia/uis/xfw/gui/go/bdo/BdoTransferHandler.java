package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.gui.go.GOTransferable;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Geschaeftsobjekt-TransferHandler.
 *
 */
public abstract class BdoTransferHandler extends TransferHandler {


	/** serialVersionUID */
	private static final long serialVersionUID = 7601105358671138219L;

	private boolean mIgnoreTemporaryBdos;


	/**
	 * {@inheritDoc}
	 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
	 */
	@Override
    public int getSourceActions(final JComponent c) {
		// Only copying is offered, and createTransferable returns null, so this handler supplies
		// no drag source data.
		return COPY;
	}

	/**
	 * {@inheritDoc}
	 * @see javax.swing.TransferHandler#canImport(javax.swing.TransferHandler.TransferSupport)
	 */
	@Override
    public boolean canImport(final TransferHandler.TransferSupport support) {
		try {
			if (!support.isDataFlavorSupported(GOTransferable.DATA_FLAVOR)) {
				return false;
			}
			// Without the filter any list in the right flavor is accepted; with it, a drop
			// containing only temporary objects is refused up front.
			if (!useFilter() || !getBdoList(support).isEmpty()) {
				return true;
			}
		} catch (@SuppressWarnings("unused") Exception ex) {
			// ignorieren
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
	 */
	@Override
    protected BdoTransferable createTransferable(final JComponent c) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * @see javax.swing.TransferHandler#importData(javax.swing.TransferHandler.TransferSupport)
	 */
	@Override
	public abstract boolean importData(final TransferHandler.TransferSupport support);

	/**
	 * Liefert die transportierte Benutzerobjekt-Liste.
	 *
	 * @param support
	 *            Die Transfer-Support-Instanz, von der aus importData()
	 *            aufgerufen wurde.
	 * @return Die Liste fuer den Transfer bestimmter Benutzerobjekte.
	 * @throws IOException
	 *            Wenn die Daten nicht geholt werden konnten.
	 * @throws UnsupportedFlavorException
	 *            Falls der passende Datenfluss nicht ausgehandelt werden
	 *            konnte.
	 */
	@SuppressWarnings("unchecked")
	public List<? extends Benutzerobjekt> getBdoList(final TransferHandler.TransferSupport support)
			throws IOException, UnsupportedFlavorException {
		final Object trans = support.getTransferable().getTransferData(GOTransferable.DATA_FLAVOR);
		// Every list read through this handler passes the temporary-object filter when it is
		// enabled.
		return filter(GOTransferable.<Benutzerobjekt>getData(trans, Benutzerobjekt.class));
	}

	/**
	 * Liefert die transportierte Benutzerobjekt-Liste.
	 *
	 * @param clipboard
	 *            Die Clipbord-Instanz.
	 * @return Die Liste fuer den Transfer bestimmter Benutzerobjekte.
	 * @throws IOException
	 *            Wenn die Daten nicht geholt werden konnten.
	 * @throws UnsupportedFlavorException
	 *            Falls der passende Datenfluss nicht ausgehandelt werden
	 *            konnte.
	 */
	@SuppressWarnings("unchecked")
	public List<? extends Benutzerobjekt> getBdoList(final Clipboard clipboard)
			throws IOException, UnsupportedFlavorException {
		final Object trans = clipboard.getData(GOTransferable.DATA_FLAVOR);
		return filter(GOTransferable.<Benutzerobjekt>getData(trans, Benutzerobjekt.class));
	}

	/**
	 * Liefert die transportierte Benutzerobjekt-Instanz.
	 *
	 * @param <T>
	 *            Der Typ der gesuchten Benutzerobjekt-Klasse.
	 * @param support
	 *            Die Transfer-Support-Instanz, von der aus importData()
	 *            aufgerufen wurde.
	 * @param bdoClass
	 *            Die Klasse der gesuchten Benutzerobjekte.
	 * @return Die transportierte Benutzerobjekt-Instanz.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Benutzerobjekt> T getBdo(final TransferHandler.TransferSupport support,
			final Class<T> bdoClass) {
		if (!support.isDataFlavorSupported(GOTransferable.DATA_FLAVOR)) {
			return null;
		}
		try {
			final List<? extends Benutzerobjekt> bdos = getBdoList(support);
			// Exactly one object is required; zero or several transferred objects yield null.
			final Benutzerobjekt bdo = bdos.size() == 1 ? bdos.get(0) : null;
			// Returns null too if the single object is not an instance of the requested class.
			return bdo != null && bdoClass.isInstance(bdo) ? (T) bdoClass.cast(bdo) : null;
		} catch (@SuppressWarnings("unused") Exception e) {
			// Ignorieren
		}
		return null;
	}

	/**
	 * Liefert die transportierte Benutzerobjekt-Instanz.
	 *
	 * @param <T>
	 *            Der Typ der gesuchten Benutzerobjekt-Klasse.
	 * @param clipboard
	 *            Die Clipbord-Instanz.
	 * @param bdoClass
	 *            Die Klasse der gesuchten Benutzerobjekte.
	 * @return Die transportierte Benutzerobjekt-Instanz.
	 */
	public <T extends Benutzerobjekt> T
			getBdo(final Clipboard clipboard, final Class<T> bdoClass) {
		// Checks availability first so a clipboard in another format returns null without
		// throwing.
		if (!clipboard.isDataFlavorAvailable(GOTransferable.DATA_FLAVOR)) {
			return null;
		}
		try {
			final List<? extends Benutzerobjekt> bdos = getBdoList(clipboard);
			final Benutzerobjekt bdo = bdos.size() == 1 ? bdos.get(0) : null;
			return bdo != null && bdoClass.isInstance(bdo) ? bdoClass.cast(bdo) : null;
		} catch (@SuppressWarnings("unused") Exception e) {
			// Ignorieren
		}
		return null;
	}

	/**
	 * Liefer <code>true</code>, wenn der Filter genutzt werden soll.
	 *
	 * @return <code>true</code>, wenn der Filter genutzt werden soll; sonst
	 *         <code>false</code>
	 */
	protected boolean useFilter() {
		return mIgnoreTemporaryBdos;
	}

	/**
	 * Filtert temporaere Benutzerobjekte heraus.
	 *
	 * @param bdos
	 *            Die Liste der Benutzerobjekte.
	 * @return Die gefilterte Liste.
	 */
	protected List<? extends Benutzerobjekt> filter(final List<? extends Benutzerobjekt> bdos) {
		if (!mIgnoreTemporaryBdos) {
			return bdos;
		}
		// Returns a new list; the input is never modified.
		final ArrayList<Benutzerobjekt> result = new ArrayList<>(bdos.size());
		for (final Benutzerobjekt bdo : bdos) {
			if (!bdo.isTemporary()) {
				result.add(bdo);
			}
		}
		return result;
	}

	public final boolean isIgnoreTemporaryBdos() {
		return mIgnoreTemporaryBdos;
	}

	public final void setIgnoreTemporaryBdos(boolean ignoreTemporaryBdos) {
		mIgnoreTemporaryBdos = ignoreTemporaryBdos;
	}
}
