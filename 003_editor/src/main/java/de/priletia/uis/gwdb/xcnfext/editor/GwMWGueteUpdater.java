package de.priletia.uis.gwdb.xcnfext.editor;

import java.io.IOException;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**
 * After a commit, refreshes the master's detail views that depend on the saved measured values.
 */
public class GwMWGueteUpdater extends UpdaterAdapter
{
    /**
     * Aktualisiert nach dem Speichern die verlinkten Ansichten "PAR_FEHLEND" und "NICHT_BEAUFTRAGT" des Masters.
     * 
     * @see xcnf.core.view.updater.UpdaterAdapter#updateAfterCommit(xcnf.core.view.model.ViewModel)
     */
    @Override
    public void updateAfterCommit(ViewModel model) throws UpdaterException
    {
        updateLinkedViews(model, "PAR_FEHLEND");
        updateLinkedViews(model, "NICHT_BEAUFTRAGT");
    }

    /**
     * Returns quietly when there is no panel, no master, the link is disabled or no detail panel
     * exists. Only an IOException during refresh is reported, wrapped in UpdaterException.
     */
    private void updateLinkedViews(ViewModel model, String linkName) throws UpdaterException
    {
        ViewPanel panel = model.getViewPanel();
        ViewPanel masterPanel = panel == null ? null : panel.getMaster();
        if (masterPanel == null)
            return;

        // Existiert der Link beim Master?
        if (XCNFUtil.isLinkEnabled(masterPanel, linkName))
        {
            // Ja, dann Secondary finden!
            ViewPanel detailPanel = masterPanel.getDetailPanel(linkName);
            if (detailPanel == null)
                return;

            // Das Model der Secondary holen
            ViewModel detailModel = detailPanel.getViewModel();

            // Das Model an zentraler Stelle updaten
            detailModel.setMasterRows();
            try
            {
                detailModel.refresh();
            }
            catch (IOException exc)
            {
                throw new UpdaterException(exc, true);
            }
        }
    }
}
