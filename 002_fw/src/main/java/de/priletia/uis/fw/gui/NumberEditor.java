/*
 * Table cell editor that edits through a NumberInputField and hands the table the field's number
 * value rather than its text.
 */
package de.priletia.uis.fw.gui;

import java.text.NumberFormat;

/**
 * Cell editor for numeric values.
 */
public class NumberEditor extends FWDefaultCellEditor
{
    private static final long serialVersionUID = 5224904915385178765L;
    protected NumberInputField mField;

    /**
     * Passes -1 for both digit counts on to NumberInputField.
     */
    public NumberEditor() { this( -1, -1 ); }
    public NumberEditor( int vorkomma, int nachkomma )
    {
         this( new NumberInputField( vorkomma, nachkomma ) );
    }
    public NumberEditor( NumberInputField field ) 
    {
        super( field );
        // Keeps the field under its own type so getFormat and getCellEditorValue can call its
        // number methods.
        mField = field;
    }

    @Deprecated
    public NumberFormat getFormat(){ return mField.getFormat(); }
    
    @Override
    public Object getCellEditorValue(){ return mField.getNumberValue(); }
  }
