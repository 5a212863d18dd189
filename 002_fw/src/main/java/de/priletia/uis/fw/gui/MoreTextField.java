/*
 * Panel with two text fields separated by a "/" label, laid out by WeightLayout with weights 0.23,
 * 0.02 and 0.75, so the second field takes most of the width.
 */
package de.priletia.uis.fw.gui;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Two field text field.
 */
class MoreTextField extends JPanel 
{
    private static final long serialVersionUID = 9012833531907387321L;
    JTextField first  = new JTextField();
    JLabel     sep    = new JLabel( "/" );
    JTextField second = new JTextField();
    
    MoreTextField() 
    {
        WeightLayout weightlayout = new WeightLayout();
        // The same constraints object is changed between add calls, so each add receives the
        // settings current at that moment.
        WeightConstraints c = new WeightConstraints();

        setLayout( weightlayout );
        c.weight = 0.23;
        c.fill = GridBagConstraints.HORIZONTAL;
        add( first,c );
        c.weight = 0.02;
        // The separator gets fill NONE, while both text fields get HORIZONTAL fill.
        c.fill = GridBagConstraints.NONE;
        add( sep,c );
        c.weight = 0.75;
        c.fill = GridBagConstraints.HORIZONTAL;
        add( second,c );        
    }
}
