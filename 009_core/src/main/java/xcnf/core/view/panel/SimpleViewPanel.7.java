package xcnf.core.view.panel;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.DbiException;
import xcnf.core.swing.Cancellable;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.util.Loggers;
import xcnf.core.util.Throwables;
import xcnf.core.view.SqlErrorDialog;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.updater.Updater;
import xcnf.core.view.updater.UpdaterException;
import xcnf.core.view.validator.Validator;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	private final static Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

	final static Updater NOP_UPDATER;

	public static final class CommitCanceledException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private CommitCanceledException(String message)   { super(message); }
		private CommitCanceledException(Throwable cause) { super(cause); }
	}

	private boolean abortedChange;
	private ViewModel myViewModel;
	private ViewTable cnfDataTable;
	protected ActionHandler actionHandler;
	private TabbedViewPanel verticalTabbedPane;
	private XTabbedPane horizontalTabbedPane;
	protected AbstractCmdPanel myCmdPanel;

	/**
	 * needed for checking changed rows
	 */
	protected Object[][] saveStore;
	private boolean [] saveNew;

	private final List<ViewPanel> additionalLinkedPanels = new ArrayList<>();

	protected static final class ValueDesc {
		// invalid field
		int invalidRow	=-1;
		int warningRow	=-1;

		int errorCount;
		int warningCount;
	}

	private boolean allNew(int[] selected) {
		for(int i=0;i<selected.length;++i){
			if(!myViewModel.isNew(selected[i])) return false;
		}

		return true;
	}

	protected boolean hasRefresh() {
		return false;
	}

	@Override
public final void doCommit() throws CommitCanceledException {
        doCommit(NOP_UPDATER);
}

    protected final void doCommit(Updater updater){
        if(!stopEditingAndRequestFocus()) throw new CommitCanceledException("#stopEditingAndRequestFocus() failed");
        // Returns true when some record fails the not-null check, so a true result cancels the
        // commit before any selection is saved or any validator runs.
        if(checkNotNullRecursive()) throw new CommitCanceledException("not null check failed");

    	// Selection is captured before validation and the background store, because both can move
    	// or clear the table selection; doOnCommitSucceeded restores it by model row index.
    	int[] save = saveCommitSel();
        if(!doValidateBeforeCommit()) throw new CommitCanceledException("Validation failed");

        try{
        	SwingWorkers.doInBackgroundCancellable(
        			newDoCommitTransactionalFunction(Objects.requireNonNull(updater))
        			,ViewPanels.findWindow(this)
        			,ViewPanels.getViewTitle(this) );

			logger.debug("Successfully commited changes on: {}",this);
        }catch(CancellationException canceled){
            throw new CommitCanceledException(canceled);
        }catch(ExecutionException failed){
            // An UpdaterException not marked as error is shown as an information message and
            // cancels the commit without reaching the generic error report below.
            Optional<UpdaterException> causedByUpdaterException = Throwables.getCausalCause(failed, UpdaterException.class);
            if(causedByUpdaterException.isPresent()){
                UpdaterException updaterException = causedByUpdaterException.get();
                if(!updaterException.isHandleAsError()){
					Loggers.logIgnoredThrowable(logger,updaterException);
                    JOptionPane.showMessageDialog(this.getComponent(),updaterException.getMessage(),"Speichern",JOptionPane.INFORMATION_MESSAGE);
                    throw new CommitCanceledException(failed);
                }
            }
            // DbiException is handled after the UpdaterException check, so an UpdaterException
            // flagged as error that wraps a DbiException still gets the SQL error dialog.
            Optional<DbiException> causedByDbiException = Throwables.getCausalCause(failed, DbiException.class);
            if(causedByDbiException.isPresent()){
                handleDbiException(causedByDbiException.get());
                throw new CommitCanceledException(failed);
            }

            // Any other failure is reported with the cause of the ExecutionException, which is the
            // exception thrown inside the background function.
            Global.err(getViewContext(),"can't save",failed.getCause());
            throw new CommitCanceledException(failed);
        }

        // Runs only when the background store finished without cancellation or failure; every
        // failure path above throws first.
        doOnCommitSucceeded(save);
    }

    private boolean doValidateBeforeCommit() {
		// The flag is saved and restored rather than cleared, so a nested commit or validation
		// called from inside a store keeps the caller's setting.
		boolean savedIgnoreCheckForSaveDetail = ignoreCheckForSaveDetail;
		try{
			logger.debug("About to execute validation on: {}",this);
			// While set, the tabbed panes are not asked whether details need saving, so validation
			// does not prompt for detail saves in the middle of a commit.
			ignoreCheckForSaveDetail=true;
			return validate(true);
		}finally{
			ignoreCheckForSaveDetail = savedIgnoreCheckForSaveDetail;
		}
	}

    protected final FunctionThatThrows<Cancellable, Void, Exception> newDoCommitTransactionalFunction(Updater updater){
		return ViewContexts.newCancellableTransactionalFunctionOf(
				getViewContext(),
				(dataSource, cancellable) -> {
					doOnCommit(updater);
					return null;
				}
		);
    }

	@Override
public final void storePanel()  throws IOException {
	doOnCommit(NOP_UPDATER);
}

	/**
	 * Store order is fixed: updaters before store, pending deletes, this panel and its tabs,
	 * linked panels, pending copies, then updaters after store. Deletes precede the store and
	 * copies follow it, so copies see the stored rows.
	 */
	private void doOnCommit(Updater updater) throws IOException {
		boolean save = ignoreCheckForSaveDetail;
		try {
			ignoreCheckForSaveDetail = true;

			beforeStore(updater);

			if (deepCopyDelete != null) {
				deepCopyDelete.storeDelete();
			}

			doStore(false);

			for(ViewPanel panel:additionalLinkedPanels){
				panel.storePanel();
			}

			if (deepCopyDelete != null){
				deepCopyDelete.storeCopy();
			}

			afterStore(updater);
		}catch(Exception failure){
			// Any failure marks the change as aborted and is rethrown as IOException, so the
			// transactional wrapper sees a checked failure.
			abortedChange = true;
			throw new IOException(failure);
		}finally {
			// Linked panels and the pending delete/copy are dropped whether the store succeeded or
			// failed, so each commit starts with none registered.
			additionalLinkedPanels.clear();
			ignoreCheckForSaveDetail=save;
			deepCopyDelete=null;
		}
	}
	protected final void doOnCommitSucceeded(int[] save) {
		doConfirm();
		resetSaveNew();
		restoreCommitSel(save);
		afterCommit();
	}

	protected int[] saveCommitSel(){
		// With restoring disabled an empty array is returned, and restoreCommitSel then returns
		// without touching the selection.
		return safelyRestoreSelectionOnCommit ? ViewPanels.selectedModelRowsOf(this):new int[0];
	}

	protected void restoreCommitSel(int[] savedModelRowIndices){
		if(!safelyRestoreSelectionOnCommit) return;
		restoreSelection(savedModelRowIndices);
		// If none of the saved rows is still visible, the first row is selected so the panel never
		// ends a commit with an empty selection.
		if (ViewPanels.getSelectedRowCount(this) == 0) ViewPanels.selectFirstRowOf(this);
	}

	private void restoreSelection(int[] modelRowIndices) {
		Optional<JTable> optionalTable = getOptionalJTable();
		if(optionalTable.isEmpty()) return;
		JTable table = optionalTable.get();

		ListSelectionModel selectionModel = table.getSelectionModel();
		// Marking the model as adjusting groups the clear and the re-adds into one final selection
		// event instead of one event per row.
		selectionModel.setValueIsAdjusting(true);
		selectionModel.clearSelection();
		try {
			Arrays.stream(modelRowIndices)
					.map(table::convertRowIndexToView)
					.filter(viewRowIndex -> viewRowIndex!=-1)
					.forEach(viewRowIndex->selectionModel.addSelectionInterval(viewRowIndex,viewRowIndex));
		}finally{
			selectionModel.setValueIsAdjusting(false);
		}
	}

	// ---------------------------------------------------------------------------
	//	 C O M M I T
	// ---------------------------------------------------------------------------

private final void beforeStore() throws UpdaterException {
        beforeStore(NOP_UPDATER);
}


/**
 * <p>runs the updaters before the model is stored
 * </p>
 *
 */

private void beforeStore(Updater updater) throws UpdaterException {
	// Both the supplied updater and the one passed in work on the innermost model, not on any
	// wrapping view model.
	ViewModel modelForUpdater = getModelForUpdater();
	updaterSupplier.get().updateBeforeStore(modelForUpdater);
	updater.updateBeforeStore(modelForUpdater);
}

private ViewModel getModelForUpdater() {
	return ViewModels.getInnermostViewModel(myViewModel);
}


	private Viewlet.SaveType checkHorizontalTabbedPaneForSave(boolean reload) {
		if(getHorizontalTabbedPane() != null && !ignoreCheckForSaveDetail){
			return getHorizontalTabbedPane().checkForSave(reload);
		}

		return Viewlet.SaveType.NONE;
	}

	private Viewlet.SaveType checkVerticalTabbedPaneForSave(boolean reload) {
		if(getVerticalTabbedPane() != null && !ignoreCheckForSaveDetail){
			return getVerticalTabbedPane().checkForSave(reload);
		}

		return Viewlet.SaveType.NONE;
	}


/**
 * Checks this panel and its open tabbed panes for empty records.
 *
 */
@Override
public final boolean checkNotNullRecursive() {
	// Returns true when this panel or an open tab fails the not-null check. The tabs are consulted
	// only when this panel passes its own check.
	if(!checkNotNull() ){
		if(getVerticalTabbedPane() != null && getVerticalTabbedPane().checkNotNull()){
			return true;
		}

		return getHorizontalTabbedPane() != null && getHorizontalTabbedPane().checkNotNull();

	}

	return true;
}

@Override
public final int[] saveSelection() {
	// The current vertical tab is saved first, unless it is this panel, which would otherwise
	// recurse into itself.
	if(getVerticalTabbedPane() != null && getVerticalTabbedPane().getCurrentViewPanel() != this){
		getVerticalTabbedPane().getCurrentViewPanel().saveSelection();
	}

	if(getHorizontalTabbedPane() != null){
		getHorizontalTabbedPane().saveSelection();
	}

	if(cnfDataTable == null) return new int[0];


	int [] selectedRows = ViewPanels.selectedModelRowsOf(this);
	int [] keyIndex = myViewModel.getKeyIndizes();

	// Without key columns every column counts as key, so a row is identified by all its values.
	if( keyIndex == null || keyIndex.length==0 ) {
		keyIndex = IntStream.range(0,myViewModel.getColumnCount()).toArray();
	}

	// Saved rows are indexed like the returned model row indices: for a row i, saveStore[i] holds
	// its key values and saveNew[i] whether it was new.
	saveStore = new Object[selectedRows.length][keyIndex.length];
	saveNew   = new boolean[selectedRows.length];

	for( int i = 0; i < selectedRows.length; i++ ){
		for( int k = 0; k < keyIndex.length; k++ ){
			saveStore[i][k]= myViewModel.getValueAt(selectedRows[i],keyIndex[k]);
		}
		saveNew[i]=myViewModel.isNew(selectedRows[i]);
	}

	return selectedRows;
}

/**
 * updates the saved key values of hidden key columns from the current selection
 *
 */

private void resaveSelection() {
	if(saveStore == null) return;

	int [] keyIndex = myViewModel.getKeyIndizes();
	if(keyIndex==null) keyIndex = new int[0];

	int [] selected = ViewPanels.selectedModelRowsOf(this);
	AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();

	for(int k=0;k<cds.length;++k){
		AbstractColumnDesc columnDesc = cds[k];

		if(!columnDesc.isHiddenKey()) continue;

		// keyPosition is where this hidden key's target column sits in the key index list. For
		// example, keys {2,5} and a target column 5 give position 1.
		int idIndex = columnDesc.getKeyIndex(cds);
		// position of the key column within the saved key values
		int keyPosition = -1;

		for(int p = 0; p < keyIndex.length; ++p){
			if(idIndex == keyIndex[p]){
				keyPosition = p;
				break;
			}
		}

		if(keyPosition != -1) {
			// Assumes the selection has the same order and at least the length of the rows saved
			// by saveSelection, since saveStore is indexed by position.
			for(int i=0;i<selected.length;++i){
				saveStore[i][keyPosition] = myViewModel.getValueAt(selected[i],k);
			}
		}
	}

}


	@Override
	public final boolean deepValidation() {
		if(!validate(false) ) return false;

		if(getVerticalTabbedPane() == null && getHorizontalTabbedPane() == null) return true;

		// Selecting all rows makes the detail panes follow the whole master table, so deep
		// validation covers the details of every row.
		getOptionalJTable().ifPresent(JTable::selectAll);

		return validateTabbedPanes(XTabbedPane::deepValidation,TabbedViewPanel::deepValidation);
	}

	@Override
	public final boolean validate(boolean expandValidationToDetails) {
		if(!SwingUtilities.isEventDispatchThread()){
			logger.warn("It appears that validator execution does not run in AWT-Event-Thread.");
		}

		ValueDesc valueDesc = new ValueDesc();

		// Only a modified panel is validated. The checks run in order: row errors, then
		// whole-model check, then row warnings, and the first failure stops the rest.
		if(isModified() && ( !checkErrors(valueDesc,null) || !checkFull(valueDesc) || !checkWarnings(valueDesc,false) ) ) return false;

		return !expandValidationToDetails || validateTabbedPanes(XTabbedPane::validateDetails,TabbedViewPanel::validateDetails);
	}

	private boolean validateTabbedPanes(Predicate<XTabbedPane> horizontalValidation,Predicate<TabbedViewPanel> vertiaclValidation){
		return (horizontalTabbedPane==null || horizontalValidation.test(horizontalTabbedPane))
				&& (verticalTabbedPane==null || vertiaclValidation.test(verticalTabbedPane));
	}

    private boolean checkErrors(ValueDesc valueDesc, int[] selected){
		final Validator validator = getViewModel().getValidator();
		if(validator==null) return true;

		final ViewModel model = getViewModel().getBaseModel();
		final int reportColumn = validator.getReportColumn(model);
		final boolean reports = reportColumn != -1;

		// The passed array is overwritten with base-model row indices, so the caller's array
		// changes.
		if(selected!=null){
			ViewModel viewModel = getViewModel();
			for(int i=0;i<selected.length;++i) selected[i]=viewModel.getBaseRow(selected[i]);
		}

		final int columns = model.getColumnCount();
		final int rows = selected!=null ? selected.length : model.getRowCount();

		for(int i=0;i<rows;++i){

			final int row = selected!=null ? selected[i] : i;

			// Without an explicit selection, only new rows or rows with at least one modified cell
			// are validated.
			if(selected==null && !model.isNew(row)){
				boolean mod = false;

				for(int k = 0;k < columns;++k){
					if(model.isModified(row,k)) {
						mod = true;
						break;
					}
				}

				if(!mod) continue;
			}

			Validator.ValidationResult result = validator.validate(model,row);

			if(result==Validator.ValidationResult.INVALID) {
				valueDesc.errorCount++;
				if(valueDesc.invalidRow==-1) valueDesc.invalidRow = row;
			}else if(result==Validator.ValidationResult.IGNORABLE) {
				valueDesc.warningCount++;
				if(valueDesc.warningRow==-1) valueDesc.warningRow = row;
			}

			// Without a report column only the first error is shown, so scanning stops there; with
			// one, all rows are counted for the summary.
			if(!reports && valueDesc.errorCount>0) break;
		}

		if(valueDesc.errorCount==0)	 return true;

		showPanel();

		handleErrors(validator,valueDesc.invalidRow,valueDesc.errorCount,valueDesc.warningCount);
		return false;
    }

	protected static StringBuilder buildErrorMessage(String origMsg, int invalidRow) {
		return ViewPanelHelper.buildErrorMessage(origMsg, invalidRow);
	}

	protected void handleErrors(Validator validator, int invalidRow, int errorCount, int warningCount) {
		ViewModel model = getViewModel().getBaseModel();

		int reportColumn = validator.getReportColumn(model);
		showPanel();

		final boolean reports = reportColumn != -1;

		// invalidRow is a base-model index; it is mapped back to this view model before focusing
		// the row.
		int inverseInvalidRow = getViewModel().getInverseRow(invalidRow);

		setRowFocus(inverseInvalidRow,reportColumn);

		String message = reports ?
				String.format("Fehler: %-5s Warnungen: %s",errorCount,warningCount)
				:buildErrorMessage(validator.getMessage(), invalidRow).toString();

		JOptionPane.showMessageDialog(
				getComponent(),
				message,
				"Zeilen-Validierung",
				JOptionPane.ERROR_MESSAGE);
	}


	private boolean checkFull(ValueDesc valueDesc) {
		ViewModel model  = getViewModel().getBaseModel();
		Validator validator = model.getValidator();

		if(validator==null || !validator.fullValidation()) return true;

		int reportColumn = validator.getReportColumn(model);

		// The first warning row is focused before the whole-model check, so the table points at it
		// while the dialog shows.
		if(valueDesc.warningRow != -1){
			int inverseWarningRow = getViewModel().getInverseRow(valueDesc.warningRow);

			setRowFocus(inverseWarningRow,reportColumn);
		}

		Validator.ValidationResult result = validator.validate(model);

		if(result==Validator.ValidationResult.INVALID) {
			String originalMessage = validator.getMessage();
			String trailingHtmlMessage =  ViewPanelHelper.trailingHtmlMsg(originalMessage);
			// A message counts as HTML when trailingHtmlMsg changes it; the prefix is then
			// replaced by a single leading html tag.
			boolean isHtmlMessage = !Objects.equals(originalMessage, trailingHtmlMessage);

			StringBuilder message = new StringBuilder();

			if(isHtmlMessage) message.append("<html>");

			if(valueDesc.warningCount > 0) {
				message.append(String.format("Fehler: %-5s Warnungen: %s", 0, valueDesc.warningCount)).append('\n');
			}

			message.append("Gesamt: ");
			message.append(isHtmlMessage? trailingHtmlMessage : originalMessage);

			String[] rows = message.toString().split("\n");

			// Plain messages over 25 lines go into a scrollable read-only text area of 25 rows so
			// the dialog stays on screen.
			if(isHtmlMessage || rows.length <= 25) {
				JOptionPane.showMessageDialog(
						getComponent(),
						message,
						"Gesamt-Validierung",
						JOptionPane.ERROR_MESSAGE);
			}else{
				JTextArea textArea = new JTextArea(message.toString());
				textArea.setRows(25);
				textArea.setEditable(false);

				JOptionPane.showMessageDialog(
						getComponent(),
						new JScrollPane(textArea),
						"Gesamt-Validierung",
						JOptionPane.ERROR_MESSAGE);
			}

			return false;
		}else if(result==Validator.ValidationResult.IGNORABLE) {
			int res = JOptionPane.showConfirmDialog(
					getComponent(),
					validator.getMessage(),
					"Gesamt-Validierung",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE);

			// Closing the confirm dialog or pressing cancel rejects the commit; only OK lets it go
			// on.
			return res == JOptionPane.OK_OPTION;
		}

		return true;
	}

	private boolean checkWarnings(ValueDesc valueDesc, boolean show) {
		ViewModel model = getViewModel().getBaseModel();
		Validator validator = model.getValidator();
		if(validator==null) return true;

		if(valueDesc.warningCount > 0){
			showPanel();
			return handleWarnings(validator,valueDesc.warningRow,valueDesc.errorCount,valueDesc.warningCount);
		}else if(show){
			String message = String.format("Fehler: %-5s Warnungen: %s",valueDesc.errorCount,valueDesc.warningCount);

			JOptionPane.showMessageDialog(
					getComponent(),
					message,
					"Zeilen-Validierung",
					JOptionPane.INFORMATION_MESSAGE
			);
		}

		return true;
	}

	protected static StringBuilder buildWarningMessage(String validatorMessage, int wRow) {
		return ViewPanelHelper.buildWarningMessage(validatorMessage, wRow);
	}

	protected boolean handleWarnings(Validator validator, int warningRow, int errorCount, int warningCount) {
		ViewModel model = getViewModel().getBaseModel();
		int reportColumn = validator.getReportColumn(model);

		final boolean reports = reportColumn != -1;

		int wRow = getViewModel().getInverseRow(warningRow);

		setRowFocus(wRow,reportColumn);

		String message = reports
				? "Fehler: " + errorCount + "    Warnungen: " + warningCount
				: buildWarningMessage(validator.getMessage(), wRow).toString();

		int res = JOptionPane.showConfirmDialog(
				getComponent(),
				message,
				"Zeilen-Validierung",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);

		return res == JOptionPane.OK_OPTION;
	}

	private void setRowFocus(int row,int column) {
		ViewModel model = getViewModel();
		// Out-of-range rows or columns, including -1 for no report column, leave the focus as it
		// is.
		if( row>=0 && row<model.getRowCount() && column>=0 && column<model.getColumnCount() ){
			ViewPanels.selectModelRowOf(this,row,true);

			if( getHorizontalTabbedPane()!= null ){
				getHorizontalTabbedPane().showColumn(getViewModel().getColumnDesc(column).columnName);
			}

		}
	}


	// ---------------------------------------------------------------------------
	//	 C O N F I R M  /  C O M M I T   C H A N G E S
	// ---------------------------------------------------------------------------

	protected boolean ignoreCheckForSaveDetail;
	private DeepCopyDelete deepCopyDelete;

	private void afterStore() throws UpdaterException {
		afterStore(NOP_UPDATER);
	}

	private void afterStore(Updater updater) throws UpdaterException {
		ViewModel modelForUpdater = getModelForUpdater();
		updaterSupplier.get().updateAfterStore(modelForUpdater);
		updater.updateAfterStore(modelForUpdater);
	}

	protected void afterStore(int srcRow,int dstRow) throws UpdaterException {
		afterStore();
	}


	@Override
	public void afterCommit(){
		if(getHorizontalTabbedPane()!=null) getHorizontalTabbedPane().afterCommit();
		if(getVerticalTabbedPane()!=null)   getVerticalTabbedPane().afterCommit();

		try{
			updaterSupplier.get().updateAfterCommit(getModelForUpdater());
		}catch(UpdaterException failure){
			throw new IllegalStateException(failure);
		}

		if(myCmdPanel!=null) myCmdPanel.afterCommit();
	}


	protected void doStore(boolean detailsOnly ) throws Exception{
		if( getHorizontalTabbedPane() != null ){
			getHorizontalTabbedPane().doStore();
		}

		if( getVerticalTabbedPane() != null ){
			getVerticalTabbedPane().store();
		}

		if(!detailsOnly) store();
	}

	@Override
	public void doConfirm(){
		confirm();
		updateButtonAndActionStatus();
	}


	@Override
	public final Updater getUpdater() {
		return updaterSupplier.get();
	}


	@Override
	public void store() throws Exception {
		myViewModel.store();
	}


	protected final void handleDbiException(DbiException exc) {
		logger.debug("handle Dbi exception: ",exc);

		int baseRow = selectLineOnErr(exc);

		// Types 3 to 6 show the SQL error dialog on the row found, save the selection and return
		// without the generic error report.
		switch(exc.getType()){
			case 3:
			case 4:
			case 5:
			case 6:
			{
				SqlErrorDialog.showSqlError(this, myViewModel.getBaseModel(), baseRow, exc);

				saveSelection();
				return;
			}
			case 13:
				clearSelection();
				break;
			default:
				break;
		}

		if(exc.showErr()) {
			Global.err(getViewContext(),exc);
		}
	}

	@Override
public void confirm(){
        // Links are invalidated only when there were changes, before the model's confirm clears
        // the modified state.
        if(isModified()) invalidateLinks();

        // The tabs are confirmed inside the model's confirm callback, so they confirm within the
        // same step as the master rows.
        myViewModel.confirm(v -> {
            if(getHorizontalTabbedPane()!=null) getHorizontalTabbedPane().doConfirm();
            if(getVerticalTabbedPane()!=null)   getVerticalTabbedPane().confirm();
        });

        setModified(false);

        if(actionHandler!=null) actionHandler.setSaved(true);
        if(getVerticalTabbedPane()!=null){
            getVerticalTabbedPane().setMasterSaved(true);
            getVerticalTabbedPane().setSelectionChanged(true,true);
        }
}

	@Override
	public final void commit(){
		myViewModel.commit();
	}

}
