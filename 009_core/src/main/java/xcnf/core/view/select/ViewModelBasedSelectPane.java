package xcnf.core.view.select;

import java.util.stream.Stream;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Базовый класс для панелей условий выбора, основанных на данных из модели
 * таблицы.
 */
public abstract class ViewModelBasedSelectPane extends AbstractSelectPane {

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Конструктор панели.
     *
     * @param model The view model
     * @param displayColumns Number of columns used for data
     */
    protected ViewModelBasedSelectPane(final ViewModel model, final int displayColumns) {
        super(model, displayColumns);
    }

    /**
     * Gets all columns of a model and returns true, if some of it is used in
     * query
     *
     * @return true if some of columns was used for condition query
     */
    @Override
    public boolean isAnyOn() {
        if (myMaskItem != null) {
            // Once the pane is built, the superclass reports the actual on-state.
            return super.isAnyOn();
        }
        // Columns are checked through their descriptors, so this works before the pane is built.
        return Stream.of(getViewModel().getAllColumnDescs())
                .filter(this::isMaskColumn)
                .anyMatch(EditDesc::isSelectEnabled);
    }

    /**
     * Checks whether given column should be included into panel
     *
     * @param columnDesc The column description
     * @return True, if given column should be included
     */
    protected abstract boolean isMaskColumn(AbstractColumnDesc columnDesc);

}
