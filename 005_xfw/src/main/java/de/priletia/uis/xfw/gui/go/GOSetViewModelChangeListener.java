/*
 * Callback interface for a set view, with methods named for before and after a model change and
 * for a selection change.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

public interface GOSetViewModelChangeListener<G extends Geschaeftsobjekt> {

	public void preSetModel(GeschaeftsobjektSetView<G> view);
	public void postSetModel(GeschaeftsobjektSetView<G> view);
	public void selectionChanged(GeschaeftsobjektSetView<G> view);
}
