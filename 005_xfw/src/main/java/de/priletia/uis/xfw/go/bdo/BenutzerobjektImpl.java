package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.sql.SqlUtil;
import de.priletia.uis.fw.util.FWUtility;
import de.priletia.uis.xfw.go.VerwaltungsinfoModell;
import de.priletia.uis.xfw.go.Zeitraum;
import de.priletia.uis.xfw.go.ZeitraumException;
import de.priletia.uis.xfw.go.impl.GeschaeftsobjektImpl;
import de.priletia.uis.xfw.util.WeakList;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Standard-Implementierung von Benutzerobjekten.<br>
 * 
 * Verwaltungsinformationen,
 * Name, Beschreibung und Gültigkeit.<br>
 * Laden, Speichern, Löschen
 * und Kopieren von Objekten.
 */
public abstract class BenutzerobjektImpl
extends GeschaeftsobjektImpl
implements Benutzerobjekt
{
	/** Java Serial Version Identifier */
	static final long serialVersionUID = 3128843494453663109L;

	/** Standardlänge der Beschreibung. */
	private static final int SIZE_CONSTRAINT_BESCHREIBUNG = 2000;

	/**
	 * Objektname.
	 */
	private String iName;

	/**
	 * Beschreibung des Objekts
	 */
	private String iBeschreibung;

	/**
	 * Gültigkeitszeitraum.
	 */
	private Zeitraum iGueltigkeit;

	/**
	 * Clients, die mit dem Objekt arbeiten.
	 */
	private transient WeakList<Object> mClientList;

	/**
	 * Kennzeichen, ob das Objekt temporär ist (noch nicht in der DB ist).
	 */
	private transient boolean mTemporary;

	/**
	 * Erzeugt ein leeres Benutzerobjekt.
	 */
	public BenutzerobjektImpl()
	{
		// The admin info must exist before any getter is used, because getBenutzer and
		// getDienststelle read from it.
		initVerwaltungsinfo();
	}

    /** {@inheritDoc} */
    public final VerwaltungsinfoModell getVerwaltungsinfo()
    {
        return mVerwaltungsinfo;
    }

    /** {@inheritDoc} */
	public void setGeaendert()
	{
		setGeaendert(true);
	}

    /** {@inheritDoc} */
	public void setGeaendert(boolean geaendert)
	{
		// Only a change to true notifies listeners. Resetting to false is silent.
		mChanges = geaendert;
		if (mChanges)
			fireBoChanged();
	}

    /** {@inheritDoc} */
	public void setName(String name)
	{
		// Setting the same name again neither marks the object changed nor fires an event.
		if (FWUtility.areEqual(iName, name))
			return;
		iName = name;
		setGeaendert();
	}

    /** {@inheritDoc} */
	public String getName()
	{
		return iName;
	}

    /** {@inheritDoc} */
	public abstract int getNameSizeConstraint();	

    /** {@inheritDoc} */
	public final String getArtAndName()
	{
		String art = getObjektArt();
		String name = getName();
		// A missing name still gives a readable label, e.g. 'Bericht ""' instead of 'Bericht
		// "null"'.
		if (name == null) name = "";
		return art + " \"" + name + "\"";
	}

    /** {@inheritDoc} */
	public final String getIdentificationName()
	{
		return getArtAndName();
	}
	
    /** {@inheritDoc} */
	public boolean isTemporary()
	{
		return mTemporary;
	}
	
    /** {@inheritDoc} */
	public void setTemporary()
	{
		mTemporary = true;
	}

	/**
	 * Liefert den Namen als Beschriftung zur schnellen grafischen Darstellung.
	 * 
	 * @return Name (mit Benutzer in eckigen Klammern) oder Benutzername.
	 */
	public String toString()
	{
		String benutzer = getBenutzer();
		String name = getName();
		
		// With no user, the name is returned as is, which may be null.
		if (benutzer == null || benutzer.length() == 0)
		// Ohne Benutzer: nur der Name
			return name;
		benutzer = "[" + benutzer + "]";
		if (name == null)
			return benutzer; 
		return name + " " + benutzer;
	}
	
    /** {@inheritDoc} */
	public void setBeschreibung(String beschreibung)
	{
		// The comparison uses empty-equality, not the exact equality that setName uses. As the
		// name says, the intent is that a null and an empty description count as equal and cause
		// no change.
		if (FWUtility.areEmptyEqual(iBeschreibung, beschreibung))
			return;
		iBeschreibung = beschreibung;
		setGeaendert();
	}

    /** {@inheritDoc} */
	public String getBeschreibung()
	{
		return iBeschreibung;
	}

    /** {@inheritDoc} */
	public int getBeschreibungSizeConstraint()
    {
    	return SIZE_CONSTRAINT_BESCHREIBUNG;
    }
    
    /**
     * Setzt den Gültigkeitszeitraum des Benutzerobjekts.
     * 
     * @param t Gültigkeitszeitraum oder {@code null} für unbeschränkte Gültigkeit.
     */
    public void setGueltigkeit(Zeitraum t)
    {
    	// There is no equality check here, so even the same period marks the object changed and
    	// fires an event.
    	iGueltigkeit = t;
    	setGeaendert();
    }
    
    /**
     * Liefert den Gültigkeitszeitraum des Benutzerobjekts.
     * 
     * @return Gültigkeitszeitraum des Benutzerobjekts.
     */
    public Zeitraum getGueltigkeit()
    {
    	return iGueltigkeit;
    }

    /** {@inheritDoc} */
	public final String getBenutzer()
	{
		return getVerwaltungsinfo().getBenutzer();
	}

    /** {@inheritDoc} */
	public final Dienststelle getDienststelle()
	{
		return getVerwaltungsinfo().getDienststelle();
	}
    

	/** {@inheritDoc} */
	@Override
	public List<Benutzerobjekt> getReferencedBDOs()
	{
		List<Benutzerobjekt> result = new ArrayList<Benutzerobjekt>();
		return result;
	}

	/**
	 * Belegt eine Entitaet mit den Daten aus diesem Objekt.
	 * 
	 * @param e Zu ändernde oder hinzuzufügende Entitaet.
	 * @param isNew {@code true}, falls eine neue Entitaet hinzuzufügen ist. <br>
	 *              {@code false}, falls eine bestehende Entitaet zu ändern ist.
	 * @throws FWException Allgemeine Ausnahme	 */
    protected void saveToEntitaet(FWEntitaet e, boolean isNew)
	throws FWException
	{
		// The cast requires entities of this class to extend PersBenutzerobjekt. Any other entity
		// throws ClassCastException.
		PersBenutzerobjekt entity = (PersBenutzerobjekt)e;

		// Creation date, user and office are written only for a new entity. An existing entity
		// keeps them and gets a fresh change date.
		if (entity.entityState().isTransient())
		{
			entity.setAnlagedatum(SqlUtil.dateToTimestamp(mVerwaltungsinfo.getAnlagedatum()));
			entity.setAenderungsdatum(SqlUtil.dateToTimestamp(mVerwaltungsinfo.getAenderungsdatum()));
			entity.setBenutzer(mVerwaltungsinfo.getBenutzer());
			entity.setDienststelle(mVerwaltungsinfo.getDienststelle());
		}
		else
		{
			// touch() must run before the change date is copied, so the entity stores the updated
			// time.
			mVerwaltungsinfo.touch();
			entity.setAenderungsdatum(SqlUtil.dateToTimestamp(mVerwaltungsinfo.getAenderungsdatum()));
			mChanges = true;
		}

		entity.setName(getName());
		entity.setBeschreibung(getBeschreibung());
		// Only the end date of the period is stored. The start is rebuilt from the creation date
		// on load.
		entity.setGueltigkeitsdatum(getGueltigkeit() != null
			? SqlUtil.dateToTimestamp(getGueltigkeit().getBis()) : null);
	}

	/**
	 * Belegt dieses Objekt mit den gespeicherten Daten aus der Entitaet.<br>
	 * 
	 * @param e Entitaet, in der die Daten gespeichert sind.
	 * @throws FWException Allgemeine Ausnahme	 */
	protected void loadFromEntitaet(FWEntitaet e)
	throws FWException
	{
		PersBenutzerobjekt entity = (PersBenutzerobjekt)e;

		mVerwaltungsinfo.setFrom(entity);

		iName = entity.getName();
		iBeschreibung = entity.getBeschreibung();
		// With no stored validity date, iGueltigkeit keeps its previous value. An invalid period
		// is ignored in the same way.
		if (entity.getGueltigkeitsdatum() != null)
			try
			{
			    iGueltigkeit =  new Zeitraum(entity.getAnlagedatum(), entity.getGueltigkeitsdatum());
			}
			catch (ZeitraumException t) {}
	}

	/**
	 * Speichert dieses Objekt persistent.
	 * <p>
	 * Prüft vorher die Speicherberechtigung und meldet danach die Änderung.
	 */
    public final void save(Object id)
    throws FWException
    {
    	// The permission check runs before writing, and its exception stops the save. Listeners
    	// hear about the change only after a successful save.
    	BenutzerobjektVerwalter.getInstance().checkSavePermission(this);
    	super.save(id);
    	fireBoChanged();
    }
    
	/**
	 * Löscht das Objekt.<br>
	 * Prüft vorher die Löschberechtigung und bricht ab, wenn das Objekt
	 * noch verwendet wird.
	 * 
	 * @throws FWException Allgemeine Ausnahme	 */
	public final void delete()
	throws FWException
	{
		BenutzerobjektVerwalter.getInstance().checkDeletePermission(this);

		// Abhängige Objekte ermitteln
		List<Benutzerobjekt> dependencies = BenutzerobjektVerwalter.getInstance().findDependencies(this);
		// Deletion is refused while other objects still depend on this one. The message lists each
		// dependent object as "type: label" on its own line.
		if (!dependencies.isEmpty())
		{
			StringBuffer sb = new StringBuffer(40 * dependencies.size());
			for (Benutzerobjekt bdo : dependencies)
			{
				sb.append('\n');
				sb.append(bdo.getObjektArt());
				sb.append(": ");
				sb.append(bdo.toString());
			}
			throw new FWException("Dieses Objekt wird noch verwendet in" + sb.toString());
		}

		// dann: Ordner-Verweise entfernen
		BenutzerobjektVerwalter.getInstance().removeOrdnerReferences(this);

		super.delete();
	}

    /** {@inheritDoc} */
    public void confirm(boolean positiv)
    {
    	super.confirm(positiv);
    	// Only a positively confirmed object that is already persistent is registered with the
    	// manager.
    	if (positiv && isPersistent()) BenutzerobjektVerwalter.getInstance().addBenutzerobjekt(this);
    }

	/**
	 * Lädt ein persistentes Objekt und meldet danach die Änderung.
	 */
	public final void load(Object id)
	throws FWEntitaetNichtGefundenException, FWException
	{
		super.load(id);
		fireBoChanged();
	}

    /** {@inheritDoc} */
    public void actualizeFull()
	throws FWEntitaetNichtGefundenException, FWException
	{
		actualize();
	}

	/** {@inheritDoc} */
	public final synchronized void addClient(Object client)
	{
		// The client list is created lazily, and the same client is never added twice.
		if (mClientList == null) mClientList = new WeakList<Object>(); 		
		mClientList.addIfNotContained(client);
	}

	/** {@inheritDoc} */
	public final synchronized void removeClient(Object client)
	{
		if (mClientList == null) return;
		mClientList.remove(client);
		// Releasing the last client drops the list and tries to unload the contents. The unload
		// still only happens if checkFlushContents allows it.
		if (mClientList.isEmpty())
		{
			mClientList = null;
			flushContents();
		}
	}

	/** {@inheritDoc} */
	public final synchronized void flushContents()
	{
		// Entladen prüfen...
		if (checkFlushContents()) doFlushContents();
	}

	/**
	 * Prüft, ob das Entladen des Objektinhalts möglich ist.
	 * 
	 * <p>Standard-Implementierung: möglich, wenn keine Clients registriert sind
	 * und das Objekt persistent und unverändert ist.</p>
	 * 
	 * @return {@code true}, wenn das Objekt entladen werden kann.
	 */
	protected boolean checkFlushContents()
	{
		// Contents may be unloaded only when no client holds the object and it is persistent and
		// unchanged. This protects unsaved edits.
		if (mClientList == null || mClientList.isEmpty())
			if (isPersistent() && !hasChanged())
				return true;
		
		return false;
	}

	/**
	 * Entlädt untergeordnete Objekte.
	 */
	protected void doFlushContents()
	{
		// per Default nichts.
	}

	/**
	 * Meldet dem Verwalter, dass der Inhalt geladen wurde.
	 */
	protected final void notifyContentsLoaded()
	{
		BenutzerobjektVerwalter.getInstance().notifyContentsLoaded(this);
	}

	/**
	 * Meldet dem Verwalter, dass der Inhalt entladen wurde.
	 */
	protected final void notifyContentsFlushed()
	{
		BenutzerobjektVerwalter.getInstance().notifyContentsFlushed(this);
	}

	/**
	 * Überträgt Name, Beschreibung und Gültigkeit dieses Objekts in die Kopie.
	 * 
	 * @param kopie Kopie des Objekts
	 */
    protected void kopierenIn(Benutzerobjekt kopie)
    {
    	// The copy gets a name from the manager's dupname rather than the original name.
    	String name = BenutzerobjektVerwalter.getInstance().dupname(kopie, getName());
    	kopie.setName(name);
    	kopie.setBeschreibung(getBeschreibung());
    	Zeitraum t = getGueltigkeit();
    	if (t != null)
    	try
    	{
			// The copy's period runs from the copy's own creation date to the original end date.
			// If that period is invalid, the copy gets no period.
			Zeitraum tk = new Zeitraum(SqlUtil.dateClone(kopie.getVerwaltungsinfo().getAnlagedatum()),
    			SqlUtil.dateClone(t.getBis()));
    		kopie.setGueltigkeit(tk);
    	}
    	catch (ZeitraumException e) {}
    }

    
    // Objekt-Beobachter

	/** Das gemeinsame Ereignisobjekt aller Ereignisse dieses Objekts */
	private final BenutzerobjektEvent benutzerobjektEvent = new BenutzerobjektEvent(this);
	/** Die Ereignis-Beobachter */
    protected EventListenerList listenerList = new EventListenerList();
    /** Schalter für Event-Forwarding */
    private boolean fireEvents = true;
    /** Kennzeichen, ob bei deaktiviertem Event-Forwarding Ereignisse verloren gingen */
    private boolean lostEvents = false;

    /** {@inheritDoc} */
    public void addBenutzerobjektListener(BenutzerobjektListener l)
    {
    	listenerList.add(BenutzerobjektListener.class, l);
    }
    
    /** {@inheritDoc} */
	public void removeBenutzerobjektListener(BenutzerobjektListener l)
	{
    	listenerList.remove(BenutzerobjektListener.class, l);
	}

	/** {@inheritDoc} */
	public void enableEventForwarding()
	{
		fireEvents = true;
		lostEvents = false;
	}

	/** {@inheritDoc} */
	public void disableEventForwarding()
	{
		fireEvents = false;
	}

    protected boolean isEventForwardingEnabled()
	{
		return fireEvents;
	}

	protected boolean lostEvents()
	{
		return lostEvents;
	}


	/**
	 * Signalisiert eine Änderung dieses Objekts an allen Beobachtern.
	 */
	protected void fireBoChanged()
	{
		// All notifications reuse one shared event instance.
		fireBenutzerobjektChanged(benutzerobjektEvent);
	}

	/**
	 * Signalisiert eine Änderung an allen Beobachtern.
     * 
     * @param event Das Ereignisobjekt, in dem alle relevanten Informationen enthalten sind
	 */
	protected void fireBenutzerobjektChanged(BenutzerobjektEvent event)
	{
		// While forwarding is off, events are dropped and only the lostEvents flag is set.
		// enableEventForwarding clears that flag again.
		if (fireEvents)
		{
			// EventListenerList stores pairs of class and listener. Stepping by 2 from the end
			// calls the most recently added listener first.
			Object[] listeners = listenerList.getListenerList();
	
			// Listener rückwärts durchlaufen.
			for (int i = listeners.length - 2; i >= 0; i -= 2)
	    		if (listeners[i] == BenutzerobjektListener.class)
	    			((BenutzerobjektListener) listeners[i+1]).benutzerobjektChanged(event);
		}
		else
			lostEvents = true;
	}


	/**
	 * Externalisiert das Objekt für die Serialisierung.
     * 
     * @param out Stream für die Ausgabe der Daten.
	 */
	public void writeExternal(ObjectOutput out)
	throws IOException
	{
		super.writeExternal(out);
		out.writeObject(iName);
		out.writeObject(iBeschreibung);
		out.writeObject(iGueltigkeit);
	}

	/**
	 * Internalisiert das Objekt für die Serialisierung.
	 * 
     * @param in Stream für das Einlesen der Daten.
	 */
	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		iName = (String)in.readObject();
		iBeschreibung = (String)in.readObject();
		iGueltigkeit = (Zeitraum)in.readObject();

		// This restores the admin info if the superclass did not read it, so getBenutzer works
		// after deserialization.
		if (mVerwaltungsinfo == null) initVerwaltungsinfo();
	}
}
