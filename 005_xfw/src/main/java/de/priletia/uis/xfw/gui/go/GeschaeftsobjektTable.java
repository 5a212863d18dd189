/*
 * Shows a GeschaeftsobjektSet as a Swing JTable inside a titled panel, with an optional button
 * pane below it and an optional filter field above it. Rows come from a
 * GeschaeftsobjektTableModel, which builds one row adapter per object through the given factory.
 * Every lookup by object walks the view rows, maps each to its model row through TableUtil and
 * compares with equals. setModel swaps the set while selection notifications are switched off,
 * then re-sorts and keeps the viewport pinned to the top or bottom. The nested Factory builds such
 * tables and routes the filter and table creation hooks to itself.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;
import de.priletia.uis.xfw.gui.SortedJTableX;
import de.priletia.uis.xfw.gui.TableFilterField;
import de.priletia.uis.xfw.gui.TableUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class GeschaeftsobjektTable<G extends Geschaeftsobjekt> extends
        JPanel implements GeschaeftsobjektSetView<G> {

	private static final long serialVersionUID = 7397594442357185765L;

	/**
	 * Replaced by setModel; the table model keeps its own adapter of the same set.
	 */
	private GeschaeftsobjektSet<G> myGOSet;

	/**
	 * Also drives the table model's editability and the button pane's visibility, which
	 * setEditable keeps in step.
	 */
	private boolean mWantEdit;

	private final ButtonPane buttonPane;
	
	private final JTable table;

	private final String title;

	private final GeschaeftsobjektTableModel<G> tableModel;

	private GeschaeftsobjektViewSelectionModel<G> goSelMo = new MyGeschaeftsobjektViewSelectionModel();

	protected final boolean wantSortedTable;

	/**
	 * Read by both selection setters to decide whether to scroll the selection into view.
	 */
	private boolean mEnsureSelectionVisible = true;

	// negativ: keine Vorgabe, 0: oben halten, 1: unten halten
	private float preferredViewportLocation = -1;

	/**
	 * setModel clears its mEnabled flag so that swapping the data sends no selection notification.
	 */
	private final MySelectionListener selectionListener = new MySelectionListener();

	/**
	 * May be null; when set, it receives preSetModel and postSetModel around each model swap and
	 * each finished selection change.
	 */
	private GOSetViewModelChangeListener<G> modelChangeListener;

	/**
	 * Null unless createFilter is overridden to return a field.
	 */
	private TableFilterField filterField;
	
	private final JPanel filterPanel;
	
	/**
	 * When false, isInputTerminated skips the row checks of the table model.
	 */
	private boolean mCheckRowsEnabled = true;

    /**
     * Delegates with wantSortedTable set to true.
     */
    public GeschaeftsobjektTable(String title, GeschaeftsobjektSet<G> set, GeschaeftsobjektRowAdapterFactory<? super G> rowAdapterFactory, ButtonPane buttonPane, boolean wantEdit) {
        this(title , set , rowAdapterFactory , buttonPane , wantEdit , true);
    }
    
	/**
	 * createTable and createFilter are called during construction, so an overriding subclass must
	 * not rely on its own instance fields in them.
	 */
	public GeschaeftsobjektTable(String title, GeschaeftsobjektSet<G> set, GeschaeftsobjektRowAdapterFactory<? super G> rowAdapterFactory, ButtonPane buttonPane, boolean wantEdit, boolean wantSortedTable) {
		super();
		
		myGOSet = set;
		mWantEdit = wantEdit;
		this.title = title;
		this.wantSortedTable = wantSortedTable;

		this.buttonPane = buttonPane;
		tableModel = new GeschaeftsobjektTableModel<>(wantEdit,
				GOSetAdapter.adapt(set), rowAdapterFactory);				
		// Links the model back to this view before the table is built on it.
		tableModel.setGOSetView(this);
		table = createTable(tableModel, this.wantSortedTable);
		table.getSelectionModel().addListSelectionListener(selectionListener);
		table.setSurrendersFocusOnKeystroke(true);
		// Needs the table to exist, so it runs after createTable.
		tableModel.defaultColumnWidths(table);

		// A small preferred viewport of 300 by 40 pixels, so the surrounding layout decides the
		// real height.
		table.setPreferredScrollableViewportSize(new Dimension(300, 40));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JScrollPane tablePanel = new JScrollPane();
		tablePanel
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tablePanel.setViewportView(table);
		tablePanel.updateUI();

		JPanel helpPanel = new JPanel(new BorderLayout());
		helpPanel.add(tablePanel, BorderLayout.CENTER);
		// The button pane is optional and is only visible while the table is editable.
		if (null != buttonPane) {
			helpPanel.add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setVisible(wantEdit);
		}
		
		// When a filter is returned, it is wrapped in a padded panel and placed right-aligned
		// above the table.
		filterField = createFilter(table);
		if (null != filterField) {
			JPanel filterPanel = new JPanel(new BorderLayout());
			filterPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
			filterPanel.add(filterField, BorderLayout.EAST);
			helpPanel.add(filterPanel, BorderLayout.NORTH);
			this.filterPanel = filterPanel;
		} else {
			this.filterPanel = null;
		}
			
				
		add(helpPanel);

		// The title is reused in the messages built by isInputTerminated.
		setBorder(BorderFactory.createTitledBorder(title));
	}
	
	public void setCheckRowsEnabled(boolean enable) {
		mCheckRowsEnabled = enable;
	}
	
	/**
	 * Hook: returning null means the table gets no filter and getFilterPanel returns null.
	 */
	protected TableFilterField createFilter(JTable table) {
		return null;
	}
	
	protected JTable createTable(TableModel model, boolean sortable) {
		return new SortedJTableX(model, sortable);
	}

	@Override
	public final String getTitle() {
		return title;
	}
	
	public final JTable getTable() {
		return table;
	}
	
	public final ButtonPane getButtonPane() {
	    return buttonPane;
	}
	
	public final JPanel getFilterPanel() {
		return filterPanel;
	}
	
	/**
	 * Switches the filter off only when it is active and holds text; startEditing calls this
	 * before it searches the view rows.
	 */
	public void deactivateFilter() {
		if (null != filterField) {
			if (filterField.isActiveAndNotEmpty()) {
				filterField.setActivated(false);
			}
		}
	}
	
	@Override
	public void setEditable(boolean wantEdit) {
		mWantEdit = wantEdit;
		tableModel.setIsEditable(wantEdit);
		if (null != buttonPane)
			buttonPane.setVisible(mWantEdit);
	}

	/**
	 * The finally block switches selection notifications back on even if a step throws.
	 */
	@Override
	public final void setModel(GeschaeftsobjektSet<G> set) {
		// no events if my selection changes. see MySelectionListener
		selectionListener.mEnabled = false;
		try {
			if (null != modelChangeListener) {
				modelChangeListener.preSetModel(this);
			}

			// The visible rows are captured only when a viewport preference is set, i.e.
			// preferredViewportLocation is zero or more.
			int[] visibleRows = preferredViewportLocation < 0 ? null : TableUtil
					.getVisibleRows(table);
			// The row count before the swap is kept because visibleRows refers to the old rows.
			int prevRowCount = table.getRowCount();

			myGOSet = set;
			tableModel.setGOSetAdapter(GOSetAdapter.adapt(set));
			handleColumnsVisibility();
			tableModel.fireTableDataChanged();

			// Re-sorting must precede the viewport handling, which scrolls to the first or last
			// view row.
			TableUtil.sort(table);

			if (null != visibleRows) {
				handleViewportLocation(visibleRows, prevRowCount);
			}

			if (null != modelChangeListener) {
				modelChangeListener.postSetModel(this);
			}
		} finally {
			selectionListener.mEnabled = true;
		}
	}

	@Override
	public final void load() {
	}

	@Override
	public final void save() {
	}

	@Override
	public final GeschaeftsobjektSet<G> getGeschaeftsobjektSet() {
		return myGOSet;
	}

	/**
	 * Returns null unless exactly one row is selected, as decided by the selection model below.
	 */
	@Override
	public final G getSelectedGeschaeftsobjekt() {
		GeschaeftsobjektViewController<? extends G> vc = getGeschaeftsobjektViewSelectionModel()
				.getSelectedGeschaeftsobjektViewController();
		return vc == null ? null : vc.getGeschaeftsobjekt();
	}

	/**
	 * Selected rows without a view controller are skipped, so the list can be shorter than the
	 * selection or empty.
	 */
	@Override
	public final List<G> getSelectedGeschaeftsobjekte() {
		GeschaeftsobjektViewController<? extends G>[] vc = getGeschaeftsobjektViewSelectionModel()
				.getSelectedGeschaeftsobjektViewControllers();
		List<G> result = new ArrayList<>(vc.length);
		for (GeschaeftsobjektViewController<? extends G> element : vc) {
			result.add(element.getGeschaeftsobjekt());
		}
		return result;
	}

	@Override
	public JPanel getDisplayComponent() {
		return this;
	}

	@Override
	public void detach() {
	}

	@Override
	public boolean isEditable() {
		return mWantEdit;
	}

	/**
	 * Stellt sicher, dass eine bestimmtes Geschaeftsobjekt in der Tabelle
	 * sichtbar ist.
	 * 
	 * @param obj
	 *            zu zeigende Geschaeftsobjekt
	 * @param top
	 *            <code>true</code>, sofern ganz nach oben wenn moeglich,
	 *            <code>false</code> sonst
	 *            {@link TableUtil#ensureRowVisible(JTable, int, boolean)}
	 */
	public void ensureVisible(Geschaeftsobjekt obj, boolean top) {
		// An object not shown in the table yields -1, which is passed to TableUtil unchanged.
		int viewRowIndex = getRowIndexFor(obj);
		TableUtil.ensureRowVisible(table, viewRowIndex, top);
	}

	/**
	 * Stellt sicher, dass eine bestimmtes Geschaeftsobjekt in der Sicht
	 * selektiert und falls {@link #isEnsureSelectionVisible()}
	 * <code>true</code> lieferte, dann in den Jtable sichtbar wird
	 * 
	 * @param obj
	 *            zu zeigende Geschaeftsobjekt
	 */
	@Override
	public void setSelectedGeschaeftsobjekt(Geschaeftsobjekt obj) {
		// A null object or one not found in the view clears the whole selection.
		int viewRowIndex = getRowIndexFor(obj);
		if (viewRowIndex >= 0) {
			table.setRowSelectionInterval(viewRowIndex, viewRowIndex);
			if (mEnsureSelectionVisible) {
				TableUtil.ensureRowVisible(table, viewRowIndex, false);
			}
		} else {
			table.clearSelection();
		}
	}


    @Override
    public void setSelectedGeschaeftsobjekte(List<? extends Geschaeftsobjekt> objects) {
		// set selection
		ListSelectionModel lsm = table.getSelectionModel();
		// While adjusting, MySelectionListener ignores the events, so the listener is told only
		// once, when adjusting ends.
		lsm.setValueIsAdjusting(true);

		lsm.clearSelection();
		for (Object element : objects) {
			Geschaeftsobjekt obj = (Geschaeftsobjekt) element;
			int viewRowIndex = getRowIndexFor(obj);
			if (viewRowIndex >= 0) {
				lsm.addSelectionInterval(viewRowIndex, viewRowIndex);
			}
		}

		lsm.setValueIsAdjusting(false);

		// ensure selection visible
		if (mEnsureSelectionVisible) {
			TableUtil.ensureSelectionVisible(table);
		}
	}

	@Override
	public void startEditing(Geschaeftsobjekt obj) {
		// startEditing looks up the object among the current view rows.
		deactivateFilter();
		
		int viewRowIndex = getRowIndexFor(obj);
		if (viewRowIndex >= 0) {
			TableUtil.startEditing(table, viewRowIndex);
		}
	}

	/**
	 * Linear search over the view rows, so cost grows with the row count; with equal objects, the
	 * first view row wins.
	 */
	private int getRowIndexFor(Geschaeftsobjekt obj) {
		if (null == obj) {
			return -1;
		}
		int count = table.getRowCount();
		for (int i = 0; i < count; i++) {
			int modelRowIndex = TableUtil.mapRowIndexToModel(i, table);
			if (obj.equals(tableModel.getGeschaeftsobjekt(modelRowIndex))) {
				return i;
			}

		}
		return -1;
	}

	@Override
	public void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent e) {
	}

	@Override
	public GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewSelectionModel() {
		return goSelMo;
	}

	public class MyGeschaeftsobjektViewSelectionModel implements
			GeschaeftsobjektViewSelectionModel<G> {

		@Override
		public GeschaeftsobjektViewController<? extends G> getSelectedGeschaeftsobjektViewController() {
			int[] selected = table.getSelectedRows();
			// With zero or several rows selected, no single controller is returned.
			if (selected.length != 1)
				return null;
			int viewRowIndex = selected[0];
			int modelRowIndex = TableUtil.mapRowIndexToModel(viewRowIndex,
					table);
			GeschaeftsobjektViewController<? extends G> result = (GeschaeftsobjektViewController<? extends G>) tableModel
					.getViewController(modelRowIndex);
			return result;
		}

		@Override
		public GeschaeftsobjektViewController<? extends G>[] getSelectedGeschaeftsobjektViewControllers() {
			// The indices are already model indices, so no per-row mapping is needed here.
			int[] selected = TableUtil.mapSelectedRowsToModel(table);
			ArrayList<GeschaeftsobjektViewController<?>> result = new ArrayList<>(
					selected.length);
			for (int modelRowIndex : selected) {
				GeschaeftsobjektViewController<?> vc = tableModel
						.getViewController(modelRowIndex);
				if (vc != null) {
					result.add(vc);
				}
			}

			// Generic arrays cannot be created directly, so a raw array is filled from the list.
			GeschaeftsobjektViewController<? extends G>[] ret = new GeschaeftsobjektViewController[result
					.size()];
			result.toArray(ret);
			return ret;
		}
	}

	/**
	 * Returns false while a cell editor is open, appending the title to candidate; otherwise, if
	 * row checks are enabled, the table is editable and the master row supports them, a failed
	 * check appends e.g. "Title - message".
	 */
	@Override
    public final boolean isInputTerminated(StringBuilder candidate) {
        if (table.isEditing()) {
            candidate.append(getTitle());
            return false;
        }
        if (mCheckRowsEnabled && isEditable() && tableModel.getMasterRow().supportsCheckRow()) {
            StringBuilder builder = new StringBuilder();
            if (!tableModel.checkRows(builder, this)) {
                candidate.append(getTitle()).append(" - ").append(builder);
                return false;
            }
        }
        return true;
    }
	
	@Override
    public boolean stopEditing() {
        if (table.isEditing()) {
            return table.getCellEditor().stopCellEditing();
        }
        return true;
    }
	
	public void setModelChangeListener(GOSetViewModelChangeListener<G> listener) {
		modelChangeListener = listener;
	}

	/**
	 * Each call to createGeschaeftsobjektSetView builds a new row adapter factory from clazz and
	 * param.
	 */
	public static class Factory<G extends Geschaeftsobjekt> implements
			GeschaeftsobjektSetViewFactory<G> {

		private final Class<? extends GeschaeftsobjektRowAdapter<? super G>> clazz;

		private final Object param;

		private final String title;

		private final boolean wantButtons;

		/**
		 * Defaults to false, so tables get no filter field unless enabled before creation.
		 */
		private boolean wantFilter;

		public Factory(
				Class<? extends GeschaeftsobjektRowAdapter<? super G>> clazz,
				Object param, String title) {
			this.clazz = clazz;
			this.param = param;
			this.title = title;
			this.wantButtons = true;
		}

		public Factory(
				Class<? extends GeschaeftsobjektRowAdapter<? super G>> clazz,
				Object param, String title, boolean wantButtons) {
			this.clazz = clazz;
			this.param = param;
			this.title = title;
			this.wantButtons = wantButtons;
		}

		public void setWantFilter(boolean wantFilter) {
			this.wantFilter = wantFilter;
		}

		public boolean getWantFilter() {
			return wantFilter;
		}

		@Override
		public GeschaeftsobjektTable<G> createGeschaeftsobjektSetView(
				GeschaeftsobjektSet<G> set,
				GenericGeschaeftsobjektController<?> goController,
				boolean wantEdit) {
			// Throws IllegalArgumentException for a null clazz and FWError if clazz has no public
			// (Geschaeftsobjekt, Object) constructor.
			GeschaeftsobjektRowAdapterFactory<? super G> factory = new GeschaeftsobjektRowAdapterFactory<>(
					clazz, param);
			// Uses the five-argument constructor, so tables from this factory are always sorted.
			GeschaeftsobjektTable<G> result = new GeschaeftsobjektTable<G>(
					title,
					set,
					factory,
					wantButtons ? goController.getButtonPane() : null, wantEdit) {
                
                private static final long serialVersionUID = 4570883478305647000L;

                @Override
				protected TableFilterField createFilter(JTable table) {
					return Factory.this.createFilter(table);
				}
				
				@Override
				protected JTable createTable(TableModel model,
						boolean sortable) {
					return Factory.this.createTable(model, sortable);
				}
			};
			
			// Hook that runs after the table is fully built, unlike the two creation hooks.
			configureTable(result);
			return result;
		}

		protected TableFilterField createFilter(JTable table) {
			return	wantFilter ? new TableFilterField(
							table, "Filter:") : null;
		}
		
		protected JTable createTable(TableModel model, boolean sortable) {
			return new SortedJTableX(model, sortable);
		}
		
		protected void configureTable(GeschaeftsobjektTable<G> table) {

		}
	}

	/**
	 * Liefert, ob eine gesetzte Selektion in der Tabelle sichtbar gemacht
	 * wird.
	 * 
	 * @return <code>true</code>, wenn die Selektion sichtbar gemacht wird
	 */
	public final boolean isEnsureSelectionVisible() {
		return mEnsureSelectionVisible;
	}

	public final void setEnsureSelectionVisible(boolean ensureSelectionVisible) {
		this.mEnsureSelectionVisible = ensureSelectionVisible;
	}

	/**
	 * Any value is stored; 0 scrolls to the first row, 1 to the last, and a negative value turns
	 * off viewport tracking in setModel.
	 */
	public final void setPreferredViewportLocation(float val) {
		// TODO validate arg
		preferredViewportLocation = val;
		if (preferredViewportLocation == 0) {
			TableUtil.ensureRowVisible(table, 0, true);
		} else if (preferredViewportLocation == 1) {
			TableUtil.ensureRowVisible(table, table.getRowCount() - 1, false);
		}
	}

	public final void handleColumnsVisibility() {
		tableModel.handleColumnsVisibility(table);
	}

	/**
	 * Tracks where the user left the viewport: with 20 old rows and rows 0 to 9 visible, the
	 * preference becomes 0 and the new first row is shown; with rows 10 to 19 visible it becomes 1
	 * and the new last row is shown.
	 */
	private void handleViewportLocation(int[] visibleRows, int numberOfRows) {
		/*
		 * implements preferredViewportLocation
		 */

		boolean topVisible = visibleRows[0] <= 0;
		// When all old rows were visible, both flags are true and the stored preference is applied
		// unchanged; when neither is, nothing scrolls.
		boolean bottomVisible = visibleRows[1] == numberOfRows - 1;
		if (topVisible) {
			if (!bottomVisible) {
				preferredViewportLocation = 0;
			}
			if (preferredViewportLocation == 0) {
				/*
				 * ensure top visible
				 */
				TableUtil.ensureRowVisible(table, 0, true);
			}
		}
		if (bottomVisible) {
			if (!topVisible) {
				preferredViewportLocation = 1;
			}
			if (preferredViewportLocation == 1) {

				/*
				 * ensure bottom visible
				 */
				TableUtil.ensureRowVisible(table, table.getRowCount() - 1,
						false);
			}
		}
	}

	/**
	 * Forwards only completed selection changes, and only while enabled and a model change
	 * listener is set.
	 */
	private class MySelectionListener implements ListSelectionListener {

		public boolean mEnabled = true;

		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (mEnabled) {
				if (!e.getValueIsAdjusting()) {
					if (null != modelChangeListener) {
						modelChangeListener.selectionChanged(GeschaeftsobjektTable.this);
					}
				}
			}
		}

	}
}
