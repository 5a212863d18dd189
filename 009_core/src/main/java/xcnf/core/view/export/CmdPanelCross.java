/*
 * Command panel whose Details action opens a new view frame listing the source rows behind the
 * selected cell of a cross table. Before doDetails runs, the package-level setters must supply the
 * source model, the label and header layout per section, the header models and the additional
 * columns; each setter keeps a clone of the array it receives. doDetails maps the selected row to
 * a row section and the selected column to a column section and header position. It then gathers
 * the key columns and their values from the cross table and the header models. Finally it filters
 * the source model with matches and hands the copy to a ViewFrameGenerator.
 */
package xcnf.core.view.export;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.swing.XJButton;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * クロス集計機能を持つCmdPanel。
 * 現在は[Details]ボタンのみで配置。 
 * 詳細を表示する
 */
public final class CmdPanelCross extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Source model the cross table was built from. Details rows are filtered from it, and key
     * indices at or above its column count address addColumns instead.
     */
    private ViewModel srcModel;
    private LabelDesc[] labelDescs;
    private int[] labelFuncs;
    /**
     * Per row section, positions in labelDescs that belong to that section.
     */
    private int[][] labelMapIndices;
    private int[][] labelKeys;
    /**
     * Per column section, source column indices used as header keys; indices at or beyond the
     * source column count select an additional column.
     */
    private int[][] headerKeys;
    private int[][] vIndices;

    /**
     * Built lazily on the first doDetails and not rebuilt afterwards. Per row section and label
     * key, it holds the cross-table column whose label desc reads that source column, or -1.
     */
    private int[][] dstLabelKeys;
    private AdditionalColumn[] addColumns;
    private int[] headerKeyIndices;
    private int[] headerRowIndices;
    /**
     * Per column section, a model with one row per header column: the source row sits at
     * headerRowIndices and the key string at headerKeyIndices.
     */
    private ViewModel[] headerModels;
    /**
     * Number of cross-table rows in each row section, in order from the top.
     */
    private int[] labelSizes;
    /**
     * Together with vIndices this fixes each column section's width, (headerSizes[i] + 1) *
     * vIndices[i].length.
     */
    private int[] headerSizes;

    public CmdPanelCross() {
        super(new BorderLayout());
    }

    /**
     * @see xcnf.core.view.panel.cmd.AbstractCmdPanel#init()
     */
    @Override
    public void init() {
        JPanel btnPanel = new JPanel();
        AbstractAction act;
        act = new AbstractAction("Details") {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                doDetails();
            }
        };
        getViewPanel().getActionHandler().add(act, 64);

        XJButton btn = new XJButton(act);
        btnPanel.add(btn);
        add(btnPanel, BorderLayout.CENTER);
    }

    void setSrcModel(ViewModel srcModel) {
        this.srcModel = srcModel;
    }

    void setColumns(LabelDesc[] lDesc, int[] lFunc, int[][] lMapIndex, int[][] vIndex) {
        this.labelDescs = lDesc.clone();
        this.labelFuncs = lFunc.clone();
        this.labelMapIndices = lMapIndex.clone();
        this.vIndices = vIndex.clone();
    }

    void setKeys(int[][] headerKey, int[][] labelKey) {
        this.headerKeys = headerKey.clone();
        this.labelKeys = labelKey.clone();
    }

    void setLabelSizes(int[] labelSize) {
        this.labelSizes = labelSize.clone();
    }

    void setColModel(ViewModel[] headerModel, int[] headerRowIndex, int[] headerKeyIndex, int sizes[]) {
        this.headerModels = headerModel.clone();
        this.headerRowIndices = headerRowIndex.clone();
        this.headerKeyIndices = headerKeyIndex.clone();
        this.headerSizes = sizes.clone();
    }

    void setAddColumns(AdditionalColumn[] addColumn) {
        this.addColumns = addColumn.clone();
    }

    /**
     * For each row section n and label key k, searches labelMapIndices[n] for the label desc whose
     * column index equals the key. For example, labelKeys[0]={5}, labelMapIndices[0]={0,2} and
     * labelDescs[2] reading column 5 give dstLabelKeys[0]={2}. Keys with no match stay -1.
     */
    private void createDstLabelKeys() {
        int n, i, k;

        // ラベル部
        this.dstLabelKeys = new int[this.labelKeys.length][];
        for (n = 0; n < this.labelKeys.length; n++) {
            this.dstLabelKeys[n] = new int[this.labelKeys[n].length];

            for (k = 0; k < this.labelKeys[n].length; k++) {
                this.dstLabelKeys[n][k] = -1;
                for (i = 0; i < this.labelMapIndices[n].length; i++) {
                    int column = this.labelDescs[this.labelMapIndices[n][i]].getColumnIndex();
                    if (this.labelKeys[n][k] == column) {
                        this.dstLabelKeys[n][k] = this.labelMapIndices[n][i];
                        break;
                    }
                }
            } // k
        } // n
    }

    final void doDetails() {
        // The mapping depends on setColumns and setKeys having been called, so it is built on
        // first use rather than in a setter.
        if (this.dstLabelKeys == null) {
            createDstLabelKeys();
        }

        // A selected row in a label-less section (no label keys) opens nothing. A row outside
        // every section gives -1 and opens nothing either.
        int modelRow = ViewPanels.selectedModelRowOf(getViewPanel());
        int rowSection = getRowSection(modelRow);
        if (rowSection < 0 || this.labelKeys[rowSection].length == 0) {
            return;
        }

        // Yields -1 when there is no table or no selected column.
        int viewColumn = getViewPanel().getOptionalJTable().map(JTable::getSelectedColumn).orElse(-1);
        if (viewColumn < 0) {
            return;
        }
        // get() cannot fail here, because a missing table already gave -1 and returned above.
        int crossColumn = getViewPanel().getOptionalJTable()
                .get()
                .convertColumnIndexToModel(viewColumn);

        // Label columns give -1, and so do columns beyond every header section.
        int colSection = getColSection(crossColumn);
        if (colSection >= 0) {
            // A column section with no header keys opens nothing, just as a label-less row section
            // does.
            if (this.headerKeys[colSection].length == 0) {
                return;
            }
        }

        // The position inside one repetition of the section's header block, which is used as a row
        // of that section's header model; label columns give -1.
        int headerColumn = getHeaderColumn(colSection, crossColumn);

        if (colSection == -1) {
            if (this.labelFuncs[crossColumn] == 0) {
                int cols = this.srcModel.getColumnCount();
                if (headerColumn >= cols) {
                    return;
                }
            }
        }
        // A label column filters by the row's label keys alone; any other column adds the
        // section's header keys after them.
        int[] keyColumn = getKeyColumns(rowSection, colSection, crossColumn);
        // ラベル列が選択された場合
        boolean line = (crossColumn < this.labelDescs.length);
        // Values line up index by index with keyColumn: label values first, then header values.
        Object[] values = getValues(modelRow, line, rowSection, colSection, headerColumn);

        ViewModel dstModel = getDstModel(this.srcModel, keyColumn, values);
        ViewFrame viewFrame = makeFrame(dstModel);
        viewFrame.setVisible(true);
    }

    /**
     * Keeps, in source order, the source rows that match every key column, then copies just those
     * rows into a new model. With no key columns every row would match.
     */
    private ViewModel getDstModel(ViewModel srcModel, int[] srcColumn, Object[] values) {
        int[] selectedRows = IntStream.range(0, srcModel.getRowCount())
                .filter(modelRow -> matches(srcModel, modelRow, srcColumn, values))
                .toArray();

        return srcModel.copy(selectedRows, false);
    }

    /**
     * Indices below the source column count read the source cell and its descriptor. Larger
     * indices select addColumns[index - cols], which computes the value from the row and has no
     * descriptor, so it falls back to equals.
     */
    private boolean matches(ViewModel srcModel, int modelRow, int[] srcColumn, Object[] values) {
        int cols, i;

        cols = srcModel.getColumnCount();

        for (i = 0; i < srcColumn.length; i++) {
            // modelRowの同行から特定のデータを取得
            Object content = srcColumn[i] < cols
                    ? srcModel.getValueAt(modelRow, srcColumn[i])
                    : this.addColumns[srcColumn[i] - cols].makeValue(srcModel, modelRow);

            AbstractColumnDesc columnDesc = srcColumn[i] < cols
                    ? srcModel.getColumnDesc(srcColumn[i])
                    : null;
            if (!contentMatches(columnDesc, content, values[i])) { return false; }
        }
        return true;
    }

    /*
     * 条件が内容に合致するならtrue.
     */
    private static boolean contentMatches(AbstractColumnDesc columnDesc, Object content, Object otherContent) {
        // Multiple-choice columns hold bit flags as numbers, and a row matches when it shares at
        // least one set bit with the wanted value. For example, 6 and 2 match, while 6 and 1 do
        // not. A null cell matches only a null value.
        if (columnDesc instanceof ColumnDescMultipleChoice
         || columnDesc instanceof ColumnDescMultipleChoiceLong) {
            if (content == null) {
                return (otherContent == null);
            }
            if (otherContent == null) {
                return false;
            }
            // bitflags matching
            long val1 = ((Number) content).longValue();
            long val2 = ((Number) otherContent).longValue();
            return (val1 & val2) != 0;
        }
        // Every other column needs an exact match; null equals null.
        return Objects.equals(content, otherContent);
    }

    /**
     * ViewFrameの生成
     * @param dstModel 表示モデル
     * @return 生成したViewFrame
     */
    private ViewFrame makeFrame(ViewModel dstModel) {
        ViewFrameGenerator gen;

        gen = ViewFrameGenerator.generator(getViewContext());
        gen.setViewModel(dstModel);
        return gen.generateViewFrame();
    }

    /**
     * Turns a cross-table column into an offset within one repetition of its section. With 2 label
     * descs and headerSizes={3}, column 9 gives modelCol 8, then 8 minus 4 is 4 and 4 minus 4 is
     * 0, so the result is 0. Columns 2 to 4 give 1 to 3.
     */
    private int getHeaderColumn(int section, int column) {
        int modelCol, modelCol2;
        int i;

        if (column < this.labelDescs.length) {
            return -1;
        }

        modelCol = column - this.labelDescs.length + 1;
        for (i = 0; i < section; i++) {
            // Skips the full width of every earlier section, so modelCol becomes relative to this
            // section.
            modelCol -= (this.headerSizes[i] + 1) * this.vIndices[i].length;
        }
        modelCol2 = this.headerSizes[section] + 1;
        while (modelCol >= modelCol2) {
            modelCol -= modelCol2;
        }
        return modelCol;
    }

    /**
     * @param row 行インデックス
     * @return 与えられたrowについてのrowSectionを返します
     */
    private int getRowSection(int row) {
        // viewModel → modelRow
        ViewModel vm = getViewPanel().getViewModel();
        // The selected row is mapped to a data index before being compared with the cumulative
        // section sizes.
        int r = vm.getValueIndex(row);
        // Sums the section sizes as it goes. With labelSizes={3,2}, indices 0 to 2 give section 0,
        // indices 3 and 4 give section 1, and 5 or more gives -1.
        for (int rpos = 0, i = 0; i < this.labelSizes.length; rpos += this.labelSizes[i], i++) {
            if (r < rpos + this.labelSizes[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param col クロス表のカラム
     * @return 与えられたcolumnについてのcolSectionを返します
     */
    private int getColSection(int col) {
        if (col < this.labelDescs.length) {
            return -1;
        }
        int modelCol = col - this.labelDescs.length + 1;
        // 各セクションで繰り返し
        for (int cpos = 0, i = 0; i < this.headerSizes.length; i++) {
            // Compares against cumulative section widths. With 2 label descs, headerSizes={3,1}
            // and vIndices lengths {2,1}, the widths are 8 and 2. Column 9 (modelCol 8) then falls
            // in section 1, and column 12 (modelCol 11) gives -1.
            if (modelCol < cpos + (this.headerSizes[i] + 1) * this.vIndices[i].length) {
                return i;
            }
            cpos += (this.headerSizes[i] + 1) * this.vIndices[i].length;
        }
        return -1;
    }

    private int[] getKeyColumns(int rowSection, int colSection, int crossColumn) {
        if (crossColumn < this.labelDescs.length) {
            // Returns the stored array itself, not a copy.
            return this.labelKeys[rowSection];
        }
        // Label keys come first and header keys after them, the same order getValues fills.
        return Stream.of(this.labelKeys[rowSection], this.headerKeys[colSection])
                .flatMapToInt(Arrays::stream)
                .toArray(); 
    }

    private Object[] getValues(int row, boolean line, int rowSection, int colSection, int headerColumn) {
        Object[] values;

        if (line) {
            // Sized to match getKeyColumns: label keys only for a label column, otherwise label
            // keys plus header keys.
            values = new Object[this.dstLabelKeys[rowSection].length];
        } else {
            values = new Object[this.dstLabelKeys[rowSection].length +
                                this.headerKeys[colSection].length];
        }
        return getValues(values, row, line, rowSection, colSection, headerColumn);
    }

    private Object[] getValues(Object[] values, int row, boolean line, int rowSection, int colSection, int headerColumn) {
        ViewModel model, src;
        Object value;
        int hKey;
        int i;

        model = getViewPanel().getViewModel();
        if (line) {
            for (i = 0; i < this.dstLabelKeys[rowSection].length; i++) {
                // Label values are read from the selected cross-table row at the positions found
                // by createDstLabelKeys.
                values[i] = model.getValueAt(row, this.dstLabelKeys[rowSection][i]);
            }
        } else {
            for (i = 0; i < this.dstLabelKeys[rowSection].length; i++) {
                values[i] = model.getValueAt(row, this.dstLabelKeys[rowSection][i]);
            }
            src = this.srcModel;
            for (i = 0; i < this.headerKeys[colSection].length; i++) {
                hKey = this.headerKeys[colSection][i];
                // Header values come from the source model, through the header model row for
                // headerColumn.
                value = getHeaderValue(src, i, hKey, colSection, headerColumn);
                values[this.dstLabelKeys[rowSection].length + i] = value;
            }
        }
        return values;
    }

    /**
     * Looks up the source row and key string that the header model stores for this header column.
     * An additional-column key computes its value from that source row. A multiple-choice key
     * decodes element pos of the key string through CrossTable.getKeyElement and loadInitialValue.
     * Any other key reads the raw source cell.
     */
    private Object getHeaderValue(ViewModel src, int pos, int hKey, int colSection, int headerColumn) {
        int srcModelRow, srcRow;
        Object[][] data;
        int cols;
        String key;

        srcModelRow = getHeaderSrcRow(colSection, headerColumn);
        srcRow = src.getValueIndex(srcModelRow);
        data = src.getData();
        cols = src.getColumnCount();

        if (hKey >= cols) {
            return this.addColumns[hKey - cols].makeValue(src, data[srcRow], srcModelRow);
        }

        key = getHeaderKey(colSection, headerColumn);
        AbstractColumnDesc keyColumnDesc = src.getColumnDesc(hKey);
        if (keyColumnDesc instanceof ColumnDescMultipleChoice
         || keyColumnDesc instanceof ColumnDescMultipleChoiceLong) {
            String hElement = CrossTable.getKeyElement(key, pos);
            return keyColumnDesc.loadInitialValue(hElement);
        }
        return data[srcRow][hKey];
    }

    private int getHeaderSrcRow(int colSection, int headerColumn) {
        // The header model must store the source row as an Integer; any other type throws
        // ClassCastException.
        return (Integer) this.headerModels[colSection].getValueAt(headerColumn, this.headerRowIndices[colSection]);
    }

    private String getHeaderKey(int colSection, int headerColumn) {
        // The key is stored as a String and holds one element per header key, which getHeaderValue
        // picks by position.
        return (String) this.headerModels[colSection].getValueAt(headerColumn, this.headerKeyIndices[colSection]);
    }

}
