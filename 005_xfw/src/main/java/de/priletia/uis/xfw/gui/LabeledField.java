package de.priletia.uis.xfw.gui;

import de.priletia.uis.fw.gui.AbstractDateInputField;
import de.priletia.uis.fw.gui.AlignedLayout;
import de.priletia.uis.fw.gui.FWComboBox;
import de.priletia.uis.fw.gui.FWTextField;
import de.priletia.uis.fw.gui.IntegerInputField;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.fw.gui.NumberInputField;
import de.priletia.uis.fw.gui.TextInputArea;

import java.awt.LayoutManager;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Label+Field combination for use in {@link LabeledPairLayout}.
 */
public class LabeledField {

    /**
     * Constant used to check if an input field does not have any value (neither null nor any other value).
     */
    public static final Object VOID_INPUT = new Object();

    public final String mLabel;
    public final JComponent mField;

    /**
     * Create a LabeledField from the field only. The label will be a blank and the field will be invisible.
     * @param field the field component
     * @return the new LabeledField
     */
    public static LabeledField dummyOf(JComponent field) {
        LabeledField result = new LabeledField(" ", field);
        result.mField.setVisible(false);
        return result;
    }

    /**
     * Create a new LabeledField
     * @param label the label text
     * @param field the field component
     */
    public LabeledField(String label, JComponent field) {
        mLabel = label;
        mField = field;
    }

    /**
     * Return the value from the field.
     * @return the value or VOID_INPUT constant, if the field has no value
     */
    public Object getInputValue() {
        // The integer check must stay before the number check if IntegerInputField is a
        // NumberInputField.
        if(mField instanceof IntegerInputField) {
            return ((IntegerInputField) mField).getIntegerValue();
        }
        if(mField instanceof NumberInputField) {
            return ((NumberInputField) mField).getNumberValue();
        }
        if(mField instanceof AbstractDateInputField) {
            return ((AbstractDateInputField) mField).getValue();
        }
        if(mField instanceof FWComboBox) {
            return ((FWComboBox) mField).getSelectedItem();
        }
        // A check box always yields a Boolean and never null, so the mandatory check always passes
        // for it.
        if(mField instanceof JCheckBox) {
            return ((JCheckBox) mField).isSelected();
        }
        return VOID_INPUT;
    }

    /**
     * Set display only mode.
     * In this mode the field should be disabled and/or special readonly style applies.
     * @param flag display only mode on/off
     */
    public void setDisplayOnlyMode(boolean flag) {
        // Component types not listed here ignore the flag.
        if(mField instanceof FWTextField) {
            ((FWTextField) mField).setDisplayOnlyMode(flag);
        } else if(mField instanceof FWComboBox) {
            ((FWComboBox) mField).setDisplayOnlyMode(flag);
        } else if(mField instanceof JCheckBox) {
            ((JCheckBox) mField).setEnabled(!flag);
        } else if(mField instanceof TextInputArea) {
            ((TextInputArea) mField).setDisplayOnlyMode(flag);
        }
    }

    /**
     * Construct a new panel with LabeledPairLayout and add all given fields.
     * @param fields the fields
     * @return the panel
     */
    public static JPanel createPanel(LabeledField... fields) {
        JPanel result = new JPanel(new LabeledPairLayout());
        for(LabeledField field: fields) {
            // The "label" and "field" constraints must alternate in pairs for LabeledPairLayout.
            result.add(new JLabel(field.mLabel), "label");
            result.add(field.mField, "field");
        }
        return result;
    }

    /**
     * Construct a new panel with LabeledPairLayout and add all given fields. Also set a titled border
     * @param label the label for the title of the border
     * @param fields the fields
     * @return the panel
     */
    public static JPanel createPanel(String label, LabeledField... fields) {

        JPanel result = createPanel(fields);
        if(label != null) {
            // Spaces pad the title away from the border lines.
            result.setBorder(BorderFactory.createTitledBorder(" " + label + " "));
        }
        return result;
    }

    /**
     * Construct a new panel with LabeledPairLayout and add all given fields. Also set a specific border
     * @param border the border
     * @param fields the fields
     * @return the panel
     */
    public static JPanel createPanel(Border border, LabeledField... fields) {

        JPanel result = createPanel(fields);
        if(border != null) {
            result.setBorder(border);
        }
        return result;
    }

    /**
     * Create a panel with AlignedLayout containing the given JComponents as rows aligned to the left.
     * The components will be added with some vertical gap of 10.
     * @param component the rows
     * @return the panel
     */
    public static JPanel createRows(JComponent... component) {
        return createRows(10, component);
    }

    /**
     * Create a panel with AlignedLayout containing the given JComponents as rows aligned to the left
     * @param gap the vertical gap between rows
     * @param component the rows
     * @return the panel
     */
    public static JPanel createRows(int gap, JComponent... component) {
        JPanel result = new JPanel(new AlignedLayout());
        for(int i = 0; i < component.length; i++) {
            // Struts go only between rows, so n components get n-1 gaps; for example, 3 rows with
            // the default gap give 2 gaps of 10.
            if(i > 0) {
                result.add(Box.createVerticalStrut(gap));
            }
            result.add(component[i]);
        }
        return result;
    }

    /**
     * Create a panel with AlignedLayout containing the given JComponents as rows aligned to the left and
     * set the label widths of all LabeledPairLayout panels in the rows to the same width
     * @param component the rows
     * @return the panel
     */
    public static JPanel createRowsAlignLabels(JPanel... component) {
        JPanel result = createRows(component);
        // Alignment happens after the rows are added and only affects panels that use
        // LabeledPairLayout.
        alignLabels(component);
        return result;
    }

    /**
     * Create a panel with AlignedLayout containing the given JComponents as rows aligned to the left and
     * set the label widths of all LabeledPairLayout panels in the rows to the same width
     * @param gap the vertical gap between rows
     * @param component the rows
     * @return the panel
     */
    public static JPanel createRowsAlignLabels(int gap, JPanel... component) {
        JPanel result = createRows(gap, component);
        alignLabels(component);
        return result;
    }

    /**
     * Sets all label widths of all LabeledPairLayout panels to the max label width.
     * @param panels the panels
     */
    public static void alignLabels(JPanel... panels) {
        // A start value of -1 means no width is applied when none of the panels uses
        // LabeledPairLayout or all label widths are 0.
        int labelWidth = -1;
        for(JPanel p: panels) {
            LayoutManager l = p.getLayout();
            if(l instanceof LabeledPairLayout) {
                labelWidth = Math.max(labelWidth, ((LabeledPairLayout) l).getLabelWidth());
            }
        }
        if(labelWidth > 0) {
            for(JPanel p: panels) {
                LayoutManager l = p.getLayout();
                if(l instanceof LabeledPairLayout) {
                    ((LabeledPairLayout) l).setMinLabelWidth(labelWidth);
                }
            }
        }
    }

    public static void setDisplayOnly(boolean flag, LabeledField... fields) {
        for(LabeledField field: fields) {
            field.setDisplayOnlyMode(flag);
        }
    }

    /**
     * The first field that is null stops the check: a dialog is shown, focus moves to that field,
     * and false is returned. Fields giving VOID_INPUT are never treated as missing.
     */
    public static boolean checkMandatoryFields(LabeledField... fields) {

        for(LabeledField field: fields) {
            // A combo box with no items cannot have a selection, so it is not required.
            if(field.mField instanceof JComboBox && ((JComboBox<?>) field.mField).getItemCount() == 0) {
                // skip empty combo box
            } else {
                Object val = field.getInputValue();
                // Reference comparison with the sentinel object is intended.
                if(val != VOID_INPUT) {
                    if(val == null) {
                        Functions.showMessageDialogC(Functions.getWindow(field.mField), field.mLabel + " : Eingabe erforderlich",
                                0);
                        field.mField.requestFocusInWindow();
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public static boolean checkNonNegativeFields(LabeledField... fields) {

        for(LabeledField field: fields) {
            Object val = field.getInputValue();
            // Non-numeric and null values pass the check. A value such as -0.5 fails it.
            if(val instanceof Number) {
                double numval = ((Number) val).doubleValue();
                if(numval < 0) {
                    Functions.showMessageDialogC(Functions.getWindow(field.mField), field.mLabel + " : Eingabewert darf nicht negativ sein",
                            0);
                    field.mField.requestFocusInWindow();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only date fields are checked. The first invalid date stops the check and receives focus.
     */
    public static boolean checkValidDate(LabeledField... fields) {

        for(LabeledField field: fields) {
            if(field.mField instanceof AbstractDateInputField) {
                if(!((AbstractDateInputField) field.mField).checkValue()) {
                    Functions.showMessageDialogC(Functions.getWindow(field.mField), field.mLabel + " : Eingabedatum ung\u00FCltig",
                            0);
                    field.mField.requestFocusInWindow();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Erzeugt ein Array mit den <b>Referenzen</b> der übergebenen Elemente
     * @param args the elements to be collected
     * @return array
     */
    public static LabeledField[] flatten(LabeledField[]... args) {
        ArrayList<LabeledField> tmp = new ArrayList<>();
        for(LabeledField[] arg: args) {
            for(LabeledField t: arg) {
                tmp.add(t);
            }
        }
        LabeledField[] result = new LabeledField[tmp.size()];
        tmp.toArray(result);
        return result;
    }
}
