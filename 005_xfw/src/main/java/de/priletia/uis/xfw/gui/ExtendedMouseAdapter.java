/*
 * Mouse listener that runs a default action on a double click and shows a context popup menu on
 * the platform's popup trigger. Both are read through their getters at event time, so replacing
 * them later or overriding the getters changes behaviour.
 */
package de.priletia.uis.xfw.gui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/** Kontext-Menü und Standard-Aktion (doppelklick) */
public class ExtendedMouseAdapter extends MouseAdapter
	{
	private JPopupMenu mMenu;
	private Action mDefaultAction;

	public ExtendedMouseAdapter()
		{
		}

	public ExtendedMouseAdapter(JPopupMenu menu, Action action)
		{
		mMenu = menu;
		mDefaultAction = action;
		}

	public JPopupMenu getMenu()
		{
		return mMenu;
		}

	public void setMenu(JPopupMenu menu)
		{
		mMenu = menu;
		}

	public Action getAction()
		{
		return mDefaultAction;
		}

	public void setAction(Action act)
		{
		mDefaultAction = act;
		}


	@Override
	public void mouseClicked(MouseEvent e)
		{
		Action act = getAction();
		// Only a click count of exactly two fires, so a third click does not repeat the action.
		// The event's source is the clicked component, with a null command.
		if(act != null && e.getClickCount() == 2)
			act.actionPerformed(new ActionEvent(e.getComponent(), ActionEvent.ACTION_PERFORMED, null));
		}

	@Override
	public void mousePressed(MouseEvent e)
		{
		// Press and release both check, because the popup trigger arrives on press on some
		// platforms and on release on others.
		contextMenuShow(e);
		}

	@Override
	public void mouseReleased(MouseEvent e)
		{
		contextMenuShow(e);
		}

	/** Kontext-Menü bei Popup-Trigger anzeigen, sofern es Einträge hat */
	public void contextMenuShow(MouseEvent e)
		{
		if(e.isPopupTrigger())
			{
			JPopupMenu menu = getMenu();
			// An empty menu is not shown.
			if(menu != null && menu.getComponentCount() > 0)
				{
				menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
	}
