package xcnf.core.view.select;

import xcnf.core.view.table.DataModel;

/**
 * A model of search criteria: one column per criterion, and per column the value in row
 * {@code 0}, the enabled flag in row {@code 1}, the negated flag in row {@code 2} and the modifier
 * in row {@code 3} (see the row constants of {@link xcnf.core.view.form.pane.MaskField}).
 */
public interface GeneralSelectModel extends DataModel {
}
