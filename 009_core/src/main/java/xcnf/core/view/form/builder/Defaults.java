package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The defaults of the elements of a form: fonts, colours, borders and the layout of choice items.
 * A value that is not set (null) is inherited from the defaults of the enclosing form, see
 * {@link DefaultsHelper}. {@link #clone()} gives the defaults of an inner form, inheriting all
 * values of these.
 */
final class Defaults implements Cloneable {

    /** The font of a component that has none of its own. */
    static final Font SYSTEM_DEFAULT_FONT = UIManager.getFont("Label.font") != null ? UIManager.getFont("Label.font")
            : new Font(Font.DIALOG, Font.PLAIN, 12);
    /** The background of a component that has none of its own. */
    static final Color SYSTEM_DEFAULT_BG = UIManager.getColor("Panel.background") != null
            ? UIManager.getColor("Panel.background") : Color.LIGHT_GRAY;
    /** The border of a component that has none of its own. */
    static final Border SYSTEM_DEFAULT_BORDER = BorderFactory.createEmptyBorder();

    /**
     * Defaults of the enclosing form; each getter walks this chain until it finds a set value.
     */
    private Defaults parent;

    private Font labelFont;
    private Color labelForeground;
    private Color labelBackground;
    private Border labelBorder;
    private Font maskLabelFont;
    private Color maskLabelForeground;
    private Font borderFont;
    private Color borderForeground;
    private Color borderBackground;
    private Integer borderIsBig;
    private Color tableBackground;
    private Border tableBorder;
    private Integer choiceType;
    private Double choiceVcolSize;
    private Double choiceFcolSize;
    private Double choiceScolSize;
    private Integer choiceCols;
    private Integer choiceHgap;
    private Integer choiceVgap;
    private String choiceValueCss;
    private String choiceFieldCss;
    private Border choiceBorder;
    private Color choiceBackground;
    private Color choiceForeground;
    private Font choiceFont;

    /** The defaults of the enclosing form, null for the outermost form. */
    Defaults getParent() {
        return parent;
    }

    /**
     * @return the defaults of an inner form: no value of its own, all inherited from these
     */
    @Override
    public Defaults clone() {
        // The child copies nothing and only refers to this object, so later changes here show
        // through in the child.
        Defaults child = new Defaults();
        child.parent = this;
        return child;
    }

    /**
     * Own value first, else the parent's getter, which repeats the walk up the chain, else the
     * fallback at the outermost form. E.g. with no choiceCols set anywhere, an inner form gets 2;
     * if its parent sets 3, it gets 3.
     */
    private static <T> T inherit(T value, Defaults parent, java.util.function.Function<Defaults, T> getter, T fallback) {
        if (value != null) {
            return value;
        }
        return parent != null ? getter.apply(parent) : fallback;
    }

    /**
     * These getters fall back to null, which means "no value given"; a caller has to use the
     * system defaults then.
     */
    Font getLabelFont() { return inherit(labelFont, parent, Defaults::getLabelFont, null); }
    Color getLabelForeground() { return inherit(labelForeground, parent, Defaults::getLabelForeground, null); }
    Color getLabelBackground() { return inherit(labelBackground, parent, Defaults::getLabelBackground, null); }
    Border getLabelBorder() { return inherit(labelBorder, parent, Defaults::getLabelBorder, null); }
    Font getMaskLabelFont() { return inherit(maskLabelFont, parent, Defaults::getMaskLabelFont, null); }
    /**
     * Setting null makes the value inherited again.
     */
    void setMaskLabelFont(Font font) { maskLabelFont = font; }
    Color getMaskLabelForeground() { return inherit(maskLabelForeground, parent, Defaults::getMaskLabelForeground, null); }
    void setMaskLabelForeground(Color color) { maskLabelForeground = color; }
    Font getBorderFont() { return inherit(borderFont, parent, Defaults::getBorderFont, null); }
    Color getBorderForeground() { return inherit(borderForeground, parent, Defaults::getBorderForeground, null); }
    Color getBorderBackground() { return inherit(borderBackground, parent, Defaults::getBorderBackground, null); }
    /** 1 for big buttons. */
    Integer getBorderIsBig() { return inherit(borderIsBig, parent, Defaults::getBorderIsBig, 0); }
    Color getTableBackground() { return inherit(tableBackground, parent, Defaults::getTableBackground, null); }
    Border getTableBorder() { return inherit(tableBorder, parent, Defaults::getTableBorder, null); }
    /** The kind of a choice item: 1 buttons in columns, 2 buttons with the value texts as labels. */
    int getChoiceType() { return inherit(choiceType, parent, Defaults::getChoiceType, 2); }
    /**
     * These getters unbox the result, which cannot fail: every fallback here is non-null and a
     * parent's getter returns a primitive.
     */
    double getChoiceVcolSize() { return inherit(choiceVcolSize, parent, Defaults::getChoiceVcolSize, -2.0); }
    double getChoiceFcolSize() { return inherit(choiceFcolSize, parent, Defaults::getChoiceFcolSize, -2.0); }
    double getChoiceScolSize() { return inherit(choiceScolSize, parent, Defaults::getChoiceScolSize, 10.0); }
    int getChoiceCols() { return inherit(choiceCols, parent, Defaults::getChoiceCols, 2); }
    int getChoiceHgap() { return inherit(choiceHgap, parent, Defaults::getChoiceHgap, 4); }
    int getChoiceVgap() { return inherit(choiceVgap, parent, Defaults::getChoiceVgap, 4); }
    String getChoiceValueCss() { return inherit(choiceValueCss, parent, Defaults::getChoiceValueCss, "l,c"); }
    String getChoiceFieldCss() { return inherit(choiceFieldCss, parent, Defaults::getChoiceFieldCss, "c,c"); }
    Border getChoiceBorder() { return inherit(choiceBorder, parent, Defaults::getChoiceBorder, null); }
    Color getChoiceBackground() { return inherit(choiceBackground, parent, Defaults::getChoiceBackground, null); }
    Color getChoiceForeground() { return inherit(choiceForeground, parent, Defaults::getChoiceForeground, null); }
    Font getChoiceFont() { return inherit(choiceFont, parent, Defaults::getChoiceFont, null); }
}
