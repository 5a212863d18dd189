package de.priletia.uis.xfw.go.bdo;

import java.util.EventObject;

/**
 * Ereignis für Veränderungen der Objekte des Verwalters.
 * 
 * <p>Das Ereignis enthält den Änderungsmodus, die betroffene Klasse
 * und gegebenenfalls das betroffene Objekt.</p>
 */
public class BenutzerobjektVerwalterChangeEvent
extends EventObject
{
	/** Java Serial Version Identifier */
	private static final long serialVersionUID = -5106973018452288421L;

	/**
	 * These mode values are compared only by equality. CHANGED is the default that the
	 * single-argument constructor uses.
	 */
	public static final int ADDED = 0;
	public static final int REMOVED = 1;
	public static final int CHANGED = 2;
	public static final int BDO_CHANGED = 3;

	/** Änderungsmodus */
	private final int mMode;

	/** Betroffene Klasse */
	private final Class<?> mBDOClass;

	/** Betroffenes Objekt bzw. null */
	private final Benutzerobjekt mBDO;

	/**
	 * Erzeugt ein Ereignisobjekt für eine allgemeine Änderung ({@link #CHANGED})
	 * ohne betroffene Klasse und betroffenes Objekt.
	 * 
	 * @param source Ereignis-Sender.
	 */
	public BenutzerobjektVerwalterChangeEvent(Object source)
	{
		// A general change has no class and no object, so getBDOClass and getBDO return null.
		this(source, null, null, CHANGED);
	}

	/**
	 * Erzeugt ein Ereignisobjekt.
	 * 
	 * @param source Ereignis-Sender.
	 * @param bdoClass Betroffene Klasse.
	 * @param bdo Betroffenes Objekt oder {@code null}.
	 * @param mode Änderungsmodus.
	 */
	public BenutzerobjektVerwalterChangeEvent(Object source, Class<?> bdoClass, Benutzerobjekt bdo, int mode)
	{
		super(source);

		mMode = mode;
		mBDO = bdo;
		mBDOClass = bdoClass;
	}


	/**
	 * Prüft, ob die Daten hinzugefügt wurden.
	 * 
	 * @return {@code true} = Daten hinzugefügt.
	 */
	public boolean isAdded()
	{
		return mMode == ADDED;
	}


	/**
	 * Prüft, ob die Daten entfernt wurden.
	 * 
	 * @return {@code true} = Daten entfernt.
	 */
	public boolean isRemoved()
	{
		return mMode == REMOVED;
	}


	/**
	 * Prüft, ob ein BDO geändert wurde.
	 * 
	 * @return {@code true} = BDO geändert.
	 */
	public boolean isBDOChanged()
	{
        return mMode == BDO_CHANGED;
	}

	/**
	 * Prüft, ob die Daten allgemein geändert wurden.
	 * 
	 * @return {@code true} = Daten geändert.
	 */
	public boolean isChanged()
	{
        return mMode == CHANGED;
	}

    
	/**
	 * Liefert das betroffene Objekt.
	 * @return Das betroffene Objekt oder {@code null}.
	 */
	public Benutzerobjekt getBDO()
	{
		return mBDO;
	}

	/**
	 * Liefert die Objektklasse der betroffenen Objekte.
	 * @return Die Objektklasse.
	 */
	public Class<?> getBDOClass()
	{
		return mBDOClass;
	}
}
