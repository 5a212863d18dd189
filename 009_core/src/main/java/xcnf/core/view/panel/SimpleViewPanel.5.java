package xcnf.core.view.panel;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.Messages;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.LinkModifier;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.Viewlet.SaveType;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.MaskPane.FillReason;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.SortGridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.CnfTableDialog.OKAction;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.select.SelectDialog;
import xcnf.core.view.select.SimpleSelectDialogPanel;
import xcnf.core.view.table.ViewTable;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
	/** Signals that a commit was canceled. */
	public static final class CommitCanceledException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private CommitCanceledException(String message) { super(message); }
		private CommitCanceledException(Throwable cause) { super(cause); } 
	}
	private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);
    private static final String[] ASK_FOR_SAVE_OPTIONS;
    
	@ConfigurableField(editor = EditorDouble.class, optional = true, label = "Resize Weight")
    @EditorDouble.EdOptsDouble(dflt=1D)
	private double                          resizeWeight = 1.0D;

	private JPanel                          mainPanel;
	private JPanel                          innerMainPanel;
	private JInternalFrame                  parentFrame;
	private JDialog                         parentDialog;

	private ViewModel myViewModel;
	private ViewTable cnfDataTable;
	protected GridColumnModel               myColumnModel;
	private ViewDesc                        myViewDesc;

	protected JPanel                        tablePane;                //left (top) component of splitPane
	protected boolean                       modified;
	protected JSplitPane                    splitPane;
	protected AbstractCmdPanel              myCmdPanel;
	protected FilterPanel                   myFilterPanel;
	protected CnfTableDialog                myCnfTableDialog;
	protected CnfView                       myCnfView;
	private CnfView                         myCnfViewSelect;
	protected CnfMaskDialog                 myCnfMaskDialog;
	protected CnfMaskDialog                 myCnfSelectDialog;
	private SimpleSelectDialogPanel         selectDialogPanel;
	private SelectDialog                    selectDialog;
	private CnfView                         myCnfViewSort;
	private ViewModel                       mySortModel;
	private CnfTableDialog                  myCnfSortDialog;
	private final Map<ActionType,Action>    menuActions = new EnumMap<>(ActionType.class);
	private boolean                         inTabbed;

	private boolean                         rebuildSelectPane;

	protected boolean                       ignoreCheckForSaveDetail;

	@Override
	public final void setInTabbed(boolean inTabbed) { this.inTabbed = inTabbed; }

	@Override
	public final ViewDescModifier getLinkModifier(String spec) {
		LinkModifier lm = new LinkModifier(myViewModel, ViewPanels.selectedModelRowOf(this), spec);
		return lm;
	}

	@Override
	public final ColumnDescModifier getLinkCdModifier(String spec) {
		SimpleColumnDescModifier cdm = new SimpleColumnDescModifier(spec);
		return cdm;
	}

	private XTabbedPane buildTabbedPane() {
		getLinkDescs();
		XTabbedPane tabbedPane = new XTabbedPane();
		JComponent comp = tabbedPane.build(myCnfView, this);
		return comp == null ? null : tabbedPane;
	}

	@Override
	public final void resetTvp() {
    	getOptionalJTable().ifPresent(JTable::clearSelection);
		if(getVerticalTabbedPane() != null) {
			getVerticalTabbedPane().reset();
			getVerticalTabbedPane().setMasterSelected(false);
		}
	}
	@Override
	public final void activateTab(String tabName) {
		if(getHorizontalTabbedPane() != null) { getHorizontalTabbedPane().activateTab(tabName); }
	}
	@Override
	public void fillMaskPane(FillReason fillReason) {
		if(getHorizontalTabbedPane() == null) { return; }
		getHorizontalTabbedPane().fill(fillReason);
		updateButtonAndActionStatus();
	}
	private void notifyCmdPanel(int[] selected) {
		// Tells the command panel which rows are now selected; a panel without a command panel
		// skips this.
		if(myCmdPanel != null) { myCmdPanel.selectionChanged(selected); }
	}

	private void updateTabbedPane() {
		XTabbedPane tabbedPane = buildTabbedPane();
		// buildTabbedPane returns null when the view yields no tab component, so the split pane is
		// taken apart and the table goes back to the center of the main panel on its own.
		if(tabbedPane == null) { // no tabbed mask pane any more
			if(getHorizontalTabbedPane() != null) {
				splitPane.remove(tablePane);
				mainPanel.remove(splitPane);
				mainPanel.add(tablePane, BorderLayout.CENTER);
			}
		} else if(getHorizontalTabbedPane() == null) { // now tabbed mask pane
			mainPanel.remove(tablePane);
			if(splitPane == null) {
				// The split pane is built once, with its orientation taken from the view
				// description, and is reused on later rebuilds; the resize weight applies only
				// when it is first made.
				makeSplitPane(myViewDesc.isHorizontalSplit() ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
				splitPane.setResizeWeight(resizeWeight);
			}
			splitPane.setTopComponent(tablePane);
			splitPane.setBottomComponent(tabbedPane.getComponent());
			mainPanel.add(splitPane, BorderLayout.CENTER);
		} else { // xtp not null; display in tabbedpane
			// Both tabbed panes already exist, so the new one replaces the old in place. Without a
			// split pane, the main panel is cleared and shows only the tabbed component.
			setHorizontalTabbedPane(tabbedPane);
			if(splitPane != null) {
				splitPane.setBottomComponent(getHorizontalTabbedPane().getComponent());
			} else { // no split pane yet
				mainPanel.removeAll();
				mainPanel.add(getHorizontalTabbedPane().getComponent(), BorderLayout.CENTER);
			}
			addTabbedPaneListener();
		}
		// This runs on every branch, so the stored pane is null exactly when no mask pane is
		// shown, and fillMaskPane returns early in that case.
		setHorizontalTabbedPane(tabbedPane);
		fillMaskPane(FillReason.LOAD_PANE);
		// Pack the owning frame or dialog so it adapts to the components that were added or
		// removed.
		if(parentFrame != null) { parentFrame.pack(); }
		if(parentDialog != null) { parentDialog.pack(); }
	}

	@Override
	public final boolean stopEditing() { return EditorControl.stopEditing(); }

	public final boolean stopEditingAndRequestFocus() {
		boolean stopped = stopEditing();
		if(stopped) { getOptionalJTable().ifPresent(JComponent::requestFocusInWindow); }
		return stopped;
	}
	
	@Override
	public final boolean checkForModification() {
		if((getVerticalTabbedPane() != null && getVerticalTabbedPane().checkForModification())
		|| (getHorizontalTabbedPane() != null && getHorizontalTabbedPane().checkForModification())) { return true; }
		if(getViewModel().isModified()) { return true; }
		if(getViewDesc().isInternalLayoutModified() == false || XCNFSettings.getInstance().isLayoutQuestion() == false) { return false; }
		return true;
	}

	@Override
	public SaveType checkForSave(boolean reload) {
		if(! stopEditing())                                                                                     { return SaveType.CANCEL; }
		if(getVerticalTabbedPane() != null   && checkVerticalTabbedPaneForSave(reload) == SaveType.CANCEL)      { return SaveType.CANCEL; }
		if(getHorizontalTabbedPane() != null && checkHorizontalTabbedPaneForSave(reload) == SaveType.CANCEL) { return SaveType.CANCEL; }
		SaveType result = checkForSaveData(reload);
		if(result == SaveType.CANCEL || (reload == false && checkForSaveLayout() == SaveType.CANCEL)) {
			return SaveType.CANCEL;
		}
		return result;
	}
	/**
	 * Asks the user about unsaved data only when the panel is modified and the detail check is not
	 * turned off. Otherwise the result is REFRESH on reload and NONE when not reloading.
	 */
	private SaveType checkForSaveData(boolean reload) {
		if(! ignoreCheckForSaveDetail && isModified()) {
			throwIllegalStateExceptionIfNotOnEventDispatchThread();
			String question = MessageFormat.format(Messages.i18n("XCNFCORE410"), getTitle());
			// A closed dialog returns CLOSED_OPTION, which falls to the default case and is
			// treated as cancel.
			int result = JOptionPane.showOptionDialog(getComponent(), question, Messages.i18n("XCNFCORE411"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, ASK_FOR_SAVE_OPTIONS, ASK_FOR_SAVE_OPTIONS[0]);
			SaveType type;
			switch(result) {
			case JOptionPane.YES_OPTION:    type = doCommitData(); break;
			// On reload, "no" throws away the edits at once: it saves the selection and refreshes
			// with an empty condition, so NONE tells the caller that no further reload is needed.
			case JOptionPane.NO_OPTION:     if(reload) {
			                                   resaveSelection();
			                                   refresh(false, true, Condition.of());
			                                   type = SaveType.NONE;
			                                } else { type = SaveType.REFRESH; }
			                                                       break;
			case JOptionPane.CANCEL_OPTION: type = SaveType.CANCEL; break;
			default:                        type = SaveType.CANCEL; break;
			}
			return type;
		} else {
			return reload ? SaveType.REFRESH : SaveType.NONE;
		}
	}
	/**
	 * Commits the top panel. A CommitCanceledException is logged as handled and turned into
	 * CANCEL, so the close or reload that asked for the commit stops.
	 */
	private SaveType doCommitData() {
		try {
			doCommitOnTopPanel();
			return SaveType.SAVE;
		} catch(CommitCanceledException exc) {
			Loggers.logHandledThrowable(logger, exc);
			return SaveType.CANCEL;
		}
	}
	protected SaveType checkForSaveLayout() {
		if(XCNFSettings.getInstance().isLayoutQuestion() && getViewDesc().isInternalLayoutModified()) {
			throwIllegalStateExceptionIfNotOnEventDispatchThread();
			String question = "Möchten Sie die Layout-Änderungen in " + getTitle() + " sichern?";
			int result = JOptionPane.showConfirmDialog(getComponent(), question, "Layoutsicherung", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			SaveType type;
			switch(result) {
			case JOptionPane.YES_OPTION:    doSaveLayout();
			                                type = SaveType.SAVE; break;
			// "No" restores the stored layout profile and then saves it, so the
			// internal-layout-modified flag no longer asks on later checks.
			case JOptionPane.NO_OPTION:     doLoadLayout(ViewContexts.getLayoutProfileFor(getViewContext()));
											doSaveLayout();
			                                type = SaveType.REFRESH; break;
			case JOptionPane.CANCEL_OPTION: type = SaveType.CANCEL; break;
			default:                        type = SaveType.CANCEL; break;
			}
			return type;
		} else {
			return SaveType.NONE;
		}
	}
	/**
	 * Modal dialogs have to run on the Swing event thread, so asking from any other thread fails
	 * fast with the view name instead of blocking.
	 */
	private void throwIllegalStateExceptionIfNotOnEventDispatchThread() {
		if(SwingUtilities.isEventDispatchThread() == false) {
			throw new IllegalStateException(String.format("Discouraged request for user input while not on EventDispatchThread. Context view name: %s", getViewName()));
		}
	}

	@Override
	public boolean checkForSaveOnClose() {
		if(! stopEditing())                          { return true;  }
		// Returns true when closing must be vetoed, either because an edit could not be stopped or
		// because the user canceled the save question.
		if(checkForSave(false) == SaveType.CANCEL) { return true;  } else { return false; }
	}

	@Override public boolean isModified() { return modified; }
	/**
	 * Checks the panel itself first, then any modified content nested below either tabbed pane.
	 */
	@Override public final boolean isModifiedRecursive() {
		if(isModified()) { return true; }
		TabbedViewPanel tvp = getVerticalTabbedPane();
		if(tvp != null && tvp.isAnyModifiedRecursive()) { return true; }
		XTabbedPane xtp = getHorizontalTabbedPane();
		return xtp != null && xtp.isAnyModifiedRecursive();
	}
	protected void setModified(boolean newValue) {
		boolean oldValue = modified;
		// The property change fires only on a real change of value, so listeners never get a
		// change where the old and new values are equal.
		if(newValue != oldValue) {
			modified = newValue;
			firePropertyChange("modified", oldValue, newValue);
		}
	}

	/**
	 * Ctrl+Up or Ctrl+Down copies the selected cell into the row above or below it. With Alt also
	 * held, it writes the value plus one instead. The event is consumed before the checks, so the
	 * table's own Ctrl+arrow handling never runs.
	 */
	private void copyCell(KeyEvent event) {
		int code = event.getKeyCode();
		if(!event.isControlDown() || (code != KeyEvent.VK_DOWN && code != KeyEvent.VK_UP)) { return; }

		event.consume();

		if(! stopEditing()) { return; }

		JTable table = getOptionalJTable().orElseThrow();
		int viewRowIndex = table.getSelectedRow();
		// Nothing happens when no cell is selected, the target row is out of range, or the target
		// cell is not editable in the model.
		if(viewRowIndex == -1) { return; }
		int viewColumnIndex = table.getSelectedColumn();
		if(viewColumnIndex == -1) { return; }

		int nextViewRowIndex;
		if(code == KeyEvent.VK_DOWN) {
			nextViewRowIndex = viewRowIndex+1;
			if(nextViewRowIndex >= table.getRowCount()) { return; }
		} else {
			nextViewRowIndex = viewRowIndex-1;
			if(nextViewRowIndex <= -1) { return; }
		}
		int nextModelRowIndex = table.convertRowIndexToModel(nextViewRowIndex);
		int modelColumnIndex = table.convertColumnIndexToModel(viewColumnIndex);
		// Editability is checked on model indices, because the table may sort rows or reorder
		// columns. For example, view row 3 may be model row 7.
		if(!myViewModel.isCellEditable(nextModelRowIndex, modelColumnIndex)) { return; }

		if(event.isAltDown()) {
			// increment value
			int val = (int)table.getValueAt(viewRowIndex, viewColumnIndex);
			table.setValueAt(val+1, nextViewRowIndex, viewColumnIndex);
		} else {
			// copy value
			Object value = table.getValueAt(viewRowIndex, viewColumnIndex);
			table.setValueAt(value, nextViewRowIndex, viewColumnIndex);
		}
		
		// The selection moves to the target cell, so repeated key presses fill a whole column one
		// row at a time.
		JTables.selectViewRowOf(table,nextViewRowIndex,viewColumnIndex);
		table.requestFocus();
	}
	
	protected void doConfigTable() {
		if(! stopEditing()) { return; }
		saveColumnLayout();
		if(myCnfTableDialog == null) {
			AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
			// On OK, the select panel is dropped and the select view is rebuilt only if it already
			// existed, so the select pane picks up the new column configuration.
			final OKAction configAction = () -> {
				selectDialogPanel = null;
				if(myCnfViewSelect != null) { myCnfViewSelect = makeCnfViewSelect(); }
				configureTable(false, myCnfTableDialog.isScrollable(), myCnfTableDialog.getButtons());
			};
			// The dialog is created once and reused. Its columns are therefore the ones present
			// when the dialog was first opened.
			myCnfTableDialog = new CnfTableDialog(1, configAction, myViewDesc, cds, myCnfView, true, isScrollbarFlagVisible());
			myCnfTableDialog.setTitle(Labels.configTableTitle());
		}
		Utilities.centerDialogToReference(myCnfTableDialog, getComponent());
		myCnfTableDialog.setVisible(true);
	}
	protected boolean isScrollbarFlagVisible() { return true; }
	@Override
	public final void configureTable(boolean save, boolean scrollable, int buttons) {
		if(save) { saveColumnLayout(); }
		cnfDataTable.configure(myColumnModel);
		layoutDataTable();
		rebuildScrollPane(scrollable);
		rebuildButtons(buttons);
		// Marks the select pane to be rebuilt before its next use, because the columns may have
		// changed.
		rebuildSelectPane = true;
	}

	private void doConfigMask() {
		myCnfView = makeColumnCnfView();
		// The mask dialog is built again each time, from a fresh column view.
		myCnfMaskDialog = new CnfMaskDialog(ViewPanels.getOwnerOf(this), this, myCnfView);
		if(! stopEditing()) { return; }
		Utilities.centerDialogToReference(myCnfMaskDialog, getComponent());
		myCnfMaskDialog.setVisible(true);
		// The tabbed pane is rebuilt only when the view uses one. The selected tab index is then
		// set again so the mask fills for the current selection.
		if(! myViewDesc.isTabbedPane()) { return; }
		updateTabbedPane();
		if(getHorizontalTabbedPane() == null) { return; }
		getHorizontalTabbedPane().getTabbedPane().ifPresent(tabbedPane -> {
			int index = tabbedPane.getSelectedIndex();
			if(index == -1 || index >= tabbedPane.getTabCount()) { return; }
			tabbedPane.setSelectedIndex(index);
			fillMaskPane(FillReason.SELECTION_CHANGED);
		});
	}
	private void doConfigSelect() {
		if(! stopEditing()) { return; }
		if(myCnfSelectDialog == null) { makeCnfSelectDialog(); }
		myCnfSelectDialog.setVisible(true);
	}
	private void doOrderBy(boolean revert) {
		if(! stopEditing()) { return; }
		// The selection is saved before sorting and restored afterwards, so the same records stay
		// selected after the order changes.
		saveSelection();
		if(revert) {
			revertSort();
		} else {
			if(myCnfSortDialog == null) { makeCnfSortDialog(); }
			Utilities.centerDialogToReference(myCnfSortDialog, getComponent());
			myCnfSortDialog.setVisible(true);
			// The sort dialog is disposed after each use but stays referenced, so the next call
			// shows the same instance again.
			myCnfSortDialog.dispose();
		}
		restoreSelection();
	}

	private void makeCnfViewSort() {
		AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
		SortGridColumnModel sortGridModel = new SortGridColumnModel(getViewContext(), cds, GridColumnModel.Type.SORT);
		sortGridModel.setModel(myViewModel);
		sortGridModel.init();
		myCnfViewSort = makeConfViewSort(sortGridModel);
		mySortModel = myCnfViewSort.getGridModel();
	}
	private void makeCnfSortDialog() {
		if(myCnfViewSort == null) { makeCnfViewSort(); }
		AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
		final OKAction sortAction = () -> persistentSort(mySortModel);
		myCnfSortDialog = new CnfTableDialog(3, sortAction, myViewDesc, cds, myCnfViewSort, false, true);
	}
	protected void revertSort() {
		myViewModel.revertSort();
		sortOnLoad();
		cnfDataTable.resetHeader();
	}
	protected CnfView makeConfViewSort(ViewModel model) { return new CnfViewSort(myViewModel, model, 1, null); }
	protected void persistentSort(ViewModel sortModel) {
		sortModel.setExpanded(false);
		// Sorting is applied only when a SORT menu action has been registered.
		boolean applyOnlyIfSortHasBeenMadeAvailabe = menuActions.containsKey(ActionType.SORT);
		if(applyOnlyIfSortHasBeenMadeAvailabe) {
			// Sort columns are applied from last to first with non-persistent sorts. The first
			// entry is applied last and so becomes the primary key.
			for(int i=sortModel.getRowCount()-1; i>=0; --i) {
				// The sort grid rows are mapped to the innermost base model to find each row's
				// column description.
				int baseIndex = ViewModels.getInnermostBaseRow(sortModel, i);
				AbstractColumnDesc columnDesc = ((GridColumnModel)ViewModels.getInnermostViewModel(sortModel)).getColumnDescOfRow(baseIndex);
				doPersistentSortColumn(columnDesc);
			}
		}
	}
	protected void doPersistentSortColumn(AbstractColumnDesc columnDesc) {
		int columnIndex = myViewModel.findColumn(columnDesc.columnName);
		myViewModel.sort(columnIndex, ! columnDesc.sortDesc, columnDesc.sortCtrl, false);
	}

	private void doConfigFilter() {
		if(myFilterPanel == null || ! stopEditing()) { return; }
		AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
		GridColumnModel filterGridModel = new GridColumnModel(getViewContext(), cds, GridColumnModel.Type.FILTER);
		filterGridModel.init();
		final CnfView cnfView = new CnfView(null, myViewModel, filterGridModel, 1, false);
		final OKAction filterAction = this::configFilter;
		final CnfTableDialog             filter = new CnfTableDialog(4, filterAction, myViewDesc, cds, cnfView, false, true);
		Utilities.centerDialogToReference(filter, getComponent());
		filter.setVisible(true);
		filter.dispose();
	}
	/**
	 * Packing the frame can change the maximized state of the selected desktop frame. The state
	 * from before the resize is restored afterwards, and a veto is only logged.
	 */
	private void resizeParentFrame(Dimension dim) {
		boolean maximized = false;
		JDesktopPane desktopPane = XcnfInternalFrame.getDesktop();
		if(desktopPane != null) {
			JInternalFrame selectedFrame = desktopPane.getSelectedFrame();
			maximized = selectedFrame != null && selectedFrame.isMaximum();
		}
		
		parentFrame.setPreferredSize(dim);
		parentFrame.pack();
		parentFrame.repaint();
		
		if(desktopPane != null) {
			JInternalFrame frame = desktopPane.getSelectedFrame();
			if(frame != null) {
				if(frame.isMaximum() != maximized) {
					try {
						frame.setMaximum(maximized);
					} catch(PropertyVetoException ignored) {Loggers.logIgnoredThrowable(logger, ignored);}
				}
			}
		}
	}
	private void configFilter() {
		if(myFilterPanel == null) { return; }
		// The current size is captured before the filter panel is swapped and set again
		// afterwards, so the window keeps its size instead of shrinking or growing to the new
		// panel.
		Dimension dim = null;
		if(parentFrame != null) {
			dim = parentFrame.getSize();
		} else if(parentDialog != null) {
			dim = parentDialog.getSize();
		}
		if(myFilterPanel instanceof SimpleFilterPanel) {
			SimpleFilterPanel filterPanel = (SimpleFilterPanel)myFilterPanel;			
			filterPanel.loadUsr();
			if(innerMainPanel != null) {
				innerMainPanel.remove(myFilterPanel.getFilterPanelComponent());
				// The filter panel is replaced by a copy, and the copy is put in the same north
				// position.
				myFilterPanel = filterPanel.copy();
				innerMainPanel.add(myFilterPanel.getFilterPanelComponent(), BorderLayout.NORTH);
				innerMainPanel.revalidate();
				innerMainPanel.repaint();
			}
		}
		if(parentFrame != null) {
			resizeParentFrame(dim);
		} else if(parentDialog != null) {
			parentDialog.setPreferredSize(dim);
			parentDialog.pack();
			parentDialog.repaint();
		}
	}

	/**
	 * Returns true when the selection was canceled. This includes an edit that cannot be stopped,
	 * a canceled save question, or no select dialog being available.
	 */
	protected boolean doSelect() {
		boolean isCancelled = true;
		if(! stopEditing())                                    { return isCancelled; }
		// Unsaved data is handled with reload semantics before a new selection replaces the loaded
		// rows.
		if(checkForSave(true) == SaveType.CANCEL)           { return true; }
		if(myCnfSelectDialog == null)                          { makeCnfSelectDialog(); }
		makeSelectDialog(false, true, null);
		if(selectDialog != null) {
			selectDialogPanel.reload();
			Utilities.centerDialogToReference(selectDialog, Global.getMainFrame());
			selectDialog.setVisible(true);
			isCancelled = selectDialog.isCancelled();
			selectDialog.dispose();
			// The select dialog is disposed and its reference cleared, so each call builds a fresh
			// one.
			selectDialog = null;
		} else {
			isCancelled = true;
		}
		updateButtonAndActionStatus();
		return isCancelled;
	}
}
