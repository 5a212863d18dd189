package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;

/**
 * Modal dialog in which the grid of a {@link CnfView} (columns of the table, sort order or filter
 * columns of a view) is edited; OK runs the given action.
 */
public final class CnfTableDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /** Kind of configuration shown by the dialog. */
    private static final int TYPE_SORT = 3;
    /**
     * Type 1, table columns, has no constant; any value other than 3 or 4 gets the table title.
     */
    private static final int TYPE_FILTER = 4;

    /**
     * What is done when the user confirms the dialog.
     */
    @FunctionalInterface
    public interface OKAction {
        void ok();
    }

    private final transient OKAction okAction;
    /**
     * Kept as fields so the OK action can read the choices through isScrollable and getButtons.
     */
    private final JCheckBox scrollableBox = new JCheckBox("Scrollbar");
    private final JRadioButton[] buttonChoices = {
        new JRadioButton("Buttons vollständig"),
        new JRadioButton("Buttons reduziert"),
        new JRadioButton("keine Buttons")
    };
    private final boolean withLayoutOptions;

    /**
     * @param type 1: table columns, 3: sort order, 4: filter columns
     * @param okAction run on OK
     * @param viewDesc the view whose layout options are offered
     * @param columnDescs the columns of the view
     * @param cnfView holds the grid that is edited
     * @param withLayoutOptions true to offer the scroll and button options of the table
     * @param scrollbarFlagVisible true to offer the scroll option
     */
    public CnfTableDialog(int type, OKAction okAction, ViewDesc viewDesc, AbstractColumnDesc[] columnDescs,
            CnfView cnfView, boolean withLayoutOptions, boolean scrollbarFlagVisible) {
        super(Global.getMainFrame(), ModalityType.DOCUMENT_MODAL);
        this.okAction = okAction;
        this.withLayoutOptions = withLayoutOptions;
        setTitle(type == TYPE_SORT ? Labels.orderByLabel() : type == TYPE_FILTER ? Labels.configFilterLabel()
                : Labels.configTableTitle());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buildGridPanel(cnfView.getGridModel()).getComponent(), BorderLayout.CENTER);
        getContentPane().add(buildBottomPanel(viewDesc, scrollbarFlagVisible), BorderLayout.SOUTH);
        pack();
    }

    private static ViewPanel buildGridPanel(ViewModel gridModel) {
        // all columns are offered for editing
        gridModel.setExpanded(true);
        ViewDesc viewDesc = gridModel.getViewDesc();
        // A grid model without its own view desc gets a minimal one named after GridColumnModel
        // and listing all its columns.
        if (viewDesc == null) {
            viewDesc = ViewDesc.builder().build();
            viewDesc.setViewName(GridColumnModel.class.getSimpleName());
            viewDesc.setColumnDescs(gridModel.getAllColumnDescs());
        }
        return CnfView.makePanel(gridModel, viewDesc, true);
    }

    private JPanel buildBottomPanel(ViewDesc viewDesc, boolean scrollbarFlagVisible) {
        JPanel bottom = new JPanel(new BorderLayout());
        if (withLayoutOptions) {
            JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
            scrollableBox.setSelected(viewDesc.isScrollable());
            scrollableBox.setVisible(scrollbarFlagVisible);
            options.add(scrollableBox);
            ButtonGroup group = new ButtonGroup();
            // The stored value is the index in buttonChoices: 0 all, 1 reduced, 2 none; any other
            // value leaves every choice unselected.
            int buttons = viewDesc.getButtons();
            for (int i = 0; i < buttonChoices.length; i++) {
                group.add(buttonChoices[i]);
                buttonChoices[i].setSelected(i == buttons);
                options.add(buttonChoices[i]);
            }
            bottom.add(options, BorderLayout.NORTH);
        }
        JPanel commands = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(Labels.okLabel());
        okButton.addActionListener(event -> doOK());
        JButton cancelButton = new JButton(Labels.cancelLabel());
        // Cancel only hides the dialog; okAction is not run.
        cancelButton.addActionListener(event -> setVisible(false));
        commands.add(okButton);
        commands.add(cancelButton);
        bottom.add(commands, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        return bottom;
    }

    private void doOK() {
        // A cell whose edit cannot be stopped keeps the dialog open, so the action never runs with
        // an edit pending.
        if (!EditorControl.stopEditing()) {
            return;
        }
        // Hidden, not disposed, so the action can still read the chosen options.
        setVisible(false);
        okAction.ok();
    }

    /** @return the chosen scroll option */
    public boolean isScrollable() {
        return scrollableBox.isSelected();
    }

    /** @return the chosen buttons: 0 all, 1 reduced, 2 none */
    public int getButtons() {
        for (int i = 0; i < buttonChoices.length; i++) {
            if (buttonChoices[i].isSelected()) {
                return i;
            }
        }
        // Without layout options nothing is selected, so 0, all buttons, is the fallback.
        return 0;
    }
}
