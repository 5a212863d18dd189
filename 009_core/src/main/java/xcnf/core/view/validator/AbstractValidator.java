package xcnf.core.view.validator;

import com.google.common.base.Strings;

import xcnf.core.view.model.ViewModel;

/**
 * Base of the validators that check row by row: the check of the whole model checks every row and
 * yields the worst outcome with the message of the first fault. The parameter, if given, names the
 * report column.
 */
public abstract class AbstractValidator implements Validator {

    private String message;

    private String reportColumnName;

    @Override
    public void parseParams(final String params) {
        // Null, empty or blank parameters leave the report column unset, so getReportColumn yields
        // -1; the name is trimmed, e.g. " AMOUNT " gives AMOUNT.
        reportColumnName = Strings.emptyToNull(Strings.nullToEmpty(params).trim());
    }

    @Override
    public ValidationResult validate(final ViewModel model) {
        ValidationResult worst = ValidationResult.SUCCESS;
        String firstMessage = null;
        // An empty model yields SUCCESS with a null message.
        for (int row = 0, rows = model.getRowCount(); row < rows; row++) {
            final ValidationResult result = validate(model, row);
            // The row check sets the message field, and later rows overwrite it, so the text of
            // the first faulty row is taken at once.
            if (result != ValidationResult.SUCCESS && firstMessage == null) {
                firstMessage = message;
            }
            // Relies on the declaration order SUCCESS, IGNORABLE, INVALID; reordering the enum
            // changes which outcome counts as worst.
            if (result.compareTo(worst) > 0) {
                worst = result;
            }
        }
        // Replaces the last row's message: null if every row passed, else the first fault's text.
        message = firstMessage;
        return worst;
    }

    /**
     * @return false: the check of the whole model only repeats the checks of the rows.
     */
    @Override
    public boolean fullValidation() {
        return false;
    }

    @Override
    public int getReportColumn(final ViewModel model) {
        return reportColumnName == null ? -1 : model.findColumn(reportColumnName);
    }

    @Override
    public String getMessage() {
        return message;
    }

    protected void setMessage(final String message) {
        this.message = message;
    }
}
