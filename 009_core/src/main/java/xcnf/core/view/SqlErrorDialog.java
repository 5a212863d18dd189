package xcnf.core.view;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xcnf.core.jdbc.DbiException;
import xcnf.core.view.model.ViewModel;

/**
 * Tells the user that a row could not be written: the message of the database, the values of the
 * row and the statement.
 */
public final class SqlErrorDialog {

    private static final int MAX_VALUE_LENGTH = 60;

    private SqlErrorDialog() {
    }

    /**
     * @param anchor the component the dialog belongs to.
     * @param model the base model of the row.
     * @param row the index of the row in the model, -1 if unknown.
     * @param failure the failure of the insert, update, delete or select.
     */
    public static void showSqlError(final Component anchor, final ViewModel model, final int row, final DbiException failure) {
        // The text area is 12 rows by 60 columns inside a scroll pane, so long messages and
        // statements scroll.
        JOptionPane.showMessageDialog(anchor, new JScrollPane(new JTextArea(messageOf(model, row, failure), 12, 60)),
                titleOf(failure), JOptionPane.ERROR_MESSAGE);
    }

    static String messageOf(final ViewModel model, final int row, final DbiException failure) {
        final StringBuilder message = new StringBuilder();
        final Throwable cause = failure.getCause();
        // The cause's message is preferred. The exception's own message is used when the cause has
        // none.
        message.append(cause != null && cause.getMessage() != null ? cause.getMessage() : failure.getMessage()).append("\n\n");
        // Row -1, or an index past the model's rows, leaves out the row values.
        if (row >= 0 && row < model.getRowCount()) {
            // Rows are shown counting from 1.
            message.append("Zeile ").append(row + 1).append(":\n");
            for (int column = 0; column < model.getColumnCount(); column++) {
                final Object value = model.getValueAt(row, column);
                final String text = value == null ? "" : value.toString();
                message.append("  ").append(model.getColumnName(column)).append(" = ")
                        .append(text.length() > MAX_VALUE_LENGTH ? text.substring(0, MAX_VALUE_LENGTH) + "..." : text).append('\n');
            }
            message.append('\n');
        }
        message.append(failure.getSql());
        return message.toString();
    }

    private static String titleOf(final DbiException failure) {
        return switch (failure.getType()) {
            case DbiException.SELECT -> "Fehler beim Lesen";
            case DbiException.INSERT -> "Fehler beim Einfügen";
            case DbiException.UPDATE -> "Fehler beim Ändern";
            case DbiException.DELETE -> "Fehler beim Löschen";
            default -> "Datenbankfehler";
        };
    }
}
