/*
 * Holds the rows of one database view for a Swing table in growable arrays: values, per-cell
 * modified flags and per-slot deleted and invalid flags, all indexed by value index, with myRowMap
 * mapping each visible row to its value index. Rows arrive through a Dbi: refreshDbi sends a where
 * condition assembled by buildWhereUsr and runs the query, and loadFromDbi lets the Dbi fill this
 * model. Edits pass through setValue, which marks cells modified and fires table events. Inserts
 * append a slot and initialise it from column generators and master link values, deletes mark a
 * slot and usually drop it from the row map, and removeRows compacts every array. Master/detail
 * linkage via a ViewSatellite, alternating row colours, sort-column ranking and per-cell edit
 * access control from DIP expressions or agent and owner columns build on these arrays.
 */
package xcnf.core.view.model;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.configurable.ConfigTypeValueGenerator;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipNode;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.XcnfDetailParams;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.DbiException;
import xcnf.core.keylist.AgentType;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.Lifecycle;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.column.value.generator.DefaultValueGenerator;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.query.Annotation;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.structured.AbstractStructuredViewModel;
import xcnf.core.view.table.ViewTableModelEvent;

public abstract class AbstractViewModel extends AbstractViewTableModel implements Cloneable, ViewModel.ViewModelAdapter {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractViewModel.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Sentinel agent returned by getExternalAgent when there is no access master column, no
	 * selected master row, or the selected rows disagree.
	 */
	private static final Integer NO_AGENT = Integer.valueOf(-1);

	/**
	 * Slots of the three-element myDipAccess array, chosen by the letter after '{' in the agent
	 * column spec: 'e', 'd' or 'i'.
	 */
	protected final static int DIP_EDIT = 0;
	protected final static int DIP_DELETE = 1;
	protected final static int DIP_INSERT = 2;

	/**
	 * When true, delete and removeRows keep the row in myRowMap and fire no deletion event, so the
	 * row stays visible with its deleted flag set.
	 */
	@ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "showDeletedRows", label = "Gelöschte Zeilen anzeigen: ", description = "Die Zeilen sollen nach dem Löschen weiterhin angezeigt werden und müssen entsprechend markiert werden um deren Status anzuzeigen.")
	@EditorBoolean.EdOptsBool
	private boolean showDeletedRows;

	/**
	 * Column indices forming the row key; when empty, getDbiKey and getDbiRowByKey use every
	 * column, and makeIdWhere yields a condition that matches no row.
	 */
	private int[] keyIndices = new int[0];

	Dbi myDbi;
	/**
	 * Values indexed by value index, then column; myDataSpace slots exist, of which
	 * 0..myInsertIndex-1 are in use.
	 */
	protected Object[][] myValue;
	/**
	 * Maps a visible row position to a value index; only the first myRowCount entries are
	 * meaningful, and adjustDelete sets freed entries to -1.
	 */
	protected int[] myRowMap = new int[0];
	protected int myColumnCount;
	/**
	 * Per-cell modified flags, indexed like myValue, so a row's flags follow its slot and not its
	 * visible position.
	 */
	protected boolean[][] myModified;
	/**
	 * Per-slot deleted flags; revertSort skips flagged slots and reInsertRow clears the flag.
	 */
	protected boolean[] myDeleted;
	protected int myRowCount;
	/**
	 * Global modified flag: setValue sets it, checkModified recomputes it, and reset clears it.
	 */
	protected boolean myMod;
	protected AbstractColumnDesc[] myColumnDescs = new AbstractColumnDesc[0];
	protected SelectorDesc[] mySelectorDesc = new SelectorDesc[0];
	private LinkDesc myLinkDesc;
	private List<SelectorDesc> linkSelectorDescs = new ArrayList<>();
	private boolean isMultipleEdit;
	/**
	 * Count of inserted rows: insert raises it, delete lowers it for rows at or above
	 * myInsertBase, reset zeroes it.
	 */
	protected int myIns;
	/**
	 * Value indices at or above this belong to inserted rows; isCellEditable mode 1 and delete
	 * rely on this boundary.
	 */
	protected int myInsertBase;
	/**
	 * Column whose value changes drive the alternating colour in updateSwitch; -1 turns the
	 * feature off.
	 */
	private int mySwitchColumn = -1;
	private Color myFirstColor;
	/**
	 * Per-row colour flag computed by updateSwitch; sized to the row map capacity, not the row
	 * count.
	 */
	private boolean[] mySwitchStatus;

	private boolean myEditable = true;
	/**
	 * Next free value index; insert takes it and increments it, so slots below it are in use.
	 */
	protected int myInsertIndex;
	/**
	 * Capacity of the value and flag arrays; myIndexSpace is the capacity of myRowMap.
	 */
	protected int myDataSpace;
	protected int myIndexSpace;
	/**
	 * Column holding a manual row order; -1 when none, otherwise insert, reInsertRow and
	 * adjustSortColumn maintain it.
	 */
	protected int mySortIndex = -1;
	/**
	 * Per-column generators registered by setColumnDesc and applied by initRow while row
	 * initialisation is enabled.
	 */
	private final SimpleRowInitializer rowInitializer = new SimpleRowInitializer();
	private boolean rowInitalizationEnabled = true;
	/**
	 * Parallel to myDetailIndex: entry i names the master column linked to detail column
	 * myDetailIndex[i].
	 */
	protected int[] myMasterIndex;
	/**
	 * Link to the master model holding the selected master base rows; null when this model has no
	 * master.
	 */
	protected ViewSatellite myMaster;

	protected int[] myDetailIndex;

	/**
	 * Per-slot invalid flags; adjustDelete does not mark invalid slots as deleted, and revertSort
	 * skips them.
	 */
	protected boolean[] myInvalid;

	/**
	 * Link condition cache, cleared whenever the master row selection changes.
	 */
	Condition myLastLinkSql;

	/**
	 * Master view model whose view rows setMasterRows and setMasterRow translate into base rows
	 * for the satellite.
	 */
	protected ViewModel myMasterModel;
	boolean accessControlled;
	/**
	 * Count of deletions since the last reset.
	 */
	protected int myDel;
	int[] mySortDetailIndex;

	protected ViewDesc myViewDesc;

	/**
	 * Comparator used by compare; copy hands the same instance to the new model.
	 */
	DefaultComparator myComparator = new DefaultComparator();
	ViewPanel myParent;
	boolean myDetailOnly;

	private ViewModel myParentModel;
	Lifecycle state = Lifecycle.NEW;

	/**
	 * Listeners detached by setListenersDisabled(true); myTmlCount is how deeply disabling calls
	 * are nested.
	 */
	private TableModelListener[] myTml;
	private int myTmlCount;

	/**
	 * Lazily created by makeDipAccess; each slot holds one access expression, or null when the
	 * spec has none for that type.
	 */
	DipAccess[] myDipAccess;
	boolean agentControlled;
	/**
	 * Agent column in myAccessMaster, found by initMasterAccessControl; -1 while unknown.
	 */
	int myAccessMasterIndex = -1;
	private ViewSatellite myAccessMaster;
	/**
	 * Agent column used by isCellEditable; myOwnerIndex is the owner column given with a leading
	 * '$', -1 when absent.
	 */
	int myAgentIndex = -1;
	boolean externalAgent;
	int myOwnerIndex = -1;
	boolean accessControlInitialized;
	boolean masterControlled;

	private ViewContext context;

	private boolean caseSensitive;

	protected AbstractViewModel(final ViewContext context) {
		this.context = context;
	}

	@Override
	public final ViewContext getViewContext() {
		return context;
	}

	@Override
	public final void setViewContext(ViewContext ctx) {
		context = Objects.requireNonNull(ctx);
	}

	@Override
	public final boolean isCaseSensitive() {
		return caseSensitive;
	}

	@Override
	public final void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	@Override
	public final void setShowDeletedRows(boolean showDeletedRows) {
		this.showDeletedRows = showDeletedRows;
	}

	@Override
	public final boolean isShowDeletedRows() {
		return showDeletedRows;
	}

	@Override
	public final AbstractColumnDesc[] getAllColumnDescs() {
		return this.myColumnDescs;
	}

	@Override
	public final AbstractColumnDesc getColumnDesc(final int columnIndex) {
		return getAllColumnDescs()[columnIndex];
	}

	@Override
	public final void setRowInitializationEnabled(boolean enabled) {
		this.rowInitalizationEnabled = enabled;
	}

	@Override
	public final boolean isRowInitalizationEnabled() {
		return this.rowInitalizationEnabled;
	}

	@Override
	public final RowInitializer getRowInitializer() {
		return this.rowInitializer;
	}

	/**
	 * Picks a value generator for one column: an initType is instantiated as a factory and asked
	 * for a generator with initParams; with initParams alone, a configured generator is tried and
	 * DefaultValueGenerator is the fallback. A column with neither gets no entry in the row
	 * initializer.
	 */
	private void initalizeIntalizers(ViewContext ctx, AbstractColumnDesc columnDesc) {
		ValueGenerator initValueGenerator = null;

		if (columnDesc.initType != null) {
			try {
				String className = columnDesc.initType;
				ValueGeneratorFactory vgf = ViewContexts.newInstanceOf(getViewContext(), className, ValueGeneratorFactory.class);
				initValueGenerator = vgf.newGenerator(ctx, columnDesc.initParams);
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
				// Reflection failures become an IllegalArgumentException naming the type and
				// parameters, which propagates out of setColumnDesc.
				throw new IllegalArgumentException("can't create value generator '" + columnDesc.initType + "(" + columnDesc.initParams + ")'", failure);
			}
		} else if (columnDesc.initParams != null) {
			initValueGenerator = DefaultValueGenerator.getInstance();
			Optional<ValueGenerator> configuredValueGenerator;
			configuredValueGenerator = ConfigTypeValueGenerator.newValueGeneratorInstanceFrom(
					new ConfigTypeValueGenerator(), columnDesc, columnDesc.initParams);
			if (configuredValueGenerator.isPresent()) {
				initValueGenerator = configuredValueGenerator.get();
			}
		}
		if (initValueGenerator != null) {

			this.rowInitializer.setColumn(columnDesc.columnName, initValueGenerator, columnDesc.initParams);
		}
	}

	@Override
	public void setColumnDesc(final ViewContext viewContext, final AbstractColumnDesc[] columnDescs) {
		try {
			// Each column needs its back-reference to this model before the initializers are
			// built.
			Stream.of(columnDescs).forEach(columnDesc -> columnDesc.setViewModel(this));

			this.myColumnDescs = columnDescs;
			this.myColumnCount = columnDescs.length;

			if (this.myViewDesc != null) {
				this.myViewDesc.setColumnDescs(columnDescs);
			}

			// Clears generators of the previous column set so stale column names don't keep
			// initialising.
			this.rowInitializer.reset();
			Stream.of(columnDescs).forEach(columnDesc -> initalizeIntalizers(viewContext, columnDesc));

			if ((this.myViewDesc != null) && (this.myViewDesc.getAcSql() != null)) {
				this.accessControlled = true;
			}
		} finally {
			fireTableStructureChanged();
		}
	}

	@Override
	public final SelectorDesc getSelectorDesc(final int selectorIndex) {
		return getAllSelectorDescs()[selectorIndex];
	}

	@Override
	public final SelectorDesc[] getAllSelectorDescs() {
		return this.mySelectorDesc;
	}

	@Override
	public final void setSelectorDesc(final SelectorDesc[] selectorDescs) {
		this.mySelectorDesc = Objects.requireNonNull(selectorDescs, "argument selectorDescs must not be null");
		Arrays.stream(selectorDescs).forEach(selectorDesc -> selectorDesc.setViewModel(this));
	}

	@Override
	public final List<SelectorDesc> getLinkSelectorDescs() {
		// Read-only view; additions must go through addLinkSelectorDesc.
		return Collections.unmodifiableList(linkSelectorDescs);
	}

	@Override
	public final void addLinkSelectorDesc(final SelectorDesc selectorDesc) {
		this.linkSelectorDescs.add(selectorDesc);
	}

	/**
	 * Recomputes the global modified flag from the per-cell marks of the visible rows
	 * 0..myRowCount-1.
	 */
	private void checkModified() {
		this.myMod = false;
		int i = 0;
		while (i < this.myRowCount) {
			int k = 0;
			while (k < this.myColumnCount) {
				// Flags are stored by value index, so the visible row is mapped first; the scan
				// stops at the first modified cell.
				if (this.myModified[this.myRowMap[i]][k]) {
					this.myMod = true;
					return;
				}
				k++;
			}
			i++;
		}
		return;
	}

	@Override
	public final void refreshRow(final int rowIndex) {
		// Reloads one visible row from the database, selecting it by its key columns; an empty
		// result leaves the row untouched.
		String whereTerm = makeIdWhere(rowIndex);
		try {
			Object[] value = this.myDbi.refreshRow(this, whereTerm);
			if (value.length > 0) {
				int mappedRowIndex = this.myRowMap[rowIndex];
				// New values replace the slot, its flags are cleared, and the global flag is
				// recomputed because this row may have been the only modified one.
				this.myValue[mappedRowIndex] = value;
				Arrays.fill(this.myModified[mappedRowIndex], false);
				checkModified();
				refreshHook(rowIndex);
				this.fireTableRowsUpdated(rowIndex, rowIndex);
			}
		} catch (SQLException exc) {
			// SQL failures surface unchecked, with the row index in the message.
			throw new IllegalStateException("can't refresh row " + rowIndex, exc);
		}
	}

	@Override
	public final void loadFromDbi() {
		loadFromDbi(true);
	}

	@Override
	public final void loadFromDbi(final boolean fire) {
		// The Dbi fills this model; refreshHook then receives every visible row index, e.g. {0, 1,
		// 2} for three rows.
		this.getDbi().loadViewModel(this);
		refreshHook(IntStream.range(0, this.getRowCount()).toArray());
		if (fire) {
			this.fireViewModelLoaded();
		}
	}

	/**
	 * Hook called after rows are reloaded, with their visible indices; empty here.
	 */
	protected void refreshHook(int... refreshedRows) {
	}

	@Override
	public final Condition buildWhereUsr(final Condition whereTerm, final boolean whereTermOnly) {
		List<Condition> conditions = new ArrayList<>();
		// User. Zuerst, damit die Wildcards nicht in andere Subconditions
		// rutschen
		if (!Strings.isNullOrEmpty(this.myViewDesc.getUsrWhere())) {
			conditions.add(Condition.of(this.myViewDesc.getUsrWhere()));
		}
		// Link
		if (!whereTermOnly) {
			if (!Annotations.isAnnotated(Annotation.Type.NO_LINK_CONDITION, this.myViewDesc.getAnnotations())) {
				conditions.add(this.getLinkSql());
			}
			conditions.add(SelectorDesc.getAllSQL(this.getAllColumnDescs()));
			// Selektoren
			conditions.add(SelectorDesc.getAllSQL(this.mySelectorDesc));
			conditions.add(SelectorDesc.getAllSQL(this.linkSelectorDescs));
		}
		// Programm
		if (whereTerm != null) {
			conditions.add(whereTerm);
		}
		if (whereTermOnly) {
			conditions.add(SelectorDesc.getAllOrSQL(this.mySelectorDesc));
			return CompositeCondition.of(Condition.Operator.OR, conditions);
		} else {
			return CompositeCondition.of(Condition.Operator.AND, conditions);
		}
	}

	@Override
	public final void clearLinkSelectorDescs() {
		this.linkSelectorDescs.clear();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		return getValue(rowIndex, columnIndex);
	}

	@Override
	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
		setValue(value, rowIndex, columnIndex);
	}

	@Override
	public final Object getValue(final int rowIndex, final int columnIndex) {
		// Visible rows are mapped to their slot; a row past myRowCount can read an unused entry.
		return this.myValue[this.myRowMap[rowIndex]][columnIndex];
	}

	@Override
	public final void setValue(final Object value, final int rowIndex, final int columnIndex) {
		// Only a real change by Objects.equals writes the value, marks the cell modified, raises
		// the model flag and fires a cell update; assigning an equal value, null over null
		// included, does nothing.
		Object oldValue = getValue(rowIndex, columnIndex);

		if (!Objects.equals(oldValue, value)) {
			setVal(value, rowIndex, columnIndex);
			setModified(true, rowIndex, columnIndex);
			this.myMod = true;
			this.fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	@Override
	public final void silentSetValue(final Object value, final int rowIndex, final int columnIndex) {
		Object oldValue = getValue(rowIndex, columnIndex);
		if (!Objects.equals(oldValue, value)) {
			setVal(value, rowIndex, columnIndex);
			this.fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	/**
	 * Raw write: no equality check, no flags, no event.
	 */
	@Override
	public final void setVal(final Object value, final int rowIndex, final int columnIndex) {
		this.myValue[this.myRowMap[rowIndex]][columnIndex] = value;
	}

	@Override
	public final void setModified(final boolean modified, final int rowIndex, final int columnIndex) {
		this.myModified[this.myRowMap[rowIndex]][columnIndex] = modified;
	}

	/**
	 * Groups runs of equal values in the switch column: row 0 is switched when myFirstColor equals
	 * SWITCH_COLOR, and each later row keeps its predecessor's status when its value equals the
	 * predecessor's and flips otherwise. Values A, A, B, B, A with another first colour give
	 * false, false, true, true, false.
	 */
	void updateSwitch() {
		// With no row map, the earlier status array is kept as is.
		if (this.myRowMap.length == 0) {
			return;
		}
		if (this.mySwitchColumn == -1) {
			this.mySwitchStatus = null;
		} else {
			// The array is reallocated only when the row map capacity changed.
			if ((this.mySwitchStatus == null) || (this.mySwitchStatus.length != this.myRowMap.length)) {
				this.mySwitchStatus = new boolean[this.myRowMap.length];
			}
			this.mySwitchStatus[0] = XcnfRenderer.SWITCH_COLOR.equals(this.myFirstColor);
			for (int i = 1, rows = this.getRowCount(); i < rows; ++i) {
				Object pred = this.getValueAt(i - 1, this.mySwitchColumn);
				Object succ = this.getValueAt(i, this.mySwitchColumn);
				this.mySwitchStatus[i] = Objects.equals(pred, succ) == this.mySwitchStatus[i - 1];
			}
		}
	}

	@Override
	public final void setEditable(final boolean editable) {
		this.myEditable = editable;
	}

	@Override
	public final List<Integer> insertRowsForMasterSelection() {
		int[] masterRowIndizes = ViewModels.retrieveMasterSelection(this);
		List<Integer> insertedRows = new ArrayList<>();
		if (masterRowIndizes.length == 0) {
			insertedRows.add(insert(-1));
			return insertedRows;
		}
		for (int masterRowIndize : masterRowIndizes) {
			insertedRows.add(insert(masterRowIndize));
		}
		return insertedRows;
	}

	/**
	 * @param linkRowIndex represents a link to a row in the selected master model.
	 */
	protected int insert(final int linkRowIndex) {
		// Appends a new slot and a row map entry at the end, growing storage first when full.
		if (this.myInsertIndex >= this.myDataSpace) {
			extendDataSpace();
		}
		if (this.myRowCount >= this.myIndexSpace) {
			extendIndexSpace();
		}
		this.myRowMap[this.myRowCount] = this.myInsertIndex++;
		int newRow = this.myRowCount;
		this.myRowCount++;
		this.myIns++;
		// Listeners learn of the row before initRow fills it; in multiple-edit mode the row is not
		// initialised at all.
		fireTableRowsInserted(newRow, newRow);
		if (!this.isMultipleEdit) {
			initRow(newRow, linkRowIndex);
		}
		if (this.mySortIndex != -1) {
			// The row's own index becomes its sort value, boxed as an Integer; with four rows, the
			// new row 4 gets 4.
			this.setValue(newRow, newRow, this.mySortIndex);
		}
		updateSwitch();
		return newRow;
	}

	/**
	 * @param linkRowIndex represents a link to a row in the selected master model.
	 */
	protected void initRow(final int row, final int linkRowIndex) {
		// Every column is first loaded with null, so values left by an earlier use of the slot are
		// cleared.
		for (int k = 0; k < this.myColumnCount; k++) {
			this.loadValue((Object) null, this.myRowMap[row], k);
		}
		// The initializer runs before link values are set; initRowAfterLinkInitialization runs
		// last and so sees the link values.
		if (this.rowInitalizationEnabled) {
			this.rowInitializer.initRow(this, row);
		}
		if (this.myMasterIndex != null) {
			int length = this.myMasterIndex.length;
			// Inverse links copy the other way: the detail row's link column values are written
			// into the master, into every selected master base row when linkRowIndex is -1.
			if (this.myLinkDesc.inverseLink) {
				for (int i = 0; i < length; i++) {
					Object value = this.getValue(row, this.myDetailIndex[i]);

					if (linkRowIndex == -1) {
						int[] indizes = this.myMaster.getBaseRowIndizes();
						for (int indize : indizes) {
							this.myMaster.setValueAt(value, indize, this.myMasterIndex[i]);
						}
					} else {
						this.myMaster.setValueAt(value, linkRowIndex, this.myMasterIndex[i]);
					}
				}
			} else {
				// Master to detail: each master value, from the given master row or from the
				// satellite's current value when linkRowIndex is -1, passes through
				// modifyLinkValue and the column's loadValue before setValue marks it modified.
				for (int i = 0; i < length; i++) {

					Object value = linkRowIndex == -1 //
							? this.myMaster.getValueAt(this.myMasterIndex[i]) //
							: this.myMaster.getValueAt(linkRowIndex, this.myMasterIndex[i]);

					// can be overwritten if the current view model has special
					// requirements i.e. convert data base values to ui values.
					value = modifyLinkValue(value, this.myDetailIndex[i]);

					int columnIndexToSet = this.myDetailIndex[i];
					AbstractColumnDesc columnDescToUse = this.getColumnDesc(columnIndexToSet);
					Object typeSaveValue = columnDescToUse.loadValue(value);

					// A class mismatch between the master value and the converted value is only
					// logged; the converted value is still stored.
					if (LOGGER.isWarnEnabled() && value != null && value.getClass() != typeSaveValue.getClass()) {
						LOGGER.warn(
								"Type mismatch of master and detail column {} encountered for master view {} and link {}.",
								columnDescToUse.getColumnName(),
								this.myMaster.getMasterBaseModel().getViewDesc().getViewName(), this.myLinkDesc.linkName);
					}

					this.setValue(typeSaveValue, row, this.myDetailIndex[i]);
				}
			}
		}
		if (this.rowInitalizationEnabled) {
			this.rowInitializer.initRowAfterLinkInitialization(this, row);
		}
	}

	/**
	 * Hook for converting a master link value before it is loaded into a detail column; returns it
	 * unchanged here.
	 */
	protected Object modifyLinkValue(final Object value, final int columnIndex) {
		return value;
	}

	/**
	 * Grows capacity by ten percent plus one, truncated: 0 becomes 1, 10 becomes 12, 25 becomes
	 * 28. The row map is replaced by a new one, so callers copy old entries over or fill it.
	 */
	protected void allocateIndexSpace() {
		this.myIndexSpace += (int) (this.myIndexSpace * 0.1 + 1.0);
		this.myRowMap = createEmptyRowMap(this.myIndexSpace);
	}

	protected void extendIndexSpace() {
		int[] myOldRowMap = this.myRowMap;
		allocateIndexSpace();
		// Old entries are copied into the front of the larger map, keeping every visible position.
		System.arraycopy(myOldRowMap, 0, this.myRowMap, 0, myOldRowMap.length);
	}

	/**
	 * Grows every per-slot array together and copies only the used slots 0..myInsertIndex-1; the
	 * flags copy alongside the values so they stay aligned.
	 */
	private void extendDataSpace() {
		boolean[][] myOldModified = this.myModified;
		boolean[] myOldDeleted = this.myDeleted;
		boolean[] myOldInvalid = this.myInvalid;
		Object[][] myOldValue = this.myValue;
		allocateDataSpace();
		for (int i = 0; i < this.myInsertIndex; i++) {
			for (int k = 0; k < this.myColumnCount; k++) {
				this.myValue[i][k] = myOldValue[i][k];
				this.myModified[i][k] = myOldModified[i][k];
			}
			this.myDeleted[i] = myOldDeleted[i];
			this.myInvalid[i] = myOldInvalid[i];
		}
	}

	@SuppressWarnings("boxing")
	protected void allocateDataSpace() {
		// Same growth rule as allocateIndexSpace; new arrays are empty, so callers copy or reset
		// afterwards.
		this.myDataSpace += (int) (this.myDataSpace * 0.1 + 1.0);
		this.myModified = new boolean[this.myDataSpace][this.myColumnCount];
		this.myDeleted = new boolean[this.myDataSpace];
		this.myInvalid = new boolean[this.myDataSpace];
		this.myValue = new Object[this.myDataSpace][this.myColumnCount];
	}

	/**
	 * Makes a value slot visible again: its existing position is returned if it is already mapped,
	 * otherwise it is appended, undeleted, given its position as sort value, and announced. The
	 * argument is a value index, not a visible row.
	 */
	protected final int reInsertRow(final int rowIndex) {
		for (int i = 0; i < this.myRowCount; i++) {
			if (this.myRowMap[i] == rowIndex) {
				return i;
			}
		}
		if (this.myRowCount >= this.myIndexSpace) {
			extendIndexSpace();
		}
		this.myRowMap[this.myRowCount++] = rowIndex;
		this.myDeleted[rowIndex] = false;
		if (this.mySortIndex != -1) {
			this.setValue(this.myRowCount - 1, this.myRowCount - 1, this.mySortIndex);
		}
		this.fireTableRowsInserted(this.myRowCount - 1, this.myRowCount - 1);
		return this.myRowCount - 1;
	}

	/**
	 * Returns the first used value index whose key columns match. A row counts as a match only
	 * when all key columns are equal; -1 when nothing matches.
	 */
	protected final int getDbiRowByKey(final Object[] key) {
		int[] keyIndex = this.getKeyIndizes();
		if (keyIndex.length == 0) {
			// Without key columns the key array is compared against every column in order.
			keyIndex = IntStream.range(0, this.myColumnCount).toArray();
		}
		// Scans all used slots, including deleted and invalid ones.
		for (int i = 0; i < this.myInsertIndex; i++) {
			boolean match = true;
			for (int k = 0; match && k < keyIndex.length; k++) {
				final Object value = myValue[i][keyIndex[k]];
				match = Objects.equals(value, key[k]);
			}
			if (match) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public final void setMasterRows(final int[] masterRow) {
		this.myLastLinkSql = null;
		int[] masterBaseRow = Arrays.stream(masterRow).map(row -> myMasterModel.getBaseRow(row)).toArray();
		this.myMaster.setBaseRowIndizes(masterBaseRow);
	}

	@Override
	public final void setMasterRows() {
		final ViewModel masterModel = this.myMasterModel;
		if (masterModel == null) {
			return;
		}
		ViewPanel masterPanel = masterModel.getViewPanel();
		if ((masterPanel == null) || (masterPanel.getOptionalJTable().isEmpty())) {
			return;
		}
		setMasterRows(ViewPanels.selectedModelRowsOf(masterPanel));
	}

	/**
	 * Out-of-range rows are ignored. For access-controlled views, stored rows are checked with
	 * Dbi.checkDelete first; a refusal is logged, shown as a warning dialog, and the row stays.
	 */
	protected final void delete(final int rowIndex) {
		if ((rowIndex < 0) || (rowIndex >= this.myRowCount)) {
			return;
		}
		final int row = this.myRowMap[rowIndex];
		if (this.accessControlled && !this.isNew(rowIndex)) {
			try {
				this.myDbi.checkDelete(this, row);
			} catch (DbiException exc) {
				Loggers.logIgnoredThrowable(LOGGER, exc);
				JOptionPane.showMessageDialog(null, "Keine Berechtigung zum Löschen.", "Unerlaubter Zugriff", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		// A slot at or above the insert base came from insert, so the pending insert count drops.
		if (this.myRowMap[rowIndex] >= this.myInsertBase) {
			this.myIns--;
		}
		this.myDel++;
		adjustDelete(rowIndex);
		// A deletion event fires only when the row actually leaves the map.
		if (!showDeletedRows) {
			fireTableRowsDeleted(rowIndex, rowIndex);
		}
	}

	/**
	 * Clears the row's modified flags and marks the slot deleted unless it is invalid; the slot's
	 * data stays in place.
	 */
	private void adjustDelete(final int rowIndex) {
		final int vmRow = this.myRowMap[rowIndex];
		Arrays.fill(this.myModified[vmRow], false);
		if (!this.myInvalid[vmRow]) {
			this.myDeleted[vmRow] = true;
		}
		if (!showDeletedRows) {
			this.myRowCount--;
			// Later entries shift left one place; map {5, 2, 7, 3} with position 1 deleted becomes
			// {5, 7, 3}, and the freed tail is set to -1.
			for (int i = rowIndex; i < this.myRowCount; i++) {
				this.myRowMap[i] = this.myRowMap[i + 1];
			}
			Arrays.fill(myRowMap, myRowCount, myRowMap.length, -1);
		}
		updateSwitch();
	}

	@Override
	public final void revertSort() {
		int row = 0;
		int count = 0;
		while (row < this.myRowCount) {
			// remove dangling rows, i.e. those
			// that have been inserted but not persisted
			if (!this.myInvalid[count] && !this.myDeleted[count]) {
				this.myRowMap[row++] = count;
			}
			count++;
		}
		updateSwitch();
	}

	@Override
	public final boolean linkSort() {
		if ((myLinkDesc != null) && (myMaster != null) && ((myLinkDesc.linkType == 2)
				|| (myLinkDesc.linkType == 9))) {
			if ((myDetailIndex != null) && (myMasterIndex != null) //
					&& (myViewDesc != null) && (mySortDetailIndex != null) //
					&& (mySortDetailIndex.length != 0)) {
				ViewModel master = myMaster.getMasterBaseModel();
				int[] selected = myMaster.getBaseRowIndizes();
				sort(this.mySortDetailIndex, true, master, this.myMasterIndex, selected);
			}
		}
		return false;
	}

	/**
	 * Merge sort that alternates two arrays: each half is first sorted into from, by recursing
	 * with the roles swapped, then merged into to. Both arrays must hold the same entries over
	 * low..high on entry, which sortComplex ensures by cloning.
	 */
	protected final void shuttleSort(final int[] from, final int[] to, final int low, final int high,
			final int columnIndex, final boolean ascending) {
		final int length = high - low;
		if (length < 2) {
			return;
		}
		final int middle = (low + high) >>> 1;
		shuttleSort(to, from, low, middle, columnIndex, ascending);
		shuttleSort(to, from, middle, high, columnIndex, ascending);
		// When the halves are already in order and the range has at least four entries, a plain
		// copy replaces the merge.
		if ((length < 4) || (compare(from[middle - 1], from[middle], columnIndex, ascending) > 0)) {
			int p = low;
			int q = middle;
			for (int i = low; i < high; i++) {
				// Ties take from the left half, so rows with equal sort values keep their previous
				// relative order.
				if ((q >= high) || ((p < middle) && (compare(from[p], from[q], columnIndex, ascending) <= 0))) {
					to[i] = from[p++];
				} else {
					to[i] = from[q++];
				}
			}
		} else {
			System.arraycopy(from, low, to, low, length);
		}
	}

	@SuppressWarnings("unchecked")
	private final int compare(final int i, final int k, final int columnIndex, final boolean ascending) {
		AbstractColumnDesc columnDesc = getColumnDesc(columnIndex);
		int rowIndexForValueIndexI = getRowIndex(i);
		Object object1 = columnDesc.getValueForSort(rowIndexForValueIndexI,
				getValueAt(rowIndexForValueIndexI, columnIndex));

		int rowIndexForValueIndexK = getRowIndex(k);
		Object object2 = columnDesc.getValueForSort(rowIndexForValueIndexK,
				getValueAt(rowIndexForValueIndexK, columnIndex));

		Comparator<Object> comparator = ascending ? (Comparator<Object>) myComparator : myComparator.reversed();
		return comparator.compare(object1, object2);
	}

	@Override
	public final void setDbi(final Dbi dbi) {
		this.myDbi = dbi;
	}

	@Override
	public final void setViewDesc(final ViewDesc viewDesc) {
		this.myViewDesc = viewDesc;
	}

	/**
	 * Resolves each link column pair by name, the master column through the satellite and the
	 * detail column here, and fails naming the column that is missing. myMaster must be set first.
	 */
	protected final void initializeMasterDetailIndiciesWith(final LinkColumnDesc[] linkColumnDescs) {
		this.myMasterIndex = new int[linkColumnDescs.length];
		this.myDetailIndex = new int[linkColumnDescs.length];
		for (int i = 0; i < linkColumnDescs.length; i++) {
			int mIndex = this.myMaster.findColumn(linkColumnDescs[i].masterColumn);
			if (mIndex == -1) {
				throw new IllegalArgumentException("can't find master column '"
						+ this.myMasterModel.getViewDesc().getViewName() + "." + linkColumnDescs[i].masterColumn + "'");
			}
			int dIndex = findColumn(linkColumnDescs[i].detailColumn);
			if (dIndex == -1) {
				throw new IllegalArgumentException(
						"can't find detail column '" + this.getName() + "." + linkColumnDescs[i].detailColumn + "'");
			}
			this.myMasterIndex[i] = mIndex;
			this.myDetailIndex[i] = dIndex;
		}
	}

	@Override
	public final int[] getMasterIndex() {
		return this.myMasterIndex;
	}

	@Override
	public final int[] getDetailIndex() {
		return this.myDetailIndex;
	}

	@Override
	public final LinkDesc getLinkDesc() {
		return this.myLinkDesc;
	}

	protected final void setLinkDesc(final LinkDesc linkDesc) {
		this.myLinkDesc = linkDesc;
	}

	@Override
	public final ViewModel getBaseModel() {
		return this;
	}

	@Override
	public final int getBaseRow(final int rowIndex) {
		return rowIndex;
	}

	@Override
	public final Object[] getDbiKey(final int rowIndex) {
		IntStream streamToUse = keyIndices.length == 0 //
				? IntStream.range(0, myColumnCount) //
				: Arrays.stream(keyIndices);
		return streamToUse.mapToObj(index -> myValue[rowIndex][index]).toArray();
	}

	@Override
	public final int[] getKeyIndizes() {
		// A copy, so callers can't alter the key columns in place.
		return keyIndices.clone();
	}

	@Override
	public void setKeys(final int[] idKey) {
		// A null key list becomes the empty array, meaning all columns act as the key.
		keyIndices = Objects.requireNonNullElseGet(idKey, () -> new int[0]);
	}

	@Override
	protected AbstractViewModel clone() {
		try {
			final AbstractViewModel clone = (AbstractViewModel) super.clone();

			clone.linkSelectorDescs = new ArrayList<>();
			return clone;
		} catch (CloneNotSupportedException unexpected) {
			throw new InternalError(unexpected);
		}
	}

	@Override
	public final ViewModel copy(final int[] selected, final SimpleViewModel model) {
		model.setDbi(myDbi);
		model.setViewContext(getViewContext());
		model.myComparator = this.myComparator;
		model.setViewDesc(this.myViewDesc);
		ViewDesc viewDesc = getViewDesc();
		model.setViewDesc(viewDesc.makeClone(getViewContext()));
		model.myColumnCount = this.myColumnCount;
		if (this instanceof AbstractStructuredViewModel) {
			model.myColumnDescs = ColumnDescs.getClones(getAllColumnDescs(), viewDesc);
		} else {

			// Copies whichever column set is longer: this model's columns when strictly longer,
			// the cloned description's otherwise.
			AbstractColumnDesc[] cds = model.myViewDesc.getColumnDescs();
			// prefer this model's columns when it holds more than the view description
			if ((myColumnDescs != null) && (myColumnDescs.length > cds.length)) {
				model.myColumnDescs = ColumnDescs.deepCopy(myColumnDescs);
			} else {
				model.myColumnDescs = ColumnDescs.deepCopy(cds);
			}
		}
		model.myColumnCount = model.myColumnDescs.length;
		model.mySelectorDesc = getAllSelectorDescs();
		this.linkSelectorDescs.stream().forEach(model::addLinkSelectorDesc);
		model.setKeys(this.keyIndices);
		model.mySortIndex = this.mySortIndex;
		model.myDetailOnly = this.myDetailOnly;
		model.setLinkDesc(this.getLinkDesc());
		model.myMasterIndex = this.myMasterIndex;
		model.myDetailIndex = this.myDetailIndex;
		model.mySortDetailIndex = this.mySortDetailIndex;
		model.myParent = this.myParent;
		// Listeners stay detached while rows are filled, so re-enabling sends each one a single
		// change event instead of one per row.
		model.setListenersDisabled(true);
		ViewModels.fillModelWithSelection(this, model, (selected == null) ? IntStream.range(0, this.getRowCount()).toArray() : selected);
		// the copy gets its own satellite, bound to the new model
		if (this.myMaster != null) {
			model.myMaster = this.myMaster.makeClone(model);
		}
		model.setListenersDisabled(false);
		// Columns are bound to the new model last, after rows and satellite are in place.
		for (AbstractColumnDesc columnDesc : model.getAllColumnDescs()) {
			columnDesc.setViewModel(model);
		}
		return model;
	}

	@Override
	public final void setParentModel(final ViewModel model) {
		this.myParentModel = model;
	}

	protected final ViewModel getParentModel() {
		return this.myParentModel;
	}

	@Override
	public final int getValueIndex(final int rowIndex) {
		if ((rowIndex == -1) || (rowIndex >= this.myRowMap.length)) {
			return -1;
		}
		return this.myRowMap[rowIndex];
	}

	@Override
	public int getRowIndex(final int valueIndex) {
		if (getValueIndex(valueIndex) == valueIndex) {
			// apparently, the identity map is used
			return valueIndex;
		}
		// maybe the view model filters the content, so search the row map
		for (int i = 0, rows = getRowCount(); i < rows; i++) {
			if (getValueIndex(i) == valueIndex) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * reverseMap, already compacted, lists old visible positions in new slot order; writing slot i
	 * at its old position and then squeezing out -1 entries keeps the previous order. Slots {0, 1,
	 * 2} with slot 1 removed give reverseMap {0, 2}, then {0, -1, 1}, then map {0, 1}.
	 */
	private void shrinkRowMap(final int[] reverseMap, final int[] rowMap) {
		Arrays.fill(rowMap, -1);
		for (int i = 0; (i < reverseMap.length) && (reverseMap[i] != -1); i++) {
			this.myRowMap[reverseMap[i]] = i;
		}
		int readIndex = 0, i = 0;
		while (readIndex < rowMap.length) {
			readIndex = getNextEntry(rowMap, i, readIndex);
			i++;
		}
		updateSwitch();
	}

	/**
	 * Copies the next entry that is not -1, from readIndex on, to writeIndex and returns the
	 * position after it; when none is left, fills from writeIndex with -1 and returns the length,
	 * which ends the caller's loop.
	 */
	private static int getNextEntry(final int[] rowMap, final int writeIndex, final int readIndex) {
		for (int i = readIndex; i < rowMap.length; i++) {
			if (rowMap[i] != -1) {
				rowMap[writeIndex] = rowMap[i];
				return i + 1;
			}
		}
		for (int i = writeIndex; i < rowMap.length; i++) {
			rowMap[i] = -1;
		}
		return rowMap.length;
	}

	@Override
	public final void fireEvent() {
		fireTableChanged(new ViewTableModelEvent(this));
	}

	/**
	 * Lowers the insert base and insert index by one for a removed slot below them, judged against
	 * the values captured before removal began.
	 */
	private void adjustIndizes(int insertBase, int insertIndex, int deleteIndex) {
		if (deleteIndex < insertBase) {
			this.myInsertBase--;
		}
		if (deleteIndex < insertIndex) {
			this.myInsertIndex--;
		}
	}

	@Override
	public final void removeRows(final int[] selected, final boolean fire) {
		int insertBase = this.myInsertBase, insertIndex = this.myInsertIndex, i;
		int[] reverseMap = new int[this.myDataSpace];
		for (i = 0; i < this.myDataSpace; i++) {
			reverseMap[i] = -1;
			if (i < insertBase && (this.myDeleted[i] || this.myInvalid[i])) {
				this.myInsertBase--;
			}
			if (i < insertIndex && (this.myDeleted[i] || this.myInvalid[i])) {
				this.myInsertIndex--;
			}
		}
		for (i = 0; i < this.myRowCount; i++) {
			// reverseMap maps each slot to its visible position; unseen slots keep -1.
			reverseMap[this.myRowMap[i]] = i;
		}
		for (i = 0; i < selected.length; i++) {
			reverseMap[selected[i]] = -1;
		}
		// All four per-slot arrays are compacted with the same reverse map, so values and flags
		// stay aligned.
		shrinkBoolean(reverseMap, this.myDeleted);
		shrinkBoolean(reverseMap, this.myInvalid);
		shrinkObject(reverseMap, this.myModified);
		shrinkObject(reverseMap, this.myValue);
		for (int element : selected) {
			adjustIndizes(insertBase, insertIndex, element);
		}
		// The row map is rebuilt only when deleted rows are hidden; otherwise it keeps its
		// entries.
		if (!showDeletedRows) {
			shrinkReverseMap(reverseMap);
			this.myRowCount -= selected.length;
			shrinkRowMap(reverseMap, this.myRowMap);
		}
		if (fire) {
			fireEvent();
		}
	}

	/**
	 * Moves kept entries to the front in order and clears the tail; reverseMap {0, -1, 2} on {a,
	 * b, c} gives {a, c, false}. The loop indices i and readIndex advance together.
	 */
	private static void shrinkBoolean(final int[] reverseMap, final boolean[] bArray) {
		int writeIndex = 0, readIndex = 0, i = 0;
		while (readIndex < reverseMap.length) {
			if (reverseMap[i] == -1) {
				readIndex++;
			} else {
				bArray[writeIndex++] = bArray[readIndex++];
			}
			i++;
		}
		for (int j = writeIndex; j < bArray.length; j++) {
			bArray[j] = false;
		}
	}

	private static void shrinkObject(final int[] reverseMap, final Object[] bObject) {
		int writeIndex = 0, readIndex = 0, i = 0;
		while (readIndex < reverseMap.length) {
			if (reverseMap[i] == -1) {
				readIndex++;
			} else {
				// Swapping rather than copying moves each row array instead of leaving one array
				// referenced by two slots; the tail arrays are then cleared in place.
				Object save = bObject[writeIndex];
				bObject[writeIndex] = bObject[readIndex];
				bObject[readIndex++] = save;
				writeIndex++;
			}
			i++;
		}
		for (int j = writeIndex; j < bObject.length; j++) {
			if (bObject[j] instanceof Object[]) {
				Arrays.fill((Object[]) bObject[j], null);
			} else if (bObject[j] instanceof boolean[]) {
				Arrays.fill((boolean[]) bObject[j], false);
			}
		}
	}

	/**
	 * Squeezes -1 entries out of the reverse map, keeping the order of the rest.
	 */
	private static void shrinkReverseMap(final int[] reverseMap) {
		int readIndex = 0, i = 0;
		while (readIndex < reverseMap.length) {
			readIndex = getNextEntry(reverseMap, i, readIndex);
			i++;
		}
	}

	@Override
	public final void addColumns(final AbstractColumnDesc[] addCds) {
		if (addCds.length == 0) {
			return;
		}
		for (int k = 0; k < addCds.length; k++) {
			addCds[k].viewName = this.myViewDesc.getViewName();
			addCds[k].columnIndex = this.myColumnDescs.length + k;

			addCds[k].setViewModel(this);
		}
		final AbstractColumnDesc[] oldCds = this.myColumnDescs;
		this.myColumnDescs = Stream.of(oldCds, addCds).flatMap(Stream::of).toArray(AbstractColumnDesc[]::new);
		this.myColumnCount = this.myColumnDescs.length;

		ViewDesc viewDesc = getViewDesc();
		if (viewDesc != null) {
			viewDesc.setColumnDescs(this.myColumnDescs);
		}
		final boolean[][] oldModified = this.myModified;
		final Object[][] oldValue = this.myValue;
		this.myModified = new boolean[oldModified.length][this.myColumnCount];
		this.myValue = new Object[oldValue.length][this.myColumnCount];

		// Copies the old columns for every slot, unused capacity included.
		for (int i = 0; i < this.myModified.length; i++) {
			for (int k = 0; k < oldCds.length; k++) {
				this.myModified[i][k] = oldModified[i][k];
			}
		}
		for (int i = 0; i < this.myValue.length; ++i) {
			for (int k = 0; k < oldCds.length; ++k) {
				this.myValue[i][k] = oldValue[i][k];
			}
		}
		fireEvent();
		fireTableStructureChanged();
	}

	@Override
	public final String getName() {
		if (this.myViewDesc != null) {
			return this.myViewDesc.getViewName();
		}
		return null;
	}

	@Override
	public final void copyKeyValues(final int valueIndex) {
		for (int k = 0; k < this.myColumnCount; k++) {
			AbstractColumnDesc columnDesc = getColumnDesc(k);
			int keyIndex = columnDesc.getKeyIndex(getAllColumnDescs());
			if (keyIndex != -1) {
				this.myValue[valueIndex][k] = this.myValue[valueIndex][keyIndex];
			}
		}
	}

	@Override
	public final void setSwitchColumn(final int column, final Color color) {
		this.mySwitchColumn = column;
		this.myFirstColor = color;
		updateSwitch();
	}

	@Override
	public final int getSwitchColumn() {
		return this.mySwitchColumn;
	}

	@Override
	public final void setNullFirst(final boolean nullFirst) {
		this.myComparator.setNullFirst(nullFirst);
	}

	@Override
	public final int getLinkedBaseRowCount() {
		return this.getBaseModel().getRowCount();

	}

	@Override
	public final void removeColumns(final int rem) {
		final AbstractColumnDesc[] oldCds = this.myColumnDescs;
		this.myColumnDescs = Arrays.copyOf(oldCds, rem == -1 ? 0 : oldCds.length - rem);
		this.myColumnCount = this.myColumnDescs.length;

		ViewDesc viewDesc = getViewDesc();
		if (viewDesc != null) {
			viewDesc.setColumnDescs(this.myColumnDescs);
		}
		final boolean[][] oldModified = this.myModified;
		final Object[][] oldValue = this.myValue;
		this.myModified = new boolean[oldModified.length][this.myColumnCount];
		this.myValue = new Object[oldValue.length][this.myColumnCount];
		for (int i = 0; i < this.myModified.length; i++) {
			this.myModified[i] = Arrays.copyOf(oldModified[i], this.myColumnCount);
		}
		for (int i = 0; i < this.myValue.length; i++) {
			this.myValue[i] = Arrays.copyOf(oldValue[i], this.myColumnCount);
		}
		this.fireEvent();
	}

	/**
	 *
	 * When this model is the detail model of a master detail structure, its title is
	 * modified.
	 */
	@Override
	public final String getCurrentTitle() {
		String resolvedTitle = ViewDescs.getResolvedTitle(context, myViewDesc, getUnresolvedTitle());
		// The suffix " (geändert)" is added while isModified reports true.
		return isModified() //
				? resolvedTitle + " (geändert)" //
				: resolvedTitle;
	}

	/**
	 * The link's detail title template is used only when a master and a detail title exist;
	 * otherwise the view's own title.
	 */
	private String getUnresolvedTitle() {
		return myMaster != null && myLinkDesc != null && myLinkDesc.detailTitle != null
				? getLinkDetailTitle()
				: myViewDesc.getViewTitle();
	}

	/**
	 * The template goes through buildString with '@' and the master base model, given the one
	 * selected base row or -1 when none or several are selected; with no selection array the raw
	 * template is kept. resolveTemplate is then applied with '*' and the master's title, '$' and
	 * this view's title, '~' and the button label or empty text.
	 */
	private String getLinkDetailTitle() {
		String masterTitle = myMasterModel.getCurrentTitle();
		int[] selected = myMaster.getBaseRowIndizes();
		ViewModel baseModel = myMasterModel.getBaseModel();
		String detailTitle;
		if (selected == null) {
			detailTitle = myLinkDesc.detailTitle;
		} else if (selected.length != 1) {
			detailTitle = Utilities.buildString(myLinkDesc.detailTitle, '@', baseModel, -1);
		} else {
			detailTitle = Utilities.buildString(myLinkDesc.detailTitle, '@', baseModel, selected[0]);
		}
		detailTitle = Utilities.resolveTemplate(detailTitle, '*', masterTitle);
		detailTitle = Utilities.resolveTemplate(detailTitle, '$', myViewDesc.getViewTitle());
		detailTitle = Utilities.resolveTemplate(detailTitle, '~', Strings.nullToEmpty(myLinkDesc.buttonLabel));
		return detailTitle;
	}

	protected final Lifecycle getState() {
		return state;
	}

	public final void setState(Lifecycle state) {
		this.state = state;
	}

	@Override
	public final void destroy() {
		state = Lifecycle.DESTROYING;
		removeAllListeners();
		if (myMaster != null) {
			myMaster.deregister();
			myMaster = null;
		}
		reset(0, myColumnCount);
		state = Lifecycle.DESTROYED;
		LOGGER.debug("Destroyed view model: {}.", this);
	}

	/**
	 * Sets up storage for the given rows with an identity row map and clears counters and flags;
	 * capacity follows the growth rule, so zero rows give one data slot and one map entry, ten
	 * rows give twelve.
	 */
	void reset(final int rows, final int columns) {
		this.myRowCount = rows;
		this.myInsertIndex = rows;
		this.myInsertBase = rows;
		this.myColumnCount = columns;
		this.myDataSpace = rows;
		allocateDataSpace();
		this.myIndexSpace = rows;
		allocateIndexSpace();
		for (int i = 0; i < this.myRowCount; i++) {
			this.myRowMap[i] = i;
		}
		updateSwitch();
		this.myMod = false;
		this.myIns = 0;
		this.myDel = 0;
	}

	/**
	 * Builds "(col=value and col=value)" from the key columns of one visible row, using dbColumn
	 * or else columnName, prefixed with tableSyn and a dot when set; keys id and code with synonym
	 * t give "(t.id=… and t.code=…)", each value rendered by storeValue. Without key columns it
	 * returns "1=0", which matches no row.
	 */
	private String makeIdWhere(final int rowIndex) {
		if (this.keyIndices.length == 0) {
			return "1=0";
		}
		StringBuilder result = new StringBuilder(128);
		result.append('(');
		for (int i = 0; i < this.keyIndices.length; i++) {
			final AbstractColumnDesc columnDesc = getColumnDesc(this.keyIndices[i]);
			final String col = columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn;
			final String column = (columnDesc.tableSyn != null) //
					? (columnDesc.tableSyn + "." + col) //
					: col;
			if (i > 0) {
				result.append(" and ");
			}
			result.append(column).append('=');
			Object value = this.getValueAt(rowIndex, this.keyIndices[i]);
			result.append(columnDesc.storeValue(value));
		}
		result.append(')');
		return result.toString();
	}

	@Override
	public Object checkValue(final Object value, final int rowIndex, final int columnIndex) throws Exception {
		return getColumnDesc(columnIndex).checkValue(value, this, rowIndex);
	}

	@Override
	public Optional<Color> getForegroundColor(final int rowIndex, final int columnIndex) {
		return ((this.mySwitchColumn == -1) && !this.isMultipleEdit) //
				? getColumnDesc(columnIndex).getForegroundColor(rowIndex) //
				: Optional.empty();
	}

	@Override
	public int getAlignment(final int columnIndex) {
		return getColumnDesc(columnIndex).alignment;
	}

	@Override
	public Color getTableColor(final int rowIndex, final int columnIndex) {
		if ((this.mySwitchColumn != -1) && (rowIndex < this.mySwitchStatus.length)) {
			return this.mySwitchStatus[rowIndex] ? XcnfRenderer.SWITCH_COLOR : XcnfRenderer.NONE_COLOR;
		}
		return getColumnDesc(columnIndex).getTableColor(rowIndex);
	}

	@SuppressWarnings("boxing")
	@Override
	public Color getMaskColor(final int rowIndex, final int columnIndex) {
		// Negative rows, such as the header, get NONE_COLOR.
		return (rowIndex < 0) ? XcnfRenderer.NONE_COLOR : getColumnDesc(columnIndex).getMaskColor(rowIndex);
	}

	@SuppressWarnings("boxing")
	@Override
	public void adjustSortColumn() {
		if ((this.mySortIndex == -1) || !this.isEditEnabled()) {
			return;
		}
		int[] indizes;
		if (this.myMaster != null) {
			indizes = this.myMaster.getBaseRowIndizes();
			if ((indizes != null) && (indizes.length > 1)) {
				adjustSortMultiple();
				return;
			}
		} else if (this.myDetailOnly) {
			return;
		}
		int[] sortValue = new int[this.myRowCount];
		for (int i = 0; i < this.myRowCount; i++) {
			Object value = this.getValue(i, this.mySortIndex);
			// Null sort values are first stored as 0 through setValue, which marks them modified.
			if (value == null) {
				value = 0;
				this.setValue(value, i, this.mySortIndex);
			}
			sortValue[i] = (Integer) value;
		}
		if (this.myRowCount > 0) {
			// After Utilities.rank works on the array, only rows whose stored value differs from
			// their entry are rewritten, so unchanged cells stay unmodified.
			Utilities.rank(sortValue);
			for (int i = 0; i < this.myRowCount; i++) {
				if (((Integer) this.getValue(i, this.mySortIndex)) != sortValue[i]) {
					this.setValue(sortValue[i], i, this.mySortIndex);
				}
			}
		}
	}

	@SuppressWarnings("boxing")
	private void adjustSortMultiple() {
		int[] indizes = this.myMaster.getBaseRowIndizes();
		SimpleFilterModel filter = new SimpleFilterModel(this);
		final List<Integer> params = new ArrayList<>();
		for (int i = 0; i < indizes.length; i++) {
			params.clear();
			params.add(i);
			final AbstractSelector selector = filter.addSelector(-1, 20, params);
			filter.enableSelector(selector, null);
			filter.remap(false);
			adjustSortFilter(filter);
			filter.removeSelector(selector);
		}
	}

	@SuppressWarnings("boxing")
	private void adjustSortFilter(final ViewModel model) {
		int rowCount = model.getRowCount();
		int[] sortValue = new int[rowCount];
		for (int i = 0; i < rowCount; i++) {
			Object value = model.getValueAt(i, this.mySortIndex);
			if (value == null) {
				value = 0;
				model.setValueAt(value, i, this.mySortIndex);
			}
			sortValue[i] = (Integer) value;
		}
		if (this.myRowCount > 0) {
			Utilities.rank(sortValue);
			for (int i = 0; i < rowCount; i++) {
				if (((Integer) model.getValueAt(i, this.mySortIndex)) != sortValue[i]) {
					model.setValueAt(sortValue[i], i, this.mySortIndex);
				}
			}
		}
	}

	@Override
	public boolean isNotNull(final int rowIndex, final int columnIndex) {
		return getColumnDesc(columnIndex).isNotNull(this, rowIndex);
	}

	@Override
	public void clear() {
		reset(0, this.myColumnCount);
		if (this.myDbi != null) {
			this.myDbi.reset();
		}
		fireViewModelCleared();
		LOGGER.debug("Cleared view model: {}.", this);
	}

	@Override
	public Dbi getDbi() {
		return this.myDbi;
	}

	@Override
	public int getMasterBaseRow() {
		return this.myMaster.getBaseRowIndex();
	}

	@Override
	public ViewModel getMasterModel() {
		return this.myMaster == null ? null : this.myMaster.getMasterBaseModel();
	}

	/**
	 * Returns the master view model, whereas getMasterModel returns the satellite's master base
	 * model.
	 */
	@Override
	public final ViewModel getM() {
		return this.myMasterModel;
	}

	@Override
	public ViewSatellite getSatellite() {
		return this.myMaster;
	}

	@Override
	public ViewPanel getViewPanel() {
		return this.myParent;
	}

	@Override
	public ViewDesc getViewDesc() {
		return myViewDesc;
	}

	@Override
	public int insertRow(final int linkRowIndex) {
		return insert(linkRowIndex);
	}

	@Override
	public final void refresh() throws IOException {
		refresh(Condition.of());
	}

	@Override
	public void refreshDbi(final boolean fire, final Condition whereTerm, final boolean whereTermOnly)
			throws SQLException {
		LOGGER.trace("{}.refreshDbi(fire: {}, whereTerm: {}, whereTermOnly: {})", this, fire, whereTerm, whereTermOnly);
		if (fire) {
			fireViewModelRefreshStarted();
		}
		try {
			final Dbi dbi = getDbi();
			dbi.setWhereUsr(buildWhereUsr(whereTerm, whereTermOnly));
			dbi.executeQuery(this);
		} catch (SQLException failure) {
			throw new SQLException("Can't refresh view: " + this.getViewDesc().getViewName(), failure);
		} finally {
			if (fire) {
				fireViewModelRefreshEnded();
			}
		}
	}

	@Override
	public void refreshByTerm(final Condition whereTerm) throws IOException {
		clear();
		try {
			refreshDbi(true, whereTerm, true);
		} catch (SQLException exc) {
			throw new IOException(exc);
		}
		loadFromDbi();
	}

	@Override
	public boolean setListenersDisabled(final boolean disabled) {
		if (disabled) {
			if (this.myTmlCount == 0) {
				this.myTml = this.getTableModelListeners();
				for (TableModelListener element : this.myTml) {
					this.removeTableModelListener(element);
				}
			}
			this.myTmlCount++;
			return false;
		}
		this.myTmlCount--;
		if (this.myTmlCount > 0) {
			return false;
		}
		TableModelEvent evt = new ViewTableModelEvent(this);
		for (TableModelListener element : this.myTml) {
			this.addTableModelListener(element);
			element.tableChanged(evt);
		}
		this.myTml = null;
		return true;
	}

	@Override
	public void setMasterModel(final ViewModel masterModel, final int masterRow, final LinkDesc linkDesc) {
		setMasterModel(masterModel, linkDesc);
		if (masterRow != -1) {
			this.myMaster.setBaseRowIndizes(masterModel.getBaseRow(masterRow));
		}
	}

	@Override
	public void setMasterRow(final int masterRow) {
		this.myLastLinkSql = null;
		this.myMaster.setBaseRowIndizes(this.myMasterModel.getBaseRow(masterRow));
	}

	@Override
	public void setViewPanel(final ViewPanel parent) {
		this.myParent = parent;
	}

	@Override
	public void setSortColumn(final String columnName, final boolean detailOnly) {
		if (columnName == null) {
			this.mySortIndex = -1;
		} else {
			this.mySortIndex = ViewModels.findColumn(this, columnName);
			this.myDetailOnly = detailOnly;
		}
	}

	@Override
	public boolean sort(final int columnIndex, final boolean ascending, final boolean ctrl, final boolean passThrough) {
		return sort(columnIndex, ascending);
	}

	/**
	 * Sorts the first myRowCount entries of the row map by the column and swaps the result in;
	 * both working arrays are clones because shuttleSort reads and writes each. No event is fired
	 * and the result is always false.
	 */
	protected boolean sortComplex(final int columnIndex, final boolean ascending) {
		int[] mutableFrom = myRowMap.clone();
		int[] mutableTo = myRowMap.clone();
		shuttleSort(mutableFrom, mutableTo, 0, this.myRowCount, columnIndex, ascending);
		this.myRowMap = mutableTo;
		return false;
	}

	@Override
	public void setMultipleEdit(final boolean mode) {
		this.isMultipleEdit = mode;
	}

	protected final boolean isMultipleEditEnabled() {
		return isMultipleEdit;
	}

	final boolean isEditEnabled() {
		return myEditable;
	}

	protected final DefaultComparator getComparator() {
		return this.myComparator;
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		return getColumnDesc(columnIndex).getColumnClass();
	}

	/**
	 * Takes the agent from the access master column across the selected master base rows; agents 3
	 * and 3 give 3, while 3 and 4 give NO_AGENT.
	 */
	protected final Integer getExternalAgent() {
		if (this.myAccessMasterIndex != -1) {
			int[] baseRowIndizes = myAccessMaster.getBaseRowIndizes();
			if (baseRowIndizes.length == 0) {
				return NO_AGENT;
			}
			Integer agent = (Integer) myAccessMaster.getValueAt(baseRowIndizes[0], myAccessMasterIndex);
			for (int i = 1; i < baseRowIndizes.length; i++) {
				Integer next = (Integer) myAccessMaster.getValueAt(baseRowIndizes[i], myAccessMasterIndex);
				if (!Objects.equals(agent, next)) {
					return NO_AGENT;
				}
			}
			return agent;
		}
		return NO_AGENT;
	}

	@SuppressWarnings("boxing")
	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		if (!isEditEnabled() || rowIndex >= getRowCount()) {
			return false;
		}
		boolean result;
		// 0: not editable, 1: only new rows, 2: all rows
		switch (getColumnDesc(columnIndex).getEditable(this, rowIndex)) {
		case 0:
			result = false;
			break;
		case 1:
			result = this.myRowMap[rowIndex] >= this.myInsertBase;
			break;
		case 2:
			result = true;
			break;
		default:
			result = false;
		}
		// Access control is skipped without a view description, with the ignore-access right, for
		// super users, or when the column already refuses.
		if ((myViewDesc == null) || myViewDesc.hasIgnoreAcRight() || ViewContexts.isSuperUser(getViewContext())
				|| !result) {
			return result;
		}
		// Key type 3 evaluates the edit expression for this row, with column -1, on the shared
		// params; its Integer result uses the same 0/1/2 modes, and any other result refuses.
		// Without an edit expression the column's answer stands.
		if (this.myViewDesc.getKeyType() == 3) {
			try {
				makeDipAccess(DIP_EDIT, rowIndex, -1);
				if (this.myDipAccess[DIP_EDIT] == null) {
					return result;
				}
				this.myDipAccess[DIP_EDIT].params.setColumn(-1);
				this.myDipAccess[DIP_EDIT].params.setRow(rowIndex);
				DipValue res = this.myDipAccess[DIP_EDIT].node.evaluate(this.myDipAccess[DIP_EDIT].params);
				if (!(res.getValue() instanceof Integer)) {
					return false;
				}
				final Integer resValue = (Integer) res.getValue();
				switch (resValue) {
				case 0:
					return false;
				case 1:
					return this.myRowMap[rowIndex] >= this.myInsertBase;
				case 2:
					return true;
				default:
					return false;
				}
			} catch (DipException exc) {
				LOGGER.error("Access check failed", exc);
				return false;
			}
		} else if (this.myViewDesc.getAgentColumn() != null) {
			initAccessControl();
		}
		if (!this.agentControlled) {
			return result;
		}
		// Agent control without a resolvable agent column refuses editing.
		if (this.myAgentIndex == -1) {
			return false;
		}
		Integer agent;
		if (this.externalAgent) {
			agent = getExternalAgent();
		} else {
			agent = (Integer) getValueAt(rowIndex, this.myAgentIndex);
		}
		// A row without an agent value falls back to the column's answer.
		if (agent == null) {
			return result;
		}
		// Someone else's row is editable only through a matching owner column, and then only in
		// the agent and owner columns; external agents never qualify.
		if (agent != AgentType.getKey(getViewContext(), this.myViewDesc.getKeyType())) {
			if ((this.myOwnerIndex == -1) || this.externalAgent) {
				return false;
			}
			Integer owner = (Integer) getValueAt(rowIndex, this.myOwnerIndex);
			if ((owner == null) || (owner != AgentType.getKey(getViewContext(), this.myViewDesc.getKeyType()))
					|| ((columnIndex != this.myAgentIndex) && (columnIndex != this.myOwnerIndex))) {
				return false;
			}
			return result;
		}
		// On the user's own row, the owner column is editable only while the owner matches the
		// user too.
		if (columnIndex == this.myOwnerIndex) {
			Integer owner = (Integer) getValueAt(rowIndex, this.myOwnerIndex);
			if ((owner != null) && (owner == AgentType.getKey(getViewContext(), this.myViewDesc.getKeyType()))) {
				return result;
			}
			return false;
		}
		return result;
	}

	/**
	 * On the first call creates the three-slot array and parses the agent column spec into it. A
	 * slot with no expression, or one already parsed, returns at once, so each expression is
	 * parsed once. Insert expressions are bound to the master model and its own master with row
	 * and column -1; edit and delete expressions are bound to this model and the given cell.
	 */
	final void makeDipAccess(final int type, final int row, final int col) throws DipException {
		if (this.myDipAccess == null) {
			this.myDipAccess = new DipAccess[3];
			parseDipAccess(this.getViewDesc().getAgentColumn());
		}
		if ((this.myDipAccess[type] == null) || (this.myDipAccess[type].node != null)) {
			return;
		}
		final XcnfDetailParams xdp;
		if (type == DIP_INSERT) {
			final ViewModel master = getMasterModel();
			xdp = new XcnfDetailParams(master);
			if (master != null) {
				xdp.setMasterModel(master.getMasterModel());
			}
			xdp.setColumn(-1);
			xdp.setRow(-1);
		} else {
			xdp = new XcnfDetailParams(this);
			xdp.setMasterModel(getMasterModel());
			xdp.setColumn(col);
			xdp.setRow(row);
		}
		this.myDipAccess[type].params = xdp;
		this.myDipAccess[type].node = DipParser.parseExpr(this.myDipAccess[type].spec, this.myDipAccess[type].params);
	}

	/**
	 * Reads blocks of the form {X…}: the letter after '{' picks the slot and the text up to '}'
	 * becomes the expression, then parsing continues after the '}'. "{eA}{dB}" gives edit "A" and
	 * delete "B"; a repeated letter replaces the earlier block.
	 */
	private void parseDipAccess(final String spec) {
		int start = spec.indexOf('{');
		if (start == -1) {
			return;
		}
		int end = spec.indexOf('}');
		if (end == -1) {
			return;
		}
		int type;
		switch (spec.charAt(start + 1)) {
		case 'e':
			type = DIP_EDIT;
			break;
		case 'd':
			type = DIP_DELETE;
			break;
		case 'i':
			type = DIP_INSERT;
			break;
		default:
			type = -1;
		}
		this.myDipAccess[type] = new DipAccess();
		this.myDipAccess[type].spec = spec.substring(start + 2, end);
		parseDipAccess(spec.substring(end + 1));
	}

	@SuppressWarnings("boxing")
	final void initAccessControl() {
		Iterator<String> splittedAgentColumn = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings()
				.split(Strings.nullToEmpty(this.myViewDesc.getAgentColumn())).iterator();
		if (!splittedAgentColumn.hasNext()) {
			return;
		}
		String part = splittedAgentColumn.next();
		if (part.charAt(0) == '{') {
			return;
		}
		if (part.charAt(0) == '$') {
			this.myOwnerIndex = findColumn(part.substring(1));
			part = splittedAgentColumn.next();
		}
		if (":".equals(part)) {
			this.externalAgent = true;
			if (this.myMaster != null) {
				initMasterAccessControl(splittedAgentColumn.next());
			}
			this.myAgentIndex = this.myAccessMasterIndex;
			this.agentControlled = true;
			this.masterControlled = true;
		} else {
			this.myAgentIndex = findColumn(part);
			if (this.myAgentIndex == -1) {
				throw new IllegalStateException(
						String.format("Can't find column '%s' in '%s'. Invalid access control: %s", part, this, this.myViewDesc.getAgentColumn()));
			}
			this.agentControlled = true;
			if (splittedAgentColumn.hasNext() && (this.myMaster != null)) {
				initMasterAccessControl(splittedAgentColumn.next());
				this.masterControlled = true;
			}
		}
		this.accessControlInitialized = true;
	}

	/**
	 * Starting at this model's satellite, climbs through each master's satellite until one has the
	 * column; when the chain ends the index stays -1 and myAccessMaster is null.
	 */
	private void initMasterAccessControl(final String column) {
		myAccessMaster = myMaster;
		if (this.myAccessMaster == null) {
			return;
		}
		this.myAccessMasterIndex = this.myAccessMaster.findColumn(column);
		while (this.myAccessMasterIndex == -1) {
			this.myAccessMaster = this.myAccessMaster.getMasterBaseModel().getSatellite();
			if (this.myAccessMaster == null) {
				return;
			}
			this.myAccessMasterIndex = this.myAccessMaster.findColumn(column);
		}
	}

	/**
	 * One access expression: its text, the params it was parsed with and later evaluated against,
	 * and the parsed node.
	 */
	static final class DipAccess {

		DipNode node;
		XcnfDetailParams params;
		String spec;
	}
}
