/*
 * Copies or deletes rows of a view model together with their detail rows. It follows every link of
 * the view that is marked for cascade copy or cascade delete. Each such link gets its own nested
 * DeepCopyDelete one level deeper. That instance reads from detail models that follow the current
 * master row, so copyRow and deleteRow recurse down the whole link tree. A prepare step runs
 * lazily before the first copy or delete and builds, in order, the filtered links, the nested
 * instances and the detail models. Copies and deletes first happen in memory; storeCopy and
 * storeDelete then store each level's detail models, walking the same tree.
 */
package xcnf.core.view.panel;

import java.awt.Component;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.DbiException;
import xcnf.core.view.CopyDeleteModifier;
import xcnf.core.view.SqlErrorDialog;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;

public final class DeepCopyDelete {
	private final ViewContext context;
	private final Component   myAnchor;
	private ViewModel         srcViewModel, dstViewModel;
	/**
	 * One flag per column; a set flag keeps copyRow from carrying that column's value into the new
	 * row. Filled by getSpecification.
	 */
	private boolean[]         ignore;
	private AskPane           myAskPane;
	/**
	 * All links of the view, either passed in or fetched from the view description. linkDescs
	 * keeps only those with cascade copy or delete, and the detail model arrays and nested
	 * instances are indexed in parallel with linkDescs.
	 */
	private LinkDesc[]        myExtLds;
	private LinkDesc[]        linkDescs;
	private ViewModel[]       mySrcDetailModel, myDstDetailModel, myDelDetailModel;
	private DeepCopyDelete[]  myDeepCopyDelete;
	private boolean           copyPrepared, deletePrepared;
	/**
	 * Nesting depth: 0 for the instance created by callers, one more for each nested instance.
	 * Only level 0 builds the ask pane.
	 */
	private final int         myLevel;

	/**
	 * Used for nested levels; their source and destination models are set later by
	 * makeSrcCopyModels and makeDstCopyModels.
	 */
	private DeepCopyDelete(ViewContext ctx, Component anchor, int level) {
		this(ctx, anchor, level, null, null);
	}

	/**
	 * The given model serves as both source and destination, so a copy inserts the new rows into
	 * the same model. A null linkDescs makes buildLinkDescs fetch the links from the view
	 * description.
	 */
	DeepCopyDelete(ViewContext ctx, Component anchor, int level,
			ViewModel model, LinkDesc[] linkDescs) {
		context = ctx;
		myAnchor = anchor;
		myLevel = level;
		srcViewModel = dstViewModel = model;
		myExtLds = linkDescs;
	}

	private void setSrcCopyModel(ViewModel srcModel) {
		srcViewModel = srcModel;
	}

	private void setDstCopyModel(ViewModel dstModel) {
		dstViewModel = dstModel;
	}

	/**
	 * Returns the index of the newly inserted destination row.
	 */
	int copySingle(int row) throws Exception {
		if (!copyPrepared) {
			prepareCopy();
		}
		int newRow = dstViewModel.insertRow();
		copyRow(row, newRow);
		return newRow;
	}

	/**
	 * Copies the selected rows, or all rows of the source model if none are given.
	 */
	private void copy(int[] selected) throws Exception {
		if (!copyPrepared) {
			prepareCopy();
		}
		if (selected != null) {
			for (final int element : selected) {
				int newRow = dstViewModel.insertRow();
				copyRow(element, newRow);
			}
		} else {
			final int rows = srcViewModel.getRowCount();
			for (int i = 0; i < rows; i++) {
				int newRow = dstViewModel.insertRow();
				copyRow(i, newRow);
			}
		}
	}

	/**
	 * Values are copied by column position, so source and destination are expected to share column
	 * order. After the values are copied, the ask dialog lets the user edit the asked columns of
	 * the new row. Then each cascade-copy link copies all of the source row's details under the
	 * new row, and this repeats for the details' own links.
	 */
	private void copyRow(int srcRow, int dstRow) throws Exception {
		ViewModel src = srcViewModel;
		ViewModel dst = dstViewModel;
		final int columns = src.getColumnCount();
		for (int k = 0; k < columns; k++) {
			if (!ignore[k]) {
				Object srcValue = src.getValueAt(srcRow, k);
				dst.setValueAt(srcValue, dstRow, k);
			}
		}
		AskPane myAskPane1 = myAskPane;
		if (myAskPane1 != null) {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new IllegalStateException(
						"Discouraged request for user input while not on EventDispatchThread. Context view name: "
								+ srcViewModel.getViewPanel().getViewDesc().getViewName());
			}
			AskDialog.open(myAnchor, Labels.insertCopyLabel(), myAskPane1, dstRow);
		}
		LinkDesc[] linkDescs0 = this.linkDescs;
		if (linkDescs0.length > 0 && myDeepCopyDelete == null) {
			getDeepCopies();
		}
		for (int i = 0; i < linkDescs0.length; i++) {
			if (linkDescs0[i].cascadeCopy) {
				// The source detail model is pointed at the old master and refreshed to load its
				// details, while the destination detail model is pointed at the new master row so
				// the inserted details attach to it.
				mySrcDetailModel[i].setMasterRow(srcRow);
				mySrcDetailModel[i].refresh();
				myDstDetailModel[i].setMasterRow(dstRow);
				myDeepCopyDelete[i].copy(null);
			}
		}
	}

	/**
	 * Nested instances must exist before the detail models, because makeSrcCopyModels and
	 * makeDstCopyModels hand each generated model to its nested instance.
	 */
	private void prepareCopy() {
		ensureInitalizedLinkDescs();
		LinkDesc[] linkDescs0 = this.linkDescs;
		if (linkDescs0.length > 0 && myDeepCopyDelete == null) {
			getDeepCopies();
		}
		if (linkDescs0.length > 0 && mySrcDetailModel == null) {
			getSrcCopyModels();
		}
		if (linkDescs0.length > 0 && myDstDetailModel == null) {
			getDstCopyModels();
		}
		getSpecification();
		copyPrepared = true;
	}

	private void ensureInitalizedLinkDescs() {
		if (linkDescs == null) {
			linkDescs = buildLinkDescs();
		}
	}

	/**
	 * Counts first so the result has no empty slots; for example, links marked copy, none and
	 * delete give an array of two.
	 */
	private LinkDesc[] buildLinkDescs() {
		ViewDesc viewDesc = srcViewModel.getViewDesc();
		if (myExtLds == null) {
			myExtLds = viewDesc.getLinkDescs(context);
		}
		LinkDesc[] newLinkDescs = new LinkDesc[getLinkCount(myExtLds)];
		int copyCount = 0;
		for (LinkDesc myExtLd : myExtLds) {
			if (myExtLd.cascadeCopy || myExtLd.cascadeDelete) {
				newLinkDescs[copyCount++] = myExtLd;
			}
		}
		return newLinkDescs;
	}

	private void getSrcCopyModels() {
		LinkDesc[] linkDescs0 = linkDescs;
		if (linkDescs0.length > 0) {
			mySrcDetailModel = new ViewModel[linkDescs0.length];
			for (int i = 0; i < linkDescs0.length; i++) {
				if (linkDescs0[i].cascadeCopy || linkDescs0[i].cascadeDelete) {
					makeSrcCopyModels(i);
				}
			}
		}
	}

	private void getDstCopyModels() {
		LinkDesc[] linkDescs0 = linkDescs;
		if (linkDescs0.length > 0) {
			myDstDetailModel = new ViewModel[linkDescs0.length];
			for (int i = 0; i < linkDescs0.length; i++) {
				if (linkDescs0[i].cascadeCopy) {
					makeDstCopyModels(i);
				}
			}
		}
	}

	/**
	 * Generated without data and with selection disabled for every column. The model follows
	 * srcViewModel as its master through the link, and the nested instance uses it as its source.
	 */
	private void makeSrcCopyModels(int index) {
		LinkDesc linkDesc = linkDescs[index];
		ViewDescModifier viewModifier = new CopyDeleteModifier(linkDesc.viewModifier);
		ColumnDescModifier columnModifier = new DisableSelectForAnyColumn();
		ViewModel viewModel = ViewModelGenerator.generator(context).viewName(linkDesc.detailView)
				.viewModifier(viewModifier).columnModifier(columnModifier).masterModel(srcViewModel, linkDesc).noData()
				.generateViewModel();
		mySrcDetailModel[index] = viewModel;
		myDeepCopyDelete[index].setSrcCopyModel(viewModel);
	}

	/**
	 * Same as makeSrcCopyModels but mastered by dstViewModel. Only cascade-copy links get one, so
	 * delete-only slots stay null.
	 */
	private void makeDstCopyModels(int index) {
		LinkDesc linkDesc = linkDescs[index];
		ViewDescModifier viewModifier = new CopyDeleteModifier(linkDesc.viewModifier);
		ColumnDescModifier columnModifier = new DisableSelectForAnyColumn();
		ViewModel viewModel = ViewModelGenerator.generator(context).viewName(linkDesc.detailView)
				.viewModifier(viewModifier).columnModifier(columnModifier).masterModel(dstViewModel, linkDesc).noData()
				.generateViewModel();
		myDstDetailModel[index] = viewModel;
		myDeepCopyDelete[index].setDstCopyModel(viewModel);
	}

	private static final class DisableSelectForAnyColumn implements ColumnDescModifier {
		@Override
		public void modifyColumnDescs(String viewName, AbstractColumnDesc[] cds) {
			for (AbstractColumnDesc columnDesc : cds) {
				columnDesc.selectEnabled = false;
			}
		}
	}

	private void getDeepCopies() {
		myDeepCopyDelete = new DeepCopyDelete[linkDescs.length];
		for (int i = 0; i < myDeepCopyDelete.length; i++) {
			myDeepCopyDelete[i] = new DeepCopyDelete(context, myAnchor, myLevel + 1);
		}
	}

	private static int getLinkCount(LinkDesc[] lds) {
		int count = 0;
		for (LinkDesc linkDesc : lds) {
			if (linkDesc.cascadeCopy || linkDesc.cascadeDelete) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Reads the duplicate-column spec from the destination view. Without a leading $p every column
	 * is copied except those named before ":"; with $p every column is skipped except those named.
	 * Names after ":" are asked for, so "$p A B : C" copies only A and B and asks for C. Tokens
	 * for which findColumn returns -1 are skipped.
	 */
	private void getSpecification() {
		ViewDesc viewDesc = dstViewModel.getViewDesc();
		boolean positive = false;
		String p = viewDesc.getDupColumns();
		if (p != null && p.trim().startsWith("$p")) {
			positive = true;
		}
		final int columns = dstViewModel.getColumnCount();
		boolean[] ignore0 = ignore = new boolean[columns];
		boolean[] ask = new boolean[columns];
		for (int k = 0; k < columns; k++) {
			ignore0[k] = positive;
			ask[k] = false;
		}
		boolean before = true;
		if (viewDesc.getDupColumns() != null) {
			StringTokenizer tokenizer = new StringTokenizer(viewDesc.getDupColumns());
			int askCount = 0;
			while (tokenizer.hasMoreTokens()) {
				final String token = tokenizer.nextToken();
				if (":".equals(token)) {
					before = false;
					continue;
				}
				int index = dstViewModel.findColumn(token);
				if (index == -1) {
					continue;
				}
				if (before) {
					ignore0[index] = !positive;
				} else { // ask
					ask[index] = true;
					askCount++;
				}
			}
			// Nested levels never prompt, so detail rows are copied without user input.
			if (askCount > 0 && myLevel == 0) {
				makeAskPanel(ask, askCount);
			}
		}
	}

	/**
	 * Collects the asked column indexes, in column order, into an array of exactly askCount
	 * entries.
	 */
	private void makeAskPanel(final boolean[] ask, int askCount) {
		int[] askIndex = new int[askCount];
		askCount = 0;
		final int columns = dstViewModel.getColumnCount();
		for (int k = 0; k < columns; k++) {
			if (ask[k]) {
				askIndex[askCount++] = k;
			}
		}
		myAskPane = new AskPane(dstViewModel, askIndex);
		myAskPane.build();
	}
	///////////////
	// delete
	///////////////

	Void delete(ViewModel model, int[] selected) throws Exception {
		if (!deletePrepared) {
			prepareDelete();
		}
		// When rows are selected, model may be null and only the cascade runs. When selected is
		// null, model is required and every row is deleted. Rows go from last to first so that
		// each deletion leaves the indexes still to be visited unchanged.
		if (selected != null) {
			if (selected.length == 0) {
				return null;
			}
			// reverse deletion
			for (int i = selected.length - 1; i >= 0; i--) {
				deleteRow(selected[i]);
				if (model != null) {
					model.deleteRow(selected[i]);
				}
			}
		} else {
			final int rows = model.getRowCount();
			if (rows == 0) {
				return null;
			}
			// reverse deletion
			for (int i = rows - 1; i >= 0; i--) {
				deleteRow(i);
				model.deleteRow(i);
			}
		}
		return null;
	}

	/**
	 * For each cascade-delete link, the details of the row are loaded and copied into the delete
	 * model for storeDelete. The nested instance then removes them from the in-memory detail
	 * model, after first doing the same for their own details.
	 */
	private void deleteRow(int row) throws Exception {
		for (int i = 0; i < linkDescs.length; i++) {
			if (linkDescs[i].cascadeDelete) {
				mySrcDetailModel[i].setMasterRow(row);
				mySrcDetailModel[i].refresh();
				// These copies accumulate across all deleted master rows, since the delete model
				// is not cleared here.
				copyModel(mySrcDetailModel[i], myDelDetailModel[i]);
				myDeepCopyDelete[i].delete(mySrcDetailModel[i], null);
			}
		}
	}

	/**
	 * Row initialization is switched off so that inserted rows carry only the source values, and
	 * the finally block restores it. Checks stay disabled on dst after return.
	 */
	private static void copyModel(ViewModel src, ViewModel dst) {
		dst.enableChecks(false);
		final boolean initializer = dst.isRowInitalizationEnabled();
		dst.setRowInitializationEnabled(false);
		try {
			final int columns = src.getColumnCount();
			int rowCount = src.getRowCount();
			for (int j = 0; j < rowCount; j++) {
				final int newRow = dst.insertRow();
				for (int k = 0; k < columns; k++) {
					Object srcValue = src.getValueAt(j, k);
					dst.setValueAt(srcValue, newRow, k);
				}
			}
		} finally {
			dst.setRowInitializationEnabled(initializer);
		}

	}

	private void prepareDelete() {
		ensureInitalizedLinkDescs();
		LinkDesc[] linkDescs0 = linkDescs;
		if (linkDescs0.length > 0 && myDeepCopyDelete == null) {
			getDeepCopies();
		}
		if (linkDescs0.length > 0 && mySrcDetailModel == null) {
			getSrcCopyModels();
		}
		if (linkDescs0.length > 0 && myDelDetailModel == null) {
			getDelModels();
		}
		deletePrepared = true;
	}

	private void getDelModels() {
		// Only cascade-delete links get a delete model; the other slots stay null, and storeDelete
		// skips them.
		myDelDetailModel = new ViewModel[linkDescs.length];
		for (int i = 0; i < linkDescs.length; i++) {
			if (linkDescs[i].cascadeDelete) {
				makeDelModel(i);
			}
		}
	}

	private void makeDelModel(int index) {
		LinkDesc linkDesc = linkDescs[index];
		myDelDetailModel[index] = ViewModelGenerator.generator(context)
				.viewName(linkDesc.detailView).noData().generateViewModel();
	}

	/**
	 * Does nothing until a copy or delete has been prepared. Each destination detail model is
	 * stored before its nested instance stores deeper levels, so masters are stored before their
	 * details.
	 */
	void storeCopy() throws Exception {
		LinkDesc[] linkDescs0 = linkDescs;
		if (linkDescs0 == null) {
			return;
		}
		for (int i = 0; i < linkDescs0.length; i++) {
			if (myDstDetailModel != null && myDstDetailModel[i] != null) {
				myDstDetailModel[i].store();
				myDeepCopyDelete[i].storeCopy();
			}
		}
	}

	/**
	 * Deeper levels are handled first; then this level's collected detail rows are confirmed,
	 * removed and stored, so the innermost details are deleted before their masters. A
	 * DbiException is reported and rethrown, which stops the remaining links.
	 */
	void storeDelete() throws Exception {
		LinkDesc[] linkDescs0 = linkDescs;
		if (linkDescs0 == null) {
			return;
		}
		for (int i = 0; i < linkDescs0.length; i++) {
			if (myDelDetailModel != null && myDelDetailModel[i] != null) {
				myDeepCopyDelete[i].storeDelete();
				ViewModel detailModel = myDelDetailModel[i];
				detailModel.confirm();
				final int rows = detailModel.getRowCount();
				for (int j = rows - 1; j >= 0; j--) {
					detailModel.deleteRow(j);
				}
				try {
					detailModel.store();
				} catch (DbiException exc) {
					handleDbiException(exc, detailModel);
					throw exc;
				}
			}
		}
	}

	/**
	 * Types 3 to 6 open the SQL error dialog on the reported row of the base model; any other type
	 * goes to Global.err only when showErr is set.
	 */
	private void handleDbiException(DbiException exc, ViewModel viewModel) {
		switch (exc.getType()) {
		case 3:
		case 4:
		case 5:
		case 6:
			int baseRow = exc.getRowIndex();
			SqlErrorDialog.showSqlError(myAnchor, viewModel.getBaseModel(), baseRow, exc);
			return;
		default:
			if (exc.showErr()) {
				Global.err(context, exc);
			}
			return;
		}
	}

	/**
	 * Needs linkDescs built by an earlier prepare. Returns null for an unknown name and for
	 * delete-only links, whose destination slot is empty.
	 */
	public ViewModel getDstDetailModel(String linkName) {
		for (int i = 0; i < linkDescs.length; i++) {
			if (linkName.equals(linkDescs[i].linkName)) {
				return myDstDetailModel[i];
			}
		}
		return null;
	}
}
