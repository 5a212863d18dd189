/*
 * An edit field that saves the given panel's status before running the inherited edit; a null
 * panel skips the save.
 */
package xcnf.core.view.form.builder;

import xcnf.core.view.column.field.MultipleChoiceEditField;

public final class RcEditField extends MultipleChoiceEditField {
    private final RdPanel panel;

    public RcEditField(final RdPanel panel) {
        this.panel = panel;
    }

    @Override
    public void doEdit() {
        if (panel != null) {
            try {
                panel.saveStatus();
            } catch (final Exception exc) {
                // A failed save is rethrown unchecked, so the inherited edit does not run.
                throw new IllegalStateException(exc);
            }
        }
        super.doEdit();
    }

}
