/*
 * Change flag for one business object set: every set change event raises it, while initFor and
 * reset lower it again.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.xfw.go.impl.GOSetAdapter;

/**
 * Listener fuer Aenderungen eines Sets.
 */
public class GOSetChangedListener implements GeschaeftsobjektSetChangeListener {

	private boolean mChanges;

	@Override
	public void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent ev) {
		mChanges = true;
	}

	public void initFor(GOSetAdapter<?> set) {
		// Removing first means repeated initFor calls on the same set leave this listener
		// registered once, not once per call.
		set.removeGeschaeftsobjektSetChangeListener(this);
		set.addGeschaeftsobjektSetChangeListener(this);
		mChanges = false;
	}

	public void reset() {
		mChanges = false;
	}

	public boolean isChanged() {
		return mChanges;
	}
}
