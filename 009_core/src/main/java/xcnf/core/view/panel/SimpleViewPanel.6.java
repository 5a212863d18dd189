package xcnf.core.view.panel;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.UserErrorException;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.Cursors;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.DbiException;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.Cancellable;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.Loggers;
import xcnf.core.util.Throwables;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.export.ExportDialog;
import xcnf.core.view.export.Exports;
import xcnf.core.view.importer.DiffPanel;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.select.SelectDialog;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.select.SimpleSelectDialogPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.updater.Updater;

public class SimpleViewPanel extends JPanel implements ViewPanel,
		TableModelListener, ViewModelListener,
		ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	/* ***************************
	 * members
	 */
	private final static Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

	static final Updater NOP_UPDATER;

	private JInternalFrame parentFrame; // enclosing frame
	private JDialog parentDialog; // enclosing dialog
	private ViewModel myViewModel; // ViewModel of this View
	private ViewTable cnfDataTable; // Panel with the data table
	protected GridColumnModel myColumnModel; // ColumnModel of the data Table
	protected ViewModel mySelectModel; // ViewModel of the select Columns
	protected LinkDesc[] myLinkDesc; 	// table of descriptions of navigation (forward movement) for details
	protected int myDefaultLink = -1;
	private boolean cascadeCopy; 	// true: with CasCades
	private boolean cascadeDelete; // true: with CasCades
	private ViewDesc myViewDesc; 	// SettingsDescription

	private CnfView myCnfViewSelect;
	private CnfView myCnfSelect;
	protected CnfMaskDialog myCnfSelectDialog; 		// Dialog with the mask entries
	private SimpleSelectDialogPanel selectDialogPanel;
	private SelectDialog selectDialog;
	private long myContext = -1L;
	protected final Map<StdFunc.ActionType, JButton> menuButtons =
			new EnumMap<>(StdFunc.ActionType.class);
	private boolean rebuildSelectPane;

	private DeepCopyDelete deepCopyDelete;

	private Creator creator;

	protected final Supplier<CopyParams> copyParamsSupplier = Suppliers.memoize(() -> new CopyParams(this, myViewDesc, myViewModel));

	/**
	 * returns true if we have anything to select
	 */
	protected boolean anySelectOn() {
		AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();

		if (isAnyEnabled(cds)) {
			return true;
		}

		// check the selectors - true if any is enabled
		SelectorDesc [] sds= myViewModel.getAllSelectorDescs();
		if (sds != null && isAnyEnabled(sds)) {
			return true;
		}

		// check linked selectors - true if any is enabled
		List<SelectorDesc> lds = myViewModel.getLinkSelectorDescs();
		if (lds != null && isAnyEnabled(lds.stream())) {
			return true;
		}

		// Nothing enabled so far. the select maximum may allow the search to take place
		int selectMax = myViewDesc.getSelectMax();

		// anything to select from?
		return selectMax != -1 && myViewModel.getBaseModel().getRowCount() >= selectMax;
	}

	private static boolean isAnyEnabled(Stream<? extends EditDesc> editDescs) {
		return editDescs.anyMatch(EditDesc::isEnabled);
	}

	private static boolean isAnyEnabled(EditDesc[] editDescs) {
		return isAnyEnabled(Arrays.stream(editDescs));
	}

	/**
	 * zeige Knopf Select an
	 *
	 * @see ViewPanel#showSelectOn()
	 */
	@Override
	public final void showSelectOn() {
		updateButtonAndActionStatus();
	}

	protected ViewPanel doOpen(boolean controlDown) {

		if (!stopEditing()) {
			return null;
		}

		return myDefaultLink == -1 ? null : openDetail(myDefaultLink, controlDown);
	}

	/*
	 * ************************************************* make the Selector
	 */
	private void makeCnfSelectDialog() {
		if (myCnfSelect == null) {
			makeCnfSelects();
		}
		myCnfSelectDialog = new CnfMaskDialog(ViewPanels.getOwnerOf(this), this, myCnfSelect);
	}

	private void makeCnfSelects() {
		mySelectModel = new CriteriaModel(myViewModel.getAllSelectorDescs(), getViewContext());
		myCnfSelect = makeCnfSelectCnf();
		myCnfViewSelect = makeCnfViewSelect();
	}

	private void makeSelectDialog(boolean linked, boolean editable, SelectDialogPanel parent) {
		if (myCnfSelect == null) {
			makeCnfSelects();
		}

		if (selectDialog == null) {
			final boolean mustReload;
			if (selectDialogPanel == null) {
				selectDialogPanel = new SimpleSelectDialogPanel(this, getCnfViewSelect(), myCnfSelect, linked, editable, parent, null);
				mustReload = true;
			} else {
				if (rebuildSelectPane) {
					selectDialogPanel.rebuild();
					rebuildSelectPane = false;
					mustReload = true;
				} else {
					mustReload = false;
				}
			}
			if (myContext != -1) {
				selectDialogPanel.setContext(myContext, mustReload);
			}

			selectDialog = new SelectDialog(ViewPanels.getOwnerOf(this), getViewName(), selectDialogPanel);
			Utilities.centerDialogToReference(selectDialog, this);
		} else {
			if (rebuildSelectPane) {
				selectDialogPanel.rebuild();
				rebuildSelectPane = false;
			}
		}
	}
	protected CnfView getCnfViewSelect() {
		return myCnfViewSelect;
	}

	protected void doExport() {
		try {
			ExportDialog dialog = SwingWorkers.doInBackground(voidParameter -> new ExportDialog(this, myViewModel,
					getViewContext()));
			Utilities.centerDialogToReference(dialog, getComponent());
			dialog.setVisible(true);
			dialog.dispose();
		} catch (ExecutionException failure) {
			Global.err(getViewContext(), failure);
		}
	}

	private void doExcel(
			boolean ctrl,
			String sheetName) throws IOException, UserErrorException, SQLException {
		final XCNFSettings settings = XCNFSettings.getInstance();
		boolean useStandardExcel = ctrl || settings.isXlsExp();
		if (!useStandardExcel) {
			// check, if current layout profile has an entry in xcnf_parameter
			ViewContext ctx = getViewContext();
			int layout = Integer.parseInt(ViewContexts.getLayoutProfileFor(ctx));
			int selectedProfile = SqlExecutor.selectSingleValue(ctx.getDataSource(),
					"select count(*) from xcnf_parameter where profile_nr=? and view_name=? and context='exp' and name=?",
					Integer.class, layout, getViewName(), settings.getDefaultExportProfil());
			if (selectedProfile == 0) {
				layout = 0; // not found, use default profile
			}
			Exports.directExcel(ctx, this, settings.getDefaultExportProfil(), layout);
		} else {
			Exports.excel(this, sheetName);
		}
	}

	/*
	 * **********************************************************************
	 */
	@Override
	public Importer doImport(boolean diff) {
		if (diff) {
			if (parentFrame == null) {
				throw new IllegalStateException("Strg+Import ist nicht möglich. Bitte die View in einem eigenen Fenster öffnen.");
			}

			Cursors.setDefaultCursor();
			DiffPanel diffPanel = DiffPanel.newDiffPanel(this);
			parentFrame.getContentPane().removeAll();
			parentFrame.getContentPane().add(diffPanel.getComponent(),
					BorderLayout.CENTER);
			parentFrame.pack();
			Importer imp = diffPanel.getImport().doImport(false);
			diffPanel.setMatchKey(imp.getMatchKey(myViewModel));
			int[] importIndex = Utilities.mergeIndizes(imp.getImportIndex(),
					myViewModel.getColumnCount());
			diffPanel.setInsertIndex(importIndex);
			diffPanel.compare();
			diffPanel.getImport().getViewModel().confirm();
			diffPanel.getMaster().getViewModel().confirm();
			return imp;
		} else {
			try {
				// use user-defined importer
				String importerConfiguration = myViewDesc.getImportAction();

				Optional<Importer> configuredImporter =
						ConfigTypeImporter.newImporterInstanceFrom(new ConfigTypeImporter(), this, importerConfiguration);

				Importer importer;
				String params = null;
				if (configuredImporter.isPresent()) {
					importer = configuredImporter.get();
				} else {
					// get the class and start it with ViewPanel and Parameter String
					int pos = importerConfiguration.indexOf(' ');
					String className;
					if (pos != -1) {
						className = importerConfiguration.substring(0, pos);
						params = importerConfiguration.substring(pos).trim();
					} else {
						className = importerConfiguration;
					}
					importer = ViewContexts.newInstanceOf(getViewContext(), className, Importer.class);
				}
				importer.doImport(this, params);
				return importer;
			} catch (IOException | InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
				throw new IllegalArgumentException(exc);
			}
		}
	}

	protected final void moveElement(
			ActionEvent event,
			Consumer<Void> moveElementFunction) {
		int rowsToMove = rowsToMoveFor(event);
		for (int i = 0; i < rowsToMove; i++) {
			moveElementFunction.accept(null);
		}

		JTable table = getOptionalJTable().orElseThrow();
		final int viewRowIndex = table.getSelectedRow();
		if (viewRowIndex != -1) {
			table.scrollRectToVisible(table.getCellRect(viewRowIndex, 0, true));
		}
		EditorControl.notifyListeners(false);
	}

	protected void doUp(ActionEvent event) {
		moveElement(event, unused -> cnfDataTable.upElement());
	}

	protected void doDown(ActionEvent event) {
		moveElement(event, unused -> cnfDataTable.downElement());
	}

	protected static int rowsToMoveFor(ActionEvent event) {
		return (event.getModifiers() & KeyEvent.CTRL_MASK) == 0 ? 1 : 10;
	}

	private void expand(boolean expand) {
		cnfDataTable.setExpanded(expand);
		cnfDataTable.configure(myColumnModel);
		layoutDataTable();
		final XCNFSettings settings = XCNFSettings.getInstance();
		Icon icon = expand ? settings.getLeftIcon() : settings.getRightIcon();
		menuButtons.get(StdFunc.ActionType.EXPAND_REDUCE).setIcon(icon);
		getOptionalJTable().ifPresent(JComponent::requestFocus);
	}

	@Override
	public void doExpand() {
		expand(true);
	}

	@Override
	public void doReduce() {
		expand(false);
	}

	protected void creatorInsert(boolean controlDown) {
		if (creator != null && !(controlDown && creator.mayIgnore())) {
			creator.create(this);
		} else {
			doInsert();
		}
	}

	@Override
	public int doInsert() {
		if (!isModified() && (!stopEditing() || checkForSave(true) == Viewlet.SaveType.CANCEL)) {
			return -1;
		}

		return isInsertForMasterSelection() ? doInsertForMasterSelection() : doSingleRowInsert();
	}

	private boolean isInsertForMasterSelection() {
		return getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.ONE_ROW_FOR_EACH_SELECTED_MASTER);
	}

	private int doInsertForMasterSelection() {
		if (!stopEditing()) {
			return -1;
		}

		List<Integer> rowList = cnfDataTable.getModel().insertRowsForMasterSelection();
		if (rowList.isEmpty()) {
			return -1;
		}

		final int row = rowList.get(rowList.size() - 1);

		ViewPanels.selectModelRowOf(this, row, true);
		ViewPanels.selectFirstColumnOf(this);
		return row;
	}

	private int doSingleRowInsert() {
		if (!stopEditing()) {
			return -1;

		}
		final int row = getViewModel().insertRow();
		ViewPanels.selectModelRowOf(this, row, true);
		ViewPanels.selectFirstColumnOf(this);
		return row;
	}

	@Override
	public final void setRowSelection(int row) {
		ViewPanels.selectViewRowOf(this, row, true);
	}

	protected DeepCopyDelete getDeepCopyDelete() {
		return new DeepCopyDelete(getViewContext(), this, 0, myViewModel, getLinkDescs());
	}

	protected int doInsertCopy() {
		if (!stopEditing()) {
			return -1;
		}

		final int selectedRow = ViewPanels.selectedModelRowOf(this);
		if (selectedRow == -1) {
			return -1;
		}

		try {
			final int dstRow;
			if (!myViewDesc.isNewCascade()) {
				dstRow = copyParamsSupplier.get().insertCopy(selectedRow);

				if (dstRow == -1) {
					return -1;
				}
			} else {
				dstRow = -1;
			}

			int row;
			if (myViewDesc.isNewCascade()) {
				row = doInsertCopyNew(selectedRow);
			} else {
				row = SwingWorkers.doInBackground(new ViewContexts.TransactionalFunction<Cancellable, Integer>(getViewContext()) {
					@Override
					public Integer applyInTransaction(Cancellable input) throws Exception {
						return doInsertCopyOld(selectedRow, dstRow);
					}
				});
			}

			getOptionalJTable().ifPresent(table -> table.scrollRectToVisible(table.getCellRect(table.convertRowIndexToView(row), 0, true)));

			return row;
		} catch (Exception exc) {
			try {
				myViewModel.refresh();
			} catch (IOException ignored) {
				// can be ignored
				Loggers.logIgnoredThrowable(logger, ignored);
			}
			Global.err(getViewContext(), "Duplizieren fehlgeschlagen", exc);
			return -1;
		}
	}

	private int doInsertCopyOld(int srcRow, int dstRow) throws Exception {
		beforeStore();
		doStore(false);
		if (cascadeCopy) {
			RelationHandler relationHandler = new RelationHandler();
			relationHandler.setEnvironment(this, srcRow, dstRow,
					myLinkDesc);
			if (relationHandler.insertCopy()) {
				myViewModel.deleteRow(dstRow);
				return -1;
			}
			relationHandler.save(false);
		}
		afterStore(srcRow, dstRow);
		commit();
		afterCommit();
		doConfirm();
		ViewPanels.selectViewRowOf(this, dstRow, true);
		return dstRow;
	}

	private int doInsertCopyNew(final int srcRow) throws Exception {
		if (deepCopyDelete == null) {
			deepCopyDelete = getDeepCopyDelete();
		}
		int dstRow = deepCopyDelete.copySingle(srcRow);
		ViewPanels.selectViewRowOf(this, dstRow, true);
		return dstRow;
	}

	protected DeleteWarningResult beforeDeleteWarningHook(boolean usrWarning) {
		return DeleteWarningResult.forUserWarinigFlag(usrWarning);
	}

	protected int doDelete(boolean usrWarning) {
		if (!stopEditing() || ViewPanels.isSelectionEmpty(this)) {
			return -1;
		}

		DeleteWarningResult warningResult = beforeDeleteWarningHook(usrWarning);

		if (warningResult == DeleteWarningResult.CANCEL) {
			return -1;
		}

		ViewModel model = getViewModel();
		if (model != null) {
			model.setListenersDisabled(true);
		}

		try {
			final int deletResult;
			boolean userWarningForDelete = warningResult == DeleteWarningResult.DELETE_WITH_USER_WARNING;
			if (myViewDesc.isNewCascade()) {
				deletResult = doDeleteNewCascadeVariant(userWarningForDelete);
			} else {
				deletResult = doDeleteOldCascadeVariant(userWarningForDelete);
			}

			afterDeleteHook(deletResult);

			return deletResult;
		} finally {
			if (model != null) {
				model.setListenersDisabled(false);
			}
		}
	}

	protected void afterDeleteHook(int deletResult) {
		// template method can be implemented in sub-classes
	}

	private int doDeleteNewCascadeVariant(boolean usrWarning) {
		if (usrWarning) {
			String dText = getDelWarning(ViewPanels.getSelectedRowCount(this));
			int answer = JOptionPane.showConfirmDialog(getComponent(),
					dText, "Löschen",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
				return -1;
			}
		}

		stopEditing();

		final int[] selectedRows = ViewPanels.selectedModelRowsOf(this);

		// remember the view index of the first selected row
		// to be able to select the row before it after deletion
		int firstSelectedViewRowIndex = getOptionalJTable()
				.map(table -> table.convertRowIndexToView(selectedRows[0])).orElse(-1);

		if (deepCopyDelete == null) {
			deepCopyDelete = getDeepCopyDelete();
		}

		try {
			ViewContexts.applyInTransaction(getViewContext(),
					dataSource -> deepCopyDelete.delete(myViewModel, selectedRows));
		} catch (Exception failure) {
			Global.err(getViewContext(), "can't delete selected rows", failure);
			return -1;
		}
		if (firstSelectedViewRowIndex > 0) {
			ViewPanels.selectViewRowOf(this, firstSelectedViewRowIndex - 1, false);
		} else {
			if (!ViewPanels.selectFirstRowOf(this)) {
				getOptionalJTable().ifPresent(JTable::clearSelection);
			}
		}
		return 0;
	}

	/*
	 * Old cascade mechanism, superseded by the new cascade variant.
	 */
	@Deprecated(since = "11.0", forRemoval = true)
	private int doDeleteOldCascadeVariant(boolean usrWarning) {
		saveSelection();

		if (usrWarning) {
			Object[] options = {Labels.deleteLabel(), Labels.cancelLabel()};
			String title = Labels.deleteLabel();
			String message = getDelWarning(ViewPanels.getSelectedRowCount(this));
			int answer = JOptionPane.showOptionDialog(getComponent(),
					message,
					title,
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					options[0]);
			if (answer == JOptionPane.NO_OPTION ||
					answer == JOptionPane.CLOSED_OPTION) {
				restoreSelection();
				return -1; // cancelled
			}
		}

		stopEditing();

		final int[] selectedRows = ViewPanels.selectedModelRowsOf(this);

		// remember the view index of the first selected row
		// to be able to select the row before it after deletion
		int firstSelectedViewRowIndex = getOptionalJTable()
				.map(table -> table.convertRowIndexToView(selectedRows[0])).orElse(-1);

		// cascade delete via relation handler unless all selected rows are new
		if (cascadeDelete && !allNew(selectedRows)) {
			try {
				SwingWorkers.doInBackground(new ViewContexts.TransactionalFunction<Cancellable, Void>(getViewContext()) {
					@Override
					public Void applyInTransaction(Cancellable cancellable) throws Exception {
						int[] saveSel = saveCommitSel();
						RelationHandler relationHandler = new RelationHandler();

						// we expect selected rows in model coordinate system
						for (int selectedRow : selectedRows) {
							if (cancellable.isCancelled()) {
								throw new InterruptedException();
							}
							relationHandler.setEnvironment(SimpleViewPanel.this,
									selectedRow, -1, myLinkDesc);
							relationHandler.delete(hasRefresh());
							relationHandler.save(false);
						}

						getViewModel().deleteRows(selectedRows);

						getOptionalJTable().ifPresent(JTable::clearSelection);

						doOnCommit(NOP_UPDATER);

						doOnCommitSucceeded(saveSel);

						return null;
					}
				});
			} catch (ExecutionException executionFailure) {
				Optional<DbiException> causedByDbiException =
						Throwables.getCausalCause(executionFailure, DbiException.class);
				if (causedByDbiException.isPresent()) {
					handleDbiException(causedByDbiException.get());
					return -1;
				}

				Global.err(getViewContext(), "can't save changes", executionFailure.getCause());
			}
		} else {
			getViewModel().deleteRows(selectedRows);
		}

		if (!ViewPanels.selectViewRowOf(this, firstSelectedViewRowIndex - 1, false)) {
			ViewPanels.selectFirstRowOf(this);
		}

		return 0; // ok
	}

	private String getDelWarning(int length) {
		String text;
		XTabbedPane xtp = getHorizontalTabbedPane();
		if (xtp != null) {
			// wir sind in einem Master/Detailbereich
			String objekt = (length == 1)
					? "<html>Soll wirklich das ausgewählte Objekt<br>"
					: "<html>Sollen wirklich die " + length
							+ " ausgewählten Objekte<br>";
			String title = getTitle();
			String res = xtp.currentLink();
			// bestimmt ob eine Meldung ausgegeben wird, in Reiterkarte,
			// bei der nur eine Tabelle angezeigt wird
			ViewPanel panel = xtp.getCurrentPanel();
			boolean skip = panel != null && !panel.getViewDesc().isViewTable();
			// Aufforderung wird bei mehr als einen Datensatz immer ausgegeben
			if (panel != null && panel.getViewModel().getRowCount() > 1) {
				skip = false;
			}
			if (res != null && !skip) {
				String ansicht = res.isEmpty() ? "Ansicht" : "Ansicht ('" + res + "')";
				text = objekt + "in der übergeordneten Ansicht <b>'" + title
						+ "'</b>gelöscht werden<br>und nicht in der untergeordneten " + ansicht
						+ " ?</html>";
			} else {
				text = (length == 1 ? "Ausgewähltes Objekt"
						: Integer.toString(length) + " ausgewählte Objekte") + " in '"
						+ getTitle() + "'" + Labels.deleteViewLabel();
			}
		} else {
			text = (length == 1 ? "Ausgewähltes Objekt"
					: Integer.toString(length) + " ausgewählte Objekte") + " in '"
					+ getTitle() + "'" + Labels.deleteViewLabel();
		}
		return text;
	}

	private String getTitle() {
		if (parentFrame != null) {
			return parentFrame.getTitle();
		} else if (parentDialog != null) {
			return parentDialog.getTitle();
		} else {
			return ViewDescs.getViewTitle(getViewContext(), myViewDesc);
		}
	}

	protected enum DeleteWarningResult {
		CANCEL, DELETE_WITH_USER_WARNING, DELETE_WITHOUT_USER_WARNING;

		public static DeleteWarningResult forUserWarinigFlag(boolean userWarning) {
			return userWarning ? DELETE_WITH_USER_WARNING : DELETE_WITHOUT_USER_WARNING;
		}
	}
}
