/*
 * Static helpers that build a GenericGeschaeftsobjektController with a minimum of 0 and no maximum
 * (-1) on the element count. The single-table variants build a GeschaeftsobjektTable.Factory from
 * a row adapter class, a parameter and a title, or take a ready view factory, and leave Terminate
 * off. The variants with separate old and new row adapter classes use a
 * DoubleGeschaeftsobjektTable.Factory and enable Terminate. The private constructor prevents
 * instances.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;

@SuppressWarnings("deprecation")
public final class GenericGeschaeftsobjektControllerFactory {

    private GenericGeschaeftsobjektControllerFactory() {
        // do nothing
    }

    public static <G extends Geschaeftsobjekt> GenericGeschaeftsobjektController<G>
    createGoSetPanel(
            String title,
            GeschaeftsobjektSet<G> goSet,
            Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowadapterClass,
            boolean wantEdit) {
        // The cast selects the overload with an Object parameter. A bare null would also match the
        // overload with two Class parameters, which Java prefers as more specific, and would build
        // a double table with Terminate enabled.
        return createGoSetPanel(title, goSet, rowadapterClass, (Object) null, wantEdit);
    }

    public static <G extends Geschaeftsobjekt> GenericGeschaeftsobjektController<G>
    createGoSetPanel(
            String title,
            GeschaeftsobjektSet<G> goSet,
            Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowadapterClass,
            Object rowadapterParam,
            boolean wantEdit) {
        GeschaeftsobjektSetViewFactory<G> goSetViewFactory =
                new GeschaeftsobjektTable.Factory<>(rowadapterClass, rowadapterParam, title);
        return new GenericGeschaeftsobjektController<>(
                goSet,
                goSetViewFactory,
                0, -1,
                wantEdit);
    }

    public static <G extends Geschaeftsobjekt> GenericGeschaeftsobjektController<G>
    createGoSetPanel(
            GeschaeftsobjektSet<G> goSet,
            GeschaeftsobjektSetViewFactory<G> viewFactory,
            boolean wantEdit) {
        return new GenericGeschaeftsobjektController<>(
                goSet,
                viewFactory,
                0, -1,
                wantEdit);
    }

    public static <G extends Geschaeftsobjekt> GenericGeschaeftsobjektController<G>
    createGoSetPanel(
            String title,
            GeschaeftsobjektSet<G> goSet,
            Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowadapterClazzOld,
            Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowadapterClazzNew,
            boolean wantEdit) {
        return createGoSetPanel(title, goSet, rowadapterClazzOld, rowadapterClazzNew, null, wantEdit);
    }

    public static <G extends Geschaeftsobjekt> GenericGeschaeftsobjektController<G>
    createGoSetPanel(
            String title,
            GeschaeftsobjektSet<G> goSet,
            Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowadapterClazzOld,
            Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowadapterClazzNew,
            Object rowadapterParam,
            boolean wantEdit) {
        GeschaeftsobjektSetViewFactory<G> goSetViewFactory =
                new DoubleGeschaeftsobjektTable.Factory<>(rowadapterClazzOld, rowadapterClazzNew, rowadapterParam, title);
        // Enabling Terminate also puts the controller into its old/new deletion rules.
        boolean wantTerminateAction = true;
        return new GenericGeschaeftsobjektController<>(
                goSet,
                goSetViewFactory,
                0, -1,
                wantEdit,
                wantTerminateAction);
    }
}
