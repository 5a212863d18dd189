/*
 * Creator for EWS master views. After inserting a master row it also inserts one row into each
 * named detail view that is still empty, and it copies LANGNAME into an empty LANGNAME_EXTERN of
 * every inserted row. create first finishes editing and settles pending saves, then inserts, then
 * commits.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import xcnf.core.view.Viewlet;
import xcnf.core.view.creator.SimpleCreator;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * L&ouml;st im MasterView nicht nur ein Insert aus, sondern zus&auml;tzlich ein Insert in den per Parameter angegebenen
 * Detail-Views, sofern diese noch leer sind.
 */
public class GwEWSCreator extends SimpleCreator {

	private String[] linksToBeInitialized;
	private boolean insertingDetails;

	@Override
	public void parseParams(String params) {
		// The first token is the base creator's parameter and the rest are detail link names:
		// "P,L1;L2" gives P and the links L1 and L2.
		String[] token = params.split("[ ,;:\\s]"); //$NON-NLS-1$
		linksToBeInitialized = new String[token.length - 1];
		for (int i = 1; i < token.length; i++)
			linksToBeInitialized[i - 1] = token[i].trim();
		super.parseParams(token[0].trim());
	}

	@Override
	public void create(ViewPanel panel) {
		// Erst Datenerfassung zum Abschluss bringen, dann ggf. neu anlegen, dann erst Daten speichern:
		if (!panel.stopEditing() || panel.checkForSave(true) == Viewlet.SaveType.CANCEL)
			return;
		super.create(panel);
		if (panel.isModified()) {
			panel.doCommit();
		}
	}

	@Override
	protected int doInsert(ViewPanel panel, ViewSatellite sat) {
		int newRow = super.doInsert(panel, sat);
		postInsert(panel.getViewModel(), newRow);

		// The flag stops the nested doInsert calls for detail panels from inserting details of
		// details; finally resets it even on failure.
		if (insertingDetails)
			return newRow;

		insertingDetails = true;
		try {
			for (String linkname : this.linksToBeInitialized)
				insertDetail(panel, sat, linkname);
		} finally {
			insertingDetails = false;
		}

		return newRow;
	}

	private void insertDetail(ViewPanel panel, ViewSatellite sat, String linkName) {
		ViewPanel detailPanel = panel.getDetailPanel(linkName);
		if (detailPanel == null)
			return;

		ViewModel detailModel = detailPanel.getViewModel();
		detailModel.setMasterRows();

		// Nur einfuegen, wenn das Detail noch keine Eintraege hat.
		try {
			// A failed refresh is reported, and the row count check below still runs on whatever
			// the model holds.
			detailModel.refresh();
		} catch (Exception exc) {
			ErrorHandler.handle(exc, Functions.getMainComponent());
		}

		if (detailModel.getRowCount() == 0)
			doInsert(detailPanel, sat);
	}

	protected void postInsert(ViewModel viewModel, int rowIndex) {
		int colNameExt = viewModel.findColumn("LANGNAME_EXTERN");
		int colName = viewModel.findColumn("LANGNAME");
		if (colNameExt < 0 || colName < 0) {
			return;
		}
		Object nameExt = viewModel.getValueAt(rowIndex, colNameExt);
		if (nameExt == null) {
			Object name = viewModel.getValueAt(rowIndex, colName);
			viewModel.setValueAt(name, rowIndex, colNameExt);
		}
	}

}
