package de.priletia.uis.xfw.go;

import java.util.EventObject;

/**
 * Ereignis im Zusammenhang mit der Mengenfuehrung.
 * D.h. wenn ein Objekt irgendwie seinen Mengenbesitz geaendert hat.
 */
public class GeschaeftsobjektSetChangeEvent extends EventObject {

	private static final long serialVersionUID = -2632725502083560698L;

	/**
	 * A deleted object stays in the set and is only marked as deleted.
	 */
	public static final int DELETED = 0; // in der Menge geloescht, bleibt in der Menge
											// nur als geloescht
	public static final int ADDED = 1;
	public static final int CONTAINED_CHANGED = 2;
	public static final int SET_CHANGED = 3; // Gesamte Liste wurde ausgetauscht

	final private int myMode;
	final private Geschaeftsobjekt go;

	private boolean mMoreFollows;

	public GeschaeftsobjektSetChangeEvent(Object source, Geschaeftsobjekt go, int mode) {
		super(source);

		myMode = mode;
		this.go = go;
	}

	/**
	 * Copies the mode, object and moreFollows flag so an event can be forwarded with a new source.
	 */
	public GeschaeftsobjektSetChangeEvent(Object source, GeschaeftsobjektSetChangeEvent orig) {
		super(source);
		myMode = orig.myMode;
		go = orig.go;
		mMoreFollows = orig.mMoreFollows;
	}

	public boolean isAdded() {
		return (myMode == ADDED);
	}

	/**
	 * Matches DELETED: the object was marked deleted, not taken out of the set.
	 */
	public boolean isRemoved() {
		return (myMode == DELETED);
	}

	public boolean isContainedChanged() {
		return (myMode == CONTAINED_CHANGED);
	}

	public boolean isSetChanged() {
		return (myMode == SET_CHANGED);
	}

	public Geschaeftsobjekt getGeschaeftsobjekt() {
		return go;
	}

	/**
	 * Falls nachher direkt ein weiteres Event kommt.
	 */
	public final boolean moreFollows() {
		return mMoreFollows;
	}

	/**
	 * A listener can use this to postpone costly work until the last event of a batch.
	 */
	public final void setMoreFollows(boolean pMoreFollows) {
		mMoreFollows = pMoreFollows;
	}

}
