package xcnf.core.view.form.builder;

import xcnf.core.view.column.MultipleChoiceKeylistField;

/**
 * A keylist field of the mask builder's settings: the state of the form is logged for undo before
 * the field is edited.
 */
public final class RcKeylistField extends MultipleChoiceKeylistField {

    private static final long serialVersionUID = 1L;

    private final transient RdPanel panel;

    public RcKeylistField(final RdPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void doEdit() {
        // Without a panel the field is edited without logging the state for undo.
        if (panel != null) {
            try {
                panel.saveStatus();
            } catch (final Exception exc) {
                // saveStatus may throw checked exceptions that doEdit cannot declare; the throw
                // stops the edit before it starts, so no edit goes unlogged.
                throw new IllegalStateException(exc);
            }
        }
        super.doEdit();
    }
}
