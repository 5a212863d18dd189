package xcnf.core.view.select;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * The model of view XCNF_SELECT_CRITERIA: the saved search criteria of a view for a context, one
 * row per criterion.
 */
public class SimpleCriteriaSaveModel extends SimpleViewModel implements CriteriaSaveModel {

    private static final long serialVersionUID = 1L;

    /**
     * Used when the model is created by the name of its class.
     */
    @SuppressWarnings("removal")
    public SimpleCriteriaSaveModel() {
        super();
    }

    public SimpleCriteriaSaveModel(ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void insertRow(String viewName, String criteriaName, long context, String value, boolean enabled,
            boolean negated, Modifier modifier) {
        int row = insertRow();
        ViewModels.setValueAt(this, viewName, row, "VIEW_NAME");
        ViewModels.setValueAt(this, criteriaName, row, "CRITERIA_NAME");
        ViewModels.setValueAt(this, numberOfColumnType(context, findColumn("CONTEXT_NR")), row, "CONTEXT_NR");
        updateRow(row, value, enabled, negated, modifier);
    }

    @Override
    public void updateRow(int row, String value, boolean enabled, boolean negated, Modifier modifier) {
        ViewModels.setValueAt(this, value, row, "CRITERIA_VALUE");
        ViewModels.setValueAt(this, enabled, row, "IS_ENABLED");
        ViewModels.setValueAt(this, negated, row, "CRITERIA_NEGATED");
        ViewModels.setValueAt(this, modifier == null ? null : modifier.value(), row, "CRITERIA_MODIFIER");
    }

    /**
     * @return the number as value of the column's class
     */
    private Object numberOfColumnType(long number, int columnIndex) {
        Class<?> columnClass = getColumnClass(columnIndex);
        if (Integer.class.equals(columnClass)) {
            return Math.toIntExact(number);
        }
        if (Double.class.equals(columnClass)) {
            return (double) number;
        }
        return number;
    }
}
