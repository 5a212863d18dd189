/*
 * Static Swing helpers: a label used as a separator line with empty margins above and below a
 * lowered bevel, and a linear search through a ListModel.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class GUIUtils {

  private GUIUtils() {
    
  }

  public static JComponent createSeparator(int above, int below) {
    Border margin = BorderFactory.createEmptyBorder(above, 0, below, 0);
    Border loweredbevel = BorderFactory.createLoweredBevelBorder();
    JLabel dummy = new JLabel();
    dummy.setBorder(new CompoundBorder(margin, loweredbevel));
    return dummy;
  }
  
  /**
   * Returns the index of the first element for which elem.equals(obj) is true, or -1 if none is. A
   * null obj never matches.
   */
  public static int findInList(ListModel<?> list, Object obj) {
    int size = list.getSize();
    for (int i = 0; i < size; ++i) {
      Object elem = list.getElementAt(i);
      if (elem.equals(obj)) {
        return i;
      }
    }
    return -1;
  }
  
}
