package xcnf.core.view.structured;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;

/**
 * The model of a structured view: its rows are those of the view of the first (top) type of a
 * {@link TypeTree}; each row holds a type code in its type column. The columns are those of the
 * top type's view followed by the further columns of the views of the other types of the model's
 * type code. A row takes the values of another type's columns from the row of that type's view
 * with the same key; a cell of a type the row does not have holds {@link NoValue}. Changes are
 * written back to the views of the types on saving.
 *
 * <p>The model parameters are {@code TYPE_COLUMN TYPE_CODE : TREE_PARAMS}; the tree is made by
 * {@link #createTypeTree(String)}.
 */
public abstract class AbstractStructuredViewModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    /**
     * The value of a cell whose column belongs to a type the row does not have.
     */
    public static final class NoValue implements Serializable {
        private static final long serialVersionUID = 1L;

        /** The only value. */
        public static final NoValue INSTANCE = new NoValue();

        private NoValue() {
        }

        @Override
        public String toString() {
            return "";
        }

        /**
         * Keeps NoValue single across serialization, so the cells of a read model hold INSTANCE
         * itself.
         */
        private Object readResolve() {
            return INSTANCE;
        }
    }

    /**
     * The tree and the types are not serialized; getTypeTree and getTypeDescs make them again
     * while they are null.
     */
    private transient TypeTree typeTree;
    private String treeParams;
    private String typeColumn;
    private int typeCode;
    private int typeIndex = -1;
    private transient TypeDesc[] typeDescs;
    /**
     * The type code typeDescs were made for; once typeCode differs, getTypeDescs reads them again.
     */
    private int typeDescsCode;
    /** Per column: the position of the type owning it, and its column in that type's model. */
    private int[] columnOwner = new int[0];
    private int[] ownerColumn = new int[0];
    /** Per value index: the row in the model of each type, -1 if none. */
    private final List<int[]> typeRows = new ArrayList<>();

    /**
     * Used when the model is created by the name of its class; the context is set afterwards.
     */
    @SuppressWarnings("removal")
    protected AbstractStructuredViewModel() {
        super();
    }

    protected AbstractStructuredViewModel(ViewContext viewContext) {
        super(viewContext);
    }

    /**
     * @param params the parameters of the tree
     * @return the tree of the types, not yet built
     */
    protected abstract TypeTree createTypeTree(String params);

    @Override
    public void parseParams(String params) {
        if (params == null || params.isBlank()) {
            throw new IllegalArgumentException("structured view model without type column and type code");
        }
        // E.g. "KIND 6 : a b" gives column KIND, code 6 and tree parameters "a b". Without a code
        // it is 0, and without a colon the tree parameters are empty. A code that is no number
        // throws NumberFormatException.
        int colon = params.indexOf(':');
        StringTokenizer tokenizer = new StringTokenizer(colon == -1 ? params : params.substring(0, colon));
        typeColumn = tokenizer.nextToken();
        typeCode = tokenizer.hasMoreTokens() ? Integer.parseInt(tokenizer.nextToken()) : 0;
        treeParams = colon == -1 ? "" : params.substring(colon + 1).trim();
        // New parameters make the tree and the types be built again on their next use.
        typeTree = null;
        typeDescs = null;
    }

    /** The tree of the types, built on first use. */
    public final TypeTree getTypeTree() {
        if (typeTree == null) {
            typeTree = createTypeTree(treeParams);
            typeTree.build(getViewContext());
        }
        return typeTree;
    }

    public final int getTypeCode() {
        return typeCode;
    }

    /** Sets the types whose columns the model shows; they are read on the next refresh. */
    public final void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    /** The column of the type code, -1 before the first refresh. */
    public final int getTypeIndex() {
        return typeIndex;
    }

    /** The types of the type code, the top type first. */
    public final TypeDesc[] getTypeDescs() {
        if (typeDescs == null || typeDescsCode != typeCode) {
            typeDescs = getTypeTree().getTypeDescs(getTypeTree().expand(typeCode));
            typeDescsCode = typeCode;
        }
        return typeDescs;
    }

    @Override
    public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
        super.setMasterModel(masterModel, masterRow, linkDesc);
        getTypeTree().setMasterModel(masterModel, masterRow, linkDesc);
        // The types' models now depend on another master row, so the types are handed out again.
        typeDescs = null;
    }

    @Override
    public void setWhere(String where) {
        // The condition reaches only the types' queries through the tree. This model's own
        // condition is not set.
        getTypeTree().setWhere(where);
        typeDescs = null;
    }

    private ViewModel topModel() {
        return getTypeDescs()[0].model;
    }

    /**
     * Reads the rows of the top type with the condition and the rows of the other types with the
     * same keys.
     */
    @Override
    public void refresh(Condition whereTerm) throws IOException {
        TypeDesc[] descs = getTypeDescs();
        ViewModel top = topModel();
        top.refresh(whereTerm);
        // Columns come before the rows, since columnOwner and ownerColumn decide the cells of each
        // row.
        buildColumns(descs);
        int[] topKeys = top.getKeyIndizes();
        List<Map<List<Object>, Integer>> rowsByKey = new ArrayList<>();
        for (int t = 0; t < descs.length; t++) {
            // The top type's rows are the model rows themselves, and a type without a model has no
            // rows, so both get an empty map.
            rowsByKey.add(t == 0 || descs[t].model == null ? Map.of() : loadRowsOf(descs[t].model, top, topKeys));
        }
        int rows = top.getRowCount();
        Object[][] data = new Object[rows][];
        typeRows.clear();
        for (int row = 0; row < rows; row++) {
            List<Object> key = keyOf(top, row, topKeys);
            int rowType = typeOf(top, row);
            int[] rowOfType = new int[descs.length];
            for (int t = 0; t < descs.length; t++) {
                rowOfType[t] = t == 0 ? row : rowsByKey.get(t).getOrDefault(key, -1);
            }
            typeRows.add(rowOfType);
            data[row] = new Object[columnOwner.length];
            for (int column = 0; column < columnOwner.length; column++) {
                int owner = columnOwner[column];
                // E.g. a row with expanded type 0b011 and an owner type with bit 0b100 gives 0b011
                // & 0b100 = 0, so the cell holds NoValue. Top-type cells always take their value.
                if (owner != 0 && (rowType & descs[owner].type) == 0) {
                    data[row][column] = NoValue.INSTANCE;
                } else if (rowOfType[owner] != -1) {
                    data[row][column] = descs[owner].model.getValueAt(rowOfType[owner], ownerColumn[column]);
                }
            }
        }
        setData(rows, data);
        // The top type's columns come first and in order, so its key indices fit this model as
        // long as its column names are unique.
        setKeys(topKeys);
        fireViewModelLoaded();
    }

    private void buildColumns(TypeDesc[] descs) {
        List<AbstractColumnDesc> columns = new ArrayList<>();
        List<Integer> owners = new ArrayList<>();
        List<Integer> ownerColumns = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (int t = 0; t < descs.length; t++) {
            if (descs[t].model == null) {
                continue;
            }
            AbstractColumnDesc[] typeColumns = descs[t].model.getAllColumnDescs();
            for (int column = 0; column < typeColumns.length; column++) {
                // A name taken by an earlier type is skipped, so a key column shared with the top
                // type is shown once, from the top type.
                if (names.add(typeColumns[column].columnName)) {
                    columns.add(typeColumns[column]);
                    owners.add(t);
                    ownerColumns.add(column);
                }
            }
        }
        columnOwner = owners.stream().mapToInt(Integer::intValue).toArray();
        ownerColumn = ownerColumns.stream().mapToInt(Integer::intValue).toArray();
        AbstractColumnDesc[] columnDescs = columns.toArray(AbstractColumnDesc[]::new);
        // The view description is cloned from the top type only once; later refreshes keep it.
        if (getViewDesc() == null) {
            setViewDesc(descs[0].vd.makeClone(getViewContext()));
        }
        setColumnDesc(getViewContext(), columnDescs);
        typeIndex = ColumnDescs.findColumnIndexByName(columnDescs, typeColumn);
    }

    private int typeOf(ViewModel top, int row) {
        int column = top.findColumn(typeColumn);
        Object value = column == -1 ? null : top.getValueAt(row, column);
        // A missing or non-numeric type value gives 0, so all columns outside the top type show
        // NoValue. Expanding adds the bits of the types above a leaf.
        return value instanceof Number number ? getTypeTree().expand(number.intValue()) : 0;
    }

    private static List<Object> keyOf(ViewModel model, int row, int[] keys) {
        Object[] values = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = model.getValueAt(row, keys[i]);
        }
        // A list compares by its elements, so it can serve as a map key; null key values are
        // allowed.
        return Arrays.asList(values);
    }

    /**
     * Reads the rows of a type's model with the keys of the rows of the top model.
     *
     * @return the rows by key
     */
    private static Map<List<Object>, Integer> loadRowsOf(ViewModel typeModel, ViewModel top, int[] topKeys)
            throws IOException {
        Map<List<Object>, Integer> rowsByKey = new HashMap<>();
        // Without top rows or keys no row can match, so the type model is cleared instead of
        // queried.
        if (top.getRowCount() == 0 || topKeys.length == 0) {
            typeModel.clear();
            return rowsByKey;
        }
        int[] typeKeys = new int[topKeys.length];
        StringBuilder keyTerm = new StringBuilder("(");
        for (int i = 0; i < topKeys.length; i++) {
            typeKeys[i] = typeModel.findColumn(top.getColumnName(topKeys[i]));
            if (typeKeys[i] == -1) {
                throw new IllegalStateException("type view " + typeModel.getName() + " has no key column "
                        + top.getColumnName(topKeys[i]));
            }
            // E.g. keys A and B with two top rows give "(A=? and B=?) or (A=? and B=?)" with four
            // bindings in row order. The condition grows with the row count.
            keyTerm.append(i == 0 ? "" : " and ").append(ColumnDescs.columnSqlOf(typeModel.getColumnDesc(typeKeys[i])))
                    .append("=?");
        }
        keyTerm.append(')');
        StringBuilder sql = new StringBuilder();
        List<Object> bindings = new ArrayList<>();
        for (int row = 0; row < top.getRowCount(); row++) {
            sql.append(row == 0 ? "" : " or ").append(keyTerm);
            bindings.addAll(keyOf(top, row, topKeys));
        }
        typeModel.refresh(Condition.of(sql.toString(), bindings.toArray()));
        for (int row = 0; row < typeModel.getRowCount(); row++) {
            // If two rows share a key, the later row wins.
            rowsByKey.put(keyOf(typeModel, row, typeKeys), row);
        }
        return rowsByKey;
    }

    /**
     * Writes the changes to the views of the types and saves them.
     */
    @Override
    public void save(boolean commit) throws Exception {
        // Confirmed before the commit; a failing store throws before anything is confirmed.
        store();
        confirm();
        if (commit) {
            commit();
        }
    }

    @Override
    public void store(boolean ins, boolean upd, boolean del) throws Exception {
        TypeDesc[] descs = getTypeDescs();
        ViewModel top = topModel();
        int[] topKeys = top.getKeyIndizes();
        if (del) {
            boolean[] deleted = getDeleted();
            // Types are handled from last to first, so the rows of the other types go before the
            // top row.
            for (int t = descs.length - 1; t >= 0; t--) {
                final int type = t;
                // typeRows may be shorter than deleted and may hold null for value indices that
                // were never filled; both are skipped.
                int[] rows = IntStream.range(0, Math.min(typeRows.size(), deleted.length))
                        .filter(valueIndex -> deleted[valueIndex] && typeRows.get(valueIndex) != null
                                && typeRows.get(valueIndex)[type] != -1)
                        .map(valueIndex -> typeRows.get(valueIndex)[type]).sorted().toArray();
                if (descs[t].model != null && rows.length > 0) {
                    descs[t].model.deleteRows(rows);
                }
            }
        }
        for (int row = 0; row < getRowCount(); row++) {
            int valueIndex = getValueIndex(row);
            if (isNew(row) && ins) {
                int[] rowOfType = new int[descs.length];
                Arrays.fill(rowOfType, -1);
                // Only the top row is inserted now. The rows of the other types are inserted below
                // when one of their cells gets a value.
                rowOfType[0] = top.insertRow();
                // Pads with null so that valueIndex is a valid position.
                while (typeRows.size() <= valueIndex) {
                    typeRows.add(null);
                }
                typeRows.set(valueIndex, rowOfType);
            } else if (!upd || !isModified(row)) {
                continue;
            }
            int[] rowOfType = typeRows.get(valueIndex);
            for (int column = 0; column < columnOwner.length; column++) {
                Object value = getValueAt(row, column);
                int owner = columnOwner[column];
                // NoValue cells, types without a model and unchanged cells of existing rows are
                // not written.
                if (value instanceof NoValue || descs[owner].model == null || !(isNew(row) || isModified(row, column))) {
                    continue;
                }
                if (rowOfType[owner] == -1) {
                    rowOfType[owner] = descs[owner].model.insertRow();
                    // The new row gets the top row's key values, so the next refresh finds it by
                    // key. The top columns come first, so a new top row already holds them here.
                    for (int key : topKeys) {
                        int typeKey = descs[owner].model.findColumn(top.getColumnName(key));
                        descs[owner].model.setValueAt(top.getValueAt(rowOfType[0], key), rowOfType[owner], typeKey);
                    }
                }
                descs[owner].model.setValueAt(value, rowOfType[owner], ownerColumn[column]);
            }
        }
        // Each type's model stores its own changes once all values are written, the top type
        // first.
        for (TypeDesc typeDesc : descs) {
            if (typeDesc.model != null) {
                typeDesc.model.store(ins, upd, del);
            }
        }
    }

    @Override
    public void store() throws Exception {
        store(true, true, true);
    }

    /**
     * Takes the stored state of the views of the types as saved, then that of this model.
     */
    @Override
    public void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
        // The types are confirmed before this model, so the listeners that super informs already
        // see them saved.
        for (TypeDesc typeDesc : getTypeDescs()) {
            if (typeDesc.model != null) {
                typeDesc.model.confirm();
            }
        }
        super.confirm(onConfirmBeforeFireConsumer);
    }
}
