/*
 * Shows a document-modal dialog that edits all selected rows of a view at once. It copies the
 * first selected row into a private edit model, blanks each column whose value differs among the
 * selected rows, and adds three Boolean bookkeeping rows per column. A table tab and optional mask
 * tabs bind their items to that shared model, and model or tab-change events reload the visible
 * tab from it. On OK, enabled columns that differed or were edited are written to every selected
 * row of the view model, along with LOV or key-list dependent columns, and the selection is
 * rebuilt.
 */
package xcnf.core.view.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.Cursors;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.swing.GridbagPane;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorListener;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.CnfMask;
import xcnf.core.view.form.pane.CnfMaskPane;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.CnfView;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.LovCmdPanel;
import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.select.XFocusPolicy;

/**
 * Listens to its own edit model, to tab switches and, while shown, to EditorControl for the end of
 * in-place edits.
 */
public final class MultipleEditDialog extends JDialog
		implements TableModelListener, ChangeListener, EditorListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Rows of multipleEditModel after row 0, which holds the values to apply: per column, row 1 is
	 * an enabled flag, row 2 is TRUE when all selected rows agreed, and row 3 turns TRUE once that
	 * column is edited.
	 */
	private static final int ENABLED_ROW = 1;
	private static final int DIFFERENT_ROW = 2;
	private static final int MODIFIED_ROW = 3;

	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	private final ViewPanel viewPanel;

	private final CnfView cnfView;

	/**
	 * Created in buildTabbedPane from the first selected row; row 0 carries the edited values and
	 * rows 1 to 3 the per-column flags.
	 */
	private ViewModel multipleEditModel;
	private final JButton okButton;
	private final JButton cancelButton;
	private JTabbedPane tabbedPane;
	/**
	 * One item array per tab source: index 0 is the table pane and 1+i the i-th mask. It is
	 * compacted when a mask yields no pane, so entries line up with the tabs actually added.
	 */
	private MaskItem[][] maskItems;

	/**
	 * Set around refresh calls from tableChanged, so that model events fired while items reload
	 * are ignored.
	 */
	private boolean lock;

	/**
	 * Reentry depth for refresh, so a nested call from another listener does no work while an
	 * outer refresh is running.
	 */
	private int level;

	/**
	 * Erzeuge einen neuen MultipleEditDialog.
	 *
	 * @param viewPanel
	 * @param cnfView
	 * @param title
	 * @param dim
	 */
	public MultipleEditDialog(final ViewPanel viewPanel, final CnfView cnfView,
			final String title, final Dimension dim) {
		// Document-modal, so only the owner's window hierarchy is blocked while the dialog is
		// open.
		super(ViewPanels.getOwnerOf(viewPanel), Dialog.ModalityType.DOCUMENT_MODAL);
		this.okButton = new XJButton(Labels.okLabel());
		this.cancelButton = new XJButton(Labels.cancelLabel());
		this.viewPanel = viewPanel;
		this.cnfView = cnfView;
		// init reads viewPanel and cnfView while building the tabs, so both must be assigned
		// first; pack then sizes the dialog to the preferred size taken from dim.
		init(title, dim);
		pack();
	}

	private void init(final String title, final Dimension dim) {
		cancelButton.addActionListener(e -> doCancel());

		okButton.addActionListener(e -> doOK());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buildBottomPanel(), BorderLayout.SOUTH);
		getContentPane().add(buildTabbedPane(dim), BorderLayout.CENTER);

		setTitle(title);
	}

	/**
	 * Detaches the dialog from the tab pane and the edit model; it is reached only from doOK.
	 */
	private void destroy() {
		tabbedPane.removeChangeListener(this);
		multipleEditModel.removeTableModelListener(this);
	}

	/*
	 * @see java.awt.Window#setVisible(boolean)
	 */
	@Override
	public void setVisible(final boolean b) {
		if (b) {
			okButton.requestFocus();
			// Registers this dialog as the current editor listener while shown; the else branch
			// pops it again, so each show must be paired with a hide.
			EditorControl.pushListener(this);
			Cursors.setDefaultCursor();
		} else {
			EditorControl.popListener();
		}
		super.setVisible(b);
	}

	/**
	 * Called back through EditorControl when an in-place edit ends; ending it with Enter confirms
	 * the whole dialog through the OK button.
	 */
	@Override
	public void editingStopped(final boolean enter) {
		okButton.requestFocus();
		if (enter) {
			okButton.doClick();
		}
	}

	private JPanel buildBottomPanel() {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(JDialogs.newOkCancelOptionPane(okButton, cancelButton), BorderLayout.EAST);
		return panel;
	}

	/**
	 * Trace output only; editable is used as an ordinal of EditDesc.Editable, so it must stay
	 * within that enum's range.
	 */
	private void logEditableState() {
		for (AbstractColumnDesc cd : multipleEditModel.getAllColumnDescs()) {
			logger.trace("{}: {}", cd.getColumnName(), EditDesc.Editable.values()[cd.editable]);
		}
	}

	/**
	 * Normalises the copied editable states: columns that are not multiply editable become 0, and
	 * state 1 is raised to 2. Other values are kept. Example: a column at 1 that isMeditable ends
	 * at 2, so it is editable even when the selection holds rows that are not new.
	 */
	private void updateEditable() {
		for (AbstractColumnDesc cd : multipleEditModel.getAllColumnDescs()) {
			if (!cd.isMeditable()) {
				cd.editable = 0;
			} else if (cd.editable == 1) {
				cd.editable = 2;
			}
		}
	}

	/**
	 * Baue die kompletten Tabs.
	 *
	 * @param dim
	 * @return Das JTabbedPane mit den Tabs.
	 */
	private JTabbedPane buildTabbedPane(final Dimension dim) {
		final ViewModel model = viewPanel.getViewModel();
		// Model row indexes of the selection. rows[0] requires at least one selected row, and only
		// that row is copied into the edit model.
		final int[] rows = ViewPanels.selectedModelRowsOf(viewPanel);
		final int[] first = {rows[0]};
		final int col = model.getColumnCount();
		final boolean[] m = new boolean[col];
		boolean allnew = true;

		// Das Model für den MultipleEdit erzeugen
		multipleEditModel = model.copy(first, true);

		if (logger.isTraceEnabled()) {
			logger.trace(">>> Log initial column editable states. <<<");
			logEditableState();
		}

		// Compares each selected row with row 0 of the copy, column by column. Example for three
		// rows holding A, A, B: the first two match, B differs, so the cell becomes null and m[c]
		// turns true. A Boolean column with TRUE and FALSE becomes FALSE. m[c] is never reset once
		// it is set.
		for (int row : rows) {
			for (int c = 0; c < col; c++) {
				final Object oldVal = multipleEditModel.getValueAt(0, c);
				final Object newVal = model.getValueAt(row, c);

				// allnew ends true only if every selected row reports isNew.
				if (!model.isNew(row)) {
					allnew = false;
				}

				// Wenn sich ein Wert unterscheidet setze auf null bzw. auf false bei
				// Boolean Attributen
				if (!Objects.equals(oldVal, newVal)) {
					final Boolean value = oldVal instanceof Boolean ? Boolean.FALSE : null;
					multipleEditModel.setValueAt(value, 0, c);
					m[c] = true;
				}
				// A column that is read-only in any one selected row becomes read-only (0) for the
				// whole edit.
				if (!model.isCellEditable(row, c)) {
					multipleEditModel.getColumnDesc(c).editable = 0;
				}
			}
		}

		updateEditable();

		if (logger.isTraceEnabled()) {
			logger.trace(">>> Log revised column editable states. <<<");
			logEditableState();
		}

		multipleEditModel.setMultipleEdit(true);

		// The loop below addresses these three added rows as ENABLED_ROW, DIFFERENT_ROW and
		// MODIFIED_ROW, indexes 1 to 3.
		multipleEditModel.insertRow();
		multipleEditModel.insertRow();
		multipleEditModel.insertRow();

		// in Zeile ENABLED_ROW die Values auf false setzen
		// in Zeile DIFFERENT_ROW die Values auf false setzen
		// in Zeile MODIFIED_ROW die Values auf false setzen
		for (int c = 0; c < col; ++c) {
			multipleEditModel.setValueAt(Boolean.FALSE, ENABLED_ROW, c);
			multipleEditModel.setValueAt(Boolean.FALSE, DIFFERENT_ROW, c);
			multipleEditModel.setValueAt(Boolean.FALSE, MODIFIED_ROW, c);
		}

		tabbedPane = new JTabbedPane();

		int size = 0;
		ViewModel tabModel = null;
		// Mask tabs exist only for tabbed view descriptions; otherwise size stays 0 and only the
		// table slot is allocated.
		if (viewPanel.getViewDesc().isTabbedPane()) {
			tabModel = cnfView.getTabModel();
			size = tabModel.getRowCount();
		}
		final JComponent[] pane = new JComponent[1 + size];
		maskItems = new MaskItem[1 + size][];

		// The table pane is built in every case, so maskItems[0] is filled even when the table tab
		// is omitted below.
		pane[0] = makeTablePane(m, allnew);

		// Tabellenansicht hinzufügen, wenn nicht unterdrückt
		final ViewDesc vd = viewPanel.getViewDesc();
		if (!vd.hasProperty(ViewProperties.ViewPropertyKey.OMIT_MULTIPLE_EDIT_TABLE)) {
			tabbedPane.add("Tabelle", pane[0]);
		}

		// Masken hinzufügen
		int n = 0;
		for (int i = 0; i < size; i++) {
			// A positive PANE_COLUMNS selects a generated grid mask with that many columns. Zero
			// or less selects a pane built from PANE_TYPE and PANE_PARAMS.
			final int maskColumns = ViewModels.getValueAt(tabModel, i, "PANE_COLUMNS", Integer.class);

			if (maskColumns <= 0) {
				final String paneType = ViewModels.getValueAt(tabModel, i, "PANE_TYPE", String.class);
				final String paneParams = ViewModels.getValueAt(tabModel, i, "PANE_PARAMS", String.class);
				final String maskPane = ViewModels.getValueAt(tabModel, i, "MASK_PANE", String.class);

				pane[1 + i] = makeOtherPane(paneType, paneParams, maskPane, i, m, allnew);
			} else {
				pane[1 + i] = makeMaskPane(i, maskColumns, m, allnew);
			}

			// makeOtherPane returns null for unsupported panes. Such panes get no tab, and n
			// counts only the tabs actually added.
			if (pane[1 + i] != null) {
				final String maskName = StringUtils.defaultIfBlank(ViewModels.getValueAt(tabModel, i, "MASK_PANE", String.class), "Maske");
				tabbedPane.add(maskName, pane[1 + i]);
				n++;
			}
		}

		// Drops the slots of masks without a pane so the indexes match the tabs. Example: size 3
		// with pane[2] null gives n = 2 and maskItems [a0, a1, a3].
		if (n < size) {
			final MaskItem[][] a = maskItems;
			maskItems = new MaskItem[1 + n][];
			maskItems[0] = a[0];

			int i = 0; // wandert im verkürzten maskItems[] mit.
			for (int j = 0; j < size; j++) {
				if (pane[1 + j] != null) {
					maskItems[1 + i] = a[1 + j];
					i++;
				}
			}
		}

		// Clicking the tab strip first ends any in-place edit, then notifies listeners with false,
		// the value that editingStopped here treats as focusing OK without clicking it.
		final MouseAdapter mouseAdapter = new MouseAdapter() {
			/*
			 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseClicked(final MouseEvent e) {
				EditorControl.stopEditing();
				EditorControl.notifyListeners(false);
			}
		};
		tabbedPane.addMouseListener(mouseAdapter);

		// Clears the modified flags raised by the setup writes above, and only then attaches the
		// listener, so tableChanged reacts only to later edits.
		multipleEditModel.resetModified();
		multipleEditModel.addTableModelListener(this);
		tabbedPane.addChangeListener(this);
		tabbedPane.setPreferredSize(dim);

		return tabbedPane;
	}

	/**
	 * Pairs a table item with its column position so the items can be sorted into display order.
	 */
	private record ColumnItem(int position, MaskItem maskItem) {
	}

	/**
	 * Baue eine JComponent für einen MultipleEdit Tab mit Tabellen-Daten.
	 *
	 * @param modified
	 * @param allNew
	 * @return Das JComponent aus einem JScrollPane
	 */
	private JComponent makeTablePane(final boolean[] modified, final boolean allNew) {
		final GridbagPane itemPane = new GridbagPane();
		itemPane.setColumns(1);

		final List<ColumnItem> columnItemList = new ArrayList<>();

		for (int i = 0; i < multipleEditModel.getColumnCount(); i++) {
			final AbstractColumnDesc cd = multipleEditModel.getColumnDesc(i);

			if (cd.columnPresent) {
				// Feldlänge ermitteln und Datenfeld erzeugen
				// Das Datenfeld muss in der Lage sein in der
				// Mehrfachänderung leer zu sein
				// andernfall muessten z.B. Textfelder vergroessert werden

				final boolean editable;
				// Editable state 1 counts only when every selected row is new; state 2 counts in
				// all cases.
				if (allNew) {
					editable = (cd.editable == 2) || (cd.editable == 1);
				} else {
					editable = cd.editable == 2;
				}

				logger.trace("{}: {}", cd.getColumnName(), EditDesc.Editable.values()[cd.editable]);
				final MaskField df = cd.createDataField();
				df.setMultipleEdit(true);
				logger.trace("Created data field: {}", df);
				final ToggleMaskItem maskItem = new ToggleMaskItem(df, editable);
				logger.trace("Created mask item: {}", maskItem);
				maskItem.setModel(multipleEditModel, i);
				logger.trace("Updated mask item: {}", maskItem);
				maskItem.loadValue(0);

				// The first mode argument is !modified[i], the same value stored in DIFFERENT_ROW
				// below, so columns whose rows disagreed are passed false.
				if (editable || modified[i]) {
					maskItem.setMode(!modified[i], false, Modifier.NONE);
				}

				// DIFFERENT_ROW set mode equal to readOnly
				multipleEditModel.setValueAt(!modified[i], DIFFERENT_ROW, i);
				// The toggle is enabled exactly for editable columns.
				maskItem.setToggleEnabled(editable);

				// When the label is a toggle button, it shows the column label text.
				if (maskItem.getLabel() instanceof JToggleButton tb) {
					tb.setText(cd.columnLabel);
				}
				columnItemList.add(new ColumnItem(cd.columnPosition, maskItem));
			}
		}

		// Display order follows columnPosition, not the model index; the sort on this ordered
		// stream keeps equal positions in model order.
		maskItems[0] = columnItemList.stream()
				.sorted(Comparator.comparing(ColumnItem::position))
				.map(i -> i.maskItem())
				.toArray(MaskItem[]::new);

		for (MaskItem item : maskItems[0]) {
			logger.trace("Add item: {}", item);
			itemPane.addItem(item.getLabel(), item.getField(), item.getLines());
		}

		itemPane.conclude();

		itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
		return makeScrollPane(itemPane);
	}

	/**
	 * Wraps a tab's content so it becomes a focus cycle root with XFocusPolicy, keeping focus
	 * traversal inside it. Only vertical scrolling is offered, and releasing the mouse on the
	 * scroll pane ends editing and moves focus to it.
	 */
	private static JScrollPane makeScrollPane(final Component component) {
		if (component instanceof Container cont) {
			cont.setFocusCycleRoot(true);
			cont.setFocusTraversalPolicy(new XFocusPolicy());
		}

		final JScrollPane scrollPane = new JScrollPane(component);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());

		scrollPane.addMouseListener(new MouseAdapter() {
			/*
			 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseReleased(final MouseEvent e) {
				EditorControl.stopEditing();
				scrollPane.requestFocus();
			}
		});
		return scrollPane;
	}

	/**
	 * Same item setup as the table pane, for one column. baseRow is the column index in
	 * multipleEditModel, taken from the mask model's getBaseRow. Unlike the table pane, it leaves
	 * the label text alone and only disables the toggle for columns that are not editable.
	 */
	private MaskItem buildMaskItem(final boolean[] modified, final boolean allNew,
			final int baseRow) {
		final AbstractColumnDesc cd = multipleEditModel.getColumnDesc(baseRow);
		final boolean editable = allNew ? cd.editable == 2 || cd.editable == 1
				: cd.editable == 2;

		// Feldlänge ermitteln und MaskItem erzeugen
		final MaskField field = cd.createDataField();
		field.setMultipleEdit(true);

		logger.trace("{}: {}", cd.getColumnName(), EditDesc.Editable.values()[cd.editable]);
		final MaskItem maskItem = new ToggleMaskItem(field, editable);
		maskItem.setModel(multipleEditModel, baseRow);
		maskItem.loadValue(0);

		if (editable || modified[baseRow]) {
			maskItem.setMode(!modified[baseRow], false, Modifier.NONE);
		}

		// DIFFERENT_ROW set mode equal to readOnly
		multipleEditModel.setValueAt(!modified[baseRow], DIFFERENT_ROW, baseRow);

		if (!editable) {
			((ToggleMaskItem) maskItem).setToggleEnabled(false);
		}

		return maskItem;
	}

	/**
	 * Baue eine JComponent für einen MultipleEdit Tab mit Masken-Daten.
	 *
	 * @param maskIndex
	 *          der Maskenindex für die eine JComponent erzeugt werden soll
	 * @param displayColumns
	 *          die Anzahl Spalten der Maskendarstellung
	 * @param modified
	 * @param allNew
	 * @return Das JComponent aus einem JScrollPane
	 */
	private JComponent makeMaskPane(final int maskIndex, int displayColumns, final boolean[] modified,
			final boolean allNew) {
		// Each row of the mask model names one data column through its base row; -1 yields an
		// EmptyMaskItem placeholder that still takes a grid cell.
		final ViewModel columnModel = cnfView.getMaskModel(maskIndex);
		final int itemCount = columnModel.getRowCount();
		maskItems[1 + maskIndex] = new MaskItem[itemCount];

		// Caps the grid width at the item count; for example, 4 requested columns with 3 items
		// gives 3.
		if (displayColumns > itemCount) {
			displayColumns = itemCount;
		}

		GridbagPane itemPane = new GridbagPane();
		itemPane.setColumns(displayColumns);

		for (int i = 0; i < itemCount; i++) {
			final int row = columnModel.getBaseRow(i);
			final MaskItem maskItem = (row == -1) ? new EmptyMaskItem()
					: buildMaskItem(modified, allNew, row);

			itemPane.addItem(maskItem.getLabel(), maskItem.getField(), maskItem.getLines());
			maskItems[1 + maskIndex][i] = maskItem;
		}

		itemPane.conclude();

		itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
		return makeScrollPane(itemPane);
	}

	/**
	 * Baue eine JComponent für einen MultipleEdit Tab mit anderem Inhalt.
	 *
	 * @param paneType
	 * @param paneParams
	 * @param label
	 * @param maskIndex
	 * @param modified
	 * @param allNew
	 * @return Das JComponent aus einem JScrollPane
	 */
	private JComponent makeOtherPane(final String paneType, final String paneParams,
			final String label, final int maskIndex, final boolean[] modified, final boolean allNew) {
		// Pane types that map to CnfMaskPane are built directly from their parameters in MEDIT
		// mode; every other type is instantiated through the view context.
		if (CnfMaskPane.class.getName().equals(ClassLoaderUtils.mapLegacyClassNameToDesiredClassName(paneType))) {
			JPanel otherPanel = new JPanel();

			final CnfMask cnfMask = new CnfMask(null, otherPanel, label);
			cnfMask.parseParams(paneParams);
			maskItems[1 + maskIndex] = cnfMask.build(DataPanel.Mode.MEDIT, multipleEditModel, null, allNew,
					modified);

			return makeScrollPane(otherPanel);
		} else {
			try {
				final MaskPane maskPane = ViewContexts.newInstanceOf(viewPanel.getViewContext(),
						paneType, MaskPane.class);

				// A null result makes buildTabbedPane skip this tab and compact maskItems.
				if (!(maskPane instanceof DataPanel dataPanel)) {
					return null; // keine Maske, das wird hier nicht unterstützt
				}

				JPanel otherPanel = dataPanel.getMEditPanel(paneParams, multipleEditModel, null, allNew,
						modified);

				if (otherPanel == null) {
					return null; // keine MEdit Maske, das wird hier nicht unterstützt
				}

				// The items are read after getMEditPanel, so they belong to the panel just built.
				maskItems[1 + maskIndex] = dataPanel.getMaskItem();
				return makeScrollPane(otherPanel);
			} catch (ClassNotFoundException | InstantiationException
					| IllegalAccessException ignored) {
				// Darf und sollte hier nicht passieren.
				Loggers.logIgnoredThrowable(logger, ignored);
				return null;
			}
		}
	}

	/**
	 * Wird gerufen, wenn sich ein Wert im multipleEditModel ändert.
	 *
	 * @param e
	 */
	@Override
	public void tableChanged(final TableModelEvent e) {
		// Ignores events raised while refresh reloads the items.
		if (lock) {
			return;
		}

		// An edit of row 0 moves each column's per-cell modified flag into MODIFIED_ROW, so
		// doUpdate later knows which columns were edited. Any event from those writes has first
		// row 3 and returns at the check below without a refresh.
		if (e.getFirstRow() == 0) {
			final int c = multipleEditModel.getColumnCount();
			final boolean[][] m = multipleEditModel.getModified();
			for (int i = 0; i < c; i++) {
				if (m[0][i]) {
					m[0][i] = false;
					multipleEditModel.setValueAt(Boolean.TRUE, MODIFIED_ROW, i);
				}
			}
			lock = true;
			refresh();
			lock = false;
		}

		// Apart from the row-0 case, only a change to ENABLED_ROW in a single column reloads the
		// current tab; whole-row events, which report column -1, are ignored.
		if (e.getFirstRow() != 1) {
			return;
		}

		final int col = e.getColumn();
		if (col == -1) {
			return;
		}

		lock = true;
		refresh();
		lock = false;
	}

	/*
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(final ChangeEvent e) {
		// Switching tabs reloads the newly selected tab from the shared model, so edits made on
		// another tab show up there.
		refresh();
	}

	/**
	 * Lädt die Werte und Modi der Felder des aktuellen Tabs neu.
	 */
	private void refresh() {
		// Reloads the value from row 0 and the mode of each item on the visible tab only; other
		// tabs catch up when they are selected.
		if (level > 0) {
			return;
		}
		level++;

		final int current = tabbedPane.getSelectedIndex();
		if (current == -1) {
			return;
		}

		// maskItems always holds the table items at index 0; when OMIT_MULTIPLE_EDIT_TABLE drops
		// the table tab, there is one tab fewer and tab i maps to maskItems[i + 1].
		final int index = tabbedPane.getTabCount() < maskItems.length ? current + 1 : current;
		// Example: with the table omitted and two masks, maskItems has length 3 but there are two
		// tabs, so tab 0 reads maskItems[1].
		final MaskItem[] maskItem = maskItems[index];
		for (MaskItem element : maskItem) {
			element.loadValue(0);
			element.reloadMode();
		}

		level--;
	}

	/**
	 * Abbrechen
	 */
	private void doCancel() {
		// If the active editor refuses to stop, the dialog stays open.
		if (!EditorControl.stopEditing()) {
			return;
		}
		this.setVisible(false);
	}

	/**
	 * Update ausführen
	 */
	void doOK() {
		// Hides the dialog first, then writes the changes and rebuilds the selection from the
		// model rows taken before the update.
		if (!EditorControl.stopEditing()) {
			return;
		}
		this.setVisible(false);

		final Optional<JTable> optTable = viewPanel.getOptionalJTable();
		if (optTable.isEmpty()) {
			return;
		}
		final JTable table = optTable.get();

		// Model rows are captured before doUpdate and mapped back to view rows afterwards, so the
		// selection is rebuilt by model row rather than by view position.
		final int[] rows = JTables.selectedModelRowsOf(table);

		final List<AbstractColumnDesc> cdl = doUpdate();

		// If a column used by an active filter was written, the method returns here without
		// restoring the selection.
		if (viewPanel.getViewModel() instanceof FilterModel) {
			if (viewPanel.getFilterPanel() != null) {
				final FilterPanel filterPanel = viewPanel.getFilterPanel();
				final List<AbstractFilter> filters = filterPanel.saveStatus();
				if (filterAttChanged(filters, cdl)) {
					return;
				}
			}
		}

		restoreSelection(table, rows);

		destroy();
	}

	/**
	 * True if any written column has the same name as a filter's column; an empty cdl, as returned
	 * for an unmodified edit, gives false.
	 */
	private static boolean filterAttChanged(final List<AbstractFilter> filters,
			final List<AbstractColumnDesc> cdl) {
		for (AbstractFilter filter : filters) {
			for (AbstractColumnDesc dc : cdl) {
				if (filter.getColumnDesc().columnName.equals(dc.columnName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maps model rows to view rows that still exist and selects each one, skipping rows at or past
	 * rowCount; the adjusting flag groups the changes into one selection update.
	 */
	private static void restoreSelection(final JTable table, final int[] rows) {
		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.setValueIsAdjusting(true);
		table.clearSelection();
		int rowCount = table.getRowCount();
		IntStream.of(JTables.toExistingViewRowsOf(table, rows)).filter(i -> i < rowCount)
				.forEach(r -> selectionModel.addSelectionInterval(r, r));
		selectionModel.setValueIsAdjusting(false);
	}

	/**
	 * Returns the written column descriptions, one entry per column and row, so a column applied
	 * to three rows appears three times.
	 */
	private List<AbstractColumnDesc> doUpdate() {
		final List<AbstractColumnDesc> cdl = new ArrayList<>();

		// kein Update falls nix geändert ist
		if (!multipleEditModel.isModified()) {
			return cdl;
		}

		final ViewModel model = viewPanel.getViewModel();
		// Listeners stay disabled and multiple-edit mode stays on while writing; the finally block
		// resets both even if a write throws.
		model.setListenersDisabled(true);
		model.setMultipleEdit(true);
		try {
			// Daten aus multipleEditModel in die selektierten Zeilen übernehmen
			final int[] rows = ViewPanels.selectedModelRowsOf(viewPanel);
			final int c = multipleEditModel.getColumnCount();

			for (int i = 0; i < c; i++) {
				boolean enabled = (Boolean) multipleEditModel.getValueAt(ENABLED_ROW, i);

				if (enabled) {
					boolean different;
					// DIFFERENT_ROW holds TRUE when the rows agreed, so different is true where
					// they differed. Example: an enabled column whose rows differed is written
					// with its row-0 value, null or FALSE if untouched, even without an edit. An
					// enabled column whose rows agreed is written only after an edit.
					different = !(Boolean) multipleEditModel.getValueAt(DIFFERENT_ROW, i);
					boolean modified = (Boolean) multipleEditModel.getValueAt(MODIFIED_ROW, i);

					if (different || modified) {
						final Object newValue = multipleEditModel.getValueAt(0, i);
						for (int row : rows) {
							model.setValueAt(newValue, row, i);
							setDependentValues(model, row, i);
							cdl.add(model.getColumnDesc(i));
						}
					}
				}
			}
		} finally {
			model.setMultipleEdit(false);
			model.setListenersDisabled(false);
		}

		return cdl;
	}

	/**
	 * For LOV and key-list columns, also copies the row-0 values of the dependent columns into the
	 * target row, skipping the column itself, which the caller has already written. LOV indexes
	 * are resolved against multipleEditModel, key-list indexes against the view model.
	 */
	@SuppressWarnings("InstanceofInstanceofChecker")
	private void setDependentValues(final ViewModel model, final int row, final int column) {
		final AbstractColumnDesc adc = multipleEditModel.getColumnDesc(column);
		final Editor<?> editor = adc.getEditor();
		if (editor instanceof LovEditor || editor instanceof KeylistEditor) {
			int[] di = null;

			if (editor instanceof LovEditor) {
				final LovCmdPanel cmd = ((LovEditor) editor).getLovCmdPanel();
				di = cmd.getDstIndex(multipleEditModel);
			} else if (editor instanceof KeylistEditor) {
				di = ((KeylistEditor) editor).getDependentIndex(model);
			}

			if (di != null) {
				for (int element : di) {
					if (element != column) {
						final Object newValue = multipleEditModel.getValueAt(0, element);
						model.setValueAt(newValue, row, element);
					}
				}
			}
		}
	}
}
