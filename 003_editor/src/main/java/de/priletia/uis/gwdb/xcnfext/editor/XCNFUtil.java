package de.priletia.uis.gwdb.xcnfext.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JTabbedPane;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

public class XCNFUtil
{
	/**
	 * Aktiviert bzw. deaktiviert die Tabs der angegebenen Links.
	 * @param viewPanel Objekt, wozu die Links gehoeren
	 * @param linkNames Namen der Links
	 * @param enabled Status
	 */
	public static void setLinksEnabled(ViewPanel viewPanel, String[] linkNames, boolean enabled)
	{
		final XTabbedPane xtp = viewPanel.getHorizontalTabbedPane();
		final JTabbedPane tabbedPane = xtp == null? null : xtp.getTabbedPane().orElse(null);
		if (tabbedPane == null) return;
		// Names without a detail panel or tab are skipped.
		for (String linkName : linkNames)
		{
			ViewPanel detailPanel = xtp.getDetailPanel(linkName);
			if (detailPanel != null)
			{
				int tabIndex = getTabIndex(tabbedPane, detailPanel);
				if (tabIndex >= 0)
					tabbedPane.setEnabledAt(tabIndex, enabled);
			}
		}
	}
	
	/**
	 * Ermittelt, ob der Tab eines Links aktiviert ist.
	 * @param viewPanel Objekt, wozu der Link gehoert
	 * @param linkName Name des Links
	 */
	public static boolean isLinkEnabled(ViewPanel viewPanel, String linkName)
	{
		final XTabbedPane xtp = viewPanel.getHorizontalTabbedPane();
		final JTabbedPane tabbedPane = xtp == null? null : xtp.getTabbedPane().orElse(null);
		if (tabbedPane == null) return false;
		ViewPanel detailPanel = xtp.getDetailPanel(linkName);
		if (detailPanel != null)
		{
			int tabIndex = getTabIndex(tabbedPane, detailPanel);
			if (tabIndex >= 0)
				return tabbedPane.isEnabledAt(tabIndex);
		}
		return false;
	}
	
	/**
	 * Bestimmt den Index eines ViewPanels in einer Tabbedpane.
	 * @param tabbedPane Tabbedpane
	 * @param panel Panel
	 */
	public static int getTabIndex(JTabbedPane tabbedPane, ViewPanel panel)
	{
		// Walks up the component parents, because the panel may be wrapped in other components
		// inside the tab.
		for (Component comp = panel.getComponent(); comp != null; comp = comp.getParent())
		{
			final Component parent = comp.getParent();
			if (parent == tabbedPane)
				return tabbedPane.indexOfComponent(comp);
		}
		return -1; // Panel gehoert nicht zur Tabbedpane
	}
	
	/**
	 * Ermittelt die Untertabs zum gewaehlten Panel
	 * @param panel Panel
	 */
	public static List<ViewPanel> getLinkedPanels(ViewPanel panel)
	{
		final List<ViewPanel> linkedPanels = new ArrayList<>();
		TabbedViewPanel tvp = panel.getVerticalTabbedPane();
		XTabbedPane xTabbedPane = panel.getHorizontalTabbedPane();
		// horizontal/vertikal: parallele Tabellen oder (teils) verschachtelte Tabellentabs
		if (tvp != null || xTabbedPane != null)
		{
			for (LinkDesc linkdesc : panel.getLinkDescs())
			{
				String name = linkdesc.linkName;
				ViewPanel linkpanel = xTabbedPane == null? null : xTabbedPane.getDetailPanel(name);
				// The horizontal tabs are checked first and the vertical tabs only when no panel
				// is found there; links found in neither are left out.
				if (linkpanel == null)
					linkpanel = tvp == null? null : tvp.getPanelByName(name);
				if (linkpanel != null) linkedPanels.add(linkpanel);
			}
		}
		return linkedPanels;
	}
	
	public static ViewPanel deactivateAnyFilter(ViewPanel viewPanel)
	{
		final FilterPanel filterPanel = viewPanel.getFilterPanel();
		if (filterPanel != null)
			SimpleFilterPanel.clearStatus(filterPanel.saveStatus());
		return viewPanel;
	}
	
	/**
	 * Ermittelt den Anzeigetext einer Zelle (auf Grundlage des Rendereroutputs)
	 * @param model ViewModel
	 * @param rowIndex zeilenindex
	 * @param columnIndex spaltenindex
	 * @return Text der Zelle
	 */
	public static String getRenderedText(ViewModel model, int rowIndex, int columnIndex)
	{
		final Object value = model.getValueAt(rowIndex, columnIndex);
		final CellRenderer renderer = model.getColumnDesc(columnIndex).getRenderer();
		// Without a renderer, a null value gives null, not the string "null".
		return renderer != null?
			renderer.getText(model, value, rowIndex, columnIndex)
			: Objects.toString(value, null);
	}
	
	/**
	 * Setzt die Basiszeile der Mastertabelle fuer das Detailmodell
	 * @param detailModel
	 * @param masterBaseRow Zeilenindex in Mastertabelle (0-basiert)
	 */
	public static void setMasterBaseRow(ViewModel detailModel, int masterBaseRow)
	{
		// Clears the selected master rows before one base row is set on the satellite.
		detailModel.setMasterRows(new int[0]);
		detailModel.getSatellite().setBaseRowIndizes(new int[] { masterBaseRow });
	}
}
