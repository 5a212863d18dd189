/*
 * Pairs components with check boxes so that each box switches its components between enabled and
 * disabled. add wraps a component, or a container whose listed elements share one box, in a panel
 * with the box on the west. The caller places that panel instead of the bare component. mMap links
 * each registered component to its box for isSelected, setSelected and selectAll.
 */
package de.priletia.uis.xfw.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Support class to make components selectable by an attached check box.
 */
public class SelectableComponentSupport {

    private final HashMap<Component,JCheckBox> mMap = new HashMap<>();

    public synchronized Component add(Component comp) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(comp);
        JCheckBox box = new JCheckBox();
        p.add(box, BorderLayout.WEST);
        register(box, comp);
        return p;
    }

    public synchronized Component add(Component container, Component[] elem) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(container);
        JCheckBox box = new JCheckBox();
        p.add(box, BorderLayout.WEST);
        for(Component element: elem) {
            register(box, element);
        }
        return p;
    }

    public synchronized void remove(Component comp) {
        mMap.remove(comp);
    }

    private void register(JCheckBox box, Component comp) {
        mMap.put(comp, box);
        // A new box starts unselected, so a registered component starts disabled until its box is
        // clicked.
        comp.setEnabled(box.isSelected());
        box.addActionListener(e -> comp.setEnabled(box.isSelected()));
    }

    public boolean isSelected(Component comp) {
        JCheckBox box = mMap.get(comp);
        // Components that were never registered, or were removed, count as selected.
        return box != null ? box.isSelected() : true;
    }

    public void setSelected(Component comp, boolean selected) {
        JCheckBox box = mMap.get(comp);
        if (box != null && box.isSelected() != selected) {
            // doClick fires the action listener, so the component's enabled state follows the box;
            // setSelected alone would not notify it.
            box.doClick();
        }
    }

    public void selectAll(boolean selected) {
        for(JCheckBox box: mMap.values()) {
            if (box.isSelected() != selected) {
                box.doClick();
            }
        }
    }
}
