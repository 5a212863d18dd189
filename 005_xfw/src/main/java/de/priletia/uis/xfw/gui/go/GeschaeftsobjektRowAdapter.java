/*
 * Combines the view-controller, table-row and master-row roles for one table model, and is set up
 * through initRowAdapter. By default there is no row check, checkRow accepts every object, and a
 * row counts as modified only when its object is Speicherbar and reports hasChanged.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.Speicherbar;

public interface GeschaeftsobjektRowAdapter<G extends Geschaeftsobjekt> extends GeschaeftsobjektViewController<G>, TableRow, TableMasterRow {
    void initRowAdapter(GeschaeftsobjektTableModel<? extends G> model, boolean wantEdit);

    @Override
    GeschaeftsobjektTableModel<? extends G> getContainer();

    default boolean supportsCheckRow() {
        return false;
    }

    default boolean checkRow(G object, StringBuilder message) {
        return true;
    }

    default boolean isRowModified(G object) {
        return object instanceof Speicherbar && ((Speicherbar) object).hasChanged();
    }
}
