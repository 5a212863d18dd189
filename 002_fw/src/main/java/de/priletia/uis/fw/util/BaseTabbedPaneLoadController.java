package de.priletia.uis.fw.util;

import de.priletia.uis.fw.gui.Functions;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Eine TabbedPane soll nach au√üen m√∂glichst schlanke Konstruktoren haben und die Speicherung ihrer Inhalte effizient gestalten.
 * Das dann nur dann, wenn die jeweilige Panel-Karteikarte ge√∂ffnet wird und zeichnet, eine Erzeugung
 * der zu ihr geh√∂renden GUI erfolgen soll.
 */
@Deprecated
public class BaseTabbedPaneLoadController
{
private final JTabbedPane myDisplay;

/**
 * Next insert index for both paneList and the tabbed pane; keeps the two index-aligned so a
 * selected tab index finds its handle.
 */
private int vacantPosition = 0;

private final ArrayList<PaneItem> paneList = new ArrayList<>();

public BaseTabbedPaneLoadController(JTabbedPane aDisplay, String aTabName, PaneHandle leadingPane)
{
	super();
	myDisplay = aDisplay;
	// Registered before the first tab is added, so adding the leading tab, which selects it,
	// already triggers its installation.
	myDisplay.addChangeListener(new StateChangeListener());
	addTab(aTabName, leadingPane);
}

public JTabbedPane getDisplay()
{
	return myDisplay;
}

/**
 * Erzeugt eine neue leere Karteikartenseite.
 * 
 * @return Index der neuen Seite
 * @param aTabName Bezeichnung der Karteikarte.
 * @param aHandle Handle, der zum Installieren und Verwalten des Inhalts der Seite dient.
 */
public synchronized int addTab(String aTabName, PaneHandle aHandle)
{
	var item = new PaneItem(aTabName, aHandle);
	// paneList and myDisplay must get the same index; tabs added to the display by other means
	// would shift the mapping.
	paneList.add(vacantPosition, item);
	myDisplay.add(aHandle.getDefaultPane(), aTabName, vacantPosition);
	int result = vacantPosition;
	vacantPosition++;
	return result;
}

/**
 * Markiert alle nicht ausgew√§hlten Karteikarten als nicht installiert.
 */
public synchronized void uninstallHidden()
{
	// With no selection this is -1, so every tab is marked uninstalled.
	int selected = myDisplay.getSelectedIndex();
	int tabCount = myDisplay.getTabCount();
	for (int i = 0; i < tabCount; i++)
	{
		if (i != selected)
		{
			// Assumes paneList holds an item for every tab index of the display.
			PaneHandle handle = paneList.get(i).handle;
			handle.setInstalled(false);
		}
	}
}

/**
 * Kann in abgeleiteten Klassen √ºberschrieben werden, falls man bei der Installation
 * irgendwelche Zusatzfunktionen ben√∂tigt.
 */
protected void afterInstall()
{
}

/**
 * Skaliert ein Fenster auf seine vorgesehene Gr√∂√üe. Weiterhin wird gewÔøΩhrleistet, dass das Fenster
 * auf dem Bildschirm platziert wird (wenn die Gr√∂√üe das zul√§sst).
 */
public void packIt()
{
	// Die n√§chste Komponente, die selbst Window ist, oder Window beinhalten
	// sollte das packende Fenster sein.
	Component c = myDisplay;
	// Walks up the parent chain to the enclosing window; a display not yet placed in a window ends
	// the method without packing.
	while (!(c instanceof Window))
	{
		c = c.getParent();
		if (c == null)
			return;
	}

	// A window maximized on both axes keeps its size; pack() would shrink it.
	if ((c instanceof Frame f) && (f.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH)
	{
		// Das Fenster ist auf volle Bildschirmfl√§che maximiert, kein packen!
		return;
	}

	((Window) c).pack();

	// Jetzt Position wg. der Randbedingung normieren, dass das Fenster je Achse vollst√§ndig auf dem
	// Bildschirm liegen muss.
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Rectangle r = c.getBounds();
	int x = r.x;
	int y = r.y;
	// Keeps 50 px to the right and bottom screen edge, e.g. screen height 1000, window height 800
	// at y=300 gives y=150.
	int inset = 50; // Pixel Inset von den R√§ndern

	if (r.y + r.height + inset > screenSize.height)
	{
		y = screenSize.height - r.height - inset;
		// Window taller than the screen less inset: the top edge is kept on screen and the bottom
		// overflows.
		if (y < 0)
			y = 0;
	}

	if (r.x + r.width + inset > screenSize.width)
	{
		x = screenSize.width - r.width - inset;
		if (x < 0)
			x = 0;
	}

	if (x != r.x || y != r.y)
		c.setLocation(x, y);
}

/**
 * The tab name is passed but not kept; only the handle is needed for installing.
 */
private static class PaneItem
{
	public PaneHandle handle;

	private PaneItem(String aName, PaneHandle aHandle)
	{
		super();
		handle = aHandle;
	}
}

private class StateChangeListener implements ChangeListener
{
	@Override
	public void stateChanged(ChangeEvent e)
	{
		int index = myDisplay.getSelectedIndex();
		// A negative index occurs when the last tab is removed.
		if (index < 0)
			return; // Dann wurde das TabbedPane gerade geleert.

		PaneHandle item = paneList.get(index).handle;
		if (!item.isInstalled())
		{
			Functions.mouseWait(myDisplay);
			try
			{
				// Der neue Handle wird ausgef√ºhrt.
				item.makePane();
				Component c = item.getPane();
				// The placeholder from getDefaultPane() is still in the tab and receives the built
				// pane.
				var panel = (JPanel) myDisplay.getComponentAt(index);
				// Skips adding when the pane is already in the placeholder, e.g. on reinstallation
				// after uninstallHidden(), so it is not added twice.
				if (c != null && !panel.isAncestorOf(c))
				{
					panel.add(c);
					afterInstall();
				}
				// Marked installed even if makePane() gave no pane, so it is not retried on each
				// selection.
				item.setInstalled();
			}
			finally
			{
				// In finally so the wait cursor is reset even when makePane() throws.
				Functions.mouseDefault(myDisplay);
			}
		}
	}

}

}
