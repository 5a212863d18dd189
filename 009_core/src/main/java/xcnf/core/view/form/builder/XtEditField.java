package xcnf.core.view.form.builder;

import xcnf.core.view.column.field.EditField;

/**
 * A text field of the mask builder's settings: the state of the form is logged for undo before
 * the field is edited.
 */
public final class XtEditField extends EditField {

    private final RdPanel panel;

    public XtEditField(final RdPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void doEdit() {
        // Without a panel nothing is logged and the edit simply goes on.
        if (panel != null) {
            try {
                // Saved before the edit so undo returns to the state before it; if saving fails,
                // the exception stops the edit before it starts.
                panel.saveStatus();
            } catch (final Exception exc) {
                throw new IllegalStateException(exc);
            }
        }
        super.doEdit();
    }
}
