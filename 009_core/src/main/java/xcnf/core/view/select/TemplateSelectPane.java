package xcnf.core.view.select;

import java.awt.BorderLayout;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.border.EmptyBorder;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.TableModels;

/**
 * Панель условий выбора пользовательских шаблонов
 */
public final class TemplateSelectPane extends ViewModelBasedSelectPane {

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /** Name of the selection components */
    private final String maskName;

    /**
     * Конструктор панели.
     *
     * @param model The view model
     * @param maskName Name of the selection components
     * @param columns Number of columns used on grid
     */
    public TemplateSelectPane(final ViewModel model, final String maskName, final int columns) {
        super(model, columns);
        this.maskName = maskName;
    }

    /**
     * Builds the selection mask item for the given selector.
     *
     * @param selectorDesc The select descriptor
     * @return the mask item
     */
    private MaskItem buildMaskItem(final SelectorDesc selectorDesc) {
        final MaskItem maskItem = new SelectMaskItem(selectorDesc.createSelectField(), true, true);
        maskItem.setSelectMode(selectorDesc.selectable);
        // The model column is found by the selector's column name, not by its position in the
        // descriptor list.
        maskItem.setModel(getSelectModel(), TableModels.findColumn(getSelectModel(), selectorDesc.columnName));
        maskItem.setSelectDialogPanel(getDialogPanel());
        maskItem.setEditColor(XCNFSettings.getInstance().getEnabledColor());
        return maskItem;
    }

    @Override
    public void deferredBuild() {
        // Only selectors assigned to this pane's mask name are shown, ordered by their mask
        // position.
        myMaskItem = Stream.of(getViewModel().getAllSelectorDescs())
                .filter(selectorDesc -> maskName.equals(selectorDesc.getMaskPane()))
                .sorted(Comparator.comparing(SelectorDesc::getMaskPosition))
                .map(this::buildMaskItem)
                .toArray(MaskItem[]::new);

        var displayColumns = getDisplayColumns();
        // The grid never gets more columns than items; with no matching selectors this makes zero
        // columns.
        if (displayColumns > myMaskItem.length) {
            displayColumns = myMaskItem.length;
        }
        final var itemPane = new GridbagPane();
        itemPane.setColumns(displayColumns);
        for (final var maskItem : myMaskItem) {
            itemPane.addItem(maskItem.getLabel(), maskItem.getField(), maskItem.getLines());
        }
        itemPane.conclude();
        itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));

        final var scrollPane = makeScrollPane(itemPane);
        add(scrollPane, BorderLayout.CENTER);
        // Unlike the other panes, an empty template still gets a grid and is marked built.
        toBeBuild = false;
    }

    @Override
    protected boolean isMaskColumn(final AbstractColumnDesc columnDesc) {
        // Template panes are built from selector descriptors, not from view columns
        return false;
    }

}
