package xcnf.core.view.validator;

import xcnf.core.view.model.ViewModel;

/**
 * Checks the rows of a view before they are saved. A validator is named in VALIDATOR of XCNF_VIEW
 * by its class name, optionally followed by its parameters.
 */
public interface Validator {

    /**
     * The outcome of a check.
     */
    enum ValidationResult {
        /** the row is valid */
        SUCCESS,
        /** the row has a fault the user may accept */
        IGNORABLE,
        /** the row must not be saved */
        INVALID
    }

    /**
     * @param params the text of VALIDATOR after the class name, may be {@code null}.
     */
    void parseParams(String params);

    /**
     * Checks a row; for a fault the message tells about it.
     *
     * @param model the model.
     * @param row the index of the row in the model.
     * @return the outcome.
     */
    ValidationResult validate(ViewModel model, int row);

    /**
     * Checks the whole model; for a fault the message tells about it.
     *
     * @param model the model.
     * @return the outcome.
     */
    ValidationResult validate(ViewModel model);

    /**
     * @return whether the validator offers the check of the whole model.
     */
    boolean fullValidation();

    /**
     * @param model the model.
     * @return the index of the column the validator reports its findings to, -1 if it reports
     *         only through its message.
     */
    int getReportColumn(ViewModel model);

    /**
     * @return the message about the last fault found.
     */
    String getMessage();
}
