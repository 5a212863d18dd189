/*
 * Three fixed colour constants for shared use in GUI code.
 */
package de.priletia.uis.xfw.gui;

import java.awt.Color;

public class Colors {
    public static final Color DARKER_RED= new Color(204, 0, 0);
    public static final Color DARKER_GREEN= new Color(0, 0x99, 0x33);
    public static final Color LIGHTER_GRAY= new Color(210, 210, 210);
}
