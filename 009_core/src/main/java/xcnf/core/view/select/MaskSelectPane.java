package xcnf.core.view.select;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;

/**
 * A select mask with columns assigned to mask.
 */
public final class MaskSelectPane extends ViewModelBasedSelectPane {

    private static final long serialVersionUID = 1L;

    /**
     * The unique maskPane name.
     * 
     * @see AbstractColumnDesc#maskPane
     */
    private final String maskName;

    /**
     * Initialization of subclass.
     * 
     * @param model  data model
     * @param maskName  unique maskPane name
     * @param displayColumns  amount of columns to display
     */
    MaskSelectPane(ViewModel model, String maskName, int displayColumns) {
        super(model, displayColumns);

        this.maskName = maskName;
    }

    /**
     * Deferred initialization.
     * 
     * @see ViewModelBasedSelectPane#deferredBuild()
     */
    @Override
    protected void deferredBuild() {
        // setup
        final int displayColumns = getDisplayColumns();
        // Starts as an empty array so callers see no items when the build aborts early, whether
        // for zero display columns or no matching columns.
        myMaskItem = new MaskItem[0];
        if (displayColumns == 0) {
            return; // abort
        }
        final Map<Integer, MaskItem> maskColumns
            = new HashMap<Integer, MaskItem>();

        // find columns for mask
        for (int columnIndex = 0; columnIndex < getViewModel().getColumnCount();
                columnIndex++) {
            AbstractColumnDesc columnDesc
                = getViewModel().getColumnDesc(columnIndex);
            if (isMaskColumn(columnDesc)) {
                MaskItem maskItem = new SelectMaskItem(
                    columnDesc.createSelectField(),
                    false, true);// create selectable item
                maskItem.setSelectMode(columnDesc.selectable);
                if (!columnDesc.selectable) {
                    maskItem.setReadOnly();
                }
                maskItem.setModel(getSelectModel(), columnIndex);
                maskItem.setSelectDialogPanel(getDialogPanel());
                // Keyed by mask position, so two columns with the same position leave only the
                // later one in the mask.
                maskColumns.put(columnDesc.maskPosition, maskItem);

            }
        }

        // get maximum mask position in map
        final int maxIndex = maskColumns.keySet().stream()
            .mapToInt(Integer::intValue)
            .max()
            .orElse(-1);

        // abort for no columns in form
        if (maxIndex == -1) {
            return;
        }

        // create MaskPane for selecting (+ 1 because of zero based
        // arrays)
        final int itemCount = maxIndex + 1;
        // Sized by the highest position rather than the column count, so gaps in the positions
        // stay as slots; positions 0, 2 and 5 give six slots.
        myMaskItem = new MaskItem[itemCount];
        final GridbagPane itemPane = new GridbagPane();
        // The grid never gets more columns than there are items, so three items with four display
        // columns use three grid columns.
        itemPane.setColumns(Math.min(displayColumns, itemCount));

        // generate item pane and fill it
        for (int i = 0; i < itemCount; i++) {
            // An empty placeholder fills each position no column claimed, which keeps later items
            // at their intended grid place.
            MaskItem maskItem = maskColumns.getOrDefault(i,
                new EmptyMaskItem());
            itemPane.addItem(maskItem.getLabel(), maskItem.getField(),
                maskItem.getLines());
            myMaskItem[i] = maskItem;
        }
        itemPane.conclude();
        itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));

        JScrollPane scrollPane = makeScrollPane(itemPane);
        add(scrollPane, BorderLayout.CENTER);
        // This is only cleared after a full build, so an early return leaves the pane marked as
        // still to be built.
        toBeBuild = false;
    }

    /**
     * Checks if a column is contained in this mask.
     * 
     * @param columnDesc column description
     * @return {@code true} if column is part of this mask; otherwise
     *         {@code false}
     * @see #maskName
     */
    @Override
    protected boolean isMaskColumn(AbstractColumnDesc columnDesc) {
        // Hidden columns are left out even when they name this mask.
        return maskName.equals(columnDesc.maskPane) && !columnDesc.isHidden();
    }
}
