/*
 * A modal dialog wraps a SimpleSelectDialogPanel so the user can edit selection criteria and then
 * query that panel's view panel. OK runs a fresh query, and Add, Intersect and Subtract combine
 * the new result with the current rows. Cancel or closing the window restores the criteria saved
 * by init. When the save-selection setting is on, Load and Store open a second dialog over one
 * lazily built search-preferences view panel, and criteriaMode tells that panel's selection
 * listener when to enable its OK button. Showing the dialog registers it as the editor listener,
 * so finishing a cell edit moves focus to OK.
 */
package xcnf.core.view.select;

import com.google.common.base.Suppliers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.Cursors;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.CtrlButton;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorListener;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.OkAbbCmdPanel;
import xcnf.core.view.query.Condition;

public final class SelectDialog extends JDialog implements EditorListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Records which preferences dialog is open. loadCriteria and storeCriteria set it before
	 * showing that dialog and reset it to NONE in their finally blocks.
	 */
	private enum CriteriaMode {
		NONE, LOAD, STORE
	}

	/**
	 * These are the type codes passed to select(). NORMAL clears the model and reruns the query,
	 * while the other three delegate to the panel's addSelect, intersectSelect and diffSelect.
	 */
	static final int NORMAL_SELECT = 1;
	static final int UNION_SELECT = 2;
	static final int INTERSECT_SELECT = 3;
	static final int DIFF_SELECT = 4;

	private final JButton allOffButton = new XJButton(true);
	private final JButton layoutButton = new XJButton(true);
	private final JButton addButton = new XJButton(true);
	private final JButton intersectButton = new XJButton(true);
	private final JButton diffButton = new XJButton(true);
	private final JButton loadButton = new CtrlButton(true);
	private final JButton storeButton = new CtrlButton(true);
	private final JButton okButton = new CtrlButton(true);
	private final JButton cancelButton = new XJButton(true);

	/**
	 * The west part holds all-off and layout, the center holds load and store (only when
	 * save-selection is enabled), and the east part holds cancel, the three set operations and OK.
	 */
	private final JPanel buttonPanel = new JPanel(new BorderLayout());
	private final JPanel ocPanel = new JPanel();
	private final JPanel mPanel = new JPanel();
	private final JPanel sPanel = new JPanel();
	private final JPanel mainPanel = new JPanel(new BorderLayout());

	private final String myViewName;
	private final SimpleSelectDialogPanel mySelectPanel;

	private CriteriaMode criteriaMode = CriteriaMode.NONE;

	/**
	 * Defaults to false. Cancel sets it to true and OK clears it after its query, while Add,
	 * Intersect and Subtract leave it unchanged.
	 */
	private boolean hasBeenCancelled;

	/**
	 * Read once per dialog. It switches the preference storage between BDO_NR, B.ERZ_BENUTZER_NR,
	 * GEW_SEL_BDO and VIEW_NAME on one side and ID, CREATOR, XCNF_SEARCH_PREFERENCES and CONTEXT
	 * on the other.
	 */
	private final boolean legacyMode = XCNFSettings.getInstance().isSaveSelLegacyMode();
	private final String preferencesIdColumnName = legacyMode ? "BDO_NR" : "ID";
	private final String preferencesCreatorColumnName = legacyMode ? "B.ERZ_BENUTZER_NR" : "CREATOR";
	/**
	 * The preferences panel is built on the first Load or Store and reused afterwards, so its
	 * selection listener is registered only once.
	 */
	private final Supplier<ViewPanel> searchPreferencesViewPanelSupplier = Suppliers
			.memoize(this::makeSearchPreferencesViewPanel);

	/**
	 * Holds the id of the last loaded or stored preference row and stays null until then. It is
	 * used to preselect that row when a preferences dialog opens again.
	 */
	private Long preferencesId;

	public SelectDialog(Window parent, String viewName, SimpleSelectDialogPanel panel) {
		super(parent, ModalityType.DOCUMENT_MODAL);
		myViewName = viewName;
		mySelectPanel = panel;
		init();
		pack();
	}

	/**
	 * When enter is true the OK button is clicked, so the selection runs right after the edit
	 * ends.
	 */
	@Override
	public void editingStopped(boolean enter) {
		okButton.requestFocus();
		if (enter) {
			okButton.doClick();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			okButton.requestFocus();
			EditorControl.pushListener(this);
			Cursors.setDefaultCursor();
		} else {
			EditorControl.popListener();
		}
		super.setVisible(visible);
	}

	public boolean isCancelled() {
		return this.hasBeenCancelled;
	}

	private void init() {
		// Closing the window takes the same path as Cancel, so the panel is restored and the
		// dialog reports cancelled; Cancel hides the dialog itself.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				cancelButtonActionPerformed();
			}
		});
		allOffButton.setText(Labels.allOffLabel());
		allOffButton.addActionListener((event) -> allOffButtonActionPerformed());
		loadButton.setText("Laden");
		loadButton.addActionListener((event) -> loadCriteria());
		storeButton.setText("Speichern");
		storeButton.addActionListener((event) -> storeCriteria());
		layoutButton.setText(Labels.saveLayoutLabel());
		layoutButton.addActionListener((event) -> layoutButtonActionPerformed());
		addButton.setText("Hinzufügen");
		addButton.addActionListener((event) -> select(SelectDialog.UNION_SELECT));
		intersectButton.setText("Verschneiden");
		intersectButton.addActionListener((event) -> select(SelectDialog.INTERSECT_SELECT));
		diffButton.setText("Abziehen");
		diffButton.addActionListener((event) -> select(SelectDialog.DIFF_SELECT));
		cancelButton.setText(Labels.cancelLabel());
		cancelButton.addActionListener((event) -> cancelButtonActionPerformed());
		okButton.setText("    " + Labels.okLabel() + "    ");
		// The query runs before the cancelled flag is cleared.
		okButton.addActionListener((event) -> {
			select(SelectDialog.NORMAL_SELECT);
			hasBeenCancelled = false;
		});
		sPanel.add(allOffButton);
		sPanel.add(layoutButton);
		if (XCNFSettings.getInstance().isSaveSel()) {
			mPanel.add(loadButton);
			mPanel.add(storeButton);
		}
		ocPanel.add(cancelButton);
		ocPanel.add(addButton);
		ocPanel.add(intersectButton);
		ocPanel.add(diffButton);
		ocPanel.add(okButton);
		buttonPanel.add(sPanel, BorderLayout.WEST);
		buttonPanel.add(mPanel, BorderLayout.CENTER);
		buttonPanel.add(ocPanel, BorderLayout.EAST);
		mainPanel.add(mySelectPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(mainPanel);
		ViewPanel viewPanel = mySelectPanel.getViewPanel();
		String viewTitle = ViewDescs.getViewTitle(viewPanel.getViewContext(), viewPanel.getViewDesc());
		setTitle(Labels.selectDialogLabel() + " - " + viewTitle);
		// Snapshots the current criteria so that cancel's restore can bring them back.
		mySelectPanel.saveLastValues();
	}

	/**
	 * Disables every column desc, every selector desc and the link selector descs (a null list is
	 * skipped), then reloads the panel so it shows the cleared state.
	 */
	private void allOff() {
		ViewModel viewModel = this.mySelectPanel.getViewPanel().getViewModel();
		Arrays.stream(viewModel.getAllColumnDescs()).forEach((columnDesc) -> columnDesc.setEnabled(false));
		Arrays.stream(viewModel.getAllSelectorDescs()).forEach((columnDesc) -> columnDesc.setEnabled(false));
		List<SelectorDesc> selectorDescs = viewModel.getLinkSelectorDescs();
		if (selectorDescs != null) {
			selectorDescs.stream().forEach((selectorDesc) -> selectorDesc.setEnabled(false));
		}
		this.mySelectPanel.reload();
	}

	/**
	 * Stores the panel's current size as its preferred size and upserts it as XML-like text. For
	 * example 800x600 becomes "<w>800</w><h>600</h>", keyed by layout profile, view name, CONTEXT
	 * '0' and NAME 'select'. The three values are passed twice because the merge uses them in its
	 * ON/UPDATE part and again in its INSERT part. An SQLException is reported and not rethrown.
	 */
	public static void saveLayout(SelectDialogPanel selPanel, String viewName) {
		ViewContext ctx = selPanel.getViewPanel().getViewContext();
		try {
			Dimension dim = selPanel.getSize();
			selPanel.setPreferredSize(dim);
			String value = "<w>" + dim.width + "</w>" + "<h>" + dim.height + "</h>";
			String layoutProfile = ViewContexts.getLayoutProfileFor(ctx);
			String sql = "merge into XCNF_PARAMETER"
					+ " using dual on (PROFILE_NR=? and VIEW_NAME=? and CONTEXT='0' and NAME='select')"
					+ "when matched then update set VALUE=? "
					+ "when not matched then insert (PROFILE_NR,VIEW_NAME,CONTEXT,NAME,VALUE)"
					+ "values(?,?,'0','select',?)";
			SqlExecutor.executeCmdInTransaction(ctx, sql, layoutProfile, viewName, value, // merge
					layoutProfile, viewName, value // insert
			);
		} catch (SQLException exception) {
			Global.err(ctx, "can't save layout", exception);
		}
	}

	/**
	 * Each button action first commits any open cell edit, and if stopEditing reports failure the
	 * action does nothing.
	 */
	private void allOffButtonActionPerformed() {
		if (!EditorControl.stopEditing()) {
			return;
		}
		allOff();
	}

	private void layoutButtonActionPerformed() {
		if (!EditorControl.stopEditing()) {
			return;
		}
		saveLayout(this.mySelectPanel, this.myViewName);
	}

	/**
	 * cancelEditing sits in the try so that the hide, the restore of the init snapshot, the reload
	 * and the cancelled flag all run even if it throws.
	 */
	private void cancelButtonActionPerformed() {
		try {
			EditorControl.cancelEditing();
		} finally {
			setVisible(false);
			this.mySelectPanel.restore();
			this.mySelectPanel.reload();
			this.hasBeenCancelled = true;
		}
	}

	/**
	 * The mode must be LOAD before setSelection runs, because clearing the table selection fires
	 * the preferences listener, which throws in NONE. A refresh without a condition lists every
	 * preference row that passes the panel's view-name filter.
	 */
	private void loadCriteria() {
		ViewDialog dialog = null;
		this.criteriaMode = CriteriaMode.LOAD;
		ViewPanel searchPreferencesViewPanel = this.searchPreferencesViewPanelSupplier.get();
		ViewModel viewModel = searchPreferencesViewPanel.getViewModel();
		try {
			int column = viewModel.findColumn(this.preferencesIdColumnName);
			OkAbbCmdPanel cmd = (OkAbbCmdPanel) searchPreferencesViewPanel.getCmdPanel();
			ViewDialogGenerator vdg = ViewDialogGenerator.generator(searchPreferencesViewPanel.getViewContext());
			vdg.setViewPanel(searchPreferencesViewPanel);
			searchPreferencesViewPanel.getViewModel().refresh();
			dialog = vdg.makeViewDialog(ViewPanels.getOwnerOf(searchPreferencesViewPanel));
			dialog.setTitle("Sucheinstellungen laden");
			Utilities.centerDialogToReference(dialog, this);
			setSelection(searchPreferencesViewPanel, column, this.preferencesId);
			dialog.setVisible(true);
			// If the preferences dialog was cancelled, or OK was pressed with no row selected, the
			// current criteria stay unchanged.
			if (cmd.isCancelled()) {
				return;
			}
			int selectedRow = ViewPanels.selectedModelRowOf(searchPreferencesViewPanel);
			boolean okButtonPressedAndNoRowSelected = selectedRow == -1;
			if (okButtonPressedAndNoRowSelected) {
				return;
			}
			Cursors.setWaitCursor(this.mySelectPanel);
			try {
				// The id column is cast to Long. setContext with ask=true then loads the criteria
				// stored under that id into the select panel.
				this.preferencesId = (Long) viewModel.getValueAt(selectedRow, column);
				this.mySelectPanel.setContext(this.preferencesId, true);
			} finally {
				Cursors.setDefaultCursor(this.mySelectPanel);
			}
		} catch (IOException exc) {
			Global.err(viewModel.getViewContext(), "can't load criteria", exc);
			return;
		} finally {
			if (dialog != null) {
				dialog.dispose();
			}
			this.criteriaMode = CriteriaMode.NONE;
		}
	}

	/**
	 * Clears the selection, then selects the first model row whose value in the given column
	 * equals the id. When there is no table or the id is null, nothing ends up selected.
	 */
	private static void setSelection(ViewPanel panel, int column, Object bdoNrToSelect) {
		Optional<JTable> optionalJTable = panel.getOptionalJTable();
		if (optionalJTable.isEmpty()) {
			return;
		}
		JTable table = optionalJTable.get();
		table.clearSelection();
		if (bdoNrToSelect == null) {
			return;
		}
		ViewModel model = panel.getViewModel();
		int rows = model.getRowCount();
		for (int row = 0; row < rows; row++) {
			Object bdoNr = model.getValueAt(row, column);
			if (bdoNr.equals(bdoNrToSelect)) {
				JTables.selectModelRowOf(table, row, true);
				return;
			}
		}
	}

	/**
	 * Follows the same flow as loadCriteria, but lists only rows whose creator column equals the
	 * current user id, as in CREATOR=42 for user 42. Any selected row enables OK. After OK, the
	 * preferences model is saved and the select panel is bound to that row's id with ask=false,
	 * then its criteria are written. Any exception is reported.
	 */
	private void storeCriteria() {
		ViewDialog dialog = null;
		this.criteriaMode = CriteriaMode.STORE;
		ViewPanel searchPreferencesViewPanel = this.searchPreferencesViewPanelSupplier.get();
		ViewModel model = searchPreferencesViewPanel.getViewModel();
		try {
			int column = ViewModels.findColumn(model, this.preferencesIdColumnName);
			OkAbbCmdPanel cmd = (OkAbbCmdPanel) searchPreferencesViewPanel.getCmdPanel();
			ViewDialogGenerator vdg = ViewDialogGenerator.generator(model.getViewContext());
			vdg.setViewPanel(searchPreferencesViewPanel);
			searchPreferencesViewPanel.getViewModel()
					.refresh(Condition
							.of(this.preferencesCreatorColumnName + "=" + ViewContexts.getUserIdFor(model.getViewContext())));
			dialog = vdg.makeViewDialog(ViewPanels.getOwnerOf(searchPreferencesViewPanel));
			dialog.setTitle("Sucheinstellungen speichern");
			Utilities.centerDialogToReference(dialog, this);
			setSelection(searchPreferencesViewPanel, column, this.preferencesId);
			dialog.setVisible(true);
			if (cmd.isCancelled()) {
				return;
			}
			int row = ViewPanels.selectedModelRowOf(searchPreferencesViewPanel);
			if (row == -1) {
				return;
			}
			this.preferencesId = (Long) model.getValueAt(row, column);
			model.save(false);
			this.mySelectPanel.setContext(this.preferencesId, false);
			this.mySelectPanel.save();
		} catch (Exception exc) {
			Global.err(model.getViewContext(), "can't store criteria", exc);
			return;
		} finally {
			if (dialog != null) {
				dialog.dispose();
			}
			this.criteriaMode = CriteriaMode.NONE;
		}
	}

	/**
	 * Generates the preferences view panel filtered to rows whose context column equals the select
	 * panel's view name. noData keeps it empty until Load or Store refreshes it. The column
	 * modifier sets that column's initParams to this dialog's view name.
	 */
	ViewPanel makeSearchPreferencesViewPanel() {
		ViewPanel viewPanel = this.mySelectPanel.getViewPanel();
		String searchPreferencesViewName = this.legacyMode ? "GEW_SEL_BDO" : "XCNF_SEARCH_PREFERENCES";
		String searchPreferencesContextColumn = this.legacyMode ? "VIEW_NAME" : "CONTEXT";
		ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(viewPanel.getViewContext());
		vpg.viewName(searchPreferencesViewName);
		vpg.andWhere(searchPreferencesContextColumn + "='" + viewPanel.getViewName() + "'");
		vpg.noData();
		vpg.columnModifier((viewName, columnDescs) -> {
			int index = ColumnDescs.findColumnIndexByName(columnDescs, searchPreferencesContextColumn);
			columnDescs[index].initParams = this.myViewName;
		});
		vpg.setCmdPanel(OkAbbCmdPanel.class, null);
		final ViewPanel searchPreferencesViewPanel = vpg.generateViewPanel();
		searchPreferencesViewPanel.init();
		searchPreferencesViewPanel.start();
		JButton searchPreferencesOkButton = ((OkAbbCmdPanel) searchPreferencesViewPanel.getCmdPanel()).getOkButton();
		// OK stays disabled until the selection listener finds a selected row.
		searchPreferencesOkButton.setEnabled(false);
		searchPreferencesViewPanel.getOptionalJTable().ifPresent((table) -> {
			table.getSelectionModel().addListSelectionListener((event) -> {
				// Intermediate events fired during a drag are ignored, and only the final
				// selection is evaluated.
				if (event.getValueIsAdjusting()) {
					return;
				}
				boolean selected = table.getSelectedRowCount() > 0;
				boolean enable;
				switch (this.criteriaMode) {
				case LOAD:
					// Loading also requires checkForModification to return false for the
					// preferences panel.
					enable = selected && !searchPreferencesViewPanel.checkForModification();
					break;
				case STORE:
					enable = selected;
					break;
				case NONE:
					// The listener expects to fire only while a Load or Store dialog has set the
					// mode.
					throw new IllegalStateException();
				default:
					throw new IllegalStateException();
				}
				searchPreferencesOkButton.setEnabled(enable);
			});
			// Single selection makes sure OK always refers to exactly one preference row.
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		});
		return searchPreferencesViewPanel;
	}

	/**
	 * Cancel is disabled from this point on. The view panel's row selection is saved before the
	 * query and restored afterwards, and the panel's case-sensitivity choice is copied to the
	 * model first. Only NORMAL clears the model and then runs refreshDbi and loadFromDbi. An
	 * SQLException is rethrown as IllegalStateException, and the finally block hides the dialog on
	 * success or failure.
	 */
	private void select(int selectType) {
		if (!EditorControl.stopEditing()) {
			return;
		}
		this.cancelButton.setEnabled(false);
		this.mySelectPanel.myViewPanel.saveSelection();
		this.mySelectPanel.myViewPanel.getViewModel().setCaseSensitive(this.mySelectPanel.isCaseSensitive());
		if (selectType == SelectDialog.NORMAL_SELECT) {
			this.mySelectPanel.myViewPanel.getViewModel().clear();
		}
		try {
			switch (selectType) {
			case SelectDialog.NORMAL_SELECT:
				this.mySelectPanel.myViewPanel.getViewModel().refreshDbi(true, null, false);
				break;
			case SelectDialog.UNION_SELECT:
				this.mySelectPanel.addSelect();
				break;
			case SelectDialog.INTERSECT_SELECT:
				this.mySelectPanel.intersectSelect();
				break;
			case SelectDialog.DIFF_SELECT:
				this.mySelectPanel.diffSelect();
				break;
			}
			if (selectType == SelectDialog.NORMAL_SELECT) {
				this.mySelectPanel.myViewPanel.getViewModel().loadFromDbi();
			}
			this.mySelectPanel.myViewPanel.restoreSelection();
			if (mySelectPanel.myViewPanel.getParentFrame() != null) {
				mySelectPanel.myViewPanel.getParentFrame().setVisible(true);
			}
		} catch (SQLException exc) {
			throw new IllegalStateException(exc);
		} finally {
			setVisible(false);
		}
	}

}
