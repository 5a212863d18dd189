/*
 * Builds the row for one selection criterion: a checkbox inherited from ToggleMaskItem, an
 * optional button that cycles through the mask field's modifiers, a "+"/"-" negation toggle, and
 * the field component itself. For a NetSource field, the field's own panel is used as is, and the
 * label and buttons are collected into a separate label panel. Other fields get a BorderLayout
 * panel with the modifier button on the west, the field in the centre and the negation button on
 * the east. setModel sets the checkbox text and installs listeners that forward negation and
 * modifier changes to the selector and the mask field and then notify EditorControl. switchField
 * replaces the centre component after a modifier change, because the mask field may then return a
 * different component.
 */
package xcnf.core.view.select;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.field.EmptyMaskField;
import xcnf.core.view.form.builder.NetSource;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.table.DataModel;

/**
 * Ein Item besteht aus einer Checkbox und dem Datenfeld (Maskenfeld).
 *
 * Der Checkbox-Zustand gibt an, ob das Feld in einer Selektion beruecksichtigt
 * wird.
 */

public final class SelectMaskItem extends ToggleMaskItem {

    /**
     * Preferred size shared by the negation and modifier buttons; INSTEST gives both a one-pixel
     * margin.
     */
    private static final Dimension DIMENSION = new Dimension(20, 20);
    private static final Insets INSTEST = new Insets(1, 1, 1, 1);
    // Editor-Field dieses Items
    private JComponent centerField;
    /**
     * Read in setModel; the negation listener stores the negated flag in it.
     */
    private Selector selectorModel;
	private final boolean isMask;
	private final boolean isChoice;
	/**
	 * Non-null only for NetSource fields, where getLabel returns it in place of the inherited
	 * label.
	 */
	private JPanel choiceLabel;
	private Modifier modifier = Modifier.NONE;
    /**
     * Either the NetSource field's own panel or a new BorderLayout panel; getField returns it.
     */
    private final JPanel panel;


    /**
     * Erzeuge ein item.
     *
     * Das item besteht aus zwei Teilen, einem Select-Feld (Checkbox mit
     * Label) und einem Masken-Feld.
     *
     * @param maskField
     *            das darzustellende Datenfeld (Maskenfeld)
     */
    public SelectMaskItem(final MaskField maskField,boolean alwaysEditable, boolean mask) {
        super(maskField,alwaysEditable);
		isMask = mask;
		isChoice = maskField instanceof NetSource;
        if (isChoice) {
            panel = (JPanel) maskField.getComponent();
        }
        else {
            panel = new JPanel();
            panel.setLayout(new BorderLayout());
        }

        // For an EmptyMaskField no buttons are created and nothing is added to the panel.
        if (!(maskField instanceof EmptyMaskField)) {
            // Create negation field
            this.negationButton = new JToggleButton();
            negationButton.setPreferredSize(DIMENSION);
            negationButton.setFocusPainted(false);
            negationButton.setMargin(SelectMaskItem.INSTEST);
            negationButton.setText("+");

            // Center field of maskField
            centerField = getMaskField().getComponent();

            Modifier[] modifiers = maskField.getModifiers();

            // Create the button for switching between the modifiers if necessary
            if (modifiers.length > 0) {
                this.modifierButton = new ModifierButton(modifiers);
                modifier = modifierButton.getModifier();
                modifierButton.setPreferredSize(DIMENSION);
                modifierButton.setFocusPainted(false);
                modifierButton.setMargin(SelectMaskItem.INSTEST);
            }

            // For a NetSource field the buttons go next to the label, because the field's panel is
            // used unchanged.
            if (this.isChoice) {
                choiceLabel = new JPanel();
                JComponent netSourceLabel = super.getLabel();
                choiceLabel.add(netSourceLabel);
                if (modifierButton != null) {
                    choiceLabel.add(modifierButton);
                }
                choiceLabel.add(negationButton);
            }
            else {
                choiceLabel=null;
                if (modifierButton != null) {
                    JPanel modifierPanel = createComponentPanel(modifierButton);
                    panel.add(modifierPanel, BorderLayout.WEST);
                }
                // Aufsetzen der gesammelten Items
                panel.add(centerField, BorderLayout.CENTER);
                // Each button is wrapped in its own panel before being placed on a side of the
                // BorderLayout.
                JPanel negationPanel = createComponentPanel(negationButton);
                panel.add(negationPanel, BorderLayout.EAST);
            }
        }
    }

    /**
     * Generate panel for component.
     *
     * @param component
     *            component added to panel
     * @return panel containing the component
     */
    private static JPanel createComponentPanel(JComponent component) {
        JPanel panel = new JPanel(new VerticalFlowLayout(1, 1, 1, true, false));

        panel.add(component);
        return panel;
    }

    @Override
    public void setModel(DataModel dataModel, int column) {
        super.setModel(dataModel, column);
        // Set label of check box
        if (toggleButton.getText().isEmpty() || " ".equals(toggleButton.getText())) {
            EditDesc editDesc = dataModel.getEditDesc(column);
            toggleButton.setText(this.isMask?editDesc.getMaskLabel():editDesc.getColumnLabel());
        } else if (!this.isMask) {
            EditDesc editDesc = dataModel.getEditDesc(column);
            toggleButton.setText(editDesc.getColumnLabel());
        }
        
        selectorModel = getMaskField().getSelector();
        
        // Install possible listeners
        if (negationButton != null) {
            // Create a listener for the negation.
            negationButton.addItemListener(event -> {
                // If the running edit cannot be stopped, the listener returns without updating the
                // text, the selector or the mode.
                if (!EditorControl.stopEditing()) {
                    return;
                }
                boolean negated = negationButton.isSelected();
                // Store negation in selector
                if (negated) {
                	negationButton.setText("-");
                    selectorModel.setNegated(true);
                } else {
                	negationButton.setText("+");
                    selectorModel.setNegated(false);
                }
                // transfer the negation
                getMaskField().setMode(toggleButton.isSelected(), negated, getModifier());
                EditorControl.notifyListeners(false);
                negationButton.setSelected(negated);
            });
            if (readOnly) {
                negationButton.setEnabled(false);
            }
        }

        if (modifierButton != null) {
        	// The initial modifier is pushed to the selector before any click, so both start in
        	// agreement.
        	modifier = modifierButton.getModifier();
        	getMaskField().getSelector().setModifier(modifier);
            modifierButton.addActionListener(event -> {
                // Hold the modifier
                modifier = modifierButton.nextModifier();
                getMaskField().setModifier(modifier);
                reloadMode();
                EditorControl.notifyListeners(false);
            });
            if (readOnly) {
            	modifierButton.setEnabled(false);
            }
        }
    }

    /**
     * Tauscht das Eingabefeld passend zum angegebenen Modifier aus.
     */
    @Override
    protected void switchField(final Modifier modifier) {
        // NONE leaves both the field and the button unchanged.
        if (modifier == Modifier.NONE) {
            return;
        }
        // Switch if not NetSource
        if (!this.isChoice) {
            // Set new maskField
            panel.remove(centerField);
            centerField = getMaskField().getComponent();

            panel.add(centerField, BorderLayout.CENTER);
            panel.repaint();
        }
        this.modifier = modifier;
        modifierButton.setModifier(this.modifier);
        // Set modifier of maskField
        getMaskField().setModifier(this.modifier);
    }


    /**
     * Liefert Feld.
     *
     * @return Feld
     */
    @Override
	public JComponent getField() {
        return panel;
    }


    /**
     * Label.
     *
     * @return label
     */
    @Override
    public final JComponent getLabel() {
    	return choiceLabel != null ? choiceLabel : super.getLabel();
    }


    @Override
    public void setReadOnly() {
        super.setReadOnly();
        // Beyond the parent's read-only handling, the modifier and negation buttons are disabled
        // as well.
        setEnabledIfExists(false, modifierButton, negationButton);
    }

    void setEditable(final boolean editable) {
    	// Enabling is ignored on a read-only item, but disabling is still allowed.
    	if (readOnly && editable) return;
        setEnabledIfExists(editable, toggleButton, negationButton, modifierButton, getField());
    }

    private static void setEnabledIfExists(final boolean editable, JComponent... components) {
        for (JComponent component:components) {
            if (component != null) {
                component.setEnabled(editable);
            }
        }
    }


    @Override
    public void clearItem() {
        super.clearItem();
        Modifier[] modifiers = getMaskField().getModifiers();
        // Resetting goes back to the first modifier and applies an unchecked, non-negated mode
        // with the mask field's resulting modifier.
        if (modifiers.length>0 && modifierButton!=null) {
            getMaskField().setModifier(modifiers[0]);
            setMode(false, false, getMaskField().getXModifier());
        }
    }
}
