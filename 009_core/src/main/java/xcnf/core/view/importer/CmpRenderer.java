/*
 * Colours cells of the comparison table by each row's $XSORT code. Deleted rows get the switch
 * colour, empty rows get a fixed fill with no checkbox, and inserted rows keep the default.
 * Modified rows are compared column by column with their partner row. cmp marks which model
 * columns take part in the comparison, and it is copied on construction and on cloning.
 */
package xcnf.core.view.importer;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import xcnf.core.util.XColourUtils;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class CmpRenderer extends XcnfRenderer
{
	private static final Color DIFF_COLOR  = XColourUtils.getColor(51);
	private static final Color EMPTY_COLOR = XColourUtils.getColor(27);

	private final static int DELETED = 1; 
	private final static int MODIFIED = 2; 
	private final static int INSERTED = 3; 
	private final static int EMPTY = 4; 

	private final boolean[] cmp;
	
	private CmpRenderer(CmpRenderer other) 
	{
		super(other);
		this.cmp = other.cmp.clone();
	}
	
	CmpRenderer(boolean[] cmp)
	{
		this.cmp = cmp.clone();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		ViewModel viewModel = (ViewModel)table.getModel();
		// Row and column are converted to model indices, because cmp and the base row lookup use
		// model positions.
		int modelRowIndex = table.convertRowIndexToModel(row);		
        int modelColumnIndex = table.convertColumnIndexToModel(column);

		Color color = getBackgroundColor(viewModel, modelRowIndex, modelColumnIndex, isSelected);
		// A null colour leaves the component as the superclass set it; for example, a selected
		// deleted row keeps the selection colours.
		if (color != null) {
			// For empty rows a checkbox cell is replaced by the blank label with the normal
			// border, so nothing is drawn in it.
			if (color == EMPTY_COLOR) {
				setBorder(getNormalBorder());
				if (c instanceof JCheckBox) {
					setText("");
					c = this.getLabel();
				}
			}
			c.setBackground(color);
			if (color == DIFF_COLOR) {
				c.setForeground(Color.BLACK);
			}
		}

		return c;
	}

	private Color getBackgroundColor(ViewModel viewModel, int row, int column, boolean isSelected)
	{
		Color color;
		
		int baseRow = viewModel.getBaseRow(row);
		ViewModel baseViewModel = viewModel.getBaseModel();
		int sort = ViewModels.getValueAt(baseViewModel, baseRow, "$XSORT", Integer.class);

		switch (sort) {
		case DELETED:
			color = isSelected ? null : SWITCH_COLOR;
			break;
		case MODIFIED:
			color = getModRowBackgroundColor(baseViewModel, baseRow, column, isSelected);
			break;
		case INSERTED:
			color = null;
			break;
		case EMPTY:
			color = EMPTY_COLOR;
			break;
		default:
			color = null;
			break;
		}
		
		return color;
	}

	/**
	 * A type 1 row is the upper partner and compares with the row below; any other modified row
	 * compares with the row above. Equal values keep the row's normal look and different ones get
	 * DIFF_COLOR. Columns that are not compared are shaded only on the upper row.
	 */
	private Color getModRowBackgroundColor(ViewModel baseViewModel, int baseRow, int column, boolean isSelected)
	{
		int typ = ViewModels.getValueAt(baseViewModel, baseRow, "$XTYP", Integer.class);
		if (typ == 1) {
			if (!cmp[column]) {
				return isSelected ? null : SWITCH_COLOR;
			}
			Object dstValue = baseViewModel.getValueAt(baseRow, column);
			Object srcValue = baseViewModel.getValueAt(baseRow + 1, column);
			if (Objects.equals(dstValue, srcValue)) {
				return isSelected ? null : SWITCH_COLOR;
			}
			else {
				return DIFF_COLOR;
			}
		}
		else {
			if (!cmp[column]) {
				return null;
			}
			Object srcValue = baseViewModel.getValueAt(baseRow, column);
			Object dstValue = baseViewModel.getValueAt(baseRow - 1, column);
			if (Objects.equals(srcValue, dstValue)) {
				return null;
			}
			else {
				return DIFF_COLOR;
			}
		}
	}

	@Override
	public CmpRenderer makeClone()
	{
		// The copy constructor clones cmp, so a clone and its source never share the array.
		return new CmpRenderer(this);
	}

}
