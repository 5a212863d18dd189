/*
 * Implements a save action that works on the panel set through setViewPanel or executeOn. It saves
 * the deepest selected horizontal detail panel that holds changes and falls back to the given
 * panel when none does. Around the delegated SAVE action it remembers which vertical tab and row
 * selection were current. If saving switched tabs, it restores both, as long as the old tab is
 * still enabled.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JTabbedPane;

import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;

/**
 * Standardaktion fuer Speichern.
 */
public class XCNFSaveAction extends StandardAction
{
	private static final long serialVersionUID = 1L;
	
	private ViewPanel mViewPanel;

	public XCNFSaveAction()
	{
		this("<html><b>Speichern</html>");
	}

	public XCNFSaveAction(String name)
	{
		super(name);
	}

	public void setViewPanel(ViewPanel viewPanel)
	{
		mViewPanel = viewPanel;
	}
	
	public ViewPanel getViewPanel()
	{
		return mViewPanel;
	}
	
	/**
	 * Fuehrt das Speichern auf dem aktuell sichtbaren vertikalen Tab des Panels aus.
	 */
	public void executeOnVisibleTab(ViewPanel viewPanel)
	{
		executeOn(getVisibleTab(viewPanel));
	}
	
	/**
	 * Setzt das Bezugspanel und loest die Aktion aus.
	 */
	public void executeOn(ViewPanel viewPanel)
	{
		setViewPanel(viewPanel);
		// Fires through actionPerformed, so body() runs with the panel set just before.
		actionPerformed(new ActionEvent(viewPanel.getComponent(), ActionEvent.ACTION_PERFORMED, null));
	}

	@Override
	public void body(ActionEvent event)
	{
		final ViewPanel myPanel = getViewPanel();
		final ViewPanel panelToSave = getViewPanelToSave(myPanel);
		final Action act = panelToSave.getAction(StdFunc.ActionType.SAVE);
		
		// Does nothing if the chosen panel has no SAVE action or that action is disabled.
		if (act == null || !act.isEnabled()) return;
			
		// Auswahl des Obertabs retten und ggf. wiederherstellen
		final TabbedViewPanel tabbedVP = getTabbedViewPanel(myPanel);
		final int previousTabIndex = tabbedVP == null? -1 : tabbedVP.getSelectedIndex();
		myPanel.saveSelection();
		act.actionPerformed(event);
		final int currentTabIndex = tabbedVP == null? -1 : tabbedVP.getSelectedIndex();
		// previousTabIndex >= 0 is checked before tabbedVP is used, so a null tabbedVP, which
		// gives -1, never reaches isEnabledAt.
		if (currentTabIndex != previousTabIndex && previousTabIndex >= 0 && tabbedVP.isEnabledAt(previousTabIndex))
		{
			tabbedVP.setSelIndex(previousTabIndex);
			myPanel.restoreSelection();
		}
	}
	
	/**
	 * With A showing B, which shows C, a modified C is returned. If only B is modified, B's level
	 * falls back to B. If nothing is modified, A is returned.
	 */
	private ViewPanel getViewPanelToSave(ViewPanel panel)
	{
		final XTabbedPane xtp = panel.getHorizontalTabbedPane();
		if (xtp == null) return panel;
		final JTabbedPane tp = xtp.getTabbedPane().orElse(null);
		if (tp == null) return panel;
		final int index = tp.getSelectedIndex();
		final ViewPanel detailPanel = index < 0? null : xtp.getDetailPanel(index);
		if (detailPanel == null) return panel;
		ViewPanel result = getViewPanelToSave(detailPanel);
		if (!result.isModified()) result = panel;
		return result;
	}

	/**
	 * Uses the master's vertical tabs when there is a master, because a detail panel sits inside
	 * them; otherwise it uses the panel's own tabs.
	 */
	private static TabbedViewPanel getTabbedViewPanel(ViewPanel panel)
	{
		final ViewPanel master = panel.getMaster();
		if (master != null) return master.getVerticalTabbedPane();
		return panel.getVerticalTabbedPane();
	}

	// -- Hilfsmethoden --
	
	/**
	 * Liefert das aktuell sichtbare Panel des vertikalen Tabs bzw. das Panel selbst.
	 */
	private static ViewPanel getVisibleTab(ViewPanel panel)
	{
		final TabbedViewPanel tabbedVP = panel.getVerticalTabbedPane();
		return tabbedVP == null? panel : tabbedVP.getCurrentViewPanel();
	}
}
