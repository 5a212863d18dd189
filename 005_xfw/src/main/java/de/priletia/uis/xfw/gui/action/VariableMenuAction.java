/*
 * Shows a popup of Schluessel entries, and clicking one inserts its ID into a text component.
 * createVariablePopup must run before actionPerformed, because it builds mPopup and sets
 * mTextComponent; each call replaces both.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Action zum Anzeigen des VariableMenu (Statisch)
 * 
 *
 */

public class VariableMenuAction extends AbstractAction
{
	private static final long serialVersionUID = -4945659573246265754L;

	private JPopupMenu mPopup;
	private JTextComponent mTextComponent;

	public VariableMenuAction()
	{
		super("Variablen...");
	}
	
	public VariableMenuAction(String name)
	{
		super(name);
	}

	public VariableMenuAction(String name, Icon icon)
	{
		super(name, icon);
	}
	
	public void createVariablePopup(JTextComponent comp, Schluessel[] definitions)
	{
		mTextComponent = comp;
		mPopup = new JPopupMenu();
		
		String menuTitle = getMenuTitle();
		if (menuTitle != null)
		{
			// The title is a plain menu item rendered as bold italic HTML; if getMenuTitle returns
			// null, both the title and its separator are left out.
			mPopup.add("<html><b><i>" + menuTitle);
			mPopup.addSeparator();
		}
			
		for (Schluessel schluessel : definitions)
		{
			// Null entries act as separators: {a, null, b} gives item a, a separator, then item b.
			if (schluessel == null) {
				mPopup.addSeparator();
			} else {
				JMenuItem menuItem = createVariableItem(schluessel);
				mPopup.add(menuItem);
			}
		}
	}
	
	protected String getMenuTitle()
	{
		return "Variable einf\u00fcgen:";
	}
	
	protected JMenuItem createVariableItem(Schluessel schluessel)
	{
		String varName = schluessel.getID().toString();
		String comment = schluessel.getLangname();
		// The label shows the long name, followed by the ID in bold inside parentheses.
		JMenuItem menuItem = new JMenuItem(
				"<html>" + comment + " (<b>" + varName + "</b>)</html>");
		menuItem.addActionListener(event -> variableClicked(varName.toString()));
		return menuItem;
	}
	
	protected void variableClicked(String varName)
	{
		// With nothing selected, replaceSelection inserts at the caret; the trailing space
		// separates the ID from the text typed next.
		mTextComponent.replaceSelection(varName + " ");
		mTextComponent.requestFocus();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		Component comp = Functions.getComponent(event);
		// An x offset equal to the component's width opens the popup at its right edge, aligned
		// with its top.
		mPopup.show(comp, comp.getWidth(), 0);
		mTextComponent.requestFocus();
	}
}
