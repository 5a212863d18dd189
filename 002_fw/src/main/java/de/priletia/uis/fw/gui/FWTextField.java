package de.priletia.uis.fw.gui;

import javax.swing.JTextField;

/**
 * TextField, das zusätzlich zwischen Edit- und DisplayOnly-Modus unterscheiden
 * kann. Intern wird dazu die 'editable'-Property genutzt.
 * 
 */
public class FWTextField
    extends
        JTextField
{
    private static final long serialVersionUID = 8304293413327587756L;

    public FWTextField() {
        super();
    }

    public FWTextField( final int columns ) {
        super(columns);
    }

    /**
     * Setzt den Only-Display-Status. Dazu wird setEditable() mit der
     * invertierten Angabe angesprochen.
     */
    public void setDisplayOnlyMode( boolean displayOnly ) {
        // Only editability is toggled. The field stays enabled, focusable and selectable, and
        // isDisplayOnlyMode is derived from the same property, so no separate flag is needed.
        setEditable(!displayOnly);
    }

    /**
     * Status Nur Anzeige- oder Funktionsmodus anfragen.
     * 
     * @return true -> Nur Anzeigen.
     */
    public boolean isDisplayOnlyMode() {
        return !isEditable();
    }
}
