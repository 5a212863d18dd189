package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.UncheckedFWException;

import java.util.List;

/**
 * Adapter für die Liste der Wurzel-Ordner.
 * 
 * <p>Die Liste wird beim ersten Zugriff geladen und bis zum
 * nächsten {@link #flush()} gepuffert.</p>
 */
public class RootBdoOrdnerSetAdapter
extends BdoSetAdapter
{
    /**
     * Gepufferte Liste der Wurzel-Ordner; {@code null}, solange nicht geladen.
     */
	private List<Benutzerobjekt> mList;

	/**
	 * Erzeugt einen Adapter für BdoOrdner. 
	 */
	public RootBdoOrdnerSetAdapter()
	{
		super(BdoOrdner.class);
	}

	/** {@inheritDoc} */
	@Override
	public final synchronized List<Benutzerobjekt> getAllList()
	{
		// The list is loaded once and then reused until flush(). A load failure is rethrown
		// unchecked, and the list stays null so the next call retries.
		if (mList == null)
		{
			try
			{
				mList = BenutzerobjektVerwalter.getInstance().getRootBdoOrdner();
			}
			catch (FWException ex) {
				throw new UncheckedFWException(ex);
			}
		}
		
		return mList;
	}

	@Override
	public synchronized void flush()
	{
		// The next getAllList() reloads the list from the manager.
		mList = null; 
	}

	@Override
	public boolean mayChangeOnBdoChange()
	{
		// Changes to any object may alter the root folder list, so callers should flush on
		// changes.
		return true;
	}
}
