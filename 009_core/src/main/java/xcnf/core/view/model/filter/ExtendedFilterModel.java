package xcnf.core.view.model.filter;

import xcnf.core.view.model.ViewModel;

/**
 * A model showing a part of the rows of another model, in which rows are inserted and deleted; a
 * row's dependent values (e.g. its position) follow changes unless tracking is switched off for
 * it.
 */
public interface ExtendedFilterModel extends ViewModel {

    /** Stops the dependent values of the row from following changes. */
    void setDependentOff(int rowIndex);

    /** Lets the dependent values of the row follow changes again. */
    void setDependentOn(int rowIndex);

    /** Writes the rows of this model back into the underlying model. */
    void mapToBase();
}
