package xcnf.core.view.column;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.table.TableColumn;

import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.api.view.column.Column;
import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.ConfigTypeValueGenerator;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.JdbcUtils;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.parser.LexException;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.checker.LegacyColumnChecker;
import xcnf.core.view.column.checker.LegacyEditChecker;
import xcnf.core.view.column.checker.LegacyNotNullChecker;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.style.StylerFactory;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.select.CriteriaSaveModel;
import xcnf.core.view.structured.AbstractStructuredViewModel;
import xcnf.core.view.table.DataModel;

public abstract class AbstractColumnDesc extends EditDesc implements Column, Transformer<Object, Object> {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(AbstractColumnDesc.class);

    private static final int ORACLE_JDBC_ORACLE_TYPES_CLOB = 2005;
    private static final int ORACLE_JDBC_ORACLE_TYPES_OPAQUE = 2007;

    /**
     * the default width of a Swing {@link TableColumn}
     */
    public static final int DEFAULT_COLUMN_SIZE = new TableColumn().getWidth();

    private boolean added;
    /**
     * the decimal separator of the database session, falling back to the
     * locale's one
     */
    protected final Supplier<Character> decimalSeparatorSupplier = Suppliers.memoize(() -> {
        try {
            return SqlExecutor.selectSingleValue(getViewContext(),
                    "select substr(value,1,1)decimal_character from nls_session_parameters"
                            + " where PARAMETER='NLS_NUMERIC_CHARACTERS'",
                    Character.class);
        } catch (SQLException ignored) {
            Loggers.logIgnoredThrowable(logger, ignored);
            return DecimalFormatSymbols.getInstance().getDecimalSeparator();
        }
    });
    public String dataType;
    public String typeParams;
    public String tableSyn;
    public String initType;
    public String initParams;
    public String updateType;
    public String updateParams;
    public int sqlType = Types.VARCHAR;
    public boolean viewable;
    public boolean columnPresent;
    public int columnPosition;
    public boolean exportPresent;
    public int exportPosition;
    public boolean sortPresent;
    public int sortPosition;
    public boolean filterPresent;
    public int filterPosition;
    public String maskPane;
    public int maskPosition;
    private boolean maskPaneI;
    private boolean maskPositionI;
    public String selectPane;
    public int selectPosition;
    private boolean selectPaneI;
    private boolean selectPositionI;
    public int columnWidth;
    public int columnExportWidth;
    public boolean sortDesc;
    public boolean sortCtrl;
    public int apNr;
    public boolean virtual;
    public boolean slave;
    /**
     * the field is not to be displayed
     */
    public boolean dependent;
    /**
     * this field is importable
     */
    public boolean importable;
    /**
     * the field is for link
     */
    private String uri;
    /**
     * the column's comment
     */
    private String comments;
    @Deprecated(since = "17.1", forRemoval = true)
    public Integer columnPositionObj;
    public String columnTableLabel;
    public String columnMaskLabel;
    public String columnCnfLabel;
    public Object listComparator;
    /**
     * Memoized: the generator is built once, on the first autoUpdate. With neither updateType nor
     * updateParams there is no generator. A generator configured through updateParams wins;
     * otherwise a factory named by updateType is instantiated. A failure to instantiate throws
     * IllegalArgumentException.
     */
    private final Supplier<Optional<ValueGenerator>> updateValueGeneratorSupplier = Suppliers.memoize(() -> {
        if (updateType == null && updateParams == null) {
            return Optional.empty();
        } else {
            if (updateParams != null) {
                Optional<ValueGenerator> configuredValueGenerator = ConfigTypeValueGenerator
                        .newValueGeneratorInstanceFrom(new ConfigTypeValueGenerator(), this, updateParams);
                if (configuredValueGenerator.isPresent()) {
                    return Optional.of(configuredValueGenerator.get());
                }
            }
            try {
                ValueGeneratorFactory valueGeneratorFactory = ViewContexts.newInstanceOf(
                        getViewContext(), updateType, ValueGeneratorFactory.class);
                return Optional.of(valueGeneratorFactory.newGenerator(getViewContext(), updateParams));
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
                throw new IllegalArgumentException("can't create value generator '"
                        + updateType + "(" + updateParams + ")", exc);
            }
        }
    });

    protected AbstractColumnDesc() {
        this(null);
    }

    protected AbstractColumnDesc(String columnName) {
        this.columnName = columnName;
    }

    public static String getToolTip(ViewContext ctx, String viewName, String columnName) {
        try {
            final String cmd = "select"
                    + " coalesce(coalesce(tool_tip,column_label),column_name)"
                    + " from"
                    + " xcnf_column"
                    + " where"
                    + " view_name=? and"
                    + " column_name=?";
            // Falls back to the column label, then the column name, and to the plain column name
            // when no row exists or the query fails.
            return SqlExecutor
                    .selectOptionalValue(ctx, cmd, String.class, viewName, columnName)
                    .orElse(columnName); // if there is no value from DB
        } catch (SQLException ex) {
            Loggers.logMaskedThrowable(logger, ex);
            return columnName;
        }
    }

    public final void setImportable(boolean importable) {
        this.importable = importable;
    }

    public final boolean isImportable() {
        return importable;
    }

    public final boolean isHidden() {
        return dependent;
    }

    public final String getUri() {
        return uri;
    }

    public final String getComments() {
        return comments;
    }

    /**
     * get the desired object value from the result set. The default behaviour is
     * to load the object and pass it to {@link #loadValue(Object)}.
     *
     * Overriding this method in subclasses must ensure to return an object of
     * the expected type.
     *
     * @param res         the result set to load from
     * @param columnIndex the column index to read
     * @return the object at the respective position
     * @throws SQLException in case the extraction from the result set yields an
     *                      error
     */
    public Object getResultSetValue(ResultSet res, int columnIndex) throws SQLException {
        return loadValue(res.getObject(columnIndex));
    }

    /**
     * Get the key flag. The default behaviour is to return -1, which means
     * the column is not used as artificial key.
     *
     * @param cds the array of column descriptors to which the instance belongs
     * @return -1 unless the instance is set as artifical key
     */
    public int getKeyIndex(AbstractColumnDesc[] cds) {
        return -1;
    }

    /**
     * @return true if this instance is stored in the default view layout
     */
    public boolean saveLayout() {
        // Dependent and slave columns are left out of the saved view layout.
        return columnPresent && !dependent && !slave;
    }

    /**
     * @return true if this instance is stored in the export layout
     */
    public boolean saveExportLayout() {
        return exportPresent && !dependent;
    }

    public abstract boolean check();

    public void parseParams() {
        parseClasses();
    }

    @Override
    public final String getColumnLabel() {
        return columnLabel;
    }

    @Override
    public final String getMaskLabel() {
        return maskLabel;
    }

    public final void load(final ResultSet res) {
        try {
            // loadType must run before loadCap, since loadCap starts at the index loadType
            // returns; parsing the params comes after both so it sees the loaded values. A
            // SQLException is reported and leaves the instance partly loaded.
            int ix = loadType(res, 1);
            ix = loadCap(ix, res);
            parseParams();
            postProcessInitSelect();
        } catch (SQLException ex) {
            Global.err(getViewContext(), ex);
        }
    }

    /**
     * The method increments the indexNum to keep an index
     * position synchron with the {@link ResultSet result set} to load from.
     *
     * @param res         the result set
     * @param indexOffset the reference index
     * @return the modified index, synchron with the result set
     * @throws SQLException in case of problems loading from result set
     */
    private int loadType(ResultSet res, int indexOffset) throws SQLException {
        int indexNum = indexOffset;
        // Reads the result-set columns strictly in query order, starting at indexOffset;
        // inserting, removing or reordering a read shifts every later field, and loadCap continues
        // at the returned index.
        viewName = res.getString(indexNum++);
        columnName = res.getString(indexNum++);
        columnLabel = res.getString(indexNum++);
        if (columnLabel == null) {
            columnLabel = columnName;
        }
        maskLabel = res.getString(indexNum++);
        if (maskLabel == null) {
            maskLabel = columnLabel;
        }
        dbColumn = res.getString(indexNum++);
        String colEx = res.getString(indexNum++);
        setColumnExpression(colEx);
        tableSyn = res.getString(indexNum++);
        dataType = res.getString(indexNum++);
        // The size column is still consumed here so later indices stay aligned; the size is
        // applied further down only when it is not SQL NULL.
        indexNum++; /* skip size at this point */
        String edtType = res.getString(indexNum++);
        if (edtType != null) {
            editorType = edtType;
        }
        editorParams = res.getString(indexNum++);
        initType = res.getString(indexNum++);
        initParams = res.getString(indexNum++);
        updateType = res.getString(indexNum++);
        updateParams = res.getString(indexNum++);
        // getInt returns 0 for SQL NULL, so wasNull decides whether a size, precision or scale was
        // configured; an unset value leaves the current setting untouched instead of forcing 0.
        int l = res.getInt(indexNum++);
        if (!res.wasNull()) {
            setDataSize(l);
        }
        int p = res.getInt(indexNum++);
        if (!res.wasNull()) {
            setDataPrecision(p);
        }
        l = res.getInt(indexNum++);
        if (!res.wasNull()) {
            setDataScale(l);
        }
        setInitSelectUnprocessed(res.getString(indexNum++));
        selectEnabled = SqlTools.getXcnfEncodedBooleanFrom(res, indexNum++);

        notNull = SqlTools.getXcnfEncodedBooleanFrom(res, indexNum++);
        usrNotNull = SqlTools.getXcnfEncodedBooleanFrom(res, indexNum++);
        sqlType = JdbcUtils.getInt(res, Types.VARCHAR, indexNum++);
        /* reset dataSize for Oracle Ommissions */
        if (sqlType == ORACLE_JDBC_ORACLE_TYPES_CLOB
                || sqlType == ORACLE_JDBC_ORACLE_TYPES_OPAQUE) {
            setDataSize(Integer.MAX_VALUE);
        }

        /* table color -> remember for both table and mask use */
        maskColourNr = tableColourNr = JdbcUtils.getInt(res, 0, indexNum++);
        /* alignment value contains all three alignments */
        int tmpAlign = JdbcUtils.getInt(res, 0, indexNum++) | align;
        setAlign(tmpAlign & 0x07);
        setMaskAlign(tmpAlign & 0x38);
        maskPane = res.getString(indexNum++);
        maskPosition = JdbcUtils.getInt(res, -1, indexNum++);
        selectPane = res.getString(indexNum++);
        selectPosition = JdbcUtils.getInt(res, -1, indexNum++);
        dependent = SqlTools.getXcnfEncodedBooleanFrom(res, indexNum++);
        importable = SqlTools.getXcnfEncodedBooleanFrom(res, indexNum++);
        columnIndex = res.getInt(indexNum++);
        uri = res.getString(indexNum++);
        comments = res.getString(indexNum++);
        apNr = res.getInt(indexNum++);
        return indexNum;
    }

    /**
     * <p>
     * Sets the alignment flags to all columns which are subject to actualization
     * from the XCnf data dictionary.
     * </p>
     *
     * @param alignToSet the manual alignment of the table entry; field to save.
     */
    protected void setAlign(int alignToSet) {
        align = alignToSet;
        alignment = alignToSet;
        // double: Y=0x07, X=0x38, Z=0x??C0
        alignment = ColumnDescs.alignToSwing(alignment);
    }

    /**
     * <p>
     * Sets the user-defined alignment flags to all columns respectively masks
     * which are subject to actualization from the XCnf data dictionary.
     * </p>
     *
     * @param alignToSet the manual alignment of the table entry.
     */
    public final void setUsrAlign(int alignToSet) {
        align = ColumnDescs.calcUsrAlign(align, alignToSet);
        alignment = align;
        alignment = ColumnDescs.alignToSwing(align);
    }

    /**
     * <p>
     * Set the field to actualize the mask preferred alignment from the XCnf data
     * dictionary.
     * </p>
     *
     * @param alignToSet the manual alignment of the mask entry; field to save.
     */
    private void setMaskAlign(int alignToSet) {
        // Clears bits 6..8, where the mask alignment is kept, before setting exactly one of them.
        // Only the single flags 0x08, 0x10 and 0x20 map (to 0x40, 0x80 and 0x100); any combination
        // or 0 leaves the bits cleared, so the column alignment applies.
        align &= ~(0x07 << 6); // reset old alignment
        switch (alignToSet) {
            case (0x01 << 3): // 0x08
                align |= 1 << 6;
                break;
            case (0x02 << 3): // 0x10
                align |= 2 << 6;
                break;
            case (0x04 << 3): // 0x20
                align |= 4 << 6;
                break;
            default: // -> default picked from column
                break;
        }
    }

    /**
     * Continues the read right after loadType's last column and must keep the same order. The
     * fourth value is stored inverted into meditable.
     */
    private int loadCap(int start, ResultSet res) throws SQLException {
        int indexNum = start;
        selectable = SqlTools.getXcnfEncodedBooleanFrom(res, indexNum++);
        viewable = SqlTools.getXcnfEncodedBooleanFrom(res, indexNum++);
        editable = JdbcUtils.getInt(res, 0, indexNum++);
        meditable = !SqlTools.getXcnfEncodedBooleanFrom(res, indexNum++);
        writeable = JdbcUtils.getInt(res, 0, indexNum++);
        return indexNum;
    }

    public Object loadValue(Object value) {
        return (value == null) ? null : value.toString();
    }

    /**
     * Answer whether this instance is a hidden artificial key. The default
     * implementation returns false.
     *
     * @return true if this attribute is ought to be a hidden key.
     */
    public boolean isHiddenKey() {
        return false;
    }

    public String storeValue(Object value) {
        return Objects.toString(value);
    }

    public String formatValue(Object value) {
        return (value == null) ? null : value.toString();
    }

    /**
     * Formats the value as export data; subclasses may override this.
     *
     * @param value the value to format as export data
     * @return the formatted value or an empty string
     */
    public String formatViewDataExportValue(Object value) {
        return Strings.nullToEmpty(formatValue(value));
    }

    /**
     * Reads a value of data imported to views.
     *
     * @param value the imported value
     * @return the value loaded
     */
    public Object readViewDataImportValue(String value) {
        return loadInitialValue(value);
    }

    public String csvValue(Object value) {
        return formatValue(value);
    }

    public Object getValueForSort(int row, Object value) {
        return value;
    }

    @Override
    public Object transform(Object value) {
        if (value != null) {
            Class<?> cls = getColumnClass();
            // Values already of the column class, or the NoValue marker, pass through unchanged;
            // everything else, null included, goes through loadInitialValue.
            if (cls.isAssignableFrom(value.getClass())
                    || value instanceof AbstractStructuredViewModel.NoValue) {
                return value;
            }
        }
        return loadInitialValue(value);
    }

    public Object loadInitialValue(Object value) {
        // An empty string counts as no value and is loaded as null.
        if (value instanceof String s && s.isEmpty()) {
            return loadValue(null);
        }
        return loadValue(value);
    }

    protected String storeAsInitialValue(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    public Object silentlyLoadInitialValue(Object value) throws ParseException {
        return loadInitialValue(value);
    }

    public final boolean isAdded() {
        return added;
    }

    /* some setter for editing of column properties during runtime */

    public final void setAdded(boolean state) {
        added = state;
    }

    public final void setColumnPresent(boolean state) {
        columnPresent = state;
    }

    public final void setColumnPosition(int pos) {
        columnPosition = pos;
        // Keeps the deprecated boxed mirror in step with columnPosition.
        columnPositionObj = pos;
    }

    public final void setExportPresent(boolean state) {
        // Enabling export raises a smaller export width to at least 70; disabling it keeps the
        // width.
        exportPresent = state;
        if (state) {
            if (columnExportWidth < 70) {
                columnExportWidth = 70;
            }
        }
    }

    public final void setExportPosition(int pos) {
        exportPosition = pos;
    }

    public final void setSortPresent(boolean state) {
        sortPresent = state;
    }

    public final void setSortPosition(int pos) {
        sortPosition = pos;
    }

    public final void setFilterPresent(boolean state) {
        filterPresent = state;
    }

    public final void setFilterPosition(int pos) {
        filterPosition = pos;
    }

    /**
     * The change flag is set only when the value really differs, null included, so setting the
     * same pane again does not cause a database update in save.
     */
    public final void setMaskPane(String pane) {
        if ((pane != null && !pane.equals(maskPane))
                || (pane == null && maskPane != null)) {
            maskPane = pane;
            maskPaneI = true;
        }
    }

    /**
     * The flag is set only when the position actually changes, which keeps save from writing it
     * again.
     */
    public final void setMaskPosition(int pos) {
        if (maskPosition != pos) {
            maskPosition = pos;
            maskPositionI = true;
        }
    }

    public final void setSelectPane(String pane) {
        if ((pane != null && !pane.equals(selectPane))
                || (pane == null && selectPane != null)) {
            selectPane = pane;
            selectPaneI = true;
        }
    }

    public final void setSelectPosition(int pos) {
        if (selectPosition != pos) {
            selectPosition = pos;
            selectPositionI = true;
        }
    }

    public final void setColumnWidth(int width) {
        columnWidth = width;
    }

    public final void setColumnExportWidth(int width) {
        columnExportWidth = width;
    }

    public final void save(ViewContext ctx) throws SQLException {
        boolean modified = false;
        StringBuilder cmd = new StringBuilder().append("update xcnf_column set ");
        firstTypeValue = true;
        if (maskPaneI) {
            saveTypeString(cmd, "MASK_PANE", maskPane);
            modified = true;
        }
        if (maskPositionI) {
            saveTypeInt(cmd, "MASK_POSITION", maskPosition, -1);
            modified = true;
        }
        if (selectPaneI) {
            saveTypeString(cmd, "SELECT_PANE", selectPane);
            modified = true;
        }
        if (selectPositionI) {
            saveTypeInt(cmd, "SELECT_POSITION", selectPosition, -1);
            modified = true;
        }
        if (modified) {
            // Single quotes in the names are doubled so they stay inside the SQL string literals;
            // for example O'X becomes O''X.
            cmd.append(" where view_name = '").append(quoteLiteralContent(viewName))
                    .append("' and column_name = '").append(quoteLiteralContent(columnName)).append('\'');
            SqlExecutor.executeCmdInTransaction(ctx, cmd.toString());
        }
    }

    private static String quoteLiteralContent(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public boolean loadSelectValue(CriteriaSaveModel csm) {
        // Returns false when there is no model or no saved row for this column. Otherwise the
        // enabled, negated and modifier state is restored from that row.
        if (csm == null) {
            return false;
        }
        String critName = columnName;
        int li = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", critName);
        if (li == -1) {
            return false;
        }
        boolean res = loadSelectValue(ViewModels.getValueAt(csm, li, "CRITERIA_VALUE", String.class));
        Boolean b = ViewModels.getValueAt(csm, li, "IS_ENABLED", Boolean.class);
        setEnabled(b);
        b = ViewModels.getValueAt(csm, li, "CRITERIA_NEGATED", Boolean.class);
        setNegated(b);
        setModifier(recieveModifier(csm, li));
        return res;
    }

    protected Modifier recieveModifier(final CriteriaSaveModel csm, final int row) {
        return Modifier.of(
                ViewModels.getValueAt(csm, row, "CRITERIA_MODIFIER", String.class));
    }

    @Override
    public void storeSelectValue(CriteriaSaveModel csm, long genKey) {
        if (csm == null) {
            return;
        }
        Object sv = getSelectValue();
        String svs = (sv == null) ? null : sv.toString();
        String critName = columnName;
        int li = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", critName);
        // Inserts a new criteria row for this column or updates the one that exists, so each
        // criteria name has only one row.
        if (li == -1) {
            csm.insertRow(viewName, columnName, genKey, svs, isEnabled(), isNegated(), getModifier());
        } else {
            csm.updateRow(li, svs, isEnabled(), isNegated(), getModifier());
        }
    }

    /*
     * parsing and evaluation of field contents
     */

    @Override
    public Condition getCondition() {
        return Condition.of(getWhereTerm());
    }

    /**
     * @return this {@link Column}'s {@code WHERE} clause part,
     * including the column's SQL expression
     */
    public String getWhereTerm() {
        Object sv = getSelectValue();
        // An empty select value matches NULL, and the wildcard setting matches NOT NULL; negation
        // reverses both. For any other value the parsed SQL is wrapped in parentheses. If lexing
        // fails, an empty term is returned and the column adds no restriction.
        if (sv == null || "".equals(sv)) {
            return getColumnSQL() + " IS"
                    + (selectNegated ? " NOT" : "") + " NULL";
        } else if (XCNFSettings.getInstance().getWildcardString().equals(sv)) {
            return getColumnSQL() + " IS"
                    + (selectNegated ? "" : " NOT") + " NULL";
        } else {
            try {
                return (selectNegated ? "NOT " : "")
                        + "(" + getSql() + ")";
            } catch (LexException ignored) {
                Loggers.logIgnoredThrowable(logger, ignored);
                return "";
            }
        }
    }

    @Override
    public boolean isOr() {
        return false;
    }

    /**
     * create a SQL column expression in a stable way from the instance
     * configuration
     *
     * @return a <code>String</code> SQL expression for this column
     */
    public String getColumnSQL() {
        return ColumnDescs.columnSqlOf(this);
    }

    /**
     * This method parses a select value for the given column. The default behaviour
     * is to return the plain columnExpression for given select values
     *
     * @param sel
     * @return SQL code
     * @throws LexException
     */
    public final String parseSelect(String sel) throws LexException {
        // The input is tokenized with '&' as the separator. A leading "select" keyword is skipped,
        // and a '+' symbol returns just the column name.
        Stream s = new Stream("");
        s.parse(sel, 1, 1, '&');
        Symbol sym = s.nextSymbol();
        /* if select value comes from elsewhere with select! */
        if ("select".equalsIgnoreCase(sym.getValue())) {
            sym = s.nextSymbol();
        }
        if (sym.getType() == '+') /* that is special initial select */ {
            return columnName;
        }
        // Any symbol other than type 107 is pushed back so that column parsing still sees it.
        if (sym.getType() != 107) {
            s.pushbSym();
        }
        int ix = 0;
        /* skip all columns that have smaller indices than this one */
        while (ix++ < columnIndex) {
            ColumnDescs.parseColumn(s, true);
        }
        /* roll out this column */
        return ColumnDescs.parseColumn(s, true);
    }

    public String genVal(Object value) {
        return storeValue(value);
    }

    public String xmlValue(DataModel dm, int row, Object value, boolean setIt) {
        if (value == null) {
            return "";
        }
        if (setIt) {
            if ((getRenderer() != null)) {
                // The renderer text is used only when setIt is true and a renderer exists;
                // otherwise the value's toString is used. Null always gives "".
                return getRenderer().getText(dm, value, row, columnIndex);
            }
        }
        return value.toString();
    }

    public abstract String xmlType();

    public Object xmlObject(String value) {
        // Null and empty strings both read as null, the same value that xmlDefault gives.
        if (value == null || value.isEmpty()) {
            return null;
        }
        return loadInitialValue(value);
    }

    public Object xmlDefault() {
        return null;
    }

    public boolean isXmlDefault(Object value) {
        return value == null;
    }

    /* parameter parsing stuff start */
    public boolean autoUpdate(ViewModel tm, int row) throws Exception {
        // Returns false and leaves the model untouched when no update generator is configured;
        // otherwise it writes the generated value into this column's cell.
        if (updateValueGeneratorSupplier.get().isEmpty()) {
            return false;
        }
        tm.setValue(updateValueGeneratorSupplier.get().get().makeValue(tm, row, columnIndex, null), row, columnIndex);
        return true;
    }

    protected final String parseClasses() {
        // Pulls out every {Xname params} block, where the character X picks the kind, and returns
        // what is left trimmed, or null when nothing is left. For example "{rFoo a} x" sets
        // renderer Foo with params "a" and returns "x". An opening brace with no closing brace
        // throws IllegalArgumentException.
        if (typeParams == null) {
            return null;
        }
        String params = typeParams;
        String className;
        String rest;
        int pos, pos2;
        pos = params.indexOf('{');
        while (pos != -1) {
            pos2 = params.indexOf('}', pos);
            if (pos2 == -1) {
                throw new IllegalArgumentException("invalid type params on column " + columnName);
            }
            // The name starts two characters after the brace, skipping the kind character that
            // follows it.
            className = params.substring(pos + 2, pos2).trim();
            rest = params.substring(0, pos) + params.substring(pos2 + 1);
            rest = rest.trim();
            switch (params.charAt(pos + 1)) {
                case 'e':
                    parseEditChecker(className);
                    break;
                case 'n':
                    parseNotNullChecker(className);
                    break;
                case 'r':
                    parseRenderer(className);
                    break;
                case 's':
                    // The first word names the styler factory class; the remaining words, joined
                    // by single spaces, become the styler parameters.
                    Iterator<String> splittedTypeAndMore = Splitter.on(' ').omitEmptyStrings().split(className).iterator();
                    setStyler(
                            newStylerFactoryOf(splittedTypeAndMore.next())
                                    .newStylerOf(columnName, Joiner.on(' ').join(splittedTypeAndMore))
                    );
                    break;
                case 'v':
                    parseValueChecker(className);
                    break;
                default:
                    parseSpecificClass(params.charAt(pos + 1), className);
            }
            params = rest;
            pos = params.indexOf('{');
        }
        if (params.isEmpty()) {
            params = null;
        }
        return params;
    }

    private StylerFactory newStylerFactoryOf(final String factoryClassName) {
        try {
            return ViewContexts.newInstanceOf(getViewContext(), factoryClassName, StylerFactory.class);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     * In case a subclass of {@link AbstractColumnDesc} wants to parse more specific
     * classes, it should override this method
     *
     * @param specClass more unusual classes than those defined by the framework.
     * @param className
     */
    protected void parseSpecificClass(char specClass, String className) {
        logger.atWarn().log(() -> String.format("discarded unexpected specific class parameters on custom tag "
                        + "'%s' encountered: %s",
                specClass, className));
    }

    protected final void parseRenderer(String className) {
        if (className == null || className.isEmpty()) {
            return;
        }
        String params = null;
        // Text after the first space goes to the renderer as trimmed parameters; with no space the
        // parameters are null.
        int pos = className.indexOf(' ');
        if (pos != -1) {
            params = className.substring(pos + 1).trim();
            className = className.substring(0, pos);
        }
        try {
            CellRenderer renderer = ViewContexts.newInstanceOf(getViewContext(), className, CellRenderer.class);
            renderer.setViewContext(getViewContext());
            renderer.setParams(params);
            setCellRenderer(renderer);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
            throw new IllegalArgumentException("can't make Renderer " + className + " for column "
                    + columnName + " of view " + viewName, exc);
        }
    }

    private final void parseEditChecker(String className) {
        editChecker = buildChecker(className, LegacyEditChecker.class);
    }

    protected final void parseNotNullChecker(String className) {
        notNullChecker = buildChecker(className, LegacyNotNullChecker.class);
    }

    private <T extends LegacyColumnChecker> T buildChecker(final String classDeclaration,
                                                     final Class<T> designatedClassType) {
        // Returns null, which removes the checker, for a null or empty declaration. The first
        // whitespace-separated token is the class name and the rest, joined by single spaces,
        // become the params, which are null when there are none.
        if (Strings.isNullOrEmpty(classDeclaration)) {
            return null;
        }
        // better than String#split but enhancements welcome...
        Iterable<String> splittedDeclaration = Splitter
                .on(CharMatcher.whitespace()).omitEmptyStrings().split(classDeclaration);
        Iterator<String> declarationPartsIterator = splittedDeclaration.iterator();
        String className = declarationPartsIterator.next();
        try {
            T checker = ViewContexts.newInstanceOf(getViewContext(),
                    className, designatedClassType);
            String params = declarationPartsIterator.hasNext()
                    ? Joiner.on(' ').join(declarationPartsIterator) : null;
            checker.setParams(params);
            return checker;
        } catch (InstantiationException | IllegalAccessException
                | ClassNotFoundException exc) {
            throw new IllegalArgumentException("can't make Checker "
                    + className + " for column " + columnName + " of view " + viewName, exc);
        }
    }

    protected final void parseValueChecker(String className) {
        valueChecker = buildChecker(className, LegacyValueChecker.class);
    }

    /* parameter parsing stuff end */

    public AbstractColumnDesc makeClone() {
        return clone();
    }

    /**
     * @return shallow-copied instance with cloned renderer
     */
    @Override
    public AbstractColumnDesc clone() {
        // super.clone copies the fields shallowly, so the renderer is replaced with its own copy;
        // the clone otherwise shares the other referenced objects.
        final AbstractColumnDesc clone = (AbstractColumnDesc) super.clone();
        final CellRenderer renderer = clone.getCellRenderer();
        // the shallow copy shares the renderer, so it has to be cloned explicitly
        clone.setCellRenderer(renderer != null ? renderer.makeClone() : null);
        return clone;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("viewName", viewName)
                .add("columnName", columnName)
                .add("dataType", dataType)
                .addValue("...")
                .toString() + "@" + Integer.toHexString(hashCode());
    }
}
