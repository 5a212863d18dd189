package de.priletia.uis.gwdb.xcnfext.editor;

import javax.swing.table.TableModel;

import xcnf.core.Global;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.paster.PasterAdapter;

/**
 * Von {@link PasterAdapter} für den Pasteservice abgeleiteter spezieller Adapter für Probenahme
 */
public final class GwProbenahmePaster extends PasterAdapter {
	/** Name des Detailpanels, gesetzt über {@link #parseParams(String) } */
	private String myParams;

	/**
	 * Übergibt die Parameter, die den Namen des Detailpanels enthalten, in das zusätzlich eingefügt wird
	 * @param params die übergebenen Parameter
	 */
	@Override
	public void parseParams(String params) {
		myParams = params;
	}

	/**
	 * Fügt die Daten in das Ziel-Model ein, selektiert dessen letzte Zeile und fügt danach
	 * die Zwischenablage in das über die Parameter benannte Detailpanel ein.
	 * @param dstModel ViewModel bei dem das Einfügen der Daten erfolgen soll
	 * @param dstRows selektierte Zeilen
	 * @param srcModel ViewModel aus dem die Daten kopiert werden
	 * @param srcRows selektierte Zeilen
	 * @param srcCols selektierte Spalten
	 * @param dstCols selektierte Spalten
	 * @param noRowSelection wird nicht ausgewertet
	 * @param accessControl Wenn diese Markierung gesetzt ist werden die Zugriffsrechte überprüft
	 * @param trim wird an das Ziel-Model weitergereicht
	 * @param ctrl wird nicht ausgewertet
	 * @return das Ergebnis des Einfügens in das Ziel-Model
	 */
	@Override
	public int[] paste(
			ViewModel dstModel,
			@SuppressWarnings("unused") int[] dstRows,
			TableModel srcModel,
			int[] srcRows,
			int[] srcCols,
			int[] dstCols,
			boolean noRowSelection,
			boolean accessControl,
			boolean trim,
			boolean ctrl) {
		// Pastes first; the last row of the target model is then taken as the row just inserted.
		int[] ret = dstModel.paste(srcModel, srcRows, srcCols, dstCols, accessControl, trim);
		var viewPanel = dstModel.getViewPanel();
		// Without a panel there is no detail to fill, so only the main paste is done.
		if (viewPanel == null) {
			return ret;
		}
		int row = dstModel.getRowCount() - 1;
		ViewPanels.selectModelRowOf(viewPanel, row);
		// Teste, dass Objekt nicht NULL ist
		ViewPanel detailPanel = viewPanel.getDetailPanel(myParams.trim());
		if (detailPanel != null) {
			var detailModel = detailPanel.getViewModel();
			// The detail model is reloaded for the newly selected master row before the global
			// clipboard is pasted into it.
			detailModel.setMasterRows();
			try {
				detailModel.refresh();
			} catch (Exception e) {
				// Fehler beim Laden werden ignoriert.
			}
			detailPanel.doPaste(Global.cbList, false, false);
		}
		return ret;
	}

}
