/*
 * Builds a form mask from a whitespace-separated parameter string and stacks one bordered grid
 * block per bracketed group. build reads each group's $ options and column names, resolves the
 * names to data model indices and passes them to buildDataPanel. buildDataPanel creates one mask
 * item per index according to the panel mode and places its label and field in the grid. Mask
 * items accumulate in myMaskItemList across blocks, while makeMaskItem keeps only the most recent
 * block's items in myMaskItems. Column header texts come from myNames, which each $c option
 * overwrites and later blocks reuse.
 */
package xcnf.core.view.form.pane;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.GridbagPane;
import xcnf.core.swing.XJToggleButton;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.field.EmptyMaskField;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.select.SelectMaskItem;
import xcnf.core.view.table.DataModel;

public final class HeaderCnfMask extends SimpleCnfMask {
    /**
     * Header texts for the grid columns. Every $c option replaces them, and blocks without one
     * reuse the last set.
     */
    private String[] myNames;

    @Override
    public void build(ViewContext viewContext, DataPanel.Mode type, SelectDialogPanel dsp, boolean allNew, boolean[] modified) {
        myType = type;
        getPanel().setLayout(new VerticalFlowLayout());

        // Tokens are split on whitespace only, so the { and ] markers must stand as separate
        // words. A { token ends parsing; any other token at this point opens a block and its text
        // is not examined.
        StringTokenizer st = new StringTokenizer(getParameter());
        while (st.hasMoreTokens()) {

            List<Integer> alist = new ArrayList<>();
            String blockTitle = null;
            // Each block starts from the mask's own top margin, with -1 treated as 0, and with a
            // single column unless $h or $c change these.
            int top = (myTop == -1) ? 0 : myTop;
            int columns = 1;

            String token = st.nextToken();
            if ("{".equals(token)) {
                break;
            }

            // Options come before the column names, and the first token not starting with $ ends
            // them. For example "$c 2 Name Value" sets two columns headed Name and Value, $e adds
            // a -1 placeholder that becomes an empty cell, and any other letter after $ throws.
            for (token = st.nextToken(); token.charAt(0) == '$'; token = st.nextToken()) {
                switch (token.charAt(1)) {
                    case 'c':
                        columns = Integer.parseInt(st.nextToken());
                        myNames = new String[columns];
                        for (int i = 0; i < myNames.length; i++) {
                            myNames[i] = st.nextToken();
                        }
                        break;
                    case 'e':
                        alist.add(-1);
                        break;
                    case 'h':
                        top = Integer.parseInt(st.nextToken());
                        break;
                    case 't':
                        blockTitle = getText(st);
                        break;
                    default:
                        throw new IllegalArgumentException("invalid token");
                }
            }

            // Every token up to ] is a column name looked up in the data model; the token that
            // ended the options is the first of them.
            for (; !"]".equals(token); token = st.nextToken()) {
                int index = getDataModel().findColumn(token);
                alist.add(index);
            }

            JPanel bp = buildDataPanel(blockTitle, top, columns, alist, this.getDataModel(), dsp, allNew, modified);
            getPanel().add(bp);
        }
    }

    private static MaskItem buildMultiEditMaskItem(DataModel dm, int columnIndex, boolean allNew, boolean[] modified) {
        EditDesc ed = dm.getEditDesc(columnIndex);
        // When all rows are new, edit levels 1 and 2 both allow editing; otherwise only level 2
        // does, so level 1 columns are editable only for new data.
        boolean editable = allNew ? (ed.editable == 2 || ed.editable == 1) : ed.editable == 2;
        MaskField field = ed.createDataField();
        field.setMultipleEdit(true);
        ToggleMaskItem bmi = new ToggleMaskItem(field, editable);

        bmi.setModel(dm, columnIndex);
        bmi.setEditColor(XCNFSettings.getInstance().getEnabledColor());
        bmi.loadValue(0);
        // The item's enabled state is the inverse of the modified flag and is set only when the
        // column can be edited or was already modified.
        if (editable || modified[columnIndex]) {
            bmi.setMode(!modified[columnIndex], false, Modifier.NONE);
        }
        // Stores the same inverted flag in row 2 of this column of the data model.
        dm.setValueAt(!modified[columnIndex], 2, columnIndex);
        // Read-only columns keep their toggle, but it cannot be switched.
        if (!editable) {
            bmi.setToggleEnabled(false);
        }

        return bmi;
    }

    private static MaskItem buildSelectMaskItem(DataModel dm, int columnIndex, SelectDialogPanel dsp) {
        EditDesc ed = dm.getEditDesc(columnIndex);
        MaskItem smi = new SelectMaskItem(ed.createSelectField(), false, true);
        smi.setSelectMode(ed.selectable);
        smi.setModel(dm, columnIndex);
        smi.setSelectDialogPanel(dsp);
        smi.setEditColor(XCNFSettings.getInstance().getEnabledColor());
        return smi;
    }

    @Override
    protected JPanel buildDataPanel(String blockText, int top, int columns, List<Integer> indices,
            DataModel dm, SelectDialogPanel dsp, boolean allNew, boolean[] modified) {

        GridbagPane bp = new GridbagPane();

        // A positive top value adds that many pixels of empty space above the title or, without a
        // title, above the grid.
        if (blockText != null) {
            Border tb = (top > 0)
                ? new CompoundBorder(BorderFactory.createEmptyBorder(top, 0, 0, 0), new TitledBorder(blockText))
                : new TitledBorder(blockText);
            bp.setBorder(tb);
        } else {
            Border eb = (top > 0)
                ? BorderFactory.createEmptyBorder(top, 0, 0, 0)
                : BorderFactory.createEmptyBorder(0, 0, 0, 0);
            bp.setBorder(eb);
        }

        // An empty block returns only its bordered panel and leaves myMaskItems from the previous
        // block untouched.
        if (indices.isEmpty()) {
            return bp;
        }

        int size = indices.size();
        // The column count is cut down to the item count, so three columns with two items give a
        // two-column grid with only two header labels from myNames.
        if (columns > size) {
            columns = size;
        }
        bp.setColumns(columns);
        for (int i = 0; i < columns; i++) {
            JLabel label = new JLabel();
            label.setText(myNames[i]);
            bp.setColumnHeader(label);
        }

        MaskItem m;
        int column = 0;
        for (int columnIndex : indices) {
            // The -1 entries come from $e options and always become empty items, as do modes other
            // than the three handled here.
            if (columnIndex != -1) {
                switch (myType) {
                    case NORMAL:
                        EditDesc ed = dm.getEditDesc(columnIndex);
                        m = new LabelMaskItem(ed.createDataField());
                        m.setModel(dm, columnIndex);
                        break;
                    case MEDIT:
                        m = buildMultiEditMaskItem(dm, columnIndex, allNew, modified);
                        break;
                    case SELECT:
                        m = buildSelectMaskItem(dm, columnIndex, dsp);
                        break;
                    default:
                        m = new EmptyMaskItem();
                }
            } else {
                m = new EmptyMaskItem();
            }

            JComponent c;
            // Only the first cell of each grid row shows label text. Outside NORMAL mode, a toggle
            // button over an EmptyMaskField is replaced by a plain label with the same text, so it
            // cannot be toggled.
            if (column == 0) {
                c = m.getLabel();
                if (myType != DataPanel.Mode.NORMAL
                        && c instanceof XJToggleButton cMultiEditButton
                        && m.getMaskField() instanceof EmptyMaskField) {
                    c = new JLabel(cMultiEditButton.getText());
                }
            } else {
                // Later cells in the row keep their toggle button for multi-edit but lose its
                // text; in NORMAL mode they get an empty label.
                if (myType != DataPanel.Mode.NORMAL) {
                    c = m.getLabel();
                    if (c instanceof XJToggleButton cMultiToggleButton) {
                        cMultiToggleButton.setText("");
                    }
                } else {
                    c = new JLabel("");
                }
            }

            // Wraps the cell counter at the column count, so with two columns the items fall into
            // cells 0, 1, 0, 1.
            column = (++column == columns) ? 0 : column;
            bp.addItem(c, m.getField(), m.getLines());
            myMaskItemList.add(m);
        }

        if (size > 0) {
            bp.conclude();
        }

        // Called with this block's item count, so myMaskItems describes only this block.
        makeMaskItem(size);
        return bp;
    }

    @Override
    protected void makeMaskItem(int size) {
        // Copies the last size entries, which are the items the current block appended; with 7
        // items in total and size 3, entries 4, 5 and 6 are kept.
        int totalSize = myMaskItemList.size();
        myMaskItems = new MaskItem[size];
        for (int i = 0; i < size; i++) {
            myMaskItems[i] = myMaskItemList.get(totalSize - size + i);
        }
    }

}
