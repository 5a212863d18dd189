package xcnf.core.view.select;

import xcnf.core.view.column.Modifier;
import xcnf.core.view.model.ViewModel;

/**
 * The saved select criteria of a view (view XCNF_SELECT_CRITERIA): one row per criterion with
 * CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CRITERIA_NEGATED and CRITERIA_MODIFIER.
 */
public interface CriteriaSaveModel extends ViewModel {

    /** Adds the saved state of a criterion. */
    void insertRow(String viewName, String criteriaName, long context, String value, boolean enabled,
            boolean negated, Modifier modifier);

    /** Replaces the saved state of the criterion in the given row. */
    void updateRow(int row, String value, boolean enabled, boolean negated, Modifier modifier);
}
