/*
 * A key listener for text fields that consumes every typed character except backspace that
 * Integer.parseInt does not accept on its own, and records whether the latest key was consumed.
 */
package de.priletia.uis.fw.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class OnlyNumberJTextFieldKeyAdapter extends KeyAdapter {
  boolean consumedLast = false;

  @Override
  public void keyTyped(KeyEvent e) {
    consumedLast = false;
    try {
      if (e.getKeyChar() != '\b') {
        Integer.parseInt(String.valueOf(e.getKeyChar()));
      }
    } catch (NumberFormatException exc) {
      // Wenn Taste keine nummer->convertable in einen Integer, verwerfe das Zeichen
      e.consume();
      consumedLast = true;
    }
  }

  public boolean consumedLastKey() {
    return consumedLast;
  }

}
