/*
 * Turns a configuration string into an AWT color: text starting with "#" is read as hex red, green
 * and blue, and anything else is looked up by name among the thirteen java.awt.Color constants
 * wrapped by the nested enum.
 */
package xcnf.core.view.column.style;

import com.google.common.base.Preconditions;

import java.util.Objects;

public final class Colors {

  public static enum Color {

    WHITE(java.awt.Color.white), LIGHTGRAY(java.awt.Color.lightGray), GRAY(java.awt.Color.gray), DARKGRAY(java.awt.Color.darkGray), BLACK(java.awt.Color.black), RED(java.awt.Color.red), PINK(java.awt.Color.pink), ORANGE(java.awt.Color.orange), YELLOW(java.awt.Color.yellow), GREEN(java.awt.Color.green), MAGENTA(java.awt.Color.magenta), CYAN(java.awt.Color.cyan), BLUE(java.awt.Color.blue);

    final java.awt.Color awtColor;

    Color(java.awt.Color awtColor) {
      this.awtColor = awtColor;
    }

    public final java.awt.Color getColor() {
      return awtColor;
    }
  }

  private static final String RGB_HEX_FORMAT_INDICATOR = "#";
  /**
   * Only its length counts: valid hex text is exactly seven characters after trimming.
   */
  private static final String RGB_HEX_SAMPLE = RGB_HEX_FORMAT_INDICATOR + "cafeba";

  private Colors() {
  }

  public static java.awt.Color colorOf(String hexOrColorName) {
    return Objects.requireNonNull(hexOrColorName).startsWith(RGB_HEX_FORMAT_INDICATOR)
            ? colorOfHex(hexOrColorName)
            : colorOfName(hexOrColorName);
  }

  public static java.awt.Color colorOfHex(String hex) {
    hex = Objects.requireNonNull(hex).trim();
    Preconditions.checkArgument(hex.startsWith(RGB_HEX_FORMAT_INDICATOR));
    Preconditions.checkArgument(hex.length() == RGB_HEX_SAMPLE.length());

    // Each channel is two hex digits, so "#ff8000" gives 255, 128, 0; a non-hex digit makes
    // parseInt throw NumberFormatException.
    int red = Integer.parseInt(hex.substring(1, 3), 16);
    int green = Integer.parseInt(hex.substring(3, 5), 16);
    int blue = Integer.parseInt(hex.substring(5, 7), 16);

    return new java.awt.Color(red, green, blue);
  }

  public static java.awt.Color colorOfName(String colorName) {
    // Upper-casing lets "darkGray" match DARKGRAY; an unknown name makes valueOf throw
    // IllegalArgumentException.
    return Color.valueOf(Objects.requireNonNull(colorName).toUpperCase()).getColor();
  }
}
