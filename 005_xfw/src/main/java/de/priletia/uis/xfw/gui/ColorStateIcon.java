/*
 * Icon that fills a rectangle with one colour and can draw a black outline, paired with an integer
 * state used only for sorting. Icons therefore order by state regardless of colour or size.
 */
package de.priletia.uis.xfw.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class ColorStateIcon implements Icon, Comparable<ColorStateIcon> {
    private final Color mColor;
    private final int mState;
    private final int mWidth, mHeight;
    private boolean mPaintBorder;
    
    /**
     * Default size is 10 by 10 pixels.
     */
    public ColorStateIcon(int state, Color color) {this(state, color, 10, 10);}
    
    public ColorStateIcon(int state, Color color, int width, int height) {
        mColor= color;
        mState= state;
        mWidth= width;
        mHeight= height;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public ColorStateIcon paintBorder(boolean paintBorder) {
        mPaintBorder= paintBorder;
        return this;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(mColor);
        g.fillRect(x, y, getIconWidth(), getIconHeight());
        if (mPaintBorder) {
            g.setColor(Color.BLACK);
            g.drawRect(x, y, getIconWidth(), getIconHeight());
        }
    }

    @Override
    public int getIconWidth() {return mWidth;}
    @Override
    public int getIconHeight() {return mHeight;}

    @Override
    public int compareTo(ColorStateIcon obj) {
        // Only the state decides the order; icons with equal state but different colours compare
        // as 0.
        if (mState<obj.mState) return -1;
        else if (mState>obj.mState) return 1;
        else return 0;
    }
}
