/*
 * Set view that exposes separate selection models for its new and old rows and reports whether the
 * old rows are visible.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

public interface ExtendedGeschaeftsobjektSetView<G extends Geschaeftsobjekt> extends GeschaeftsobjektSetView<G> {

	GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewNewSelectionModel();

	GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewOldSelectionModel();

	boolean isVisibleOld();
}
