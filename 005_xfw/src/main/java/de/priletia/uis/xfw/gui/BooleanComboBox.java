/*
 * Two-item combo box that stores a boolean as its selection: index 0 means true and index 1 means
 * false. A missing selection (-1) reads as false.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.fw.gui.FWComboBox;

public class BooleanComboBox extends FWComboBox<Object> {
    private static final Object[] yesNo= {"ja","nein"};

    private static final long serialVersionUID= 1L;

    public static BooleanComboBox ofYesNo() {return new BooleanComboBox(yesNo);}

    protected BooleanComboBox(Object[] items) {super(items);}

    public void setSelected(boolean b) {setSelectedIndex(b ? 0 : 1);}
    public boolean getSelected() {return getSelectedIndex()==0;}
}
