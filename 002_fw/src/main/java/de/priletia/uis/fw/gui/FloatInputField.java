/*
 * Deprecated numeric input field with given digits before and after the decimal point, read as a
 * float; an empty field reads as 0.
 */
package de.priletia.uis.fw.gui;

/**
 * Feld, das Datentyp Float annimmt.
 */
@Deprecated
public class FloatInputField
    extends
        NumberInputField
{
    private static final long serialVersionUID = -8270000038234064955L;

    public FloatInputField(int vorkomma, int nachkomma) {
        super(vorkomma, nachkomma);
    }

    public float getValue() {
        Number number = getNumberValue();
        return (number == null) ? (float)0 : number.floatValue();
    }

    public void setFloatValue( Float value ) {
        setNumberValue(value);
    }

    public void setDoubleValue( Double value ) {
        setNumberValue(value);
    }
}
