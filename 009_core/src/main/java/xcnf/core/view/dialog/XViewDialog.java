/*
 * Shows a ViewPanel in a modal dialog with OK and Cancel buttons, and records whether the user
 * confirmed. Showing the dialog registers it with EditorControl and attaches an optional
 * TableModelListener; hiding it detaches both. OK first stops any running cell edit. It then runs
 * the row validation chosen by Check (validator, then not-null columns), and hides the dialog only
 * if both pass. Enter in the panel's table is routed through EditorControl, and
 * editingStopped(true) turns a finished edit into an OK click. Callers read isCancelled after the
 * modal setVisible(true) returns.
 */
package xcnf.core.view.dialog;

import com.google.common.base.MoreObjects;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Labels;
import xcnf.core.awt.Cursors;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Strings;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorListener;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.validator.Validator;

/**
 * View dialog.
 */
public final class XViewDialog extends JDialog implements EditorListener {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(XViewDialog.class);

    /**
     * Mode für die Validierung einer Eingabe.
     */
    public enum Check {
        /**
         * Keine Validierung.
         */
        NONE,
        /**
         * Erste Zeile validieren.
         */
        FIRST_ROW,
        /**
         * Selektierte Zeilen validieren.
         */
        SELECTED_ROWS,
        /**
         * Alle Zeilen validieren.
         */
        FULL
    }

    /**
     * Shared row list for Check.FIRST_ROW; rowsToCheck hands out a clone so no caller can change
     * the shared array.
     */
    private static final int[] FIRST = { 0 };

    private final ViewPanel viewPanel;
    private final Check check;

    private final JButton okButton;
    private final JButton cancelButton;
    private final JPanel buttonPanel;

    /**
     * Set through setListener before the dialog is shown; it is attached to the view model only
     * while the dialog is visible.
     */
    private TableModelListener tableModelListener;

    /**
     * Starts true and is reset to true each time the dialog is shown; only a passed doOk sets it
     * to false, so closing the window by other means counts as cancelled.
     */
    private boolean cancelled = true;

    /**
         * Einzeilige Dialogbox für einen Satz.
         * @param owner Besitzer-Fenster.
         * @param viewPanel Erforderliche View-Panel für den Dialog.
          */
    public XViewDialog(Window owner, ViewPanel viewPanel) {
        // Single-record dialogs validate only row 0 by default.
        this(owner, viewPanel, Check.FIRST_ROW);
    }

    /**
         * Einzeilige Dialogbox mit Validierung für einen Satz.
         * @param owner Besitzer-Fenster.
         * @param viewPanel Erforderliche View-Panel für den Dialog.
         * @param check Art der Überpüfung.
         */
    public XViewDialog(Window owner, final ViewPanel viewPanel, Check check) {
        // DEFAULT_MODALITY_TYPE makes the dialog modal, so setVisible(true) blocks the caller
        // until the dialog is hidden.
        super(owner, Dialog.DEFAULT_MODALITY_TYPE);

        this.viewPanel = viewPanel;
        this.check = check;

        final Container contentPane = getContentPane();

        contentPane.setLayout(new BorderLayout());

        okButton = new XJButton(Labels.okLabel());
        // Button clicks go through doOk and doCancel, which stop cell editing before changing
        // cancelled.
        okButton.addActionListener(e -> doOk());

        cancelButton = new XJButton(Labels.cancelLabel());
        cancelButton.addActionListener(e -> doCancel());

        buttonPanel = JDialogs.newOkCancelOptionPane(okButton, cancelButton);

        final JPanel southPanel = new JPanel(new BorderLayout());

        southPanel.add(buttonPanel, BorderLayout.EAST);
        contentPane.add(southPanel, BorderLayout.SOUTH);
        // The cast requires every ViewPanel passed in to be a JPanel; otherwise construction
        // throws ClassCastException.
        contentPane.add((JPanel) viewPanel, BorderLayout.CENTER);

        String title = viewPanel.getViewDesc().getViewTitle();

        // Falls back to the view name when the view description has no title.
        if (title == null) title = viewPanel.getViewDesc().getViewName();

        setTitle(title);

        viewPanel.getOptionalJTable().ifPresent(t -> t.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                // Enter is consumed so the table does not handle it itself; EditorControl is
                // notified with enter=true instead.
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    event.consume();
                    EditorControl.notifyListeners(true);
                }
            }
        }));

        // pack sizes the dialog from the panel's preferred size, so panel content must be in place
        // before construction.
        pack();
    }

    /**
     * Returns the view panel for this dialog.
     * @return view panel.
     */
    public final ViewPanel getViewPanel() {
        return viewPanel;
    }

    /**
         * Setzt die Sichtbarkeit des Dialogs.
         * @param visible Sichtbarkeit setzen oder löschen.
         */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // cancelled is reset here so a reused dialog does not keep the outcome of an earlier
            // showing.
            Cursors.setDefaultCursor();
            cancelled = true;

            // Listener fuer den Editor setzen...

            EditorControl.pushListener(this);

            // Zusatzaktionen beim Oeffnen durchfuehren
            // Okay-Button bekommt den Fokus, falls es kein XViewTable ist (sonst View Table)...

            if (viewPanel.getViewDesc().isViewTable()) viewPanel.getOptionalJTable().ifPresent(JComponent::requestFocus);
            else okButton.requestFocus();

            // Eventuell vorhandenen TableModelListener setzen...

            if (tableModelListener != null) viewPanel.getViewModel().addTableModelListener(tableModelListener);
        } else {
            // Listener entfernen...

            if (tableModelListener != null) viewPanel.getViewModel().removeTableModelListener(tableModelListener);

            // Pops the listener pushed when the dialog was shown, so show and hide calls must stay
            // paired.
            EditorControl.popListener();

            // Zusatzaktionen vor dem Schliessen durchfuehren
            // Im Falle einer XViewTable Fokus auf View-Table...

            if (viewPanel.getViewDesc().isViewTable()) viewPanel.getOptionalJTable().ifPresent(JComponent::requestFocus);
        }
        // The dialog's own state is updated before this call, because when visible is true the
        // call blocks until the dialog is hidden.
        super.setVisible(visible);
    }

    /**
     * Called when a table editing has finished.
     * <p>
     * Focus is set to okButton.
     * If enter was pressed, a click on okay is simulated.
     *
     * @param enter force Button-Click, otherwise move focus.
     */
    public void editingStopped(boolean enter) {
        // Moving focus to OK takes focus away from the edited cell; with enter true the following
        // doClick runs doOk.
        okButton.requestFocus();

        // Okay simulieren...

        if (enter) okButton.doClick();
    }

    /**
     * Removes the cancel button from the dialog box.
     */
    public void removeCancel() {
        // Only the button is removed; the dialog can still be closed through the window itself,
        // which leaves cancelled true.
        buttonPanel.remove(cancelButton);
    }

    private void doCancel() {
        // If the running edit cannot be stopped, for example because of an invalid cell value, the
        // dialog stays open.
        if (!EditorControl.stopEditing()) return;
        cancelled = true;
        XViewDialog.this.setVisible(false);
    }

    private void doOk() {
        // Editor stoppen...

        if (!EditorControl.stopEditing()) return;
        // Check.NONE skips doCheck entirely, so rowsToCheck and validate never see NONE.
        if (check == Check.NONE || doCheck()) {
            cancelled = false;
            XViewDialog.this.setVisible(false);
        }
    }

    private boolean doCheck() {
        final ViewModel model = viewPanel.getViewModel();
        // The warning only logs; FIRST_ROW still checks row 0 alone even when the model holds more
        // rows.
        if (check == Check.FIRST_ROW && model.getRowCount() > 1) logger.warn("Unintended use of XViewDialog {} with more than one row encountered.", this);
        final int[] rows = rowsToCheck();

        // Validator messages come before not-null checks; the first failure shows an error box and
        // keeps the dialog open.
        Optional<String> message = validate(rows);
        if (message.isPresent()) {
            showValidationErrorDialog(message.get());
            return false;
        }

        message = checkNotNull(rows);
        if (message.isPresent()) {
            showValidationErrorDialog(message.get());
            return false;
        }
        return true;
    }

    private int[] rowsToCheck() {
        final int[] rows;
        switch (check) {
            case FIRST_ROW:
                rows = FIRST.clone();
                break;
            case SELECTED_ROWS:
                rows = ViewPanels.selectedModelRowsOf(viewPanel);
                break;
            case FULL:
                // FULL checks every model row, e.g. a row count of 3 gives {0, 1, 2}.
                rows = IntStream.range(0, viewPanel.getViewModel().getRowCount()).toArray();
                break;
            default:
                throw new IllegalStateException();
        }
        return rows;
    }

    private void showValidationErrorDialog(String what) {
        JOptionPane.showMessageDialog(this, what, "Validierung der Eingabe", JOptionPane.ERROR_MESSAGE);
    }

    private Optional<String> validate(int[] rows) {
        final Validator validator = viewPanel.getViewModel().getValidator();
        // A model without a validator passes this step.
        if (validator == null) return Optional.empty();

        final Optional<String> message;

        switch (check) {
            case FIRST_ROW:
            case SELECTED_ROWS:
                // anyMatch stops at the first row whose result is not SUCCESS, and the message is
                // then taken from the validator's state.
                message = Arrays.stream(rows).anyMatch(r -> validator.validate(viewPanel.getViewModel(), r) != Validator.ValidationResult.SUCCESS) ? Optional.of(validator.getMessage()) : Optional.empty();
                break;
            case FULL:
                // FULL validates the whole model in one call rather than row by row.
                message = validator.validate(viewPanel.getViewModel()) != Validator.ValidationResult.SUCCESS ? Optional.of(validator.getMessage()) : Optional.empty();
                break;
            default:
                throw new IllegalStateException();
        }

        return message;
    }

    private Optional<String> checkNotNull(int[] rows) {
        final ViewModel viewModel = viewPanel.getViewModel();
        final AbstractColumnDesc[] columnDescs = viewModel.getAllColumnDescs();

        // Column index j serves both the getAllColumnDescs array and getValueAt, so the two must
        // list columns in the same order.
        for (int i = 0; i < rows.length; i++) for (int j = 0; j < columnDescs.length; j++) {
            if (!columnDescs[j].isNotNull(viewModel, rows[i])) continue;

            if (viewModel.getValueAt(rows[i], j) != null) continue;

            // HTML tags are stripped from the mask label before it is embedded in the HTML
            // message, so the label's own markup is not nested inside the message.
            final String s = Strings.trimHtmlTagsFrom(columnDescs[j].maskLabel);
            final String message = "<html>\"" + s + "\" darf nicht leer sein!</html>";
            return Optional.of(message);
        }

        return Optional.empty();
    }

    /**
         * Returns flag indicating whether the dialog box has been cancelled.
         * @return true if cancelled, otherwise false.
         */
    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Package-private; XViewDialogs calls it before showing the dialog.
     */
    final void setListener(TableModelListener tableModelListener) {
        this.tableModelListener = tableModelListener;
    }

    /**
     * Callback that lets XViewDialogs callers adjust the dialog's panel after setup and before the
     * dialog is shown.
     */
    public interface PanelModifier {
        void modifyViewPanel(ViewPanel viewPanel);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("viewPanel", viewPanel)
                .add("validation", check)
                .toString();
    }
}
