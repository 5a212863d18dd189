package de.priletia.uis.gwdb.xcnfext.editor;

import java.beans.PropertyChangeEvent;

import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

public class XCNFMasterDetailModifiedHandler
{
	private final ViewPanel mPanel;
	
	public XCNFMasterDetailModifiedHandler(ViewPanel panel)
	{
		mPanel = panel;
	}
	
	public void register()
	{
		// Reacts only to the "modified" property of this panel.
		mPanel.addPropertyChangeListener("modified", this::onModifiedChange);
	}
	
	private void onModifiedChange(PropertyChangeEvent evt)
	{
		// Sperrt die vertikalen Tabs der Master/Detail-Hierarchie,
		// solange ein Panel Aenderungen enthaelt
		ViewPanel panel = mPanel; // startet mit diesem Panel
		boolean modified = false;     // true, wenn in mind. 1 bisher besuchten Panel geaendert
		// Walks up the master chain; once any panel on the way is modified, the tabs above it are
		// locked too.
		while (panel != null)
		{
			// direkte verschachtelte vertikale Tabs
			modified = modified || panel.isModified();
			TabbedViewPanel tvp = panel.getVerticalTabbedPane();
			if (tvp != null)
			{
				int selectedIndex = tvp.getSelectedIndex();
				int tabCount = tvp.getTabCount();
				// Starts at 1, so the first vertical tab is never disabled here.
				for (int i = 1; i < tabCount; i++)
				{
					if (i != selectedIndex) // aktuelles Tab nicht deaktivieren
						tvp.setEnabledAt(i, !modified);
				}
			}
			// indirekte vertikale Tabs
			ViewPanel master = panel.getMaster();
			tvp = master == null? null : master.getVerticalTabbedPane();
			if (tvp != null && XCNFUtil.getTabIndex(tvp, panel) > 0)
			{
				int selectedIndex = tvp.getSelectedIndex();
				if (selectedIndex != 0) // aktuelles Tab nicht deaktivieren
				{
					// Asks for a master refresh only when the tab changes from disabled back to
					// enabled.
					if (!tvp.isEnabledAt(0) && !modified)
					{
						tvp.setMasterRefresh(true);
					}
					tvp.setEnabledAt(0, !modified);
				}
				break; // Endkriterium: Panel ist Detail-Tab des Masters
			}
			panel = master;
		}
	}
}
