/*
 * Holds the display settings for a choice field: a type code, three column sizes, Swing border,
 * colours and font, gaps, a column count, two CSS strings and a choice mask. Instances come only
 * from makeOptions, which hands all fourteen values to the private constructor. Afterwards every
 * field can be read and replaced through its accessor pair without any check.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

/**
 * {@link ChoiceFieldOptions} hält die Parameter zur Darstellung von Auswahlfeldern.
 */
final class ChoiceFieldOptions {
    private int type;
    /**
     * The three column sizes are doubles kept exactly as passed; no range or sum is enforced here.
     */
    private double vcolSize;
    private double fcolSize;
    private double scolSize;
    private Border border;
    private Color background;
    private Color foreground;
    private Font font;
    /**
     * The initial values 4, 4 and 2 are always overwritten, since the only constructor assigns
     * hgap, vgap and cols from its arguments.
     */
    private int hgap = 4;
    private int vgap = 4;
    private int cols = 2; // default
    private String valueCss;
    private String fieldCss;
    private String choiceMask;

    /**
     * Private, so makeOptions is the single way to create an instance; references such as border,
     * font and the colours are stored as passed, null included.
     */
    private ChoiceFieldOptions(int type, double vcolSize, double fcolSize, double scolSize, Border border,
            Color background, Color foreground, Font font, int hgap, int vgap, int cols, String valueCss, String fieldCss,
            String choiceMask) {
        super();
        this.type = type;
        this.vcolSize = vcolSize;
        this.fcolSize = fcolSize;
        this.scolSize = scolSize;
        this.border = border;
        this.background = background;
        this.foreground = foreground;
        this.font = font;
        this.hgap = hgap;
        this.vgap = vgap;
        this.cols = cols;
        this.valueCss = valueCss;
        this.fieldCss = fieldCss;
        this.choiceMask = choiceMask;
    }

    /**
     * Passes its arguments through unchanged and in the same order, so a caller wanting gaps of 4
     * and two columns must pass 4, 4 and 2 explicitly.
     */
    public static ChoiceFieldOptions makeOptions(int type, double vcolSize, double fcolSize, double scolSize, Border border,
            Color background, Color foreground, Font font, int hgap, int vgap, int cols, String valueCss, String fieldCss,
            String choiceMask) {
        return new ChoiceFieldOptions(type, vcolSize, fcolSize, scolSize, border, background, foreground, font, hgap, vgap,
                cols, valueCss, fieldCss, choiceMask);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getVcolSize() {
        return vcolSize;
    }

    public void setVcolSize(double vcolSize) {
        this.vcolSize = vcolSize;
    }

    public double getFcolSize() {
        return fcolSize;
    }

    public void setFcolSize(double fcolSize) {
        this.fcolSize = fcolSize;
    }

    public double getScolSize() {
        return scolSize;
    }

    public void setScolSize(double scolSize) {
        this.scolSize = scolSize;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getHgap() {
        return hgap;
    }

    public void setHgap(int hgap) {
        this.hgap = hgap;
    }

    public int getVgap() {
        return vgap;
    }

    public void setVgap(int vgap) {
        this.vgap = vgap;
    }

    public int getCols() {
        return cols;
    }

    /**
     * No check on cols: zero or a negative value is stored as given.
     */
    public void setCols(int cols) {
        this.cols = cols;
    }

    public String getValueCss() {
        return valueCss;
    }

    public void setValueCss(String valueCss) {
        this.valueCss = valueCss;
    }

    public String getFieldCss() {
        return fieldCss;
    }

    public void setFieldCss(String fieldCss) {
        this.fieldCss = fieldCss;
    }

    /**
     * Returns the mask exactly as set, which can be null.
     */
    public String getChoiceMask() {
        return choiceMask;
    }

    public void setChoiceMask(String choiceMask) {
        this.choiceMask = choiceMask;
    }
}
