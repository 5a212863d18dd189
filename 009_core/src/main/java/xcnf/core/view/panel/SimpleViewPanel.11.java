package xcnf.core.view.panel;
import com.google.common.base.MoreObjects;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicProgressBarUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.UserErrorException;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.Cursors;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.swing.dialog.AreaDialog;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.swing.dialog.ProgressDialog;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	/**
	 * The logger for this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

	private JInternalFrame parentFrame;

	private ViewModel myViewModel;

	private ViewDesc myViewDesc;

	protected int rowCount;
	protected JLabel rowCountLabel;

	private final Map<StdFunc.ActionType, Action> menuActions = new EnumMap<>(StdFunc.ActionType.class);

	private Action closeAction;
	private Action cancelAction;

	private DeepCopyDelete deepCopyDelete;

	private boolean preventDefaultLink;

	/**
	 * Die Ergebnisse der Historisierung.
	 *
	 * @param processedRows die Anzahl der historisierten Zeilen
	 * @param histNr die Historie Nr.
	 */
	record HistoryResult(int processedRows, Long histNr) {

	}

	/**
	 * Marks an incomplete row count with a trailing '*' and explains the reason in the tooltip.
	 * Nothing changes without a Dbi or while its state is empty.
	 */
	private void annotateRowCountLabel() {
		Dbi dbi = getViewModel().getDbi();
		if (dbi == null || dbi.getState().isEmpty()) {
			return;
		}

		Dbi.State dbiState = dbi.getState().get();
		// States not listed leave the label text as it is; the '*' is appended to whatever text
		// the label holds now.
		switch (dbiState) {
			case CANCELLED, INCOMPLETE, LIMITED, CONSTRAINED -> rowCountLabel.setText(rowCountLabel.getText() + '*');
		}

		// The tooltip is set separately from the '*', so a state added to one switch must also be
		// added to the other to keep them in step.
		switch (dbiState) {
			case CANCELLED -> rowCountLabel.setToolTipText("Selektion wurde abgebrochen.");
			case INCOMPLETE -> rowCountLabel.setToolTipText("Selektion wurde nach Einlesen von " + rowCount + " Datensätzen abgebrochen.");
			case LIMITED, CONSTRAINED -> rowCountLabel.setToolTipText("<html>Die max. Anzahl von " + rowCount + " wurde erreicht.<br>Wahrscheinlich ist die Selektion unvollständig!</html>");
		}
	}

	/**
	 * Rewrites the row count label as "<count> : <selected>" when more than one row is selected
	 * and strips the suffix otherwise. Example: "120 : 5" has ':' at 4, so a new selection of 7
	 * keeps "120 : " and gives "120 : 7"; a selection of 1 keeps the first 3 characters, "120". A
	 * '*' from annotateRowCountLabel sits before the colon and survives both cases.
	 */
	private void setSelCount(int sel) {
		String currentText = rowCountLabel.getText();
		int pos = currentText.indexOf(':');

		// A second call with a larger selection replaces the old number instead of appending
		// another " : " part.
		if (sel > 1) {
			rowCountLabel.setText(pos != -1 ? currentText.substring(0, pos + 2) + sel : currentText + " : " + sel);
		} else if (pos != -1) {
			// Cuts at pos - 1 to drop the space before the colon as well, so this relies on the "
			// : " separator written above.
			rowCountLabel.setText(currentText.substring(0, pos - 1));
		}
	}

	@Override
	public final boolean showPanel(ViewPanel viewPanel) {
		// The horizontal panes are tried first; the vertical panes are asked only if the
		// horizontal ones could not show the panel.
		if (getHorizontalTabbedPane() != null && getHorizontalTabbedPane().showPanel(viewPanel)) {
			return true;
		}

		if (getVerticalTabbedPane() != null) {
			return getVerticalTabbedPane().showPanel(viewPanel);
		}

		return false;
	}

	/**
	 * Zeigt dieses Panel an, indem es schrittweise in den Reitern der übergeordneten Master-Panels ausgewählt wird.
	 */
	protected final void showPanel() {
		ViewPanel master = getMaster();
		ViewPanel currentPanel = this;

		while (master != null) {
			XTabbedPane xtp = master.getHorizontalTabbedPane();
			if (xtp != null && xtp.showPanel(currentPanel)) {
				currentPanel = master;
				master = currentPanel.getMaster();
				continue;
			}

			TabbedViewPanel tvp = master.getVerticalTabbedPane();
			if (tvp != null && tvp.showPanel(currentPanel)) {
				currentPanel = master;
				master = currentPanel.getMaster();
				continue;
			}

			master = null;
		}
	}

	@Override
	public final MaskPane showColumn(String name) {
		return getHorizontalTabbedPane() == null ? null : getHorizontalTabbedPane().showColumn(name);
	}

	@Override
	public int getMaskType() {
		return 1;
	}

	@Override
	public Action getAction(StdFunc.ActionType type) {
		return switch (type) {
			case CANCEL -> getCancelAction();
			case CLOSE -> getCloseAction();
			case SAVE -> getSaveAction();
			default -> menuActions.get(type);
		};
	}

	protected Action getSaveAction() {
		return menuActions.get(StdFunc.ActionType.SAVE);
	}

	/**
	 * Created lazily, so every caller gets the same Action instance. setClosed can be vetoed by a
	 * frame listener; a veto is only logged and the frame stays open.
	 */
	protected Action getCloseAction() {
		if (closeAction == null) {
			closeAction = new AbstractAction("Schließen") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					try {
						parentFrame.setClosed(true);
					} catch (PropertyVetoException ignored) {
						Loggers.logIgnoredThrowable(logger, ignored);
					}
				}
			};
		}
		return closeAction;
	}

	/**
	 * Unlike the close action, dispose is not subject to a vetoable close, so cancel always
	 * removes the frame.
	 */
	protected Action getCancelAction() {
		if (cancelAction == null) {
			cancelAction = new AbstractAction(Labels.cancelLabel()) {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					parentFrame.dispose();
				}
			};
		}
		return cancelAction;
	}

	protected String getSelectActionName() {
		return Labels.searchLabel();
	}

	@Override
	public final ViewPanel getDetailPanel(String linkName) {
		// A link name found among the vertical tabs wins over one of the same name in the
		// horizontal panes.
		TabbedViewPanel tabbedViewPanel = getVerticalTabbedPane();
		if (tabbedViewPanel != null) {
			int index = tabbedViewPanel.getIndex(linkName);
			if (index != -1) {
				return tabbedViewPanel.getPanel(index);
			}
		}

		return getHorizontalTabbedPane().getDetailPanel(linkName);
	}

	@Override
	public final DeepCopyDelete getDcd() {
		return deepCopyDelete;
	}

	@Override
	public final void preventDefaultLink() {
		this.preventDefaultLink = true;
	}

	@Override
	public void setEditable(boolean editable) {
		ViewModel viewModel = getViewModel();
		if (viewModel != null) {
			viewModel.setEditable(editable);
		}

		// Enabling turns on only SAVE and MULTIPLE_EDIT. The other editing actions are left to
		// updateButtonAndActionStatus, while disabling switches all of them off explicitly.
		if (editable) {
			setActionsEnabled(true, StdFunc.ActionType.SAVE, StdFunc.ActionType.MULTIPLE_EDIT);
		} else {
			setActionsEnabled(false, StdFunc.ActionType.UP, StdFunc.ActionType.DOWN, StdFunc.ActionType.IMPORT, StdFunc.ActionType.PASTE, StdFunc.ActionType.INSERT,
					StdFunc.ActionType.INSERT_COPY, StdFunc.ActionType.DELETE, StdFunc.ActionType.SAVE, StdFunc.ActionType.MULTIPLE_EDIT);
		}
		// Runs after the explicit enable or disable so that the status update sees the new
		// editable state of the model.
		updateButtonAndActionStatus();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this) //
				.add("viewName", getViewName()) //
				.add("viewDesc", myViewDesc) //
				.add("hashCode", Integer.toHexString(hashCode())) //
				.toString();
	}

	/**
	 * True when the panel itself fired the action, as with a key binding on the panel, rather than
	 * a menu or button.
	 */
	private boolean actionWasTriggereFromPanel(ActionEvent event) {
		return this.equals(event.getSource());
	}

	private final class ConfigTableAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigTableAction() {
			super(Labels.configTableLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doConfigTable();
		}
	}

	private final class ConfigFilterAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigFilterAction() {
			super(Labels.configFilterLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doConfigFilter();
		}
	}

	private final class ConfigMaskAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigMaskAction() {
			super(Labels.configMaskLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doConfigMask();
		}
	}

	private final class ConfigSelectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigSelectAction() {
			super(Labels.configSelectLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doConfigSelect();
		}
	}

	private final class SortAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SortAction() {
			super(Labels.orderByLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Holding Ctrl passes true as diff to doOrderBy. The export, import and paste actions
			// read the same modifier in the same way.
			boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			doOrderBy(diff);
		}
	}

	private final class SelectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SelectAction() {
			super(getSelectActionName());
		}

		/**
		 * Öffnen Selektionsmaske anzeigen.
		 *
		 * @param actionEvent das ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			doSelect();
		}
	}

	private final class ExportAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ExportAction() {
			super(Labels.exportLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Pending changes are checked first; if the user cancels the save prompt, no export
			// takes place.
			if (checkForSave(true) == Viewlet.SaveType.CANCEL) {
				return;
			}

			doExport();
		}
	}

	private final class XlsxAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final String sheetName;

		public XlsxAction(String sheetName) {
			super("Excel-Export (*.xlsx)");
			this.sheetName = sheetName;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
				doExcel(diff, sheetName);
			} catch (IOException | UserErrorException | SQLException exc) {
				Global.err(getViewContext(), "Der Excel-Export ist fehlgeschlagen", exc);
			}
		}
	}

	private final class ImportAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ImportAction() {
			super(Labels.importLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			doImport(diff);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this) //
					.add("Name", getValue(Action.NAME)) //
					.add("viewName", getViewName()) //
					.toString();
		}
	}

	private final class UpAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public UpAction() {
			super(Labels.upLabel(), XCNFSettings.getInstance().getUpIcon());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doUp(event);
		}
	}

	private final class DownAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public DownAction() {
			super(Labels.downLabel(), XCNFSettings.getInstance().getDownIcon());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doDown(event);
		}
	}

	private final class CopyAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CopyAction() {
			super(Labels.copyLabel());
			this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// The shared TransferHandler copy action works on the component named as event source,
			// so the event is re-created with the table as source.
			Action copyAction = TransferHandler.getCopyAction();
			copyAction.actionPerformed(new ActionEvent(getCnfTable(), ActionEvent.ACTION_PERFORMED, (String) copyAction.getValue(Action.NAME), EventQueue.getMostRecentEventTime(), 0));
		}
	}

	private final class PasteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public PasteAction() {
			super(Labels.pasteLabel());
			this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			boolean ctrl = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			doPaste(Global.cbList, false, false, ctrl);
		}
	}

	/**
	 * Erweitert oder reduziert die Ansicht und stellt danach die Selektion wieder her.
	 */
	private final class ExpandReduceAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// The selection is saved before the model is expanded or reduced and restored
			// afterwards, so the same rows stay selected when the row set changes.
			saveSelection();
			if (myViewModel.isExpanded()) {
				doReduce();
			} else {
				doExpand();
			}

			restoreSelection();
		}
	}

	private final class InsertAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public InsertAction() {
			super(Labels.insertLabel());
			this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// A key press on the panel inserts only if isActionKeyPanel allows it; menu and button
			// events skip this check.
			if (actionWasTriggereFromPanel(event) && !isActionKeyPanel(true)) {
				return;
			}

			boolean ctrl = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			creatorInsert(ctrl);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this) //
					.add("Name", getValue(Action.NAME)) //
					.add("viewName", getViewName()) //
					.toString();
		}
	}

	private final class InsertCopyAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public InsertCopyAction() {
			super(Labels.insertCopyLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			if (actionWasTriggereFromPanel(event) && !isActionKeyPanel(true)) {
				return;
			}

			doInsertCopy();
		}
	}

	private final class DeleteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public DeleteAction() {
			super(Labels.deleteLabel());
			this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Ends any running cell edit first. If the editor refuses to stop, nothing is deleted.
			if (!EditorControl.stopEditing()) {
				return;
			}

			if (actionWasTriggereFromPanel(event) && !isActionKeyPanel(false)) {
				return;
			}

			// Restores the selection when doDelete returns -1, or when deleted rows stay visible,
			// because in that case the rows do not leave the table.
			if (doDelete(true) == -1 || getViewModel().isShowDeletedRows()) {
				restoreSelection();
			}
		}
	}

	private final class ChangeAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ChangeAction() {
			super(Labels.multipleEditLabel());
			this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK, false));
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			doClusteredChange();
		}
	}

	private final class SaveLayoutAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SaveLayoutAction() {
			super(Labels.saveLayoutLabel());
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			doSaveLayout();
		}
	}

	private final class RefreshAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public RefreshAction() {
			super(Labels.refreshLabel());
			this.putValue(Action.SHORT_DESCRIPTION, Labels.refreshTooltip());
			this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			saveSelection();

			// With Ctrl held, only the selected rows are refreshed; without it, the whole view is
			// reloaded. Either way the selection is restored and the focus returns to the table.
			boolean ctrl = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			if (ctrl) {
				refreshSelected();
			} else {
				doRefresh(true);
			}

			restoreSelection();
			getOptionalJTable().ifPresent(JComponent::requestFocusInWindow);
		}
	}

	private final class ValidateAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ValidateAction() {
			super(Labels.validateLabel());
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			doValidate();
		}
	}

	private final class ValidateFullAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ValidateFullAction() {
			super(Labels.validateFullLabel());
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			doValidateFull();
		}
	}

	private final class HelpAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final URI helpUri;

		public HelpAction(URI helpUri) {
			super("Hilfe");
			this.helpUri = helpUri;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				Desktop.getDesktop().browse(helpUri);
			} catch (IOException exc) {
				Global.err(getViewContext(), "Die URI '" + helpUri + "' kann nicht im Browser angezeigt werden.", exc);
			}
		}
	}

	private final class HistoryAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public HistoryAction() {
			super(Labels.historyLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			if (!EditorControl.stopEditing()) {
				return;
			}

			// The remark is read before the worker starts, so the dialog blocks only the input and
			// not the history run.
			String remark = AreaDialog.open(getComponent(), "Historie Bemerkung", 6, 40);
			Cursors.setWaitCursor(getComponent());
			ProgressDialog<Void> processDialog = new ProgressDialog<>(getTitle() + " Historisierung");
			processDialog.getProgressBar().setIndeterminate(true);
			// The worker is started before the progress dialog is shown, so done() can update the
			// dialog once it is visible.
			new HistoryActionWorker(processDialog, remark).execute();

			Utilities.centerDialogToReference(processDialog, getComponent());
			processDialog.setVisible(true);
		}

		/**
		 * Führt {@link SimpleViewPanel#doHistoryInternal(String)} im Hintergrund aus und zeigt das Ergebnis im Fortschrittsdialog an.
		 */
		private final class HistoryActionWorker extends SwingWorker<HistoryResult, Object> {

			private final ProgressDialog<Void> processDialog;
			private final String remark;

			protected HistoryActionWorker(ProgressDialog<Void> processDialog, String remark) {
				this.processDialog = processDialog;
				this.remark = remark;
			}

			@Override
			protected HistoryResult doInBackground() {
				return doHistoryInternal(remark);
			}

			/**
			 * Runs on the event dispatch thread. The finally block always stops the indeterminate
			 * bar, fills it to the maximum, enables OK and resets the wait cursor set in
			 * actionPerformed, whether the run worked or failed.
			 */
			@Override
			protected void done() {
				try {
					HistoryResult historyResult = get();

					int processedRows = historyResult.processedRows();
					// With no rows processed, no count line is written. Example: 1 gives "1 Objekt
					// historisiert.", 3 gives "3 Objekte historisiert.".
					if (processedRows > 0) {
						String msg = processedRows + " Objekt" + (processedRows > 1 ? "e" : "") + " historisiert.";
						processDialog.getTaskOutput().append(msg);
					}
					if (historyResult.histNr() != null) {
						// %n puts the history number on its own line after the count line.
						processDialog.getTaskOutput().append("%nHistorie-Nr. %d".formatted(historyResult.histNr()));
					}
				} catch (InterruptedException ignored) {
					Loggers.logIgnoredThrowable(logger, ignored);
				} catch (ExecutionException exc) {
					String msg = "Die Historisierung ist fehlgeschlagen!";
					logger.error(msg, exc);
					processDialog.getTaskOutput().append(msg);
					// The error display gives the bar black text on a pink fill with a failure
					// message. Clicking the bar opens the full exception.
					processDialog.getProgressBar().setUI(new BasicProgressBarUI() {

						@Override
						protected Color getSelectionBackground() {
							return Color.BLACK;
						}

						@Override
						protected Color getSelectionForeground() {
							return Color.BLACK;
						}
					});
					processDialog.getProgressBar().setIndeterminate(false);
					processDialog.getProgressBar().setStringPainted(true);
					processDialog.getProgressBar().setForeground(Color.PINK);
					processDialog.getProgressBar().setString(processDialog.getTitle() + " fehlgeschlagen!");
					processDialog.getProgressBar().addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent event) {
							JOptionPanes.showErrorDialog(processDialog, exc.getMessage(), "Achtung", exc);
						}
					});
				} finally {
					processDialog.getProgressBar().setIndeterminate(false);
					processDialog.getProgressBar().setValue(processDialog.getProgressBar().getMaximum());
					processDialog.getOkAction().setEnabled(true);
					Cursors.setDefaultCursor(getComponent());
				}
			}
		}
	}

}
