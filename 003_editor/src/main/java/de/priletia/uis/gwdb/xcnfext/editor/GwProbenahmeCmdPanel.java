/*
 * Backs the command bar of the sampling (Probenahme) view with three actions: writing a PDF
 * sampling protocol, adding missing measurement values, and deleting measurement values that were
 * not ordered. The last two buttons exist only when a file-based base panel is found. They are
 * shown only while its category is MW_AUFTRAG, and a property listener keeps that in step. Both
 * data-changing actions refuse to run while the panel holds unsaved edits. Adding works on the
 * detail panels GW_MESSWERT_GUETE and PAR_FEHLEND through the clipboard paste mechanism. Deleting
 * runs SQL in a cancellable background transaction and then reloads the panel.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.gui.FWFileChooserUtil;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CancellationException;

import javax.sql.DataSource;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.table.TableModels;

/**
 * Kommmandopanel des Viewpanel "Probenahmen".
 */
public class GwProbenahmeCmdPanel extends SeldatorBaseViewCmdPanel {
	private static final long serialVersionUID = 1L;

	// Actions
	private final Action mCreateProtokollAction = StandardAction.of(e -> createProtokollClicked(e), "Probenahmeprotokoll erzeugen");
	private final Action mDeleteNichtBeauftragtAction = StandardAction.of(e -> deleteNichtBeauftragtClicked(e), "Nicht-beauftragte Messwerte l\u00f6schen");
	private final Action mAddMissingAction = StandardAction.of(e -> addMissingClicked(e), "Fehlende Messwerte ergänzen");

	/**
	 * Stays null when init finds no base panel, and so does mAddMissingButton; init checks both
	 * before adding them.
	 */
	private XJButton mDeleteButton;
	private JButton mAddMissingButton;

	/**
	 * Shared by every run of addMissingClicked; a parameter list has to be loaded into it before
	 * either paste method is called.
	 */
	private final GwParameterlisteSupport mParamlistSupport = new GwParameterlisteSupport();

	@Override
	public void init() {
		// May be null, and the optional buttons and the category listener depend on it being
		// found.
		var basePanel = FileBasedViewPanel.findBase(getViewPanel());

		// Zuweisen der Aktionen mit ihren Modifikatoren
		var aktionHandler = getViewPanel().getActionHandler();
		aktionHandler.add(mCreateProtokollAction, 64);
		aktionHandler.add(mDeleteNichtBeauftragtAction, 64);
		aktionHandler.add(mAddMissingAction, 4);

		JButton createButton = new XJButton(mCreateProtokollAction);
		if (basePanel != null) {
			// The listener is only registered here, after both optional buttons have been created,
			// so onPropertyChange can use them without a null check.
			basePanel.addPropertyChangeListener(this::onPropertyChange);
			mDeleteButton = new XJButton(mDeleteNichtBeauftragtAction);
			mDeleteButton.setVisible(basePanel.getCategory() == EditorTransfer.Category.MW_AUFTRAG);
			mAddMissingButton = new XJButton(mAddMissingAction);
			mAddMissingButton.setVisible(basePanel.getCategory() == EditorTransfer.Category.MW_AUFTRAG);
		}

		var westButtonPanel = new JPanel();
		westButtonPanel.add(createButton);
		// In the import variant the add-missing button is created but never placed in the panel.
		if (!isForImport() && mAddMissingButton != null) {
			westButtonPanel.add(mAddMissingButton);
		}
		if (mDeleteButton != null) {
			westButtonPanel.add(mDeleteButton);
		}

		setLayout(new BorderLayout());
		// Subclasses can turn off the save button by overriding showSaveAction; the west buttons
		// are added either way.
		if (showSaveAction()) {
			JButton saveButton = new XJButton(getSaveAction());
			var eastButtonPanel = new JPanel();
			eastButtonPanel.add(saveButton);
			add(eastButtonPanel, BorderLayout.EAST);
		}
		add(westButtonPanel, BorderLayout.WEST);
	}

	private void onPropertyChange(PropertyChangeEvent evt) {
		// Reacts only to "category" changes and reads the current category from the base panel
		// again, not from the event's new value.
		if (evt != null && "category".equals(evt.getPropertyName())) {
			var basePanel = FileBasedViewPanel.findBase(getViewPanel());
			mDeleteButton.setVisible(basePanel.getCategory() == EditorTransfer.Category.MW_AUFTRAG);
			mAddMissingButton.setVisible(basePanel.getCategory() == EditorTransfer.Category.MW_AUFTRAG);
		}
	}

	protected boolean showSaveAction() {
		return true;
	}

	protected boolean isForImport() {
		return false;
	}

	private void addMissingClicked(ActionEvent e) throws IOException {
		final ViewPanel pnPanel = getViewPanel();
		// The value panel is brought to the front before any check, so it is shown even when a
		// check below cancels the action.
		final ViewPanel messwertePanel = pnPanel.getDetailPanel("GW_MESSWERT_GUETE");
		getViewPanel().showPanel(messwertePanel);
		final ViewModel messwerteModel = messwertePanel.getViewModel();
		final JTable messwerteTable = messwertePanel.getOptionalJTable().orElseThrow();
		final ViewPanel missingParamsPanel = pnPanel.getDetailPanel("PAR_FEHLEND");
		if (missingParamsPanel == null) {
			// Panel nicht vorhanden => Ergänzung nicht möglich
			return;
		}
		if (ViewPanels.getSelectedRowCount(pnPanel) != 1) {
			String message = "Bitte selektieren Sie genau eine Probenahme.";
			Functions.showMessageDialogC(Functions.getWindow(this), message, JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (pnPanel.isModifiedRecursive()) {
			String message = "Bitte speichern Sie zuerst die Änderungen.";
			Functions.showMessageDialogC(Functions.getWindow(this), message, JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Filters are switched off and the model is reloaded for the current master rows, so that
		// every missing parameter of the selected sample gets a row.
		XCNFUtil.deactivateAnyFilter(missingParamsPanel);
		final var missingParamsModel = missingParamsPanel.getViewModel();
		missingParamsModel.setMasterRows();
		missingParamsModel.refresh();
		if (missingParamsModel.getRowCount() == 0) {
			// Keine fehlende Parameter => Ergänzung nicht notwendig
			return;
		}
		if (!mParamlistSupport.loadSelectedParameterliste(this)) {
			return;
		}

		// Einfügen der zulässigen fehlenden Parameter
		final int colParam = ViewModels.findColumn(messwerteModel, "PARAMETER_NR");
		int rowCount = messwerteModel.getRowCount();
		// The HashSet is the guard against duplicates: add returns false for a parameter that is
		// already present or was pasted in an earlier step, and that parameter is then skipped.
		final var existingParams = new HashSet<>(rowCount);
		for (int i = 0; i < rowCount; i++) {
			existingParams.add(messwerteModel.getValueAt(i, colParam));
		}
		// Recorded so that the rows added at the end can be selected afterwards.
		int tableRowCountBefore = messwerteTable.getRowCount();
		final int colMissingParam = ViewModels.findColumn(missingParamsModel, "PARAMETER_NR");
		final JTable missingParamsTable = missingParamsPanel.getOptionalJTable().orElseThrow();
		final ListSelectionModel sel = missingParamsTable.getSelectionModel();
		sel.clearSelection();
		rowCount = missingParamsModel.getRowCount();
		final var missingParamsMap = new HashMap<Object, Integer>();
		for (int i = 0; i < rowCount; i++) {
			Object param = missingParamsModel.getValueAt(i, colMissingParam);
			// Table rows are selected by view index. A parameter whose row is hidden in the view
			// (index -1) is left out. With duplicate parameter numbers, the last row wins.
			int tableRow = missingParamsTable.convertRowIndexToView(i);
			if (tableRow >= 0) {
				missingParamsMap.put(param, tableRow);
			}
		}
		// Zuerst die Parameter in der Kürzel-Reihenfolge
		for (final int paramID : PNProtokollForm.PARAMS_SORTED) {
			// The int is boxed to Integer for both the map lookup and the set.
			Integer tableRow = missingParamsMap.get(paramID);
			if (tableRow != null) {
				if (existingParams.add(paramID)) {
					// Tries to insert through the parameter list first. Only if that fails is the
					// one matching row selected in the missing-parameters table, copied and
					// pasted.
					if (!mParamlistSupport.pasteParameter(paramID, messwertePanel)) {
						missingParamsTable.setRowSelectionInterval(tableRow, tableRow);
						messwertePanel.doPaste(missingParamsPanel.doCopy(), true, false);
					}
				}
			}
		}
		// Dann die Parameter in der Parameterlisten-Reihenfolge
		mParamlistSupport.pasteParameters(missingParamsMap.keySet(), existingParams, messwertePanel);

		// Dann die übrigen Parameter in beliebiger Reihenfolge
		sel.clearSelection();
		// Marking the selection as adjusting groups the many additions into one selection change.
		sel.setValueIsAdjusting(true);
		try {
			for (var entry : missingParamsMap.entrySet()) {
				var param = entry.getKey();
				// A null parameter is never selected. A parameter already inserted in the earlier
				// steps makes add return false and is skipped.
				if (param != null && existingParams.add(param)) {
					int tableRow = entry.getValue();
					sel.addSelectionInterval(tableRow, tableRow);
				}
			}
		} finally {
			sel.setValueIsAdjusting(false);
		}
		if (!sel.isSelectionEmpty()) {
			// Every remaining parameter is copied and pasted in a single operation.
			messwertePanel.doPaste(missingParamsPanel.doCopy(), true, false);
			sel.clearSelection();
		}

		// Eingefügte Zeilen selektieren und bis zur letzten scrollen
		int tableRowCountAfter = messwerteTable.getRowCount();
		if (tableRowCountBefore < tableRowCountAfter) {
			messwerteTable.setRowSelectionInterval(tableRowCountBefore, tableRowCountAfter - 1);
			messwerteTable.scrollRectToVisible(messwerteTable.getCellRect(tableRowCountAfter - 1, 0, true));
		}
	}

	private final void deleteNichtBeauftragtClicked(ActionEvent e) throws Exception {
		var panel = getViewPanel();
		var table = panel.getOptionalJTable().orElse(null);
		if (table == null) {
			return;
		}
		// The selection is in view indices; they are converted to model indices before any value
		// is read.
		int[] selected = table.getSelectedRows();
		if (selected.length == 0) {
			return;
		}
		if (panel.isModifiedRecursive()) {
			String message = "Bitte speichern Sie zuerst die Änderungen.";
			Functions.showMessageDialogC(Functions.getWindow(this), message, JOptionPane.WARNING_MESSAGE);
			return;
		}

		String message = "Anzahl ausgewählter Probenahmen: " + selected.length;
		message += "\n\nSollen alle nicht-beauftragten Messwerte aus diesen Probenahmen gelöscht werden?";
		message += "\n\nAchtung: Die Änderungen werden direkt gespeichert und können nicht rückgängig gemacht werden.";
		int option = JOptionPane.showConfirmDialog(Functions.getWindow(this), message, Functions.getTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		// Closing the dialog also counts as cancelling, because any answer other than OK returns.
		if (option != JOptionPane.OK_OPTION) {
			return;
		}

		panel.saveSelection();

		final var analyseIDs = new ArrayList<>(selected.length);
		final var model = panel.getViewModel();
		final int colID = TableModels.findColumn(model, "ANALYSEN_ID");
		for (int row : selected) {
			row = table.convertRowIndexToModel(row);
			Object id = model.getValueAt(row, colID);
			// Rows with no ANALYSEN_ID are skipped, so the deletion can cover fewer rows than were
			// counted in the dialog.
			if (id != null) {
				analyseIDs.add(id);
			}
		}
		ViewContexts.CancellableTransactionalTask<Void> transactionalTask = (dataSource, cancellable) -> {
			try {
				deleteNichtBeauftragtMesswerte(dataSource, analyseIDs);
				return null;
			} catch (Throwable ex) {
				// The task cannot throw checked exceptions itself, so every failure is passed
				// through unchanged by way of rethrow.
				throw rethrow(ex);
			}
		};
		try {
			SwingWorkers.doInBackgroundCancellable(ViewContexts.newCancellableTransactionalFunctionOf(getViewContext(), transactionalTask));
		} catch (CancellationException ex) {
			// Die Aktion wurde abgebrochen.
		}

		// The selection is saved again after the deletion, and the refresh in between does not
		// reset it because restoreSelection runs right after.
		panel.saveSelection();
		panel.doRefresh(true);
		panel.restoreSelection();
	}

	private static Object deleteNichtBeauftragtMesswerte(DataSource dataSource, final Iterable<?> analyseIDs) throws SQLException {
		SqlExecutor.executeCmd(dataSource, EditorSQL.sqlDeleteNichtBeauftragt(analyseIDs));
		// Must run after the first statement: it deletes series heads that have no rows left in
		// either GW_MESSWERT_GUETE or GW_MESSWERT_MENGE, which includes heads the first delete has
		// just emptied.
		SqlExecutor.executeCmd(dataSource, "delete from GW_MESSREIHENKOPF MR where not exists (select 1 from GW_MESSWERT_GUETE M where M.MESSREIHEN_ID = MR.MESSREIHEN_ID) and not exists (select 1 from GW_MESSWERT_MENGE M where M.MESSREIHEN_ID = MR.MESSREIHEN_ID)");
		return null;
	}

	private final void createProtokollClicked(ActionEvent e) {
		var table = getViewPanel().getOptionalJTable().orElse(null);
		if (table == null) {
			return;
		}
		int[] selected = table.getSelectedRows();
		if (selected.length == 0) {
			return;
		}
		final var comp = getViewPanel().getComponent();
		File file = selectPNProkollTargetFile(comp);
		if (file == null) {
			return;
		}

		// Aktivität erzeugen
		final var akt = new PNProtokollExportAktivitaet(getViewPanel(), selected, file);
		akt.startModal(comp);
	}

	private static File selectPNProkollTargetFile(Component caller) {
		var chooser = FWFileChooserUtil.getFileChooser("Speichern unter...", "Speichern", FWFileChooserUtil.PDF_FILE_FILTER);
		Window window = Functions.getWindow(caller);

		int returnVal = chooser.showSaveDialog(window);
		File exportFile = chooser.getSelectedFile();
		// The chosen directory is remembered even when the dialog is cancelled.
		FWFileChooserUtil.saveDir(chooser);

		// Returns null on cancel or when no file was chosen. Otherwise the file is returned with a
		// .pdf extension ensured.
		if ((exportFile != null) && (returnVal == JFileChooser.APPROVE_OPTION)) {
			exportFile = FWFileChooserUtil.ensureExtension(exportFile, "pdf");
		} else {
			exportFile = null;
		}
		return exportFile;
	}

	// Wirft eine geprüfte Ausnahme ungeprüft weiter.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At the call site T is inferred as an unchecked type, so the compiler does not demand
		// that the checked exception be handled. The cast is never checked, and the original
		// throwable is thrown unchanged. Because the method is declared to return
		// RuntimeException, callers can write "throw rethrow(ex)".
		throw (T) thrown;
	}

}
