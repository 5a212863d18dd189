/*
 * Builds a demo panel with a "Details" titled border and three label/text-field rows arranged by
 * LabeledPairLayout, and main shows it through Show.inFrame at 640 by 480.
 */
package de.priletia.uis.fw.gui;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Beispielpanel um das Layout zu demonstrieren
public class LabeledPairLayoutExample
    extends JPanel
{
    private static final long serialVersionUID = -6430597643565270888L;
    private static final String cTitle     = "Details";
    private static final String cText      = "Text:";
    private static final String cMore      = "More:";
    private static final String cMoreFollows = "More follows:";
    
    private JLabel     iTextLabel      = new JLabel( cText );
    private JLabel     iMoreLabel      = new JLabel( cMore );
    private JLabel     iMoreFollowsLabel      = new JLabel( cMoreFollows );
    private JTextField iTextField      = new JTextField( 5 );
    private JTextField iMoreTextField      = new JTextField( 9 );
    private JTextField iMoreFollows = new JTextField( 7 );
    
    /**
     * Package-private, so only code in this package, such as main, can create the panel.
     */
    LabeledPairLayoutExample()
    {
        init();
    }
    
    protected void init()
    {
        // The gap follows the label's font height: a preferred height of 16 gives 16 / 3 = 5 by
        // integer division, plus 1 = 6, used for both the column gap and the row gap.
        int gap = iTextLabel.getPreferredSize().height;
        gap /= 3;
        gap += 1;
        setBorder( BorderFactory.createTitledBorder( cTitle ) );
        // Partitioning -1 keeps each field at its preferred width, capped to the space left.
        // Alignment 1.0f right-aligns labels against the field column, and 0.0f puts them at the
        // top of their row.
        setLayout( new LabeledPairLayout( -1, gap, gap, 1.0f, 0.0f ) );
        // LabeledPairLayout pairs labels and fields by the order they are added, so each LABEL add
        // must be followed by its FIELD add.
        add( iTextLabel, LabeledPairLayout.LABEL );
        add( iTextField, LabeledPairLayout.FIELD );
        
        add( iMoreLabel, LabeledPairLayout.LABEL );
        add( iMoreTextField, LabeledPairLayout.FIELD );
        
        add( iMoreFollowsLabel, LabeledPairLayout.LABEL );
        add( iMoreFollows, LabeledPairLayout.FIELD );
    }    
    
    public static void main( String[] args )
    {
        JPanel pane = new LabeledPairLayoutExample();
        Show.inFrame( pane, 640, 480 );
    }
}
