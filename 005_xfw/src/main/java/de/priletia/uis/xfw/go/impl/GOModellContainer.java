package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.UncheckedFWException;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;

/** <p>Container fuer ein einzelnes Geschaeftsobjekt.
 * <p>Das Element kann ueber eine Entitaet oder direkt geladen, ersetzt bzw. entfernt,
 * gespeichert und bestaetigt werden. Beim Speichern wird der Aenderungsstatus gesichert und
 * bei einer negativen Bestaetigung wiederhergestellt.
 * 
 * @param <G> Der zugehoerige Typ von Geschaeftsobjekt.
 */
public abstract class GOModellContainer<G extends GeschaeftsobjektModell> {
	
	/** <p> Das eigentliche Geschaeftsobjekt. */
	private G mElement = null;

	/** <p>Angabe, ob das Element ersetzt oder entfernt wurde, unabhaengig von Aenderungen
	 * am Element selber. */
	private boolean mChanges = false;
	
	/** Angabe, ob ein Backup existiert. Dies wird bei confirm abgefragt. */
	protected transient boolean mBackupExists = false;
	/** Sicherung von mChanges.*/
	private boolean mChangesBackup;
	
	public final G getElement() { return mElement; }
	/**
	 * Removing or replacing the element counts as a change even if the element itself is
	 * unchanged.
	 */
	public void deleteElement() { mChanges = true; mElement = null; }
	public void addElement(G element) { mChanges = true; mElement = element; }

	/** @return true, wenn das Element ersetzt bzw. entfernt wurde oder das Element selber
	 * geaendert wurde. */
	public boolean hasChanged() {
		// Change, wenn das Element ersetzt bzw. entfernt wurde, oder
		if (mChanges) { return true; }
		
		// ...das Element selber geaendert wurde.
        return mElement != null && mElement.hasChanged();
    }
	
	//***************************** ***************** ****************************
	//***************************** getter/setter ****************************
	//***************************** ***************** ****************************
	
	/** <p> Erzeugen eines Elementes. */
	abstract protected G createElement();
	
	//***************************** ***************** ****************************
	//***************************** Initialisierung ****************************
	//***************************** ***************** ****************************
	
	/**
	 * Laden des Elementes anhand der Entitaet
	 * @param e Die Entitaet, anhand der
	 * das Geschaeftsobjekt initialisiert wird
	 */
	public void load(FWEntitaet e) {
		// All state is reset, so a later confirm(false) cannot restore the change flag from before
		// this load.
		mChanges = false;
		mElement = null;
		mBackupExists = false;
		
		if(e != null) {
			if(mElement == null) {
				mElement = createElement();
			}
			try {
				// A checked FWException is rethrown unchecked.
				mElement.load((Object) e.getID());
			} catch (FWException ex) {
				throw new UncheckedFWException(ex);
			}
		}
		else {
			mElement = null;
		}
	}
	
	/**
	 * Laden des Elementes
	 * @param obj Das Geschaeftsobjekt, das als Element uebernommen wird
	 */
	public void load(G obj) {
		mChanges = false;
		mElement = obj;
		mBackupExists = false;
	}

	//***************************** ***************** ****************************
	//***************************** Datenuebertrag ****************************
	//***************************** ***************** ****************************

	/** <p>Speichern des Elementes; zuvor wird der Aenderungsstatus gesichert. */
	public void save() throws FWException {
		backup();
		
		// The flag is cleared before the element is saved. If save() throws, confirm(false) brings
		// the backed-up flag back.
		mChanges = false;
		if(mElement != null) {
			mElement.save();
		}
	}

	//***************************** ***************** ****************************
	//***************************** Bestaetigung ****************************
	//***************************** ***************** ****************************

	/** Bestaetigung der Daten. Bei negativer Bestaetigung wird der gesicherte Aenderungsstatus
     * wiederhergestellt.
     * @param positiv Erfolg  */
    public void confirm(boolean positiv) {
        if (mBackupExists) {
            // Only a negative confirm restores the flag. Either way the backup is used up.
            if (!positiv) { restoreBackup(); }
            mBackupExists = false;
        }
        // Element ebenfalls bestaetigen
        if(mElement != null) {
        	// The element is confirmed even when no backup exists.
        	mElement.confirm(positiv);
        }
    }

    //***************************** ***************** ****************************
	//***************************** Backup ****************************
	//***************************** ***************** ****************************

	/** Sichern des Aenderungsstatus. */
	protected void backup() {
		mChangesBackup = mChanges;
		mBackupExists = true;
	}

	/** Wiederherstellen des gesicherten Aenderungsstatus. */
	protected void restoreBackup() {
		mChanges = mChangesBackup;
	}
	
}
