package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeListener;
import de.priletia.uis.xfw.go.LoadableGOSet;

import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** <p> Adapter fuer ein GeschaeftsobjektSet. Die Methoden werden an die adaptierte Menge
 * weitergereicht; Aenderungen ueber den Adapter werden zusaetzlich als
 * <code>GeschaeftsobjektSetChangeEvent</code> an die am Adapter registrierten Listener gemeldet.
 */
public final class GOSetAdapter<G extends Geschaeftsobjekt> extends AbstractGeschaeftsobjektSet<G> implements LoadableGOSet {

	/** Logger. */
	private static final Logger logger = LoggerFactory.getLogger(GOSetAdapter.class);
	
	/** Die adaptierte Menge, fuer die die Methoden zur Verfuegung gestellt werden. */
	private final GeschaeftsobjektSet<G> goSet;
	
	/** <p> Erzeugen der richtigen Adapterklasse. */
	public static <G extends Geschaeftsobjekt> GOSetAdapter<G> adapt(GeschaeftsobjektSet<G> set) {
		// An adapter is returned as it is, so its listeners are kept and it is not wrapped twice.
		if (set instanceof GOSetAdapter) {
			return (GOSetAdapter<G>) set;
		} else {
			return new GOSetAdapter<>(set);
		}
	}
	
	//***************************** ***************** ****************************
	//***************************** Konstruktoren ****************************
	//***************************** ***************** ****************************
	
	/**
	 * @param adapted Die adaptierte Menge.
	 */
	public GOSetAdapter(GeschaeftsobjektSet<G> adapted) {
		super();
		goSet = adapted;
	}

	//***************************** ***************** ****************************
	//*****************************    Eigenschaften    ****************************
	//***************************** ***************** ****************************
	
	@Override
	public int size() { return goSet.size(); }
	@Override
	public boolean isEmpty() { return goSet.isEmpty(); }
	@Override
	public G elementAt(int index) throws IndexOutOfBoundsException { return goSet.elementAt(index); }
	@Override
	public Geschaeftsobjekt[] getAll() { return goSet.getAll(); }
	@Override
	public List<G> getAllList() { return goSet.getAllList(); }
	@Override
	public final List<G> getDeleted() { return goSet.getDeleted(); }
	
	//***************************** ***************** ****************************
	//*****************************    Operationen    ****************************
	//***************************** ***************** ****************************
	
	/** {@inheritDoc}<br/>
	 * Das Loeschen wird in der adaptierten Menge durchgefuehrt und anschliessend
	 * {@link #fireElementRemoved(de.priletia.uis.xfw.go.Geschaeftsobjekt)}
	 * ausgefuehrt. */
	@Override
	public void deleteObj(Geschaeftsobjekt deleteMe) {
		goSet.deleteObj(deleteMe);
		// The event fires after the adapted set has changed, so listeners see the new state.
		fireElementRemoved(deleteMe);
	}
	
	/** Das Loeschen jedes Objektes wird in der adaptierten Menge durchgefuehrt und anschliessend
	 * {@link #fireElementRemoved(de.priletia.uis.xfw.go.Geschaeftsobjekt, boolean)}
	 * ausgefuehrt. */
	public void deleteObj(List<? extends Geschaeftsobjekt> deleteMe) {
		Iterator<? extends Geschaeftsobjekt> i = deleteMe.iterator();
		while(i.hasNext()) {
			Geschaeftsobjekt go = i.next();
			goSet.deleteObj(go);
			// moreFollows is true for every object except the last, so listeners can postpone work
			// until the batch ends.
			fireElementRemoved(go, i.hasNext());
		}
	}
	
	@Override
	public void deleteAll() {
		goSet.deleteAll();
		// A null object in the event stands for the whole set being emptied.
		fireElementRemoved(null);
	}
	
	/** {@inheritDoc}<br/>
	 * Das Einfuegen wird in der adaptierten Menge durchgefuehrt und anschliessend
	 * {@link #fireElementAdded(de.priletia.uis.xfw.go.Geschaeftsobjekt)}
	 * ausgefuehrt. */
	@Override
	public void addObj(G addMe) {
		goSet.addObj(addMe);
		fireElementAdded(addMe);
	}
	
	/** Das Einfuegen jedes Objektes wird in der adaptierten Menge durchgefuehrt und anschliessend
	 * {@link #fireElementAdded(de.priletia.uis.xfw.go.Geschaeftsobjekt, boolean)}
	 * ausgefuehrt. */
	public void addObj(List<? extends G> addMe) {
		Iterator<? extends G> i = addMe.iterator();
		while (i.hasNext()) {
			final G go = i.next();
			goSet.addObj(go);
			fireElementAdded(go, i.hasNext());
		}
	}
	
	@Override
	public G createObj() {
		return goSet.createObj();
	}
	
	//***************************** ***************** ****************************
	//*****************************     Listeners     *****************************
	//***************************** ***************** ****************************
	
	/** <p>Alle angehaengten Listener. */
	private final EventListenerList listenerList = new EventListenerList();
	
	public void addGeschaeftsobjektSetChangeListener(GeschaeftsobjektSetChangeListener listener) {
		listenerList.add(GeschaeftsobjektSetChangeListener.class, listener);
	}
	
	/** Der Listener wird zunaechst entfernt und dann wieder hinzugefuegt
	 * ({@link #addGeschaeftsobjektSetChangeListener(GeschaeftsobjektSetChangeListener)}). */
	public final void replaceGOSetChangeListener(GeschaeftsobjektSetChangeListener listener) {
		// Removing first keeps a listener registered once from being added twice.
		removeGeschaeftsobjektSetChangeListener(listener);
		addGeschaeftsobjektSetChangeListener(listener);
	}
	
	public void removeGeschaeftsobjektSetChangeListener(GeschaeftsobjektSetChangeListener listener) {
		listenerList.remove(GeschaeftsobjektSetChangeListener.class, listener);
	}
	
	public void fireElementAdded(Geschaeftsobjekt o) {
		GeschaeftsobjektSetChangeEvent goSetChangeEvent = new GeschaeftsobjektSetChangeEvent(this, o, 1);
		fireSetChanged(goSetChangeEvent);
	}
	
	public void fireElementAdded(Geschaeftsobjekt o, boolean moreFollows) {
		GeschaeftsobjektSetChangeEvent goSetChangeEvent = new GeschaeftsobjektSetChangeEvent(this, o, 1);
		goSetChangeEvent.setMoreFollows(moreFollows);
		fireSetChanged(goSetChangeEvent);
	}
	
	public void fireElementRemoved(Geschaeftsobjekt o) {
		logger.trace("fireElementRemoved");
		GeschaeftsobjektSetChangeEvent goSetChangeEvent = new GeschaeftsobjektSetChangeEvent(this, o, 0);
		fireSetChanged(goSetChangeEvent);
	}
	
	public void fireElementRemoved(Geschaeftsobjekt o, boolean moreFollows) {
		logger.trace("fireElementRemoved");
		GeschaeftsobjektSetChangeEvent goSetChangeEvent = new GeschaeftsobjektSetChangeEvent(this, o, 0);
		goSetChangeEvent.setMoreFollows(moreFollows);
		fireSetChanged(goSetChangeEvent);
	}
	
	public void fireContainedChanged(Geschaeftsobjekt o) {
		GeschaeftsobjektSetChangeEvent goSetChangeEvent = new GeschaeftsobjektSetChangeEvent(this, o, 2);
		fireSetChanged(goSetChangeEvent);
	}
	
	public void fireContainedChanged(Geschaeftsobjekt o, boolean moreFollows) {
		GeschaeftsobjektSetChangeEvent goSetChangeEvent = new GeschaeftsobjektSetChangeEvent(this, o, 2);
		goSetChangeEvent.setMoreFollows(moreFollows);
		fireSetChanged(goSetChangeEvent);
	}
	
	/**
	 * Die Listener mit einem GeschaeftsobjektSetChangeEvent benachrichtigen, dass
	 * sich die komplette Menge geaendert hat.
	 */
	public void fireCompleteSetChanged() {
		GeschaeftsobjektSetChangeEvent goSetChangeEvent = new GeschaeftsobjektSetChangeEvent(this, null, 3);
		fireSetChanged(goSetChangeEvent);
	}
	
	public void forwardEvent(GeschaeftsobjektSetChangeEvent origEvent) {
		// The original event is wrapped so that listeners see this adapter as the source.
		fireSetChanged(new GeschaeftsobjektSetChangeEvent(this, origEvent));
	}
	
	/**
	 * Die Listener mit einem GeschaeftsobjektSetChangeEvent benachrichtigen.
	 * 
	 * @param ev
	 */
	protected void fireSetChanged(GeschaeftsobjektSetChangeEvent ev) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // The listener list holds class/listener pairs, so the loop steps by two and notifies
            // from the last registered to the first.
            if (listeners[i]==GeschaeftsobjektSetChangeListener.class) {
                ((GeschaeftsobjektSetChangeListener)listeners[i+1]).geschaeftsobjektSetChanged(ev);
            }
        }
    }
	
	//***************************** ***************** ****************************
	//***************************** Datenuebertrag ****************************
	//***************************** ***************** ****************************
	
	@Override
	public void reload() {
		// Sets that are not loadable are left untouched, and no event is fired.
		if (goSet instanceof LoadableGOSet) {
			((LoadableGOSet) goSet).reload();
			fireCompleteSetChanged();
		}
		// sonst nicht weitermachen...
	}
	
}
