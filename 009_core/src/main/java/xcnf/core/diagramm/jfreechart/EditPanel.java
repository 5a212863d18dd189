/*
 * Puts an EditableChartPanel above a save button. Dragging changes the y values of curve points in
 * memory; the button stores each modified curve and then saves every affected ViewModel once.
 * Afterwards the chart is told it changed so it repaints.
 */
package xcnf.core.diagramm.jfreechart;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.diagramm.Kurve;
import xcnf.core.view.model.ViewModel;

/**
 * An editable chart with a button that saves the changed values of the curves to their views.
 */
public final class EditPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final EditableChartPanel chartPanel;

    public EditPanel(final EditableChartPanel chartPanel) {
        super(new BorderLayout());
        this.chartPanel = chartPanel;
        add(chartPanel, BorderLayout.CENTER);
        JButton save = new JButton("Speichern");
        save.addActionListener(event -> save());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Writes the changed points into their rows and saves the models.
     */
    private void save() {
        KurvenSource source = chartPanel.getKurvenSource();
        if (source == null) {
            return;
        }
        // A set, so a model shared by several curves is saved only once, after all of its curves
        // have stored their values.
        Set<ViewModel> changed = new HashSet<>();
        for (Kurve kurve : source.getKurven()) {
            if (kurve.isModified()) {
                // store runs for every modified curve before any model is saved.
                kurve.store();
                changed.add(kurve.getModel());
            }
        }
        for (ViewModel model : changed) {
            // A failure for one model is reported and the loop continues with the remaining
            // models.
            try {
                model.save(true);
            } catch (Exception exc) {
                Global.err(model.getViewContext(), "Die geänderten Werte können nicht gespeichert werden.", exc);
            }
        }
        chartPanel.getChart().fireChartChanged();
    }
}
