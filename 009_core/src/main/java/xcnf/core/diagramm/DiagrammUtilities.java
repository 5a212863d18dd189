package xcnf.core.diagramm;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * Builds diagrams from their configuration (XD_DIAGRAMM_KONFIGURATION, XD_KURVE).
 */
final class DiagrammUtilities {

    private DiagrammUtilities() {
    }

    /**
     * @param bdoNr the number of the diagram configuration
     * @param kurvenNr the curves to take, null or empty for all
     * @return the diagram, with its curves not loaded yet
     */
    static Diagramm makeDiagramm(final ViewContext context, final Long bdoNr, final List<Long> kurvenNr) {
        Diagramm diagramm = new Diagramm();
        // A null or empty kurvenNr takes all curves of the configuration.
        diagramm.setDiagrammBdoNr(context, bdoNr, kurvenNr);
        return diagramm;
    }

    /**
     * Gives the active curves of the model's view the rows of the model instead of the rows of
     * their view; the other active curves load their rows.
     */
    static void refreshExternal(final Diagramm diagramm, final ViewModel model) throws IOException {
        // Without a view description the name is null; Objects.equals then matches only curves
        // whose view name is also null.
        String viewName = model.getViewDesc() == null ? null : model.getViewDesc().getViewName();
        for (KurvenBeschreibung beschreibung : diagramm.getKurvenBeschreibungen()) {
            if (!beschreibung.isAktiv()) {
                continue;
            }
            if (Objects.equals(viewName, beschreibung.getViewName())) {
                beschreibung.setData(model);
            } else {
                // Active curves of other views reload with their own where term. Inactive curves
                // are skipped and keep their data.
                beschreibung.loadData(false, beschreibung.getWhereTerm());
            }
        }
    }
}
