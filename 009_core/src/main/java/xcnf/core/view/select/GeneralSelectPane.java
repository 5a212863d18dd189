/*
 * Turns the pane parameters into a grid of criterion fields bound to the select model. parseParams
 * splits the parameters at blanks into names; build only marks the pane, and the inherited
 * deferredBuild mechanism then creates one mask item per name, in order. A name is looked up first
 * among the view's columns, then among its selectors; a "-" or an unknown name leaves an empty
 * item in its place. The editable flag is stored and applied only once the items exist.
 */
package xcnf.core.view.select;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;

/**
 * A select pane whose criteria are named in its parameters (PANE_PARAMS of the tab): the names of
 * columns or selectors of the view separated by blanks, laid out in the given number of columns;
 * {@code -} keeps a place empty.
 */
public final class GeneralSelectPane extends ViewModelBasedSelectPane {

    private static final long serialVersionUID = 1L;

    /**
     * Kept in parameter order with duplicates, one mask item per entry, so index i here matches
     * myMaskItem[i].
     */
    private final List<String> names = new ArrayList<>();
    /**
     * Remembered so that a setEditable call made before the deferred build still takes effect
     * after it.
     */
    private boolean editable;

    public GeneralSelectPane(ViewModel model) {
        super(model, 1);
    }

    @Override
    public void parseParams(String params) {
        // Parsing again replaces earlier names; null parameters leave the pane with no criteria.
        names.clear();
        if (params != null) {
            StringTokenizer tokenizer = new StringTokenizer(params);
            while (tokenizer.hasMoreTokens()) {
                names.add(tokenizer.nextToken());
            }
        }
    }

    /**
     * The fields are built on first use, see {@link #deferredBuild()}.
     */
    @Override
    public void build() {
        toBeBuild = true;
    }

    @Override
    protected void deferredBuild() {
        ViewModel viewModel = getViewModel();
        int columns = viewModel.getAllColumnDescs().length;
        myMaskItem = new MaskItem[names.size()];
        GridbagPane itemPane = new GridbagPane();
        // Never more grid columns than names and at least one, e.g. 3 display columns with 2 names
        // give 2, with no names 1.
        itemPane.setColumns(Math.max(1, Math.min(getDisplayColumns(), names.size())));
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            int modelColumn = -1;
            EditDesc editDesc = null;
            if (!"-".equals(name)) {
                int columnIndex = viewModel.findColumn(name);
                if (columnIndex != -1) {
                    modelColumn = columnIndex;
                    editDesc = viewModel.getColumnDesc(columnIndex);
                } else {
                    int selectorIndex = EditDesc.getIndexByName(viewModel.getAllSelectorDescs(), name);
                    if (selectorIndex != -1) {
                        // Selectors follow all view columns in the select model, e.g. with 10
                        // columns selector 2 is model column 12.
                        modelColumn = columns + selectorIndex;
                        editDesc = viewModel.getSelectorDesc(selectorIndex);
                    } else {
                        Global.err(viewModel.getViewContext(), "can't find criteria " + name);
                    }
                }
            }
            MaskItem maskItem;
            // An empty item keeps the grid position of a "-" or of a name found neither as column
            // nor selector.
            if (editDesc == null) {
                maskItem = new EmptyMaskItem();
            } else {
                maskItem = new SelectMaskItem(editDesc.createSelectField(), false, true);
                if (!editDesc.selectable) {
                    maskItem.setReadOnly();
                }
                maskItem.setSelectMode(editDesc.selectable);
                maskItem.setModel(getSelectModel(), modelColumn);
                maskItem.setSelectDialogPanel(getDialogPanel());
                maskItem.setEditColor(XCNFSettings.getInstance().getEnabledColor());
            }
            myMaskItem[i] = maskItem;
            itemPane.addItem(maskItem.getLabel(), maskItem.getField(), maskItem.getLines());
        }
        itemPane.conclude();
        itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(itemPane, BorderLayout.NORTH);
        add(makeScrollPane(panel), BorderLayout.CENTER);
        toBeBuild = false;
        // Reapplies the stored flag, since setEditable skipped the items while they did not exist.
        setEditable(editable);
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (myMaskItem != null) {
            super.setEditable(editable);
        }
    }

    /** The columns named in the parameters. */
    @Override
    protected boolean isMaskColumn(AbstractColumnDesc columnDesc) {
        // An exact match on the column name, so only columns named in the parameters count.
        return names.contains(columnDesc.columnName);
    }
}
