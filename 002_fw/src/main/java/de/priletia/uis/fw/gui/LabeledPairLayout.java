package de.priletia.uis.fw.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * Layout für die Anordnung von Eingabefeldern.
 * Labels stehen in der linken Spalte, die zugehörigen Felder in der rechten
 * Spalte; jedes Paar belegt eine eigene Zeile.
 */
public class LabeledPairLayout implements LayoutManager
{
    /**
     * Constraint: Bestimmt die linke Spalte (Label).
     */
    public final static String LABEL = "label";

    /**
     * Constraint: Bestimmt die rechte Spalte (Labelinhalt).
     */
    public final static String FIELD = "field";

    /**
     * Horizontaler Standardabstand zwischen Label- und Feldspalte.
     */
    public final static int GAP_X = 7;

    /**
     * Vertikaler Abstand zwischen Elementen der Spalte. 
     */
    public final static int GAP_Y = 7; 

    // Field-Liste ist geordnet
    private final List<Component> labels = new Vector<Component>();
    /**
     * Labels and fields are paired purely by insertion order: the n-th label goes with the n-th
     * field, and surplus entries of either list are never laid out.
     */
    private final List<Component> fields = new Vector<Component>();
    
    private int xPartitioning;
    private int gapX;
    private int gapY;
    private float labelAlignmentX; 
    private float labelAlignmentY;
    
    /**
     * Lower bound for the label column width; zero by default, so the widest label alone decides.
     */
    private int minLabelWidth;
    
    
    /**
     * Standardkonstruktor mit Abstand<br/>
     * ... x=7 y=7 zwischen Elementen.
     */
    public LabeledPairLayout() 
    {
        this( 0, GAP_X, GAP_Y, 0f, 0.5f );
    }

    /**
     * Partitionierungskonstruktor mit Standardabstand x=7 y=7 
     * @param xPartitioning Partitionierungsfaktor. Wird als Multiplikator für die Label-Breite
     * verwendet, um die bevorzugte Breite der Feldspalte zu bestimmen.<br/>
     * Bei Werten kleiner 1 bestimmt das breiteste Feld die bevorzugte Breite.
     * Mit dem Wert -1 erhalten die Felder nur ihre bevorzugte Breite.
     */
    public LabeledPairLayout( int xPartitioning ) 
    {
        this( xPartitioning, GAP_X, GAP_Y, 0f, 0.5f );
    }

    /**
     * Abstandskonstruktor.
     * @param gapX Abstand zwischen den Spalten.
     * @param gapY Vertikaler Abstand zwischen Elementen in der Spalte.
     */
    public LabeledPairLayout( int gapX, int gapY ) 
    {
        this( 0, gapX, gapY, 0f, 0.5f );
    }

    /**
     * Abstandskonstruktor.
     * @param xPartitioning Partitionierungsfaktor. Wird als Multiplikator für die Label-Breite
     * verwendet, um die bevorzugte Breite der Feldspalte zu bestimmen.<br/>
     * Bei Werten kleiner 1 bestimmt das breiteste Feld die bevorzugte Breite.
     * Mit dem Wert -1 erhalten die Felder nur ihre bevorzugte Breite.
     * @param gapX Abstand zwischen den Spalten.
     * @param gapY Vertikaler Abstand zwischen Elementen in der Spalte.
     */
    public LabeledPairLayout( int xPartitioning, int gapX, int gapY ) 
    {
        this( xPartitioning, gapX, gapY, 0f, 0.5f );
    }

    /**
     * Konstruktor. Alle Parameter werden direkt übernommen.
     */
    public LabeledPairLayout( int xPartitioning, int gapX, int gapY, float labelAlignmentX, float labelAlignmentY ) 
    {
        this.xPartitioning     = xPartitioning;
        this.gapX              = gapX;
        this.gapY              = gapY;
        this.labelAlignmentX   = labelAlignmentX;
        this.labelAlignmentY   = labelAlignmentY;
    }

    /**
     * Setzt den Partitionierungsfaktor.
     * @param xPartitioning Multiplikator für die Label-Breite zur Bestimmung der bevorzugten
     * Breite der Feldspalte.<br/>
     * Mit dem Wert -1 erhalten die Felder nur ihre bevorzugte Breite. 
     */
    public void setPartitioning( int xPartitioning )
    {
        this.xPartitioning = xPartitioning;
    }

    public int getPartitioning()
    {
        return this.xPartitioning;
    }

    /**
     * Setzt die horizontale Lücke zwischen erster und zweiter Spalte.
     * @param gapX
     */
    public void setGapX( int gapX ) 
    {
        this.gapX = gapX;
    }

    public int getGapX() 
    {
        return gapX;
    }

    public void setGapY( int gapY )
    {
        this.gapY = gapY;
    }

    public int getGapY()
    {
        return gapY;
    }

    /**
     * Setzt die horizontale Ausrichtung der Labels in der ersten Spalte.
     * @param labelAlignmentX 0 steht für linksbündig, 1 für rechtsbündig,
     * 0.5 für zentriert.  
     */
    public void setLabelAlignmentX( float labelAlignmentX ) 
    {
        this.labelAlignmentX = labelAlignmentX;
    }

    public float getLabelAlignmentX() 
    {
        return labelAlignmentX;
    }

    public void setLabelAlignmentY( float labelAlignmentY ) 
    {
        this.labelAlignmentY = labelAlignmentY;
    }

    public float getLabelAlignmentY() 
    {
        return labelAlignmentY;
    }

    public void setMinLabelWidth( int width )
    {
        this.minLabelWidth = width;
    }

    public int getMinLabelWidth()
    {
        return this.minLabelWidth;
    }

    /**
     * Width of the label column, the widest preferred label width but at least minLabelWidth;
     * recomputed on every call, so labels added later widen the column.
     */
    public int getLabelWidth()
    {
        int labelWidth = getMinLabelWidth();
        for ( Component comp : labels ) { labelWidth = Math.max( labelWidth, comp.getPreferredSize().width ); }
        return labelWidth;
    }

    @Override    
    public void addLayoutComponent( String name, Component component )
    {
        // The identity check is only a shortcut for the constants; equal strings are accepted too,
        // and a null name throws NullPointerException from equals.
        if (( name == LABEL ) || (name.equals( LABEL ))) { labels.add( component ); }
        else if (( name == FIELD ) || (name.equals( FIELD ))) { fields.add( component ); }
        else { throw new IllegalArgumentException( "illegal component name value" ); }
    }

    /**
     * Components are never removed from the pairing lists, so removing a component from the
     * container shifts nothing here.
     */
    @Override
    public void removeLayoutComponent( Component c )
    {
    }

    @Override
    public Dimension preferredLayoutSize( Container parent )
    {
        Insets insets     = parent.getInsets();
        int    labelWidth = getLabelWidth();
        int    fieldWidth; 
        // With factor 2 and a 60 px label column the field column prefers 120 px; below 1
        // (including -1) the widest preferred field width is used instead.
        if( xPartitioning < 1 )
        {
            // Ansonsten wird doch nur soviel platz in der Feldspalte belegt,
            // wie das breiteste Feld brauchen darf.
            fieldWidth = 0;
            for ( Component comp : fields ) { fieldWidth = Math.max( fieldWidth, comp.getPreferredSize().width ); }
        }
        else
        {
            fieldWidth = labelWidth * xPartitioning;
        }
        int                     height    = insets.top;
        Iterator<Component> labelIter = labels.iterator();
        Iterator<Component> fieldIter = fields.iterator();
        // Each row is as tall as the taller of its label and field; unpaired trailing components
        // add no height.
        while (( labelIter.hasNext() ) && (fieldIter.hasNext())) 
        {
            final Component label = labelIter.next();
            final Component field = fieldIter.next();
            final int compheight = Math.max( label.getPreferredSize().height, field.getPreferredSize().height );
            height += compheight + gapY;
        }
        // With no pairs this leaves the height gapY below insets.top, so an empty container can
        // report a height smaller than its insets.
        height -= gapY; // keine Lücke nach dem Letzten.
        height += insets.bottom;
        return new Dimension( insets.left + labelWidth + gapX + fieldWidth + insets.right, height );
    }

    @Override
    public Dimension minimumLayoutSize( Container parent )
    {
        // Minimum equals preferred, so parents that honour minimum sizes never shrink the layout
        // below the full preferred size.
        return preferredLayoutSize( parent );
    }

    @Override
    public void layoutContainer( Container parent )
    {
        arrangeLabelsAndFields( parent );
    }
    
    protected void arrangeLabelsAndFields( Container parent )
    {
        final Insets  insets          = parent.getInsets();
        final int     labelWidth      = getLabelWidth();
        final int     xPosField       = insets.left + labelWidth + gapX;
        // Negative when the parent is narrower than label column plus gap and insets; fields then
        // get a negative width.
        final int     availableFieldWidth = parent.getSize().width - (xPosField + insets.right);
        int           yPos            = insets.top;
        final Rectangle       r               = new Rectangle();
        final Iterator<Component> fieldIter       = fields.iterator();
        final Iterator<Component> labelIter       = labels.iterator();
        while (( labelIter.hasNext() ) && (fieldIter.hasNext())) 
        {
            final Component label  = labelIter.next();
            final Component field  = fieldIter.next();
            final int compheight  = Math.max( label.getPreferredSize().height, field.getPreferredSize().height );
                
            // Das Bereichrechteck adjustieren (wird passend in den reservierten Platz
            // dann aufgezeichnet.
            r.x = insets.left;
            r.y = yPos;
            r.width = labelWidth;
            r.height = compheight;
            // Shrinks r to the label's preferred size and shifts it inside the reserved cell by
            // the alignment factors.
            adjustForGravity( r, label.getPreferredSize() );
            // das Label entsprechend der Ausrichtung platzieren.
            label.setBounds( r.x, r.y, r.width, r.height );
            
            // Das Feld verhält sich anders als das Label
            if( ( getPartitioning() == -1 ) || ( respectPreferredWidth( field ) ) )
            {
                // nur entsprechend Platzbedarf die Fläche belegen
                int preferredWidth = field.getPreferredSize().width;
                // Preferred width capped at the space left of the parent, so a wide field never
                // extends past the right inset.
                field.setBounds(
                    xPosField,
                    yPos,
                    preferredWidth<availableFieldWidth?preferredWidth:availableFieldWidth, 
                    compheight
                );
            }
            else
            {
                // Alternative, wenn horizontale Ausdehnung OK ist
                // Dann das Feld von der linken Ecke linksbündig und die volle
                // Breite verwenden.
                field.setBounds(
                    xPosField,
                    yPos,
                    availableFieldWidth, 
                    compheight
                );
            }
                
            // Same row step as in preferredLayoutSize, keeping layout and size calculation
            // consistent.
            yPos += compheight + gapY;
        }
    }
    
    /**
     * Moves r within its own bounds by alignment times the free space, e.g. width 100, preferred
     * 60, alignment 0.5 gives x + 20; when d is larger than r there is no shift, yet r still takes
     * d's size.
     */
    protected void adjustForGravity( Rectangle r, Dimension d )
    {
        int diffx = 0;
        if ( r.width > d.width ) { diffx = r.width - d.width; }
        int diffy = 0;
        if ( r.height > d.height ) { diffy = r.height - d.height; }

        // 1.0 is handled separately so right or bottom alignment lands exactly at the edge without
        // float truncation.
        if ( this.labelAlignmentX == 1.0f ) { r.x += diffx; }
        else { r.x += (int)( diffx * labelAlignmentX ); }
        
        if ( this.labelAlignmentY == 1.0f ) { r.y += diffy; }
        else { r.y += (int)( diffy * labelAlignmentY ); }
        
        r.width = d.width;
        r.height = d.height;
    }
    
    /**
     * Check boxes and radio buttons keep their preferred width, since stretching would only
     * enlarge their clickable empty area.
     */
    protected boolean respectPreferredWidth( Component field )
    {
        return (  ( field instanceof JCheckBox )
               || ( field instanceof JRadioButton )
               );
    }
}
