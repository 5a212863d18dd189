/*
 * Copies the whole text of a text component to the clipboard by selecting all and copying, leaving
 * the caret where it was.
 */
package de.priletia.uis.xfw.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

public class TextToClipboardAction extends AbstractAction
{
	private static final long serialVersionUID = 2123885492987013571L;
	private JTextComponent component;

	public TextToClipboardAction(JTextComponent comp)
	{
		this("Text in Zwischenablage kopieren", comp);
	}

	public TextToClipboardAction(String name, JTextComponent comp)
	{
		super(name);
		component = comp;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		JTextComponent comp = getComponent();
		// The caret is saved because selectAll moves it; setting it back afterwards also clears
		// the selection.
		int pos = comp.getCaretPosition();
		comp.selectAll();
		comp.copy();
		comp.setCaretPosition(pos);
	}

	public JTextComponent getComponent()
	{
		return component;
	}

	public void setComponent(JTextComponent comp)
	{
		component = comp;
	}
}
