/*
 * Shows one business-object set in two sorted tables stacked in a vertical split pane: current
 * entries on top, old entries below. Both table models filter the same set adapter, one for
 * current rows and one for old rows. A shared listener keeps the two selections mutually
 * exclusive. A combined selection model prefers the top table. setModel swaps the adapter in both
 * models and re-sorts them, and isInputTerminated checks open cell editors and then row checks
 * before input is accepted.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;
import de.priletia.uis.xfw.gui.SortedJTableX;
import de.priletia.uis.xfw.gui.TableUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DoubleGeschaeftsobjektTable<G extends Geschaeftsobjekt> extends JPanel implements ExtendedGeschaeftsobjektSetView<G> {

	private static final long serialVersionUID = -1285514227389806595L;
	
	/**
	 * May be null; when present it is shown only while the view is editable.
	 */
	private final ButtonPane buttonPane;

	/**
	 * Displayed in the bottom half of the split pane, which hideDisplayComponentOld can hide.
	 */
	private final JTable tableOld;
	private final JTable tableNew;
	
	/**
	 * Built over one shared GOSetAdapter; the old model keeps old rows and the new model keeps
	 * current rows.
	 */
	private final FilteredGeschaeftsobjektTableModel<G> tableModelOld;
	private final FilteredGeschaeftsobjektTableModel<G> tableModelNew;

	private final GeschaeftsobjektViewSelectionModel<G> goSelMoOld;
	private final GeschaeftsobjektViewSelectionModel<G> goSelMoNew;
	/**
	 * Combines both tables' selections, with the new table taking priority.
	 */
	private final GeschaeftsobjektViewSelectionModel<G> goSelMo;

	/**
	 * Turns one table's view selection into view controllers of that table's model.
	 */
	private class MyGeschaeftsobjektViewSelectionModel implements GeschaeftsobjektViewSelectionModel<G> {
		private final GeschaeftsobjektTableModel<G> tableModel; 
		private final JTable table;

		public MyGeschaeftsobjektViewSelectionModel(JTable table, GeschaeftsobjektTableModel<G> tableModel) {
			this.tableModel = tableModel;
			this.table = table;
		}

		@Override
		public GeschaeftsobjektViewController<? extends G> getSelectedGeschaeftsobjektViewController() {
			int[] selected = table.getSelectedRows();
			// Returns null both for an empty selection and for more than one selected row.
			if(selected.length != 1) {
				return null;
			}
			int viewRowIndex = selected[0];
			// View and model row order can differ once the table is sorted, so the index is mapped
			// before the model is asked.
			int modelRowIndex = TableUtil.mapRowIndexToModel(viewRowIndex, table); 
			return (GeschaeftsobjektViewController<? extends G>) tableModel.getViewController(modelRowIndex);
		}
		
		@Override
		public GeschaeftsobjektViewController<? extends G>[] getSelectedGeschaeftsobjektViewControllers() {
			int[] selected = TableUtil.mapSelectedRowsToModel(table);
			ArrayList<GeschaeftsobjektViewController<?>> result = new ArrayList<GeschaeftsobjektViewController<?>>(selected.length);
			for (int modelRowIndex : selected) {
				GeschaeftsobjektViewController<?> vc = tableModel.getViewController(modelRowIndex);
				// Rows without a controller are skipped, so the array can be shorter than the
				// number of selected rows.
				if(vc != null) {
					result.add(vc);
				}
			}
			// A raw array is used because Java cannot create an array of a parameterized type; the
			// assignment is unchecked.
			GeschaeftsobjektViewController<? extends G>[] ret = new GeschaeftsobjektViewController[result.size()];
			result.toArray(ret);
			return ret;
		}
	}

	/**
	 * A single instance is registered on both selection models, so its mEnable flag guards both
	 * tables at once.
	 */
	private final DoubleGeschaeftsobjektTable<G>.MySelectionListener mExcludeSelectionListener = new MySelectionListener();
	
	private final String title;

	private GeschaeftsobjektSet<G> myGOSet;

	private boolean mWantEdit;
	
	private final JSplitPane splitPane;
	private final JPanel mainPanel;

	// Keeps the selections of both tables mutually exclusive
	private class MySelectionListener implements ListSelectionListener {
	
		/**
		 * Reentrancy guard: clearing the other table fires this listener again, and the flag stops
		 * that second call from clearing back.
		 */
		private boolean mEnable = true;
		
		@Override
		public void valueChanged(ListSelectionEvent e) {
			if(!mEnable) {
				return;
			}
			mEnable = false;
			try {
				Object source = e.getSource();
				// The listener is registered on the selection models, so the event source is
				// compared against both the table and its selection model.
				if(tableNew.equals(source) || tableNew.getSelectionModel().equals(source)) {
					tableOld.clearSelection();
				} else
				if(tableOld.equals(source) || tableOld.getSelectionModel().equals(source)) {
					tableNew.clearSelection();
				}
			} finally {
				// Restored in finally so that an exception from clearSelection cannot leave the
				// exclusion switched off.
				mEnable = true;
			}
		}
	}

	/**
	 * When false, isInputTerminated accepts input without running any row checks.
	 */
	private boolean mCheckRowsEnabled = true;
	
	public DoubleGeschaeftsobjektTable(String title, GeschaeftsobjektSet<G> set, GeschaeftsobjektRowAdapterFactory<? super G> rowAdapterFactoryForOld, GeschaeftsobjektRowAdapterFactory<? super G> rowAdapterFactoryForAktuelle, ButtonPane buttonPane, boolean wantEdit) {
		myGOSet = set;
		mWantEdit = wantEdit;
		this.title = title;

		// One adapter is shared by both models, so both filter the same underlying set.
		GOSetAdapter<G> setAdapter = GOSetAdapter.adapt(set);

		tableModelOld = new FilteredGeschaeftsobjektTableModel<G>(wantEdit, setAdapter, rowAdapterFactoryForOld, false);
		// The last argument chooses the filter: false keeps old entries and true keeps current
		// ones.
		tableModelNew = new FilteredGeschaeftsobjektTableModel<G>(wantEdit, setAdapter, rowAdapterFactoryForAktuelle, true);

		tableModelOld.setGOSetView(this);
		tableModelNew.setGOSetView(this);

		tableOld = new SortedJTableX(tableModelOld);
		tableNew = new SortedJTableX(tableModelNew);

		tableModelOld.defaultColumnWidths(tableOld);
		tableModelNew.defaultColumnWidths(tableNew);

		tableOld.getSelectionModel().addListSelectionListener(mExcludeSelectionListener);
		tableNew.getSelectionModel().addListSelectionListener(mExcludeSelectionListener);

		// Both tables ask for a 300 by 120 pixel viewport.
		tableOld.setPreferredScrollableViewportSize(new Dimension(300, 120));
		tableNew.setPreferredScrollableViewportSize(new Dimension(300, 120));

		goSelMoOld = new MyGeschaeftsobjektViewSelectionModel(tableOld, tableModelOld);
		goSelMoNew = new MyGeschaeftsobjektViewSelectionModel(tableNew, tableModelNew);
		
		// Because the exclusion listener normally lets only one table hold a selection, checking
		// the new table first decides the result.
		goSelMo = new GeschaeftsobjektViewSelectionModel<G>() {
			@Override
			public GeschaeftsobjektViewController<? extends G> getSelectedGeschaeftsobjektViewController() {
				GeschaeftsobjektViewController<? extends G> result = getGeschaeftsobjektViewNewSelectionModel().getSelectedGeschaeftsobjektViewController();
				return result==null ? getGeschaeftsobjektViewOldSelectionModel().getSelectedGeschaeftsobjektViewController() : result;
			}
			
			@Override
			public GeschaeftsobjektViewController<? extends G>[] getSelectedGeschaeftsobjektViewControllers() {
				GeschaeftsobjektViewController<? extends G>[] result1 = getGeschaeftsobjektViewNewSelectionModel().getSelectedGeschaeftsobjektViewControllers();
				GeschaeftsobjektViewController<? extends G>[] result2 = getGeschaeftsobjektViewOldSelectionModel().getSelectedGeschaeftsobjektViewControllers();
				// The new table's controllers come first, then the old table's; for example, 2 new
				// and 1 old give an array of length 3 with the old one at index 2.
				GeschaeftsobjektViewController<? extends G>[] result = new GeschaeftsobjektViewController[result1.length + result2.length];
				System.arraycopy(result1, 0, result, 0, result1.length);
				System.arraycopy(result2, 0, result, result1.length, result2.length);
				return result;
			}
		};
		
		this.buttonPane = buttonPane;

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setOneTouchExpandable(true);
		// Extra height is shared equally between the two halves.
		splitPane.setResizeWeight(0.5D);

		JScrollPane tablePanel1 = new JScrollPane();
		JScrollPane tablePanel2 = new JScrollPane();

		tablePanel1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Added first, so it becomes the split pane's top (left) component; the old table becomes
		// the bottom (right) component that isVisibleOld inspects.
		tablePanel1.setViewportView(tableNew);
		tablePanel1.updateUI();

		tablePanel2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tablePanel2.setViewportView(tableOld);
		tablePanel2.updateUI();

		splitPane.add(tablePanel1);
		splitPane.add(tablePanel2);
		
		JPanel helpPanel = new JPanel(new BorderLayout());
		helpPanel.add(splitPane, BorderLayout.CENTER);

		if(buttonPane != null) {
			helpPanel.add(buttonPane, BorderLayout.SOUTH);
			// The button pane's initial visibility follows the wantEdit flag.
			buttonPane.setVisible(wantEdit);
		}

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(helpPanel);
		setBorder(BorderFactory.createTitledBorder(title));
		
		// Both references are kept so that hideDisplayComponentOld can rearrange the layout later.
		this.splitPane = splitPane;
		mainPanel = helpPanel;
}

	public void setCheckRowsEnabled(boolean enable) {
		this.mCheckRowsEnabled = enable;
	}

	/**
	 * Hides the old-table scroll pane and moves the new-table scroll pane into mainPanel's
	 * BorderLayout center. It then halves the preferred height, for example 400 to 200. Afterwards
	 * isVisibleOld returns false, so isInputTerminated skips the old rows.
	 */
	public void hideDisplayComponentOld() {
		splitPane.getRightComponent().setVisible(false);
		mainPanel.add(splitPane.getLeftComponent());
		
		Dimension prefSize = mainPanel.getPreferredSize();
		mainPanel.setPreferredSize(new Dimension(prefSize.width, prefSize.height/2));
		mainPanel.validate();
	}
	
	@Override
	public boolean isVisibleOld() {
		return splitPane.getRightComponent().isVisible();		
	}

	@Override
	public final String getTitle() {
		return title;
	}
	
	@Override
	public void setEditable(boolean wantEdit) {
		// Updates both models and the button pane so that all three agree on the editable state.
		this.mWantEdit = wantEdit;
		this.tableModelOld.setIsEditable(wantEdit);
		this.tableModelNew.setIsEditable(wantEdit);
		if(buttonPane != null) { 
			buttonPane.setVisible(mWantEdit);
		}
	}

	@Override
	public final void setModel(GeschaeftsobjektSet<G> set) {
		myGOSet = set;
		
		// Both models switch to the same new adapter, as in the constructor.
		GOSetAdapter<G> setAdapter = GOSetAdapter.adapt(set);
		tableModelOld.setGOSetAdapter(setAdapter);
		tableModelNew.setGOSetAdapter(setAdapter);
				
		handleColumnsVisibility();
		   
		// Column visibility is adjusted first; the tables are then notified of the new data and
		// sorted again.
		tableModelOld.fireTableDataChanged();
		tableModelNew.fireTableDataChanged();

		TableUtil.sort(tableOld);
		TableUtil.sort(tableNew);
	}

	public final void handleColumnsVisibility() {
		tableModelOld.handleColumnsVisibility(tableOld);
		tableModelNew.handleColumnsVisibility(tableNew);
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

	@Override
	public final G getSelectedGeschaeftsobjekt() {
		// Goes through the combined model, so a single selection in the new table wins.
		GeschaeftsobjektViewController<? extends G> vc = getGeschaeftsobjektViewSelectionModel().getSelectedGeschaeftsobjektViewController();
		return vc == null  ? null : vc.getGeschaeftsobjekt();
	}

	@Override
	public final List<G> getSelectedGeschaeftsobjekte() {
		GeschaeftsobjektViewController<? extends G>[] vc = getGeschaeftsobjektViewSelectionModel().getSelectedGeschaeftsobjektViewControllers();
		List<G> result = new ArrayList<G>(vc.length);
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
	 * Does nothing in this view.
	 */
	@Override
	public void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent e) {
	}

	@Override
	public GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewSelectionModel() {
		return goSelMo;
	}

	@Override
	public GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewNewSelectionModel() {
		return goSelMoNew;
	}

	@Override
	public GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewOldSelectionModel() {
		return goSelMoOld;
	}

	@Override
	public void setSelectedGeschaeftsobjekt(Geschaeftsobjekt obj) {
		// The old table is searched first; when the object is found there, only the old table is
		// set, and the exclusion listener clears the new table.
		int viewRowIndex = getRowIndexFor(obj, tableOld, tableModelOld);
		if(viewRowIndex >= 0) {
			tableOld.setRowSelectionInterval(viewRowIndex, viewRowIndex);
			return;
		}
		

		// Not found in the old table: that selection is cleared and the new table is tried. A null
		// object ends with both tables cleared.
		tableOld.clearSelection();

		viewRowIndex = getRowIndexFor(obj, tableNew, tableModelNew);
		if(viewRowIndex >= 0) {
			tableNew.setRowSelectionInterval(viewRowIndex, viewRowIndex);
		} else {
			tableNew.clearSelection();
		} 
	}

	@Override
	public void setSelectedGeschaeftsobjekte(List<? extends Geschaeftsobjekt> objects) {
		// The exclusion listener is switched off so that objects can be selected in both tables at
		// the same time.
		mExcludeSelectionListener.mEnable = false;
		try {
			ListSelectionModel lsmOld = tableOld.getSelectionModel();
			ListSelectionModel lsmNew = tableNew.getSelectionModel();
			
			// Adjusting mode groups the many interval changes below into fewer selection events.
			lsmOld.setValueIsAdjusting(true);
			lsmNew.setValueIsAdjusting(true);
			
			lsmOld.clearSelection();
			lsmNew.clearSelection();
	
			int viewRowIndex;
			// Each object is looked for in the old table first and then in the new one; objects
			// found in neither table are ignored.
			for(Geschaeftsobjekt obj : objects) {
				viewRowIndex = getRowIndexFor(obj, tableOld, tableModelOld);
				if(viewRowIndex >= 0) {
					lsmOld.addSelectionInterval(viewRowIndex, viewRowIndex);
					continue;
				}
				
				viewRowIndex = getRowIndexFor(obj, tableNew, tableModelNew);
				if(viewRowIndex >= 0) {
					lsmNew.addSelectionInterval(viewRowIndex, viewRowIndex);
				} 
			}
			lsmOld.setValueIsAdjusting(false);
			lsmNew.setValueIsAdjusting(false);
		} finally {
			mExcludeSelectionListener.mEnable = true;
		}
	}

	@Override
	public void startEditing(Geschaeftsobjekt obj) {
		// Unlike setSelectedGeschaeftsobjekt, this searches the new table before the old one; it
		// does nothing if the object is in neither.
		JTable table = tableNew;
		int viewRowIndex = getRowIndexFor(obj, table, tableModelNew);
		if(viewRowIndex < 0) {
			table = tableOld;
			viewRowIndex = getRowIndexFor(obj, table, tableModelOld);
		}

		if(viewRowIndex >= 0) {
			TableUtil.startEditing(table, viewRowIndex);
		}
	}

	/**
	 * Linear scan that returns the view row index whose mapped model row holds an object equal to
	 * obj. It returns -1 for null or not found, so selecting many objects costs objects times
	 * rows.
	 */
	private int getRowIndexFor(Geschaeftsobjekt obj, JTable table, GeschaeftsobjektTableModel<?> tableModel) {
		if(obj == null) {
			return -1;
		}
		int count = tableModel.getRowCount();
		for(int i=0; i<count; i++) {
			int modelRowIndex = TableUtil.mapRowIndexToModel(i, table);
			if(obj.equals(tableModel.getGeschaeftsobjekt(modelRowIndex))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public final boolean isInputTerminated(StringBuilder candidate) {
		// An open cell editor blocks the check first; only the title is appended, with no detail.
		if(tableNew.isEditing()||tableOld.isEditing()) { 
			candidate.append(getTitle());
			return false;
		}		

		// With checks disabled or the view read-only, input is accepted without validation.
		if(!mCheckRowsEnabled || !isEditable()) {
			return true;
		}
		
		StringBuilder builder = new StringBuilder();
		// Both checks share one builder, so a failure message reads "title - details", for example
		// "Orders - missing value".
		if(tableModelNew.getMasterRow().supportsCheckRow() && 
		   !tableModelNew.checkRows(builder, this)) {
			candidate.append(getTitle()).append(" - ").append(builder);
			return false;
		}

		// Old rows are checked only when their table is visible and the master row supports
		// checks.
		if(isVisibleOld() &&tableModelOld.getMasterRow().supportsCheckRow() && 
		   !tableModelOld.checkRows(builder, this)) {
			candidate.append(getTitle()).append(" - ").append(builder);
			return false;
		}		
		return true;
	}

	@Override
	public boolean stopEditing() {
		boolean stopped;
		// Only the table that is editing, the new one taken first, has its editor stopped; with no
		// editor open the result is true.
		if(tableNew.isEditing()) { 
			stopped = tableNew.getCellEditor().stopCellEditing();
		} else 
		if(tableOld.isEditing()) { 
			stopped = tableOld.getCellEditor().stopCellEditing();
		} else {
			stopped = true;
		}
		return stopped;
	}	
	
	/**
	 * Stores the two row-adapter classes and an optional parameter, and builds one row-adapter
	 * factory per table for each view it creates.
	 */
	public static class Factory<G extends Geschaeftsobjekt> implements GeschaeftsobjektSetViewFactory<G> {

		private final Class<? extends GeschaeftsobjektRowAdapter<? super G>> clazzOld;
		private final Class<? extends GeschaeftsobjektRowAdapter<? super G>> clazzNew;
		private final Object param;
		private final String myTitle;
		
		public Factory(Class<? extends GeschaeftsobjektRowAdapter<? super G>> oldC, Class<? extends GeschaeftsobjektRowAdapter<? super G>> newC, String title) {
			this.clazzOld = oldC;
			this.clazzNew = newC;
			// With this constructor the parameter passed to the row-adapter factories is null.
			this.param = null; 
			this.myTitle = title;
		}

		public Factory(Class<? extends GeschaeftsobjektRowAdapter<? super G>> oldC, Class<? extends GeschaeftsobjektRowAdapter<? super G>> newC, Object param, String title) {
			this.clazzOld = oldC;
			this.clazzNew = newC;
			this.param = param; 
			this.myTitle = title;
		}

		@Override
		public DoubleGeschaeftsobjektTable<G> createGeschaeftsobjektSetView(GeschaeftsobjektSet<G> set, GenericGeschaeftsobjektController<?> goController, boolean wantEdit) {
			
			GeschaeftsobjektRowAdapterFactory<? super G> factoryOld = new GeschaeftsobjektRowAdapterFactory<G>(clazzOld, param);
			GeschaeftsobjektRowAdapterFactory<? super G> factoryNew = new GeschaeftsobjektRowAdapterFactory<G>(clazzNew, param);

			// goController must be non-null because its button pane is read here.
			DoubleGeschaeftsobjektTable<G> result = new DoubleGeschaeftsobjektTable<G>(myTitle, set, factoryOld, factoryNew, goController.getButtonPane(), wantEdit);
			
			configureTable(result);
			
			return result;
		}
		
		/**
		 * Hook called after construction with the finished table; this base version does nothing.
		 */
		protected void configureTable(DoubleGeschaeftsobjektTable<G> table) {
		}
		
	}


}
