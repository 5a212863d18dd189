/*
 * Edits a cell by letting the user pick a keylist entry from a tree dialog, then copies columns of
 * the picked keylist row into other columns of the edited row. parseParams configures the keylist,
 * parent column, dialog size, level count and optional source/destination column pairs.
 * startCellEditing saves the current cell value, shows a TreeDialog and then cancels or stops
 * editing depending on how the dialog closed. updateValue takes the dialog value and calls
 * setDependingValues, which rolls back earlier writes when a dependent value check fails. In
 * select mode the tree dialog is bypassed in favour of the superclass behaviour.
 */
package xcnf.core.view.column.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.awt.Cursors;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.tree.KeylistTree;
import xcnf.core.view.table.TableModels;

/**
 * Editor for Keylist items shown in a tree hierarchy.
 */
public final class TreeEditor extends AbstractBasicTextEditorFactory {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(TreeEditor.class);

	private TreeDialog myDialog;

	private String myParentColumn;

	private String myKlName;

	private Keylist myKeylist;

	private int myWidth;

	private int myHeight;

	private int myLevels;

	private KeylistTree myTree;

	private Object myOldValue;

	private List<String> mySrcColumn;

	private List<String> myDstColumn;

	private boolean myDynamic;


	/**
	 * Parses the parameter string.
	 */
	@Override
	public void parseParams(String params) {
		try {
			// Example: "kl parent 400 300 2 : a b c ." gives keylist kl, parent column parent,
			// size 400x300, 2 levels, and the pairs a->b and c->c.
			StringTokenizer paramTokenizer = new StringTokenizer(params);
			myKlName = paramTokenizer.nextToken();
			myKeylist = ViewContexts.getKeylist(getViewContext(), myKlName);
			myParentColumn = paramTokenizer.nextToken();
			// With "$dyn" the keylist is fetched again on every startCellEditing, and the parent
			// column is the following token.
			myDynamic = "$dyn".equals(myParentColumn);
			if (myDynamic) {
				myParentColumn = paramTokenizer.nextToken();
			}
			myWidth = Integer.parseInt(paramTokenizer.nextToken());
			myHeight = Integer.parseInt(paramTokenizer.nextToken());
			if (paramTokenizer.hasMoreTokens()) {
				String token = paramTokenizer.nextToken();
				if (!":".equals(token)) {
					myLevels = Integer.parseInt(token);
					if (paramTokenizer.hasMoreTokens()) {
						token = paramTokenizer.nextToken();
						if (":".equals(token)) {
							parseDepending(paramTokenizer, null);
						}
					}
				} else {
					parseDepending(paramTokenizer, null);
				}
			} else {
				// -1 is set only when nothing follows the height; a ":" directly after the height
				// leaves myLevels unchanged.
				myLevels = -1;
			}
		} catch (NoSuchElementException | NumberFormatException exc) {
			logger.warn("", exc);
			Global.err(getViewContext(), "can't parse params " + params);
		}

	}

	/**
	 * Parses the depending columns as pairs of source and destination column
	 * names. A destination of "." means the same name as the source.
	 * 
	 * @param tokenizer
	 * @param token     the first token already processed or <code>null</code>
	 * @throws NoSuchElementException
	 */
	private void parseDepending(StringTokenizer tokenizer, String token) throws NoSuchElementException {
		mySrcColumn = new ArrayList<String>();
		myDstColumn = new ArrayList<String>();
		try {
			String src, dst;
			// Tokens are consumed as source/destination pairs; an odd count makes nextToken throw,
			// which resets both lists to null before rethrowing.
			do {
				if (token != null) {
					src = token;
					token = null;
				} else {
					src = tokenizer.nextToken();
				}
				mySrcColumn.add(src);
				dst = tokenizer.nextToken();
				if (".".equals(dst)) {
					dst = src;
				}
				myDstColumn.add(dst);
			} while (tokenizer.hasMoreTokens());
		} catch (NoSuchElementException exc) {
			mySrcColumn = null;
			myDstColumn = null;
			throw exc;
		}
	}

	/**
	 * Reloads the dependent values of the cell edited.
	 * 
	 * @param value      new value
	 * @param valueIndex keylist value column index
	 */
	private void setDependingValues(Object value, int valueIndex) {
		if (mySrcColumn == null || mySrcColumn.isEmpty()) {
			return;
		}
		Object old = myModel.getValueAt(myRow, myColumn);
		// An unchanged value leaves the dependent columns untouched.
		if (Objects.equals(old, value)) {
			return;
		}
		ViewModel klm = myKeylist.getModel();
		// The first keylist row whose value column equals the new value is used; a null value
		// gives -1 and every destination column is set to null.
		int srcRow = value == null ? -1
				: IntStream.range(0, klm.getRowCount()).filter(row -> value.equals(klm.getValueAt(row, valueIndex)))
						.findFirst().orElseThrow(() -> new IllegalArgumentException("can't resolve value '" + value + "'"));
		int size = mySrcColumn.size();
		Object[] valuesToSet = new Object[size];
		for (int k = 0; k < size; k++) {
			int srcColumn  = ViewModels.findColumn(klm, mySrcColumn.get(k));
			int dstColumn = TableModels.findColumn(myModel, myDstColumn.get(k));
			Object val = value != null ? klm.getValueAt(srcRow, srcColumn) : null;
			val = Editors.checkValue(val, myModel, myRow, dstColumn, myComponent);
			// A failed check undoes the k destination writes made so far before returning; for
			// ERR_NONE the previous destination value is kept for that rollback.
			switch (Editors.resultType(val)) {
			case ERR_CANCEL:
				resetValues(k, valuesToSet);
				EditorControl.cancelEditing();
				selectCell(); // keeps the cell to editor active
				return;
			case ERR_OK:
				resetValues(k, valuesToSet);
				startCellEditing();
				return;

			case ERR_NONE:
				valuesToSet[k] = myModel.getValueAt(myRow, dstColumn);
				break;
			default:
				break;
			}
			myModel.setValueAt(val, myRow, dstColumn);
		}
	}

	/**
	 * Tries to reset the data model.
	 * 
	 * @param endIndex end index exclusive.
	 */
	private void resetValues(int endIndex, Object[] valuesToSet) {
		// myOldValue is the cell value captured in startCellEditing; destination columns that
		// cannot be found (-1) are skipped.
		myValue = myOldValue;
		for (int index = 0; index < endIndex; index++) {
			int dstColumn = myModel.findColumn(myDstColumn.get(index));
			if (dstColumn != -1) {
				myModel.setValueAt(valuesToSet[index], myRow, dstColumn);
			}
		}
	}

	/**
	 * A popup appears after clicking on the tree icon.
	 */
	@Override
	public boolean editOnClick(boolean selectMode) {
		// Outside select mode clicking always starts editing.
		return !selectMode || super.editOnClick(selectMode);

	}

	/**
	 * Editor has no need to select the next/previous field.
	 */
	@Override
	public boolean supportEditNext() {
		return false;
	}

	/**
	 * see {@link #updateValue()}
	 */
	@Override
	protected Object getNewValue() {
		return myValue;
	}

	/**
	 * Does nothing
	 */
	@Override
	protected void setNewValue(Object value) {
	}

	/**
	 * The value of the tree dialog is set back into <code>myValue</code> and the
	 * depending values are updated.
	 */
	@Override
	protected void updateValue() {
		// Select mode uses the superclass editor, so there is no dialog value to take.
		if (isSelectMode) {
			return;
		}
		myValue = myDialog.getValue();
		setDependingValues(myValue, myKeylist.getKeyIndex());
		removeListeners();
	}

	/**
	 * Opens a tree dialog.
	 */
	@Override
	public void startCellEditing() {
		if (myModel != null && myRow != -1 && myColumn != -1) {
			// Saved so that resetValues can restore the edited cell after a failed dependent
			// check.
			myOldValue = myModel.getValueAt(myRow, myColumn);
		}

		if (isSelectMode) {
			super.startCellEditing();
			return;
		}
		try {
			if (myDynamic) {
				myKeylist = ViewContexts.getKeylist(getViewContext(), myKlName);
			}

		} catch (NoSuchElementException exc) {
			logger.debug("", exc);
			Global.err(getViewContext(), "can't get keylist " + myKlName);
		}
		myDialog = new TreeDialog(Global.getMainFrame(), textField, myKeylist, myParentColumn, myWidth, myHeight,
				myLevels, myDynamic);
		// The tree built by an earlier dialog is handed to the new one and the returned tree kept
		// for the next edit.
		myTree = myDialog.init(myTree);
		myDialog.setValue(myValue);
		myDialog.setTitle(getEditDesc().columnLabel);
		EditorControl.push();
		Cursors.setDefaultCursor();
		myDialog.setVisible(true);
		myDialog.dispose();
		EditorControl.pop();
		myValue = myDialog.getValue();
		// A cancelled dialog cancels editing; otherwise the value read from the dialog is
		// committed by stopping editing.
		if (myDialog.isCancelled()) {
			cancelCellEditing();
		} else {
			stopCellEditing();
		}
	}

	public Keylist getKeylist() {
		return myKeylist;
	}

}
