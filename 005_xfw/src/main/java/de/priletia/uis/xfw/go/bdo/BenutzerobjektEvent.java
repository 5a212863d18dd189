package de.priletia.uis.xfw.go.bdo;

import java.util.EventObject;

/**
 * Ereignis für Veränderungen von Benutzerobjekten.
 */
public class BenutzerobjektEvent
extends EventObject
{
	/** Java Serial Version Identifier */
	private static final long serialVersionUID = -1784925494696756000L;

	/**
	 * Every event has the object itself as its source.
	 */
	public BenutzerobjektEvent(Benutzerobjekt bdo)
	{
		super(bdo);
	}
}
