/*
 * Provides the command bar for a comparison table whose rows carry a sort code ($XSORT), a type
 * ($XTYP) and flags such as $XMOD and $XINS. The delete, copy and insert buttons edit the base
 * model under the current selection, and markRows then reselects the affected rows. A selection
 * listener enables only the buttons that fit every selected row. Save commits the view panel, and
 * a close button appears only when parseParams received "dialog" before init ran. Bulk edits run
 * with model listeners disabled and turn them back on before reselecting.
 */
package xcnf.core.view.importer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmpCmdPanel extends AbstractCmdPanel
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(CmpCmdPanel.class);

	private JButton delButton;
	private JButton copyButton;
	private JButton insButton;
	
	/**
	 * insert writes this into $XTYP of each new row, marking it as the upper partner of a pair.
	 */
	private final Integer myDst = 1;
	/**
	 * insert gives this sort code (modified) to both the source row and its new partner.
	 */
	private final Integer mySort = 2;
	
	/**
	 * Only parseParams sets this and init reads it, so parseParams must run first.
	 */
	private boolean hasOk;
	
	public CmpCmdPanel()
	{
		super(new BorderLayout());
	}

	@Override
	public void parseParams(Object params)
	{
		if ("dialog".equals(params)) {
			hasOk = true;
		}
		
	}

	@Override
	public void init()
	{
		JPanel cmdPanel = new JPanel();
		
		delButton = new XJButton("Löschen");
		delButton.addActionListener(e -> doDel());
		copyButton = new XJButton("Übernehmen");
		copyButton.addActionListener(e -> doCopy());
		insButton = new XJButton("Einfügen");
		insButton.addActionListener(e -> doIns());
		cmdPanel.add(delButton);
		cmdPanel.add(copyButton);
		cmdPanel.add(insButton);
		
		add(cmdPanel, BorderLayout.CENTER);
		
		Action saveAction = new AbstractAction(Labels.saveLabel())
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				doSave();
			}
		};
		JButton saveButton = new XJButton(saveAction);
		// The save action is also registered with the panel's action handler under a fixed code,
		// so it can be triggered without this button.
		getViewPanel().getActionHandler().add(saveAction, 32);

		cmdPanel = new JPanel();
		cmdPanel.add(saveButton);
		if (hasOk) {
			JButton okButton = new XJButton(Labels.closeLabel());
			okButton.addActionListener(e -> doOk());
			cmdPanel.add(okButton);
		}
		add(cmdPanel, BorderLayout.EAST);
		
		// Buttons are recomputed only after a selection change has settled; without a table no
		// listener is added.
		getViewPanel().getOptionalJTable().ifPresent(table -> table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				adjustButtons();
			}
		}));
	}

	/**
	 * All three buttons start enabled, and each selected row switches off the ones that don't
	 * apply, so a button stays on only if it fits every row. Example: selecting a deleted row (1)
	 * and a modified row (2) turns all three off, because 1 disables copy and insert and 2
	 * disables delete and insert. Any other sort code changes nothing.
	 */
	private void adjustButtons()
	{
		if (ViewPanels.isSelectionEmpty(getViewPanel())) {
			delButton.setEnabled(false);
			copyButton.setEnabled(false);
			insButton.setEnabled(false);
		}
		else {
			delButton.setEnabled(true);
			copyButton.setEnabled(true);
			insButton.setEnabled(true);
			CmpViewModel cmpViewModel = (CmpViewModel)getViewPanel().getViewModel().getBaseModel();
			int sortIndex = cmpViewModel.getSortIndex();
			for (int row: ViewPanels.selectedModelRowsOf(getViewPanel())) {
				// Selected indices refer to the view model and must be mapped to base rows before
				// the sort column is read.
				int sort = (Integer)cmpViewModel.getValueAt(getViewPanel().getViewModel().getBaseRow(row), sortIndex);
				// Sortierkennung wie in CmpRenderer: 1 gelöscht, 2 modifiziert, 3 eingefügt, 4 leer
				switch (sort) {
				case 1:
					copyButton.setEnabled(false);
					insButton.setEnabled(false);
					break;
				case 2:
					delButton.setEnabled(false);
					insButton.setEnabled(false);
					break;
				case 3:
					delButton.setEnabled(false);
					copyButton.setEnabled(false);
					break;
				case 4:
					delButton.setEnabled(false);
					copyButton.setEnabled(false);
					insButton.setEnabled(false);
					break;
				}
			}
		}
	}

	/** 
	 * Löscht die selektierten Zeilen
	 */
	private void doDel()
	{
		int[] selectedRows = ViewPanels.selectedModelRowsOf(getViewPanel());

		ViewModel model = getViewPanel().getViewModel();
		// Listeners stay off during the bulk delete and are turned back on afterwards.
		model.setListenersDisabled(true);
		model.deleteRows(selectedRows);
		model.setListenersDisabled(false);
	}
	
	/**
	 * Übernimmt die Werte modifizierter Zeilen in die jeweils darüberliegende Zeile
	 */
	private void doCopy()
	{
		CmpViewModel cmpViewModel = (CmpViewModel)getViewPanel().getViewModel().getBaseModel();
		boolean[] cmpColumn = cmpViewModel.getCmpColumn();
		
		ViewModel model = getViewPanel().getViewModel();
		int[] selectedRows = ViewPanels.selectedModelRowsOf(getViewPanel());
		int[] copied = new int[selectedRows.length];

		// The selection is mapped to base-row indices in place, because every later read and write
		// goes to the base model.
		for (int i = 0; i < selectedRows.length; ++i) {
			selectedRows[i] = model.getBaseRow(selectedRows[i]);
		}
		
		cmpViewModel.setListenersDisabled(true);
		for (int i = 0; i < selectedRows.length; ++i) {
			int row = selectedRows[i];
			int typ = ViewModels.getValueAt(cmpViewModel, row, "$XTYP", Integer.class);
			// Only type 2 rows, the lower partner of a pair, are copied; the others get -1 so that
			// markRows selects nothing for them.
			if (typ != 2) {
				copied[i] = -1;
				continue;
			}

			// The compared columns go into the row directly above; for example, base row 8
			// overwrites row 7.
			copy(cmpViewModel, row, row - 1, cmpColumn);
			copied[i] = row - 1;
			
			ViewModels.setValueAt(cmpViewModel, Boolean.FALSE, row, "$XMOD");
			ViewModels.setValueAt(cmpViewModel, Boolean.FALSE, row - 1, "$XMOD");
		}
		
		cmpViewModel.setListenersDisabled(false);
		// Runs after listeners are back on, so the updated upper rows get selected.
		markRows(copied);
	}

	/**
	 * Only columns whose flag is true are copied, so copyColumn needs at least getColumnCount
	 * entries.
	 */
	private static void copy(ViewModel viewModel, int srcRow, int dstRow, boolean[] copyColumn)
	{
		int columns = viewModel.getColumnCount();
		for (int columnIndex = 0; columnIndex < columns; ++columnIndex) {
			if (copyColumn[columnIndex]) {
				Object value = viewModel.getValueAt(srcRow, columnIndex);
				viewModel.setValueAt(value, dstRow, columnIndex);
			}
		}
	}

	/**
	 * Fügt eine neue Zeile oberhalb des selektierten Bereichs ein
	 */
	public void doIns()
	{
		logger.debug("doIns");
		CmpViewModel cmpViewModel = (CmpViewModel)getViewPanel().getViewModel().getBaseModel();
		boolean[] cmpColumn = cmpViewModel.getCmpColumn();
		
		ViewModel model = getViewPanel().getViewModel();
		int[] selectedRows = ViewPanels.selectedModelRowsOf(getViewPanel());
		
		for (int i = 0; i < selectedRows.length; ++i) {
			selectedRows[i] = model.getBaseRow(selectedRows[i]);
		}
		
		cmpViewModel.setListenersDisabled(true);
		int[] inserted = new int[selectedRows.length];

		// Every new row is created before any row moves, because moveRow works out each move from
		// the distance between the source row and its new row.
		for (int i = 0; i < selectedRows.length; ++i) {
			inserted[i] = insert(cmpViewModel, selectedRows[i], cmpColumn);
		}
		// moveRow also updates entries of selectedRows whose rows were shifted, and it stores each
		// new row's final index in inserted.
		for (int i = 0; i < selectedRows.length; ++i) {
			inserted[i] = moveRow(cmpViewModel, i, selectedRows, inserted);
		}
		
		cmpViewModel.setListenersDisabled(false);
		markRows(inserted);
	}
	
	/**
	 * Clears the table selection, then selects every view row whose base row appears in touched,
	 * mapping each view row back to its base row.
	 */
	private void markRows(int[] touched)
	{
		ViewModel viewModel = getViewPanel().getViewModel();
		
		getViewPanel().getOptionalJTable().ifPresent(table -> {	
			table.clearSelection();
			int rows = viewModel.getRowCount();
			for (int i = 0; i < rows; ++i) {
				int baseRow = viewModel.getBaseRow(i);
				if (inTouched(touched, baseRow)) {
					table.addRowSelectionInterval(i, i);
				}
			}
		});
	}

	private static boolean inTouched(int[] inserted, int row)
	{
		for (int elem: inserted) {
			if (elem == row) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a row and fills its compared columns from srcRow. It marks the new row as type 1, gives
	 * both rows sort code 2 and clears $XINS on the source, then returns the new row's index for
	 * moveRow.
	 */
	private int insert(ViewModel viewModel, int srcRow, boolean[] copyColumn)
	{
		int dstRow = viewModel.insertRow();
		logger.debug("Inserted new row '{}' into view '{}'.", dstRow, viewModel.getViewDesc().getViewName());
		copy(viewModel, srcRow, dstRow, copyColumn);
		ViewModels.setValueAt(viewModel, myDst, dstRow, "$XTYP");
		ViewModels.setValueAt(viewModel, mySort, srcRow, "$XSORT");
		ViewModels.setValueAt(viewModel, Boolean.FALSE, srcRow, "$XINS");
		ViewModels.setValueAt(viewModel, mySort, dstRow, "$XSORT");
		
		return dstRow;
	}

	/**
	 * Lifts the source row past rows above it with code 3 or 4. It stops below a row with code 1
	 * or 2, or right after passing a code 4 row. The new row is then lifted until it sits directly
	 * above the source. Example, if each upElement call moves one place: the source is at 5, row 4
	 * has code 2, and the new row is at 10. moves is 5, the new row climbs to 5, and
	 * adjustSelected pushes the source to 6.
	 */
	private static int moveRow(ViewModel viewModel, int selIndex, int[] selected, int[] inserted)
	{
		int srcRow = selected[selIndex];
		while (srcRow > 0) {
			int sort = ViewModels.getValueAt(viewModel, srcRow - 1, "$XSORT", Integer.class);
			if (sort <= 2) {
				break;
			}
			srcRow = viewModel.upElement(srcRow);
			adjustSelected(selected, srcRow);
			if (sort == 4) {
				break;
			}
		}
		selected[selIndex] = srcRow;

		int moves = inserted[selIndex] - selected[selIndex];
		int insRow = inserted[selIndex];
		for (int i = 0; i < moves; ++i) {
			insRow = viewModel.upElement(insRow);
			adjustSelected(selected, insRow);
		}
		return insRow;
	}

	/**
	 * The row previously at the index that upElement returned is pushed down one place, so
	 * selected entries equal to that index are incremented to keep following it.
	 */
	private static void adjustSelected(int[] selected, int row)
	{
		for (int i = 0; i < selected.length; ++i) {
			if (selected[i] == row) {
				selected[i]++;
			}
		}
	}

	private void doSave()
	{
		getViewPanel().doCommit();
	}

	private void doOk()
	{
		// Pending changes are checked before the window goes away; a dialog is disposed, while a
		// frame is only hidden.
		getViewPanel().checkForSaveOnClose();
		JDialog dialog = getViewPanel().getParentDialog();
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
		}
		else {
			getViewPanel().getParentFrame().setVisible(false);
		}
	}

}
