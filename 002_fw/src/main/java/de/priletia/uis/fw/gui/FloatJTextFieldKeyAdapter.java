/*
 * Key filter for decimal input: commas bypass the superclass's number-only checks, all other keys
 * go through them, and a comma typed right after a comma is consumed.
 */
package de.priletia.uis.fw.gui;

import java.awt.event.KeyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TextFeld-Controller für Float-Eingaben.
 * Lässt neben den allgemein zugelassenen Tasten zusätzlich das Komma zu,
 * jedoch nicht zweimal hintereinander.
 */
public class FloatJTextFieldKeyAdapter
extends OnlyNumberJTextFieldKeyAdapter
{
	boolean lastCharPassedWasKomma = false;
    private static final Logger logger = LoggerFactory.getLogger(FloatJTextFieldKeyAdapter.class);

	@Override
	public void keyTyped(final KeyEvent event) {
	    char c = event.getKeyChar();
	    boolean keyTypedIsKomma = (c == ',');
        if (logger.isTraceEnabled()) {
            logger.trace("keyTyped was :>" + c + "<");
            logger.trace("   and is komma: " + keyTypedIsKomma);
        }

        if (keyTypedIsKomma && lastCharPassedWasKomma) {
            event.consume();
            return;
        }

        if (!keyTypedIsKomma) {
	        super.keyTyped(event);
	    }

        // The flag stays set when the key was consumed and otherwise records whether this key was
        // a comma; e.g. typing "1", ",", "," consumes the second comma.
        lastCharPassedWasKomma = (consumedLastKey() && lastCharPassedWasKomma) || (!consumedLastKey() && keyTypedIsKomma) ;
	}

    public boolean lastKeyWasKomma() {
        return lastCharPassedWasKomma;
    }
}
