package xcnf.core.view.link;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;

/**
 * A link controller that checks the link again whenever the selection or the data of the
 * controlling view panel change.
 */
public abstract class EventBasedLinkController extends AbstractLinkController {

    @Override
    public void start() {
        // A panel without a table gets no selection events, only the events of the model.
        getControllingViewPanel().getOptionalJTable()
                .ifPresent(table -> table.getSelectionModel().addListSelectionListener(this::selectionChanged));
        getControllingViewPanel().getViewModel().addTableModelListener(this::tableChanged);
        // Checked at once, so the link has a state before any event arrives.
        control();
    }

    private void selectionChanged(ListSelectionEvent event) {
        // Checked when the selection settles, not at each step while it is being changed.
        if (!event.getValueIsAdjusting()) {
            control();
        }
    }

    private void tableChanged(TableModelEvent event) {
        control();
    }
}
