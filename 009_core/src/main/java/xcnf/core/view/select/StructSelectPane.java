package xcnf.core.view.select;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.CustomToggleMaskItem;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModel;

/**
 * панель условий выбора для структуры
 */
public class StructSelectPane extends AbstractSelectPane {

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /** имя панели, к которой подключен */
    protected String paneName;
    /** название поля, к которой подключен */
    protected String[] attribute;
    /** название критерия для поля */
    protected String[] critName;
    /** тип редактора */
    protected String[] editorType;
    /** параметры редактора */
    protected String[] editorParams;
    /** количество полей ввода */
    protected int myItemCount;
    /** Selector для сохранения значений элементов выбора */
    private Selector mySelector;
    /** модель данных для структурной выборки */
    protected StructSelectModel structSelectModel;

    /**
     * Конструктор панели.
     *
     * @param viewModel The view model
     * @param displayColumns Number of columns used on grid
     */
    public StructSelectPane(ViewModel viewModel, final int displayColumns) {
        super(viewModel, displayColumns);
    }

    /**
     * Конструктор панели.
     *
     * @param viewModel The view model
     */
    StructSelectPane(ViewModel viewModel) {
        this(viewModel, 0);
    }

    /**
     * Непосредственно построение панели.
     */
    @Override
    protected void deferredBuild() {
        // The selector named by paneName supplies both the saved value and the model column offset
        // used below.
        final var selectorDescs = getViewModel().getAllSelectorDescs();
        final var selectorIndex = EditDesc.getIndexByName(selectorDescs, paneName);
        // Global.err is not followed by a return, so a missing selector still reaches
        // getSelectorDesc with index -1.
        if (selectorIndex == -1) {
            Global.err(getViewModel().getViewContext(), "can't find selector " + paneName);
        }
        mySelector = getViewModel().getSelectorDesc(selectorIndex);
        // With no input items the pane keeps only the selector binding; toBeBuild stays true, so
        // load and save call this method again each time.
        if (myItemCount == 0) {
            return;
        }
        final var columnDescs = getViewModel().getAllColumnDescs();
        // The selector's model column sits after all view columns, so its index is
        // columnDescs.length plus selectorIndex; for example 12 columns and selector 2 give 14.
        structSelectModel = new StructSelectModel(getSelectModel(), columnDescs.length + selectorIndex);
        structSelectModel.setEditors(attribute, editorType, editorParams);

        var displayColumns = getDisplayColumns();
        myMaskItem = new MaskItem[myItemCount];
        // The grid never gets more columns than items; 3 display columns with 2 items gives a
        // 2-column grid.
        if (displayColumns > myItemCount) {
            displayColumns = myItemCount;
        }
        final var itemPane = new GridbagPane();
        itemPane.setColumns(displayColumns);
        for (int i = 0; i < myItemCount; i++) {
            // A null attribute keeps its grid cell as a pair of empty panels and leaves its
            // myMaskItem slot null, which load and setEditable skip.
            if (attribute[i] == null) {
                itemPane.addItem(new JPanel(), new JPanel(), 1);
            } else {
                final var index = structSelectModel.findColumn(attribute[i]);
                // The error is reported but the loop goes on and uses index -1.
                if (index == -1) {
                    Global.err(structSelectModel.getViewContext(), "can't find column " + attribute[i]);
                }
                MaskField maskField = structSelectModel.getEditDesc(index).createDataField();
                maskField.setMultipleEdit(true);
                maskField.setSelectMode(true);
                myMaskItem[i] = new CustomToggleMaskItem(maskField, critName[i]);
                myMaskItem[i].setSelectMode(true);
                myMaskItem[i].setModel(structSelectModel, index);
                myMaskItem[i].setSelectDialogPanel(getDialogPanel());
                myMaskItem[i].setEditColor(XCNFSettings.getInstance().getEnabledColor());
                itemPane.addItem(myMaskItem[i].getLabel(), myMaskItem[i].getField(), myMaskItem[i].getLines());
            }
        }
        itemPane.conclude();
        itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));

        final var scrollPane = makeScrollPane(itemPane);
        add(scrollPane, BorderLayout.CENTER);
        toBeBuild = false;
    }

    /**
     * Загружает значение выбора из БД.
     *
     * @param csm The data model
     * @return false if no error occurred
     */
    @Override
    public boolean load(CriteriaSaveModel csm) {
        if (toBeBuild) {
            deferredBuild();
        }
        final var res = mySelector.loadSelectValue(csm);
        for (final MaskItem element : myMaskItem) {
            if (element != null) {
                element.loadValue(0);
                final var index = element.getColumn();
                // Model rows 1, 2 and 3 hold the enabled flag, negation flag and modifier for each
                // column; row 0 is read by loadValue(0).
                final var enabled = (Boolean) structSelectModel.getValueAt(1, index);
                final var negated = (Boolean) structSelectModel.getValueAt(2, index);
                final var modifier = (Modifier) structSelectModel.getValueAt(3, index);
                element.setMode(enabled, negated, modifier);
            }
        }
        return res;
    }

    /**
     * Stores the selection criteria of the view into the data model.
     *
     * @param csm The data model
     * @param viewName The view name
     * @param context The context
     */
    @Override
    public void save(CriteriaSaveModel csm, final String viewName, final long context) {
        if (toBeBuild) {
            deferredBuild();
        }
        mySelector.storeSelectValue(csm, context);
    }

    /**
     * Enables or disables the view for editing.
     *
     * @param editable true if view is editable
     */
    @Override
    public void setEditable(final boolean editable) {
        super.setEditable(editable);
        // Only the two known item types are switched here; other MaskItem subclasses keep what
        // super.setEditable gave them.
        for (final MaskItem element : myMaskItem) {
            if (element != null) {
                if (element instanceof final CustomToggleMaskItem toggleMaskItem) {
                    toggleMaskItem.setEditable(editable);
                } else if (element instanceof final SelectMaskItem selectMaskItem) {
                    selectMaskItem.setEditable(editable);
                }
            }
        }
    }

}
