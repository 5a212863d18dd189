package xcnf.core.view.importer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.CmpType;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Compares rows of a view (the destination) with rows taken from elsewhere (the source) and
 * shows the result in a panel with a {@link CmpCmdPanel}, where the destination can be brought
 * in line with the source.
 *
 * <p>Rows are paired by the key columns of the view, or by their position if the source lacks
 * them. Each destination row comes first, followed by its source row (both $XSORT modified), or
 * on its own if the source has no such row (deleted). After a separator row (empty) follow the
 * source rows that the destination lacks (inserted).
 */
public final class CmpView
{
	private final ViewContext viewContext;

	private final ViewModel srcModel;

	private final ViewModel dstModel;

	private boolean forDialog;

	/**
	 * @param viewContext the context of the panel
	 * @param srcModel the rows compared with
	 * @param dstModel the rows of the view, saved when the comparison is saved
	 */
	public CmpView(ViewContext viewContext, ViewModel srcModel, ViewModel dstModel)
	{
		this.viewContext = viewContext;
		this.srcModel = srcModel;
		this.dstModel = dstModel;
	}

	/**
	 * The panel is shown in a dialog: its command panel gets a button closing it.
	 */
	public void setForDialog()
	{
		forDialog = true;
	}

	/**
	 * @return the panel of the comparison, initialized but not started
	 */
	public ViewPanel compare()
	{
		CmpViewModel cmpModel = makeModel();

		ViewDesc viewDesc = cmpModel.getViewDesc();
		// No selection panel, tabs or standard buttons; the command panel alone acts on the
		// comparison.
		viewDesc.setSelPanelType(null);
		viewDesc.setTabbedPane(false);
		viewDesc.setStdButtons(false);

		ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(viewContext);
		vpg.setViewModel(cmpModel, viewDesc);
		vpg.setCmdPanel(CmpCmdPanel.class, forDialog ? "dialog" : null);
		ViewPanel panel = vpg.generateViewPanel();
		panel.init();
		// The renderer gets the per-column comparison flags, so it can tell the compared columns
		// apart.
		panel.getCnfTable().setDefaultRenderer(new CmpRenderer(cmpModel.getCmpColumn()));
		return panel;
	}

	private CmpViewModel makeModel()
	{
		// Only the structure matters here; the rows are set by setData at the end.
		CmpViewModel cmpModel = (CmpViewModel) dstModel.copy(new int[0], new CmpViewModel(viewContext));
		// rows are moved by position, the sort column of the view is not touched
		cmpModel.setSortColumn(null, false);
		// The number of view columns before the four mark columns are added. Indices columns to
		// columns+3 are $XTYP, $XSORT, $XMOD and $XINS, the order mark writes them in.
		int columns = cmpModel.getColumnCount();
		cmpModel.addColumns(new AbstractColumnDesc[] {
				markColumn(new ColumnDescInteger("$XTYP"), "Typ"),
				sortColumn(),
				markColumn(new ColumnDescBoolean("$XMOD"), "geändert"),
				markColumn(new ColumnDescBoolean("$XINS"), "neu") });

		// source column of each column, -1 where the source lacks it
		int[] srcIndex = new int[columns];
		// Covers the mark columns too, which stay false and are never compared.
		boolean[] cmp = new boolean[cmpModel.getColumnCount()];
		for (int k = 0; k < columns; k++) {
			srcIndex[k] = srcColumn(cmpModel.getColumnDesc(k).columnName);
			// A column is compared only where the source has it and the view can write it.
			cmp[k] = srcIndex[k] != -1 && cmpModel.getColumnDesc(k).writeable != 0;
		}
		cmpModel.setCmpColumn(cmp);

		int[] dstKeys = dstModel.getKeyIndizes();
		int[] srcKeys = new int[dstKeys.length];
		boolean byKey = dstKeys.length > 0;
		for (int i = 0; i < dstKeys.length; i++) {
			// One key column missing in the source switches all pairing to position. For example,
			// keys {0, 3} with no source column for 3 pair by position.
			srcKeys[i] = dstKeys[i] < columns ? srcIndex[dstKeys[i]] : -1;
			byKey &= srcKeys[i] != -1;
		}
		Map<List<Object>, Integer> srcRowByKey = new HashMap<>();
		if (byKey) {
			// Walks backwards so earlier rows overwrite later ones: with duplicate keys the first
			// source row wins.
			for (int row = srcModel.getRowCount() - 1; row >= 0; row--) {
				srcRowByKey.put(keyOf(srcModel, srcKeys, row), row);
			}
		}

		List<Object[]> rows = new ArrayList<>();
		boolean[] paired = new boolean[srcModel.getRowCount()];
		for (int row = 0; row < dstModel.getRowCount(); row++) {
			Object[] dstRow = new Object[cmpModel.getColumnCount()];
			for (int k = 0; k < columns && k < dstModel.getColumnCount(); k++) {
				dstRow[k] = dstModel.getValueAt(row, k);
			}
			// By position, destination row n pairs with source row n while the source has that
			// many rows.
			Integer srcRow = byKey ? srcRowByKey.get(keyOf(dstModel, dstKeys, row))
					: (row < paired.length ? Integer.valueOf(row) : null);
			// A source row pairs once only, so a second destination row with the same key counts
			// as deleted.
			if (srcRow == null || paired[srcRow]) {
				mark(dstRow, columns, CmpViewModel.DST, CmpType.DELETED, false, false);
				rows.add(dstRow);
				continue;
			}
			paired[srcRow] = true;
			Object[] pairRow = srcRow(srcRow, srcIndex, cmpModel.getColumnCount());
			// Compared only over flagged columns; both rows of the pair get the same $XMOD.
			boolean differs = differs(dstRow, pairRow, cmp);
			mark(dstRow, columns, CmpViewModel.DST, CmpType.MODIFIED, differs, false);
			mark(pairRow, columns, CmpViewModel.SRC, CmpType.MODIFIED, differs, false);
			rows.add(dstRow);
			rows.add(pairRow);
		}
		// One separator, added only before the first unpaired source row; none when every source
		// row paired.
		boolean separated = false;
		for (int row = 0; row < paired.length; row++) {
			if (paired[row]) {
				continue;
			}
			if (!separated) {
				Object[] separator = new Object[cmpModel.getColumnCount()];
				mark(separator, columns, CmpViewModel.NONE, CmpType.EMPTY, false, false);
				rows.add(separator);
				separated = true;
			}
			Object[] insRow = srcRow(row, srcIndex, cmpModel.getColumnCount());
			mark(insRow, columns, CmpViewModel.SRC, CmpType.INSERTED, false, true);
			rows.add(insRow);
		}
		// For example, 3 destination rows of which 2 pair, and 3 source rows of which 1 is left,
		// give 2*2+1+1+1 = 7 rows.
		cmpModel.setData(rows.size(), rows.toArray(new Object[0][]));
		return cmpModel;
	}

	private int srcColumn(String columnName)
	{
		// A column without a name counts as missing in the source (-1).
		return columnName == null ? -1 : srcModel.findColumn(columnName);
	}

	private Object[] srcRow(int row, int[] srcIndex, int width)
	{
		Object[] values = new Object[width];
		for (int k = 0; k < srcIndex.length; k++) {
			if (srcIndex[k] != -1) {
				values[k] = srcModel.getValueAt(row, srcIndex[k]);
			}
		}
		return values;
	}

	private static boolean differs(Object[] dstRow, Object[] srcRow, boolean[] cmp)
	{
		for (int k = 0; k < dstRow.length; k++) {
			if (cmp[k] && !Objects.equals(dstRow[k], srcRow[k])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the four comparison columns that follow the view's columns.
	 */
	private static void mark(Object[] row, int columns, Integer typ, int sort, boolean modified, boolean insert)
	{
		// sort is boxed to Integer, the type $XSORT holds.
		row[columns] = typ;
		row[columns + 1] = sort;
		row[columns + 2] = modified;
		row[columns + 3] = insert;
	}

	private static List<Object> keyOf(ViewModel model, int[] keyIndex, int row)
	{
		Object[] key = new Object[keyIndex.length];
		for (int i = 0; i < keyIndex.length; i++) {
			key[i] = model.getValueAt(row, keyIndex[i]);
		}
		// Arrays.asList compares and hashes element by element, so equal key values find each
		// other in the map, nulls included.
		return Arrays.asList(key);
	}

	private AbstractColumnDesc markColumn(AbstractColumnDesc columnDesc, String label)
	{
		columnDesc.setViewContext(viewContext);
		columnDesc.columnLabel = label;
		columnDesc.maskLabel = label;
		// Virtual and neither editable nor writeable, so these columns never reach the database.
		columnDesc.virtual = true;
		columnDesc.editable = 0;
		columnDesc.writeable = 0;
		return columnDesc;
	}

	private AbstractColumnDesc sortColumn()
	{
		AbstractColumnDesc columnDesc = new ColumnDescKeylist("$XSORT");
		columnDesc.dataType = ColumnDescKeylist.class.getName();
		columnDesc.typeParams = "SLI_CmpType";
		// Must follow setting typeParams, which it reads.
		columnDesc.parseParams();
		return markColumn(columnDesc, "Vergleich");
	}
}
