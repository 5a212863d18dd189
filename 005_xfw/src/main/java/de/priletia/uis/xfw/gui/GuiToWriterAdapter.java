package de.priletia.uis.xfw.gui;

import java.io.Writer;

import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eine Klasse, bei der ein JTextArea-Objekt in einen Writer konvertiert werden kann. So können z.B.
 * System.out bzw System.err auf dieses Objekt umgelenkt werden.
 */
public class GuiToWriterAdapter extends Writer
	{
	private static final Logger LOGGER = LoggerFactory.getLogger(GuiToWriterAdapter.class);

	private final JTextArea textField;
	private int upperBound = -1;
	private int deleteOnOverflow = 0;
	private static String MISSING_INDICATOR = "< ... >\n";

	public GuiToWriterAdapter(JTextArea t)
		{
		textField = t;
		}

	/**
	 * Setzt die maximale Zeichenanzahl der bestehenden Ausgabe. Wenn kleiner 0, dann wird keine obere Grenze gezogen.
	 * Wenn die Grenze über schritten wird, werden die ersten paar Zeichen weggelöscht und der missing-indicator eingefügt.
	 * Die Anzahl der Zeichen, die gelöscht werden, ist das Maximum aus (Zeichenanzahl im JTextArea + neuer String -
	 * UpperBound) und upperBound / 100, höchstens aber die aktuelle Textlänge.
	 * @param upperBound
	 */
	public void setUpperBound(int upperBound)
		{
		// Example: 10000 gives a minimum deletion of 100. A bound below 100 gives 0, so only the
		// exact excess is removed.
		setUpperBound(upperBound, upperBound / 100);
		}

	public void setUpperBound(int upperBound, int deleteOnOverflow)
		{
		this.upperBound = upperBound;
		this.deleteOnOverflow = deleteOnOverflow;
		}

	@Override
	public void write(char[] cbuf, int off, int len)
		{
		write(new String(cbuf, off, len));
		}

	@Override
	public void write(String string)
		{
		// A negative upperBound turns trimming off entirely.
		if(upperBound >= 0)
			{
			// Deletion Bereich bestimmen
			int currentLen = textField.getDocument().getLength();
			// Example: with upperBound 1000, 990 characters present and 30 added, diff is 20. With
			// deleteOnOverflow 10, 20 characters are replaced at the start.
			int diff = currentLen + string.length() - upperBound;
			if(diff > 0)
				{
				LOGGER.trace("textField: size before remove: {}", currentLen);
				try {
					int removeChars = Math.max(diff, deleteOnOverflow);
					if(removeChars > currentLen)
						{
						// nicht mehr als die vorhandene Textlänge löschen
						removeChars = currentLen;
						}
					// The indicator counts toward the length, so the text can end up slightly
					// above upperBound.
					textField.replaceRange(MISSING_INDICATOR, 0, removeChars);
					LOGGER.trace("textField: chars removed: {}", removeChars);
				}catch (IllegalArgumentException iae) {/* ok, war evt zu lange */ }
				}
			}
		textField.append(string);
		}

	@Override
	public void flush()
		{
		}

	@Override
	public void close()
		{
		}
	}
