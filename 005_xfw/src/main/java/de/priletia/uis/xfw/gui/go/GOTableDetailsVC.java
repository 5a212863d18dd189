/*
 * Shows a set of objects as a table above a details view in a vertical split pane, and keeps the
 * details view in step with the table selection. The set controller and its table are created
 * lazily, but the constructor builds the GUI at once, so both exist afterwards. A listener on the
 * table selection saves the details view and loads the newly selected object into it. Editing
 * state, saving, stopping edits, detaching and input checks are passed to both the set controller
 * and the details controller.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.fw.util.FWUtility;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.TableUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GOTableDetailsVC<G extends Geschaeftsobjekt> implements
		GeschaeftsobjektSetView<G> {
	// input
	private final GeschaeftsobjektViewController<G> mDetailsVC;
	private final GeschaeftsobjektTable.Factory<G> mTableFactory;

	// lazy init
	private GenericGeschaeftsobjektController<G> mSetGOC;
	/**
	 * Passed to the set controller when it is created; setEditable updates both controllers later.
	 */
	private boolean mWantEdit;

	/**
	 * Must be the same set the set controller shows, because getFirst and selectOne index and scan
	 * it to match table rows.
	 */
	private GeschaeftsobjektSet<G> mSet; // sync with setModel GOC
	private JPanel mRootPanel;
	private JComponent mDetailsView;
	private JComponent mSetView;
	private JTable mTable;
	private JSplitPane mSplitPane;

	/**
	 * Kept as a field so setModel can switch its mAutoSelect flag off while the model is swapped.
	 */
	private final MySetSelectionListener mSetSelectionListener = new MySetSelectionListener();

	/**
	 * @param wantEdit
	 *            ensure setEditable(wantEdit) is called on all subViews
	 */
	public GOTableDetailsVC(GeschaeftsobjektSet<G> set,
			GeschaeftsobjektTable.Factory<G> factory,
			GeschaeftsobjektViewController<G> details, boolean wantEdit) {
		mSet = set;
		mWantEdit = wantEdit;
		mTableFactory = factory;
		mDetailsVC = details;

		// Registers the selection listener and preselects the first row, so the details view shows
		// that row from the start.
		initGUI();
	}
	
	public GeschaeftsobjektViewController<G> getDetailsVC() {
		return mDetailsVC;
	}
	
	public GenericGeschaeftsobjektController<G> getController() {
		return getSetGOC();
	}

	public JSplitPane getSplitPane() {
		return mSplitPane;
	}

	@Override
	public final boolean isEditable() {
		return mWantEdit;
	}

	@Override
	public final void setEditable(boolean wantEdit) {
		mWantEdit = wantEdit;
		
		mDetailsVC.setEditable(wantEdit);
		if (mSetGOC != null) {
			mSetGOC.setEditable(wantEdit);
		}
	}

	@Override
	public final void setModel(GeschaeftsobjektSet<G> set) {
		mSet = set;

		// Read before the swap, because replacing the model can clear the table selection and so
		// change what the details view holds.
		G current = getCurrent();
		// Stops the listener from picking a row on its own while the table is rebuilt; selectOne
		// chooses the row afterwards.
		mSetSelectionListener.mAutoSelect = false;
		getSetGOC().setModel(set);
		mSetSelectionListener.mAutoSelect = true;

		selectOne(current);
	}

	@Override
	public final GeschaeftsobjektSet<G> getGeschaeftsobjektSet() {
		return mSet;
	}

	@Override
	public final void load() {
		loadDetailsView();
	}

	@Override
	public final void save() {
		saveDetailsView();
		// Saves the details view before the set.
		getSetGOC().save();
	}

	@Override
	public List<G> getSelectedGeschaeftsobjekte() {
		return getSetGOC().getSelectedGeschaeftsobjekte();
	}

	@Override
	public G getSelectedGeschaeftsobjekt() {
		return getSetGOC().getSelectedGeschaeftsobjekt();
	}

	@Override
	public void setSelectedGeschaeftsobjekt(Geschaeftsobjekt obj) {
		getSetGOC().setSelectedGeschaeftsobjekt(obj);
	}

	@Override
	public void setSelectedGeschaeftsobjekte(List<? extends Geschaeftsobjekt> objects) {
		getSetGOC().setSelectedGeschaeftsobjekte(objects);
	}

	@Override
	public void startEditing(Geschaeftsobjekt obj) {
		getSetGOC().getGeschaeftsobjektSetView().startEditing(obj);
	}

	@Override
	public void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent e) {
	}

	@Override
	public GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewSelectionModel() {
		return getSetGOC().getGeschaeftsobjektSetView().getGeschaeftsobjektViewSelectionModel();
	}
	
	@Override
	public JPanel getDisplayComponent() {
		return mRootPanel;
	}

	@Override
	public boolean isInputTerminated(StringBuilder candidate) {
		// The set controller is asked first and adds its own message; the details and per-object
		// checks below prefix their messages with the title and " - ".
		if (!getSetGOC().isInputTerminated(candidate)) {
			return false;
		}

		StringBuilder sb = new StringBuilder(getTitle()).append(" - ");
		if (!mDetailsVC.isInputTerminated(sb)) {
			candidate.append(sb);
			return false;
		}
		
		// Checks each object through the overridable hook; the first failure stops the loop and
		// its message goes to candidate.
		for (G g : mSet) {
			if (!isInputTerminated(g, sb)) {
				candidate.append(sb);
				return false;
			}
		}

		return true;
	}

	/**
	 * subclass may override
	 */
	protected boolean isInputTerminated(G obj, StringBuilder buf) {
		return true;
	}

	@Override
	public boolean stopEditing() {
		// If the details view refuses to stop editing, the table is not asked.
		if (!mDetailsVC.stopEditing()) {
			return false;
		}

		return getSetGOC().getView().stopEditing();
	}

	@Override
	public void detach() {
		getSetGOC().getView().detach();
		mDetailsVC.detach();
	}

	@Override
	public String getTitle() {
		return getSetGOC().getView().getTitle();
	}

	private void initGUI() {
		mRootPanel = new JPanel(new BorderLayout());

		mSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				getSetView(), getDetailsView());
		mSplitPane.setOneTouchExpandable(true);
		mRootPanel.add(mSplitPane, BorderLayout.CENTER);

		Dimension dim = mRootPanel.getPreferredSize();
		// Keeps the computed width but fixes the preferred height at 500 pixels; the set view asks
		// for 200 of them.
		dim.setSize(dim.width, 500);
		mRootPanel.setPreferredSize(dim);
	}

	private JComponent getSetView() {
		if (mSetView != null) {
			return mSetView;
		}
		mSetView = getSetGOC().getDisplayComponent();

		// TableAdapter anreichern
		@SuppressWarnings("unchecked")
		GeschaeftsobjektTable<G> goTable = (GeschaeftsobjektTable<G>) getSetGOC().getGeschaeftsobjektSetView();
		// The set controller's view must be a GeschaeftsobjektTable, or this cast throws a
		// ClassCastException.
		mTable = goTable.getTable();
		mTable.getSelectionModel().addListSelectionListener(mSetSelectionListener);

		Dimension dim = mSetView.getPreferredSize();
		dim.setSize(dim.width, 200);
		mSetView.setPreferredSize(dim);

		// The listener is already registered, so selecting the first row here also loads it into
		// the details view.
		getSetGOC().setSelectedGeschaeftsobjekt(getFirst());

		return mSetView;
	}

	private JComponent getDetailsView() {
		if (mDetailsView != null) {
			return mDetailsView;
		}
		mDetailsView = mDetailsVC.getDisplayComponent();
		return mDetailsView;
	}

	private G getCurrent() {
		return mDetailsVC.getGeschaeftsobjekt();
	}

	private GenericGeschaeftsobjektController<G> getSetGOC() {
		if (mSetGOC != null) {
			return mSetGOC;
		}

		mSetGOC = GenericGeschaeftsobjektControllerFactory.createGoSetPanel(
				mSet, mTableFactory, mWantEdit);

		return mSetGOC;
	}

	private void loadDetailsView(G p) {
		mDetailsVC.setModel(p);
	}

	private void loadDetailsView() {
		mDetailsVC.load();
	}

	private void saveDetailsView() {
		mDetailsVC.save();
	}

	private void selectOne(G preferred) {
		G toSelect = null;

		// Keeps the preferred object only if an equal one is still in the set; otherwise the first
		// visible row is used, or null when the table is empty.
		if (preferred != null) {
			for (G p : mSet) {
				if (p.equals(preferred)) {
					toSelect = preferred;
					break;
				}
			}
		}

		if (toSelect == null) {
			toSelect = getFirst();
		}

		getSetGOC().setSelectedGeschaeftsobjekt(toSelect);
	}

	private G getFirst() {
		if (mTable.getRowCount() == 0) {
			return null;
		}
		// Row 0 is a view index; with sorting it can map to another model index, for example 3,
		// which is then looked up in the set.
		int modelIndex = TableUtil.mapRowIndexToModel(0, mTable);
		return mSet.elementAt(modelIndex);
	}

	private class MySetSelectionListener implements ListSelectionListener {
		public boolean mAutoSelect = true;
		private boolean mEnabled = true;

		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (!mEnabled) {
				return;
			}

			if (e.getValueIsAdjusting()) {
				return;
			}

			int count = mTable.getSelectedRowCount();

			// An empty selection on a non-empty set is not allowed while auto-select is on: the
			// shown object, or else the first row, is selected again.
			if (count == 0 && !mSet.isEmpty() && mAutoSelect) {
				selectOne(getCurrent());
				return;
			}

			G selected = null;
			// Only a single selected row is loaded; with several rows or none, selected stays null
			// and the details view is given null.
			if (count == 1) {
				selected = getSetGOC().getSelectedGeschaeftsobjekt();
			}

			// Nothing to do if the details view already shows this object.
			if (FWUtility.areEqual(selected, getCurrent())) {
				return;
			}

			Functions.mouseWait(mTable);
			// Blocks re-entry, because saving, loading and restoring the selection can fire more
			// selection events.
			mEnabled = false;

			// Snapshot taken so the user's selection can be put back after save and load.
			int[] selection = mTable.getSelectedRows();

			try {
				saveDetailsView();
				loadDetailsView(selected);

				Functions.mouseDefault(mTable);
			} catch (Throwable t) {
				Functions.mouseDefault(mTable);
				ErrorHandler.handle(t, Functions.getWindow(mTable));
				// The finally block still restores the selection and enables the listener again.
				return;
			} finally {
				setSelectedRows(selection);
				mEnabled = true;
			}
		}

		private void setSelectedRows(int[] selection) {
			try {
				ListSelectionModel lsm = mTable.getSelectionModel();
				// Marks the changes as adjusting while the selection is rebuilt row by row.
				lsm.setValueIsAdjusting(true);

				lsm.clearSelection();
				for (int row : selection) {
					lsm.addSelectionInterval(row, row);
				}

				lsm.setValueIsAdjusting(false);
			} catch (Exception ignorable) {
				// ignore
			}
		}
	}
}
