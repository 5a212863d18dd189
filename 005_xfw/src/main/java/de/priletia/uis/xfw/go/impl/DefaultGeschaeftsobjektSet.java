/*
 * Keeps business objects in a Vector and maps the set's add, delete and clear operations directly
 * onto it. getAllList returns that Vector itself, so the inherited size, contains and iteration
 * methods see the live contents.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class DefaultGeschaeftsobjektSet<G extends Geschaeftsobjekt> extends AbstractGeschaeftsobjektSet<G> {

	private Vector<G> mElements;

	public DefaultGeschaeftsobjektSet() {
		super();
		init(new Vector<G>());
	}

	public DefaultGeschaeftsobjektSet(int initialCapacity) {
		super();
		init(new Vector<G>(initialCapacity));
	}

	public DefaultGeschaeftsobjektSet(Collection<G> elements) {
		super();
		init(elements);
	}

	public void init(Collection<G> elements) {
		// A Vector passed in is used directly and shared with the caller; any other collection is
		// copied into a new Vector.
		mElements = (elements instanceof Vector) ? (Vector<G>) elements : new Vector<G>(elements);
	}

	@Override
	public List<G> getAllList() {
		return mElements;
	}

	@Override
	public void deleteObj(Geschaeftsobjekt deleteMe) {
		mElements.remove(deleteMe);
	}

	@Override
	public void deleteAll() {
		mElements.clear();
	}

	@Override
	public void addObj(G addMe) {
		mElements.add(addMe);
	}

	public void addAll(Collection<? extends G> elements) {
		mElements.addAll(elements);
	}

	@Override
	public G createObj() {
		// Returns null, so this set does not build elements itself.
		return null;
	}

}
