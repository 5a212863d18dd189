/*
 * Finds an open GW_PARAMLISTE_EDITOR view frame, requires exactly one selected list in it, and
 * builds a "PAR" detail panel of that list's parameters. loadSelectedParameterliste prepares this
 * panel, its JTable and a map from PARAMETER_NR values to view rows. pasteParameter and
 * pasteParameters then select rows by parameter ID and paste a copy into a target panel, so they
 * act only after a load that found a table. loadParameterFromSelectedParameterliste instead
 * returns the detail model refreshed for one parameter number, reusing its panel while the same
 * list panel is found. Two flags limit repeated warning dialogs.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Optional;
import java.util.Set;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.query.Condition;

/**
 * Benutzerdefinierte Unterstützung für die Parameterliste.
 * Dieses Feature ist für alternative Anwendungen der SELDATOR
 * grundsätzlich deaktiviert und muss gesondert einschaltet werden.
 * Hierzu vor dem benötigten Methodenaufruf setEnabled(true) einfügen.
 */
public class GwParameterlisteSupport {
	/**
	 * Enabled by default only when the SELDATOR application is present; other applications must call
	 * setEnabled(true).
	 */
	private boolean mEnabled = SeldatorEnvironment.getInstance().haveSeldatorApplication();

	/**
	 * Compared by loadParameterFromSelectedParameterliste to decide whether the existing detail
	 * panel can be reused.
	 */
	private ViewPanel mListenPanel;
	private ViewPanel mParamsPanel;
	private JTable mParamsTable;
	/**
	 * Maps a PARAMETER_NR value to its row in the table's view order; duplicate numbers keep the
	 * last row seen.
	 */
	private final HashMap<Object, Integer> mParamsTableRowMap = new HashMap<>();

	/**
	 * Cleared after the first no-list warning from either load method, so later calls proceed
	 * without a dialog.
	 */
	private boolean mShowNoListFoundMessage = true;
	/**
	 * Only loadParameterFromSelectedParameterliste clears this; while it stays true,
	 * loadSelectedParameterliste shows its select-list dialog on every call.
	 */
	private boolean mShowSelectListMessage = true;
	@SuppressWarnings({"FieldCanBeLocal", "unused"})
	private final boolean mShowMessagesAlways = false;

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/**
	 *
	 * @param caller aufrufende Komponente
	 * @return true=Fortfahren, false=Operation abbrechen
	 */
	public boolean loadSelectedParameterliste(Component caller) throws IOException {
		// Earlier state is cleared first so that after any early return the paste methods find no
		// table and do nothing.
		mParamsPanel = null;
		mListenPanel = null;
		mParamsTable = null;
		mParamsTableRowMap.clear();

		// When disabled, true means "continue without a list", and no panel or table is kept.
		if (!isEnabled()) return true;

		JDesktopPane desktop = XcnfInternalFrame.getDesktop();
		ViewPanel listenPanel = null;
		JInternalFrame listenFrame = null;
		// The caller's own internal frame is remembered so it can be brought back to front after
		// the warning moved focus to the list frame.
		JInternalFrame myFrame = (caller == null) ? null : (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, caller);
		// The first ViewFrame with the view name GW_PARAMLISTE_EDITOR is used; any further list
		// editors are ignored.
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame instanceof ViewFrame viewFrame) {
				// sequenzielle Suche nach Fenster mit Parameterlisten
				ViewPanel panel = viewFrame.getViewPanel();
				if ("GW_PARAMLISTE_EDITOR".equals(panel.getViewName())) {
					listenPanel = panel;
					listenFrame = frame;
					break;
				}
			}
		}
		if (listenPanel == null) {
			// keine Parameterliste gefunden:
			if (mShowNoListFoundMessage) { // Warnung nur einmal anzeigen
				mShowNoListFoundMessage = false;
				String message = createNoListFoundMessage(true);
				int res = JOptionPane.showConfirmDialog(Functions.getWindow(caller), message, Functions.getTitle(),
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
				// OK continues without a list, Cancel aborts; after the single warning, later
				// calls just return true.
				return (res == JOptionPane.OK_OPTION);
			} else {
				return true;
			}
		}
		// Zero and several selected lists are both rejected, since the detail panel needs a single
		// master row.
		if (ViewPanels.getSelectedRowCount(listenPanel) != 1) {
			// keine oder mehrere Parameterlisten ausgewählt:
			if (mShowSelectListMessage) {
				showFrame(listenFrame);
				String message = createSelectListMessage(true);
				int res = JOptionPane.showConfirmDialog(listenFrame, message, Functions.getTitle(),
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
				if ((myFrame != null) && (res == JOptionPane.OK_OPTION)) {
					// Wenn die Warnmeldung beim Öffnen des Fensters rauskommt, wird das alte Fenster
					// anschließend wieder in den Vordergrund geholt.
					showFrame(myFrame);
				}
				return res == JOptionPane.OK_OPTION;
			} else {
				return true;
			}
		}
		// eine Parameterliste ausgewählt:
		if (listenPanel.isModifiedRecursive()) {
			// Änderungen an der Parameterliste müssen zuerst gespeichert werden
			showFrame(listenFrame);
			String message = "Bitte speichern Sie zuerst die Änderungen an der Parameterliste.";
			Functions.showMessageDialogC(listenFrame, message, JOptionPane.WARNING_MESSAGE);
			// Unsaved changes abort with false without offering to continue, unlike the other
			// cases.
			return false;
		}

		// A new detail panel is built and initialised on every call; setMasterRows and refresh
		// load its rows before the row map is built from them.
		ViewPanel resultPanel = listenPanel.makeDetailPanel("PAR");
		resultPanel.init();
		XCNFUtil.deactivateAnyFilter(resultPanel);

		ViewModel model = resultPanel.getViewModel();
		model.setMasterRows();
		model.refresh();

		mListenPanel = listenPanel;
		mParamsPanel = resultPanel;
		mParamsTable = mParamsPanel.getOptionalJTable().orElse(null);
		// Without a table no row map is built, and both paste methods return without pasting.
		if (mParamsTable != null) {
			buildParamsTableRowMap();
		}
		return true;
	}

	public Optional<ViewModel> loadParameterFromSelectedParameterliste(Component caller, Object paramID) throws IOException {
		if (!isEnabled()) return Optional.empty();

		JDesktopPane desktop = XcnfInternalFrame.getDesktop();
		ViewPanel listenPanel = null;
		JInternalFrame listenFrame = null;
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame instanceof ViewFrame viewFrame) {
				// sequenzielle Suche nach Fenster mit Parameterlisten
				ViewPanel panel = viewFrame.getViewPanel();
				if ("GW_PARAMLISTE_EDITOR".equals(panel.getViewName())) {
					listenPanel = panel;
					listenFrame = frame;
					break;
				}
			}
		}
		if (listenPanel == null) {
			// keine Parameterliste gefunden:
			if (mShowNoListFoundMessage) { // Warnung nur einmal anzeigen
				mShowNoListFoundMessage = false;
				String message = createNoListFoundMessage(false);
				showMessageLater(caller, message);
			}
			return Optional.empty();
		}
		if (ViewPanels.getSelectedRowCount(listenPanel) != 1) {
			// keine oder mehrere Parameterlisten ausgewählt:
			if (mShowSelectListMessage) { // Warnung nur einmal anzeigen
				mShowSelectListMessage = false;
				String message = createSelectListMessage(false);
				showMessageLater(listenFrame, message);
			}
			return Optional.empty();
		}
		// eine Parameterliste ausgewählt:
		if (!listenPanel.equals(mListenPanel)) {
			mListenPanel = listenPanel;
			// A new panel is made only when a different list panel is found; mParamsTable becomes
			// null, which disables the paste methods until the next loadSelectedParameterliste.
			mParamsPanel = listenPanel.makeDetailPanel("PAR");
			mParamsTable = null;
			XCNFUtil.deactivateAnyFilter(mParamsPanel);
		}

		ViewModel model = mParamsPanel.getViewModel();
		model.setMasterRows();
		// The condition compares L.PARAMETER_NR with paramID's string form; the same model object
		// is returned and is refreshed again by the next call.
		model.refresh(Condition.of("L.PARAMETER_NR="+paramID));
		return Optional.of(model);
	}


	//---------------------------------------------------------------
	// private methods
	//---------------------------------------------------------------
	private static void showMessageLater(Component caller, Object message) {
		// invokeLater defers the dialog until the current event is handled, so the caller gets its
		// empty result first.
		SwingUtilities.invokeLater(() -> {
			JOptionPane.showMessageDialog(caller, message, Functions.getTitle(), JOptionPane.WARNING_MESSAGE);
		});
	}

	private static void showMessageLater(JInternalFrame targetFrame, Object message) {
		SwingUtilities.invokeLater(() -> {
			showFrame(targetFrame);
			JOptionPane.showMessageDialog(targetFrame, message, Functions.getTitle(), JOptionPane.WARNING_MESSAGE);
		});
	}

	private static void showFrame(JInternalFrame frame) {
		try {
			// A veto from setIcon or setSelected is ignored, and the frame is still brought to
			// front.
			frame.setIcon(false);
			frame.setSelected(true);
		} catch (Exception exc) {
			// ignored
		}
		frame.toFront();
	}

	private void buildParamsTableRowMap() {
		ViewModel model = mParamsPanel.getViewModel();
		int colDetailParam = ViewModels.findColumn(model, "PARAMETER_NR");
		int rowCount = model.getRowCount();
		for (int i=0; i<rowCount; i++) {
			Object param = model.getValueAt(i, colDetailParam);
			// Model indices are converted because the table's view order can differ; rows not
			// shown in the view give -1 and stay out of the map, so they cannot be pasted.
			int tableRow = mParamsTable.convertRowIndexToView(i);
			if (tableRow >= 0) {
				mParamsTableRowMap.put(param, tableRow);
			}
		}
	}

	/**
	 * Parameter über eine bestimmte ParameterID in das Ziel-Panel einfügen.
	 *
	 * @param paramID ParameterID
	 * @param target Ziel-Panel
	 * @return true = Paste erfolgreich, sonst false
	 */
	public boolean pasteParameter(Object paramID, ViewPanel target) {
		if (mParamsTable == null) return false;

		Integer tableRow = mParamsTableRowMap.get(paramID);
		if (tableRow != null) {
			// doCopy copies the current selection, so exactly this row is selected first; the
			// selection is left in place afterwards.
			mParamsTable.setRowSelectionInterval(tableRow, tableRow);
			target.doPaste(mParamsPanel.doCopy(), true, false);
			return true;
		}
		return false;
	}

	/**
	 * Parameter über ParameterIDs gemeinsam in das Ziel-Panel einfügen.
	 *
	 * @param paramIDs ParameterIDs
	 * @param pastedIDs bereits eingefügte ParameterIDs (wird ergänzt)
	 * @param target Ziel-Panel
	 */
	public void pasteParameters(Collection<?> paramIDs, Set<Object> pastedIDs, ViewPanel target) {
		// With an empty map nothing could be selected, so the selection is left untouched.
		if ((mParamsTable == null) || mParamsTableRowMap.isEmpty()) return;

		ListSelectionModel selModel = mParamsTable.getSelectionModel();
		selModel.clearSelection();
		// Adjusting mode groups the many interval additions into one selection change for
		// listeners.
		selModel.setValueIsAdjusting(true);
		try {
			for (Object paramID : paramIDs) {
				Integer tableRow = mParamsTableRowMap.get(paramID);
				if (tableRow != null) {
					// jede ParameterID nur einmal einfügen
					if (pastedIDs.add(paramID)) {
						selModel.addSelectionInterval(tableRow, tableRow);
					}
				}
			}
		} finally {
			selModel.setValueIsAdjusting(false);
		}
		if (!selModel.isSelectionEmpty()) {
			// One copy and paste covers all selected rows; e.g. IDs {7, 9, 7} with 7 and 9 mapped
			// select two rows and paste once.
			target.doPaste(mParamsPanel.doCopy(), true, false);
			selModel.clearSelection();
		}
	}

	/**
	 * askContinue appends a continue question, used when the message goes into an OK/Cancel
	 * confirmation rather than a plain warning.
	 */
	private static String createNoListFoundMessage(boolean askContinue) {
		StringBuilder message = new StringBuilder();
		message.append("Es ist keine Parameterliste geöffnet.\n");
		message.append("Sie können Messwert-Attribute (Verfahren, Vorbehandlung) über eine Parameterliste vorbelegen.\n");
		message.append("Dazu muss ein Fenster mit Parameterlisten geöffnet und eine Parameterliste ausgewählt sein.");
		if (askContinue) {
			message.append("\n\nSoll die Aktion ohne Parameterliste fortgesetzt werden?");
		}
		return message.toString();
	}

	private static String createSelectListMessage(boolean askContinue) {
		StringBuilder message = new StringBuilder();
		message.append("Bitte wählen Sie genau eine Parameterliste aus.\n");
		message.append("Einige Messwert-Attribute (Verfahren, Vorbehandlung) werden über diese Parameterliste vorbelegt.");
		if (askContinue) {
			message.append("\n\nSoll die Aktion ohne Parameterliste fortgesetzt werden?");
		}
		return message.toString();
	}

}
