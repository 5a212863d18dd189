/*
 * Builds the structure-type command bar: a label and a TypeTextField bound to the
 * "TOP_StructureSelect" selector of the structured view model behind the view panel. init finds
 * that model and creates the selector's editor through the view context. It then seeds a
 * SingleValueModel with the selector's current select value before wiring the field to model,
 * editor and panel. rebuild only re-adds the panel made by init, so init must run first.
 */
package xcnf.core.view.structured;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.SingleValueModel;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactory;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Type's command panel.
 *
 */
public final class TypeCmdPanel extends AbstractCmdPanel {

    private static final long serialVersionUID = 1;

    private JPanel controlPanel;

    @Override
    public final void init() {

        final ViewModel baseModel = getViewPanel().getViewModel().getBaseModel();
        AbstractStructuredViewModel myModel = null;
        // When the panel's base model is a sequential adapter, the structured model sits below its
        // encapsulated model; either way a model that is not an AbstractStructuredViewModel fails
        // the cast.
        if (baseModel instanceof SequentialViewModelAdapter) {
            final SequentialViewModelAdapter seqViewModel = (SequentialViewModelAdapter) baseModel;
            myModel = (AbstractStructuredViewModel) seqViewModel.getEncapsModel().getBaseModel();
        } else {
            myModel = (AbstractStructuredViewModel) baseModel;
        }
        setLayout(new BorderLayout());
        controlPanel = new JPanel();
        final TypeTextField data = new TypeTextField();
        final SelectorDesc selectorDesc = SelectorDesc.getByName(myModel.getAllSelectorDescs(), "TOP_StructureSelect");
        data.setSelectorDesc(selectorDesc);

        Editor editor = null;
        try {
            // The factory class is named by editorType; an EditorFactory gets the whole selector
            // descriptor, an older factory only its editorParams.
            EditorFactoryLegacy editorFactoryLegacy = ViewContexts.newInstanceOf(getViewContext(), selectorDesc.editorType, EditorFactoryLegacy.class);
            if (editorFactoryLegacy instanceof EditorFactory) {
                editor = ((EditorFactory) editorFactoryLegacy).getEditor(getViewContext(), selectorDesc);
            } else {
                editor = editorFactoryLegacy.getEditor(getViewContext(), selectorDesc.editorParams);
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
            // On failure the error is reported and the field is still built with a null editor.
            Global.err(getViewContext(), "can't create editor " + selectorDesc.editorType, exc);
        }
        final SingleValueModel svm = new SingleValueModel(myModel.getViewContext());
        svm.setSelectorDesc(selectorDesc);
        // The single value model holds that value in its one cell, row 0 column 0, which the field
        // is bound to below.
        svm.setValueAt(selectorDesc.getSelectValue(), 0, 0);

        data.setModel(svm, 0);
        data.setEditor(editor);
        data.setViewPanel(getViewPanel());

        final JLabel label = new JLabel("MSt.-Typen:  ");
        controlPanel.add(label);
        controlPanel.add(data.getComponent());

        add(controlPanel, BorderLayout.CENTER);
    }

    public void rebuild() {
        // Clears every child and re-adds the same control panel, so the field and its state from
        // init are kept.
        removeAll();
        add(controlPanel, BorderLayout.CENTER);
    }

}
