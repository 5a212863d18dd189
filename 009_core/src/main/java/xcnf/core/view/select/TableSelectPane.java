package xcnf.core.view.select;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.border.EmptyBorder;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;

/**
 * Панель условий выбора моделей для таблиц
 */
public final class TableSelectPane extends ViewModelBasedSelectPane {

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /** Flag to store editable state */
    private boolean editable = true;

    /**
     * Конструктор панели.
     *
     * @param model the view model
     */
    TableSelectPane(final ViewModel model) {
        super(model, 1);
    }

    /**
     * First step building (Does nothing).
     */
    @Override
    public void build() {
    }

    /**
     * Final step building.
     */
    @Override
    public void deferredBuild() {
        // Get all columns
        final List<ColumnItem> columnItems = new ArrayList<>();
        for (int columnIndex = 0; columnIndex < getViewModel().getColumnCount(); columnIndex++) {
            final var columnDesc = getViewModel().getColumnDesc(columnIndex);
            if (isMaskColumn(columnDesc)) {
                final MaskItem maskItem = new SelectMaskItem(columnDesc.createSelectField(), false, false);
                // Non-selectable columns stay visible but read-only.
                if (!columnDesc.selectable) {
                    maskItem.setReadOnly();
                }
                maskItem.setSelectMode(columnDesc.selectable);
                maskItem.setModel(getSelectModel(), columnIndex);
                maskItem.setSelectDialogPanel(getDialogPanel());
                // Items are collected with columnPosition so the grid follows the configured
                // column order rather than model index order.
                columnItems.add(new ColumnItem(columnDesc.columnPosition, maskItem));
            }
        }
        // sort by column position and finish
        myMaskItem = columnItems.stream()
                .sorted(Comparator.comparing(ColumnItem::position))
                .map(ColumnItem::maskItem)
                .toArray(MaskItem[]::new);
        // With no columns present nothing is added and toBeBuild stays true, so the build is tried
        // again later.
        if (myMaskItem.length == 0) {
            return;
        }
        // create grid panel
        final var itemPane = new GridbagPane();
        itemPane.setColumns(getDisplayColumns());
        for (final var maskItem : myMaskItem) {
            itemPane.addItem(maskItem.getLabel(), maskItem.getField(), maskItem.getLines());
        }
        itemPane.conclude();
        itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));

        // add to scroll pane
        final var scrollPane = makeScrollPane(itemPane);
        add(scrollPane, BorderLayout.CENTER);
        toBeBuild = false;
        // Apply the stored editable state to the new items
        setEditable(editable);
    }

    @Override
    protected boolean isMaskColumn(final AbstractColumnDesc columnDesc) {
        return columnDesc.columnPresent;
    }

    /**
     * Enables or disables the view for editing.
     *
     * @param editable true if view is editable
     */
    @Override
    public void setEditable(final boolean editable) {
        // The flag is kept so a later deferredBuild can apply it to items built after this call.
        this.editable = editable;
        super.setEditable(editable);
    }

    /** Helper record for column item sorting */
    private record ColumnItem(int position, MaskItem maskItem) {
    }

}
