package xcnf.core.view;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Stream;


import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.ExtendedJdbcTemplate;
import xcnf.core.jdbc.JdbcUtils;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescModifier;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.query.Annotation;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.validator.Validator;

/**
 * Description of a view as read from XCNF_VIEW (type), XCNF_VIEW_CAP_V (rights of the access
 * profile) and XCNF_VIEW_LAYOUT (layout of the layout profile), with the descriptions of its
 * columns (XCNF_COLUMN, XCNF_COLUMN_CAP) and selectors (XCNF_SELECT).
 * <p>
 * The button settings (select, export, insert, ...) are locations: bit 1 puts the function on the
 * panel, bit 2 into the menu, 0 leaves it out. TABBED_PANE is 0 for no mask, 1 for the mask below
 * the table and 2 for the mask beside the table. The STATUS of tabs and links hides them at an
 * expert level: bits 4 to 7 hide them in the mask and the links, bits 8 to 11 in the selection,
 * one bit per level of {@link ExpertLevel.Level}.
 */
public final class ViewDesc extends SqlSave implements Cloneable {

    private static final long serialVersionUID = 1L;


    /** Location bit of a function on the panel. */
    private static final int PANEL_LOCATION = 1;
    /** Location bit of a function in the menu. */
    private static final int MENU_LOCATION = 2;

    /**
     * Expert-level bits are shifted into the STATUS bits of tabs and links. A level mask 0b0100
     * becomes 0b0100_0000 (64) for the mask and links, and 0b0100_0000_0000 (1024) for the
     * selection.
     */
    private static final int MASK_STATUS_SHIFT = 4;
    private static final int SELECT_STATUS_SHIFT = 8;

    /**
     * For each column, the capability row of the access profile wins over that of profile 0,
     * because the subquery orders by abs(PROFILE_NR) descending and takes one row. A column with
     * neither row is left out by the join. Columns come in COLUMN_INDEX order.
     */
    private static final String COLUMN_DESC_QUERY = "select C.VIEW_NAME,C.COLUMN_NAME,C.COLUMN_LABEL,C.MASK_LABEL,C.DB_COLUMN,"
            + "C.COLUMN_EXPRESSION,C.TABLE_SYN,C.DATA_TYPE,C.DATA_SIZE,C.EDITOR_TYPE,C.EDITOR_PARAMS,C.INIT_TYPE,C.INIT_PARAMS,"
            + "C.UPDATE_TYPE,C.UPDATE_PARAMS,C.DATA_SIZE,C.DATA_PRECISION,C.DATA_SCALE,C.INIT_SELECT,C.SELECT_ENABLED,C.NOT_NULL,"
            + "C.USR_NOT_NULL,C.SQL_TYPE,C.COLOUR_NR,C.ALIGN_NR,C.MASK_PANE,C.MASK_POSITION,C.SELECT_PANE,C.SELECT_POSITION,"
            + "C.DEPENDENT,C.IMPORTABLE,C.COLUMN_INDEX,C.URI,C.COMMENTS,C.AP_NR,"
            + "A.SELECTABLE,A.READABLE,A.EDITABLE,A.DISABLE_M_EDIT,A.WRITEABLE,C.TYPE_PARAMS "
            + "from XCNF_COLUMN C join XCNF_COLUMN_CAP A on A.VIEW_NAME=C.VIEW_NAME and A.COLUMN_NAME=C.COLUMN_NAME "
            + "where C.VIEW_NAME=? and A.PROFILE_NR=(select X.PROFILE_NR from XCNF_COLUMN_CAP X "
            + "where X.VIEW_NAME=C.VIEW_NAME and X.COLUMN_NAME=C.COLUMN_NAME and X.PROFILE_NR in(0,?) "
            + "order by abs(X.PROFILE_NR) desc fetch first 1 rows only) order by C.COLUMN_INDEX";

    /** The index of the type parameters in {@link #COLUMN_DESC_QUERY}. */
    private static final int TYPE_PARAMS_COLUMN = 41;
    /**
     * These are 1-based positions in the select list of COLUMN_DESC_QUERY, counting DATA_SIZE at
     * both 9 and 16. Adding a column before them moves them.
     */
    private static final int DATA_TYPE_COLUMN = 8;
    private static final int SQL_TYPE_COLUMN = 23;

    /*---------------------------------- type (XCNF_VIEW) --------------------------------------*/

    private String viewName;
    private int relevantNr;
    private String viewTitle;
    private String shortTitle;
    private String query;
    private boolean containsWhere;
    private String viewOrder;
    private String panelType;
    private String panelParams;
    private String modelType;
    private String modelParams;
    private String selPanelType;
    private String selPanelParams;
    private String cmdPanelType;
    private String cmdPanelParams;
    private String sortColumn;
    private String dupColumns;
    private boolean selectFirst;
    private int keyType;
    private String acSql;
    private boolean deleteAllowed;
    private int acTableIndex;
    private String agentColumn;
    private boolean viewTable = true;
    private String copyDesc;
    private String pasteDesc;
    private int tabbedPane;
    /**
     * These defaults hold for descriptions built without the database. loadType falls back to the
     * same 1 here, and to -1 for selectMax, when the column is null.
     */
    private int detailType = 1;
    private int configTable;
    private int configFilter;
    private int selectButton;
    private int exportButton;
    private int saveLayout;
    private int sortButton;
    private int upDown;
    private int insertButton;
    private int insertCopy;
    private int deleteButton;
    private int refreshButton;
    private int copyButton;
    private int pasteButton;
    private int saveButton;
    private boolean saveAction;
    private Integer crossTable = 0;
    private Integer columnsOptimal = 0;
    private String validatorSpec;
    /**
     * Not serialized, so it is null after deserialization until set again, as are the other
     * transient fields.
     */
    private transient Validator validator;
    private String viewKeys;
    private String updater;
    private boolean stdButtons = true;
    private int importButton;
    private String importAction;
    private String insertStatements;
    private String updateStatements;
    private String deleteStatements;
    private int selectMax = -1;
    private int selectInterval;
    private String creator;
    private boolean newCascade;
    private boolean wrapExport;
    private int mExpertLevel;
    private int properties;
    private String configuration;

    /*---------------------------------- rights (XCNF_VIEW_CAP_V) ------------------------------*/

    private boolean viewable = true;
    private boolean editable;
    private boolean adminRight;
    private boolean privilegedRight;
    private boolean insertRight;
    private boolean selectRight;
    private boolean updateRight;
    private boolean deleteRight;
    private boolean importRight;
    private boolean exportRight;
    private boolean cTableRight;
    private boolean ignoreAcRight;
    private boolean cFilterRight;
    private boolean layoutRight;
    private String usrWhere;

    /*---------------------------------- layout (XCNF_VIEW_LAYOUT) -----------------------------*/

    private ViewLayout layout = new ViewLayout();
    /** The layout as last loaded or saved, see {@link #isInternalLayoutModified()}. */
    private ViewLayout savedLayout = layout.clone();

    /*---------------------------------- parts -------------------------------------------------*/

    private AbstractColumnDesc[] columnDescs = new AbstractColumnDesc[0];
    private SelectorDesc[] selectorDescs = new SelectorDesc[0];
    /**
     * A cache built on first use by getAccessDescs. It is dropped when the columns are replaced or
     * the description is cloned.
     */
    private transient AccessDesc[] accessDescs;
    private transient List<Annotation> annotations;
    private transient LinkDescModifier linkDescModifier;
    private transient ViewLocker viewLocker;
    private String headerSpec;

    public ViewDesc() {
        super();
    }

    /*==========================================================================================
                                          loading
      ==========================================================================================*/

    /**
     * Reads the description of a view with its columns and selectors for the access and layout
     * profile of the context.
     *
     * @param ctx the context.
     * @param viewName the name of the view.
     * @param layoutContext the context of the layout, "*" for the layout of all contexts.
     * @return the description.
     * @throws NoSuchElementException if the view, its rights or its layout are not defined.
     */
    public static ViewDesc load(final ViewContext ctx, final String viewName, final String layoutContext) throws NoSuchElementException {
        // The order matters. The helper fills the type, rights and layout first. The saved layout
        // is copied only afterwards, so the loaded layout counts as unmodified. The validator
        // needs the VALIDATOR spec that the helper reads.
        final ViewDesc viewDesc = new ViewDesc();
        viewDesc.viewName = viewName;
        viewDesc.layoutContext = layoutContext;
        ViewDescHelper.load(ctx, viewDesc);
        viewDesc.savedLayout = viewDesc.layout.clone();
        viewDesc.columnDescs = loadColumnDescs(ctx, viewName);
        viewDesc.selectorDescs = SelectorDesc.makeSelectorDesc(ctx, viewName);
        viewDesc.validator = newValidator(ctx, viewDesc.validatorSpec);
        // The header is read only for views with the GENERAL property; otherwise headerSpec stays
        // null.
        if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.GENERAL)) {
            try {
                viewDesc.headerSpec = ViewProperties.loadProperty(ctx.getDataSource(), viewName, "HEADER");
            } catch (SQLException failure) {
                throw new IllegalStateException("can't read header of view " + viewName, failure);
            }
        }
        return viewDesc;
    }

    /**
     * @param validatorSpec the class name of the validator followed by its parameters.
     */
    private static Validator newValidator(final ViewContext ctx, final String validatorSpec) {
        // A blank spec means no validator.
        if (Strings.isNullOrEmpty(validatorSpec) || validatorSpec.isBlank()) {
            return null;
        }
        // The first word is the class and the rest its params: "a.b.V x y" gives class a.b.V and
        // params "x y".
        final String[] classNameAndParams = validatorSpec.trim().split("\\s+", 2);
        try {
            final Validator validator = ViewContexts.newInstanceOf(ctx, classNameAndParams[0], Validator.class);
            validator.parseParams(classNameAndParams.length > 1 ? classNameAndParams[1] : null);
            return validator;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
            throw new IllegalStateException("can't create validator " + validatorSpec, failure);
        }
    }

    private static AbstractColumnDesc[] loadColumnDescs(final ViewContext ctx, final String viewName) {
        final String accessProfile = ViewContexts.getAccessProfileFor(ctx);
        // The access profile must be numeric, or Integer.valueOf throws NumberFormatException.
        return new ExtendedJdbcTemplate(ctx.getDataSource()).query(COLUMN_DESC_QUERY, (resultSet, rowNum) -> {
            // The column name is at position 2. A null SQL_TYPE counts as VARCHAR.
            final AbstractColumnDesc columnDesc = ColumnDescs.makeColumnDesc(ctx, resultSet.getString(2),
                    resultSet.getString(DATA_TYPE_COLUMN), resultSet.getString(TYPE_PARAMS_COLUMN),
                    JdbcUtils.getInt(resultSet, java.sql.Types.VARCHAR, SQL_TYPE_COLUMN));
            columnDesc.load(resultSet);
            return columnDesc;
        }, viewName, Integer.valueOf(accessProfile)).toArray(AbstractColumnDesc[]::new);
    }

    /**
     * Reads the columns of XCNF_VIEW in the order of the query of {@link ViewDescHelper}.
     *
     * @return the index of the next column.
     */
    int loadType(final int startColumnIndex, final ResultSet resultSet) throws SQLException {
        // The read order must match the select of ViewDescHelper column by column. Each read moves
        // index on by one.
        int index = startColumnIndex;
        relevantNr = resultSet.getInt(index++);
        viewTitle = resultSet.getString(index++);
        shortTitle = resultSet.getString(index++);
        // VQ2 to VQ5 continue the query that starts in VQ1
        final String[] continuations = new String[4];
        for (int i = 0; i < continuations.length; i++) {
            // The four continuations precede the start in the select list. Null parts count as
            // empty.
            continuations[i] = Strings.nullToEmpty(resultSet.getString(index++));
        }
        // Example: "select A", then " from T" and three nulls, gives "select A from T". If all
        // parts are empty, the query is null.
        query = Strings.emptyToNull(Strings.nullToEmpty(resultSet.getString(index++)) + String.join("", continuations));
        // Dropped so the annotations are parsed again from the new query.
        annotations = null;
        containsWhere = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        viewOrder = resultSet.getString(index++);
        panelType = resultSet.getString(index++);
        panelParams = resultSet.getString(index++);
        modelType = resultSet.getString(index++);
        modelParams = resultSet.getString(index++);
        selPanelType = resultSet.getString(index++);
        selPanelParams = resultSet.getString(index++);
        cmdPanelType = resultSet.getString(index++);
        cmdPanelParams = resultSet.getString(index++);
        sortColumn = resultSet.getString(index++);
        dupColumns = resultSet.getString(index++);
        // SELECT_FIRST is read as a number, with nonzero meaning true, unlike the encoded flags
        // around it.
        selectFirst = JdbcUtils.getInt(resultSet, 0, index++) != 0;
        keyType = JdbcUtils.getInt(resultSet, 0, index++);
        acSql = resultSet.getString(index++);
        deleteAllowed = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        acTableIndex = JdbcUtils.getInt(resultSet, 0, index++);
        agentColumn = resultSet.getString(index++);
        viewTable = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        copyDesc = resultSet.getString(index++);
        pasteDesc = resultSet.getString(index++);
        tabbedPane = JdbcUtils.getInt(resultSet, 0, index++);
        // A null DETAIL_TYPE gives 1, meaning no details.
        detailType = JdbcUtils.getInt(resultSet, 1, index++);
        configTable = JdbcUtils.getInt(resultSet, 0, index++);
        configFilter = JdbcUtils.getInt(resultSet, 0, index++);
        selectButton = JdbcUtils.getInt(resultSet, 0, index++);
        exportButton = JdbcUtils.getInt(resultSet, 0, index++);
        saveLayout = JdbcUtils.getInt(resultSet, 0, index++);
        sortButton = JdbcUtils.getInt(resultSet, 0, index++);
        upDown = JdbcUtils.getInt(resultSet, 0, index++);
        insertButton = JdbcUtils.getInt(resultSet, 0, index++);
        insertCopy = JdbcUtils.getInt(resultSet, 0, index++);
        deleteButton = JdbcUtils.getInt(resultSet, 0, index++);
        refreshButton = JdbcUtils.getInt(resultSet, 0, index++);
        copyButton = JdbcUtils.getInt(resultSet, 0, index++);
        pasteButton = JdbcUtils.getInt(resultSet, 0, index++);
        saveButton = JdbcUtils.getInt(resultSet, 0, index++);
        saveAction = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        crossTable = JdbcUtils.getInt(resultSet, 0, index++);
        columnsOptimal = JdbcUtils.getInt(resultSet, 0, index++);
        validatorSpec = resultSet.getString(index++);
        viewKeys = resultSet.getString(index++);
        updater = resultSet.getString(index++);
        stdButtons = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        importButton = JdbcUtils.getInt(resultSet, 0, index++);
        importAction = resultSet.getString(index++);
        insertStatements = resultSet.getString(index++);
        updateStatements = resultSet.getString(index++);
        deleteStatements = resultSet.getString(index++);
        // A null SELECT_MAX gives -1, meaning no maximum.
        selectMax = JdbcUtils.getInt(resultSet, -1, index++);
        selectInterval = JdbcUtils.getInt(resultSet, 0, index++);
        creator = resultSet.getString(index++);
        newCascade = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        wrapExport = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        mExpertLevel = JdbcUtils.getInt(resultSet, 0, index++);
        properties = JdbcUtils.getInt(resultSet, 0, index++);
        configuration = resultSet.getString(index++);
        return index;
    }

    /**
     * Reads the rights of XCNF_VIEW_CAP_V in the order of the query of {@link ViewDescHelper}.
     *
     * @return the index of the next column.
     */
    int loadCap(final int startColumnIndex, final ResultSet resultSet) throws SQLException {
        int index = startColumnIndex;
        viewable = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        editable = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        adminRight = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        privilegedRight = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        insertRight = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        // The select right is read as a number, with nonzero meaning true.
        selectRight = JdbcUtils.getInt(resultSet, 0, index++) != 0;
        updateRight = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        deleteRight = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        importRight = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        exportRight = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        cTableRight = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        ignoreAcRight = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        cFilterRight = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        layoutRight = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        usrWhere = resultSet.getString(index++);
        return index;
    }

    /**
     * Reads the columns of XCNF_VIEW_LAYOUT named by {@link ViewLayout#COLUMNS}.
     *
     * @return the index of the next column.
     */
    int loadLayout(final int startColumnIndex, final ResultSet resultSet) throws SQLException {
        return layout.load(startColumnIndex, resultSet);
    }

    /**
     * Reads a saved layout of a view into a description.
     *
     * @param ctx the context.
     * @param viewDesc the description, its layout context selects the layout.
     * @param viewName the name of the view.
     * @param layoutProfile the number of the layout profile.
     * @param optional whether a missing layout leaves the description unchanged; otherwise it is
     *            an error.
     * @throws NoSuchElementException if the layout is missing and not optional.
     */
    public static void loadViewLayout(final ViewContext ctx, final ViewDesc viewDesc, final String viewName,
            final String layoutProfile, final boolean optional) throws NoSuchElementException {
        // layoutProfile must be numeric. Only the first matching row is used.
        final String sql = "select " + String.join(",", ViewLayout.COLUMNS)
                + " from XCNF_VIEW_LAYOUT where VIEW_NAME=? and PROFILE_NR=? and CONTEXT=?";
        final List<ViewLayout> loadedLayouts = new ExtendedJdbcTemplate(ctx.getDataSource()).query(sql, (resultSet, rowNum) -> {
            final ViewLayout loadedLayout = new ViewLayout();
            loadedLayout.load(1, resultSet);
            return loadedLayout;
        }, viewName, Integer.valueOf(layoutProfile), viewDesc.layoutContext);
        final boolean loaded = !loadedLayouts.isEmpty();
        if (loaded) {
            viewDesc.layout = loadedLayouts.get(0);
            viewDesc.savedLayout = viewDesc.layout.clone();
        }
        // With optional set, a missing layout leaves both the current layout and its saved copy as
        // they were.
        if (!loaded && !optional) {
            throw new NoSuchElementException("no layout " + layoutProfile + " of view " + viewName + " in context " + viewDesc.layoutContext);
        }
    }

    /**
     * Deletes the layout the user saved for the view in its layout context; the layout of the
     * layout profile 0 is kept.
     *
     * @param ctx the context, a transaction is open.
     * @param viewDesc the description of the view.
     * @throws SQLException if the layout cannot be deleted.
     */
    public static void deleteViewLayout(final ViewContext ctx, final ViewDesc viewDesc) throws SQLException {
        final String userLayoutProfile = ViewContexts.getUserLayoutProfileFor(ctx);
        // Profile "0" is the shared layout and is never deleted here.
        if (!"0".equals(userLayoutProfile)) {
            SqlExecutor.executeCmd(ctx, "delete from XCNF_VIEW_LAYOUT where VIEW_NAME=? and PROFILE_NR=? and CONTEXT=?",
                    viewDesc.getViewName(), Integer.valueOf(userLayoutProfile), viewDesc.layoutContext);
        }
        // The cache is invalidated in either case, so the view is read again on next use.
        ctx.getInstance(ViewCache.class).invalidate(viewDesc.getViewName());
    }

    /*==========================================================================================
                                          saving
      ==========================================================================================*/

    /**
     * Saves the layout of the view, with the window position, for the user's layout profile.
     *
     * @param ctx the context.
     */
    public void save(final ViewContext ctx) {
        save(ctx, false);
    }

    /**
     * Saves the layout of the view for the user's layout profile, and the mask and selection
     * positions of its columns and selectors.
     *
     * @param ctx the context.
     * @param inner whether the view is shown inside another one, so it has no window position.
     */
    public void save(final ViewContext ctx, final boolean inner) {
        final StringBuilder updateLayoutStmt = new StringBuilder("update XCNF_VIEW_LAYOUT set ");
        // Reset before layout.save writes the first value of the set list.
        firstLayoutValue = true;
        layout.save(this, updateLayoutStmt, !inner);
        // Values are put in as SQL literals. The profile is parsed as an int, so a non-numeric
        // profile throws NumberFormatException before anything is written.
        updateLayoutStmt.append(" where VIEW_NAME=").append(SqlTools.toSQLString(viewName))
                .append(" and CONTEXT=").append(SqlTools.toSQLString(layoutContext))
                .append(" and PROFILE_NR=").append(Integer.parseInt(ViewContexts.getUserLayoutProfileFor(ctx)));
        // The layout is written before the column and selector positions. If those fail, the
        // layout update has already run.
        saveLayoutTransactional(ctx, viewName, updateLayoutStmt.toString());
        try {
            for (AbstractColumnDesc columnDesc : columnDescs) {
                columnDesc.save(ctx);
            }
            SelectorDesc.save(ctx, selectorDescs);
        } catch (SQLException failure) {
            throw new IllegalStateException("can't save mask positions of view " + viewName, failure);
        }
    }

    /**
     * Takes the current layout as the saved one.
     */
    public void internalSaveLayout() {
        savedLayout = layout.clone();
    }

    /**
     * @return whether the layout changed since it was loaded or last saved.
     */
    public boolean isInternalLayoutModified() {
        return !layout.equals(savedLayout);
    }

    /*==========================================================================================
                                          copies
      ==========================================================================================*/

    /**
     * @param ctx the context the copy is used in.
     * @return a copy with copies of the column descriptions (with the layout applied) and of the
     *         selectors.
     */
    public ViewDesc makeClone(final ViewContext ctx) {
        final ViewDesc clone = clone();
        // clone() shares these arrays, so they are replaced by copies bound to the new context.
        clone.columnDescs = ColumnDescs.getClones(columnDescs, clone);
        for (AbstractColumnDesc columnDesc : clone.columnDescs) {
            columnDesc.setViewContext(ctx);
        }
        clone.selectorDescs = Stream.of(selectorDescs).map(selectorDesc -> (SelectorDesc) selectorDesc.clone()).toArray(SelectorDesc[]::new);
        for (SelectorDesc selectorDesc : clone.selectorDescs) {
            selectorDesc.setViewContext(ctx);
        }
        return clone;
    }

    @Override
    protected ViewDesc clone() {
        try {
            // super.clone copies fields shallowly. The layouts are copied so each description
            // keeps its own, and the access cache is dropped so it is rebuilt for the copy.
            final ViewDesc clone = (ViewDesc) super.clone();
            clone.layout = layout.clone();
            clone.savedLayout = savedLayout.clone();
            clone.accessDescs = null;
            return clone;
        } catch (CloneNotSupportedException unexpected) {
            // Cannot happen, since ViewDesc is Cloneable.
            throw new InternalError(unexpected);
        }
    }

    /**
     * @return a builder of a description that is not read from the database.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a description that is not read from the database.
     */
    public static final class Builder {

        private final ViewDesc viewDesc = new ViewDesc();

        private Builder() {
        }

        public Builder tabbedPane(final boolean tabbedPane) {
            viewDesc.setTabbedPane(tabbedPane);
            return this;
        }

        public Builder detailType(final int detailType) {
            viewDesc.setDetailType(detailType);
            return this;
        }

        public ViewDesc build() {
            // Each build returns a copy, so later builder calls do not change descriptions already
            // built.
            return viewDesc.clone();
        }
    }

    /**
     * Offers a function in the view or takes it out: sets its location to panel and menu or to
     * none, and the right it needs.
     *
     * @throws IllegalArgumentException for a function that every view offers.
     */
    void setActionAvailable(final StdFunc.ActionType actionType, final boolean available) {
        // Available gives 3, on both panel and menu; unavailable gives 0.
        final int location = available ? PANEL_LOCATION | MENU_LOCATION : 0;
        switch (actionType) {
            case CONFIG_TABLE, CONFIG_MASK -> {
                configTable = location;
                cTableRight = available;
            }
            case CONFIG_FILTER, CONFIG_SELECT -> {
                configFilter = location;
                cFilterRight = available;
            }
            case SELECT -> {
                selectButton = location;
                selectRight = available;
            }
            case EXPORT, XLSX_EXPORT -> {
                exportButton = location;
                exportRight = available;
            }
            case SAVE_LAYOUT, LOAD_LAYOUT, DELETE_LAYOUT -> {
                saveLayout = location;
                layoutRight = available;
            }
            case SORT -> sortButton = location;
            case UP, DOWN -> {
                upDown = location;
                // Rights shared by several functions are only ever added here, so taking one
                // function out keeps the right the others need. insertRight serves INSERT,
                // INSERT_COPY and PASTE.
                updateRight |= available;
            }
            case EXPAND_REDUCE -> stdButtons = available;
            case INSERT -> {
                insertButton = location;
                insertRight |= available;
            }
            case INSERT_COPY -> {
                insertCopy = location;
                insertRight |= available;
            }
            case DELETE -> {
                deleteButton = location;
                deleteRight = available;
            }
            case REFRESH -> refreshButton = location;
            case COPY -> copyButton = location;
            case PASTE -> {
                pasteButton = location;
                insertRight |= available;
            }
            case SAVE -> {
                saveButton = location;
                saveAction = available;
            }
            case IMPORT -> {
                importButton = location;
                importRight = available;
            }
            case COLUMNS_OPTIMAL -> columnsOptimal = location;
            case CROSS_TABLE -> crossTable = location;
            case HELP -> setPropertyBit(ViewProperties.ViewPropertyKey.HELP, available);
            // This property disables, so its bit is set when the function is taken out.
            case MULTIPLE_EDIT -> setPropertyBit(ViewProperties.ViewPropertyKey.DISABLE_MULTIPLE_EDIT, !available);
            case EXPERT_DEFAULT, EXPERT_SIMPLE, EXPERT_STANDARD, EXPERT_EXPERT -> {
                // Finds the level whose action type this is; orElseThrow fails if none matches.
                final int bitMask = Stream.of(ExpertLevel.Level.values())
                        .filter(level -> level.getActionType() == actionType).findFirst().orElseThrow().getBitMask();
                mExpertLevel = available ? mExpertLevel | bitMask : mExpertLevel & ~bitMask;
            }
            default -> throw new IllegalArgumentException("function " + actionType + " can't be switched per view");
        }
    }

    private void setPropertyBit(final ViewProperties.ViewPropertyKey key, final boolean set) {
        // Example: a key of 4 set on properties 3 gives 7, and a key of 1 cleared from 3 gives 2.
        properties = set ? properties | key.getKey() : properties & ~key.getKey();
    }

    /*==========================================================================================
                                          parts
      ==========================================================================================*/

    public AbstractColumnDesc[] getColumnDescs() {
        return columnDescs;
    }

    public void setColumnDescs(final AbstractColumnDesc[] columnDescs) {
        this.columnDescs = columnDescs;
        // The access cache depends on the columns, so it is rebuilt on next use.
        this.accessDescs = null;
    }

    public SelectorDesc[] getSelectorDescs() {
        return selectorDescs;
    }

    /**
     * @return the tables the view writes to, see {@link AccessDesc}.
     */
    public AccessDesc[] getAccessDescs() {
        if (accessDescs == null) {
            accessDescs = AccessDesc.of(query, columnDescs);
        }
        return accessDescs;
    }

    /**
     * @return the annotations of the query.
     */
    public List<Annotation> getAnnotations() {
        if (annotations == null) {
            annotations = Annotations.annotationsOf(query);
        }
        return annotations;
    }

    /**
     * @return the column indices of the key columns named in VIEW_KEYS; an empty array if none are
     *         named.
     * @throws IllegalStateException if a named column does not exist.
     */
    public int[] getIdKeys() {
        if (Strings.isNullOrEmpty(viewKeys)) {
            return new int[0];
        }
        // Names are separated by commas, blanks, tabs or newlines, so "ID, NR" gives two names.
        // Their order is kept.
        return Splitter.on(CharMatcher.anyOf(", \t\n")).omitEmptyStrings().trimResults().splitToStream(viewKeys)
                .mapToInt(columnName -> {
                    final int columnIndex = ColumnDescs.findColumnIndexByName(columnDescs, columnName);
                    if (columnIndex == -1) {
                        throw new IllegalStateException("key column " + columnName + " of view " + viewName + " not found");
                    }
                    return columnIndex;
                }).toArray();
    }

    /**
     * @param ctx the context.
     * @return the links of the view to its details, as visible at the expert level.
     */
    public LinkDesc[] getLinkDescs(final ViewContext ctx) {
        return ctx.getInstance(ViewCache.class).makeLinkDescsClone(viewName, getLinkMask(ctx), linkDescModifier);
    }

    /**
     * @param ctx the context.
     * @return the STATUS bits of the links hidden at the expert level of the view.
     */
    public int getLinkMask(final ViewContext ctx) {
        // Links use the same bits as the mask tabs.
        return effectiveExpertLevel(ctx) << MASK_STATUS_SHIFT;
    }

    /**
     * @param ctx the context.
     * @return the STATUS bits of the mask tabs hidden at the expert level of the view.
     */
    public int getMaskMask(final ViewContext ctx) {
        return effectiveExpertLevel(ctx) << MASK_STATUS_SHIFT;
    }

    /**
     * @param ctx the context.
     * @return the STATUS bits of the selection tabs hidden at the expert level of the view.
     */
    public int getSelectMask(final ViewContext ctx) {
        return effectiveExpertLevel(ctx) << SELECT_STATUS_SHIFT;
    }

    /**
     * The expert level chosen for the view, or the user's if the view keeps the default.
     */
    private int effectiveExpertLevel(final ViewContext ctx) {
        final int level = layout.expertLevel;
        // The DEFAULT level in the layout defers to the user's level from the context.
        return level == ExpertLevel.Level.DEFAULT.getBitMask() ? ViewContexts.getExpertLevelFor(ctx) : level;
    }

    public LinkDescModifier getLinkDescModifier() {
        return linkDescModifier;
    }

    public void setLinkDescModifier(final LinkDescModifier linkDescModifier) {
        this.linkDescModifier = linkDescModifier;
    }

    public ViewLocker getViewLocker() {
        return viewLocker;
    }

    public void setViewLocker(final ViewLocker viewLocker) {
        this.viewLocker = viewLocker;
    }

    public boolean hasProperty(final ViewProperties.ViewPropertyKey key) {
        return ViewProperties.hasProperty(this, key);
    }

    public int getProperties() {
        return properties;
    }

    public void setProperties(final int properties) {
        this.properties = properties;
    }

    /*==========================================================================================
                                          type
      ==========================================================================================*/

    public String getViewName() {
        return viewName;
    }

    public void setViewName(final String viewName) {
        this.viewName = viewName;
    }

    public int getRelevantNr() {
        return relevantNr;
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getQuery() {
        return query;
    }

    public boolean isContainsWhere() {
        return containsWhere;
    }

    public void setContainsWhere(final boolean containsWhere) {
        this.containsWhere = containsWhere;
    }

    public String getViewOrder() {
        return viewOrder;
    }

    /**
     * @return the order the user chose for the view, from the sort layout ("NAME position flags",
     *         flag 1 for descending), as SQL without "order by"; {@code null} if none.
     */
    public String getUsrOrder() {
        if (Strings.isNullOrEmpty(layout.sortLayout)) {
            return null;
        }
        // The sort layout is read in triples. An incomplete last triple is ignored, and unknown
        // columns are skipped.
        final List<String> tokens = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().splitToList(layout.sortLayout);
        final java.util.TreeMap<Integer, String> terms = new java.util.TreeMap<>();
        for (int i = 0; i + 2 < tokens.size(); i += 3) {
            final int columnIndex = ColumnDescs.findColumnIndexByName(columnDescs, tokens.get(i));
            if (columnIndex != -1) {
                // A non-numeric position or flags value throws NumberFormatException.
                final boolean descending = (Integer.parseInt(tokens.get(i + 2)) & 1) != 0;
                // Terms are ordered by position, and a later term with the same position replaces
                // the earlier one. Example: "NAME 2 1 ID 1 0" gives the SQL of ID, then that of
                // NAME with " desc".
                terms.put(Integer.valueOf(tokens.get(i + 1)),
                        ColumnDescs.columnSqlOf(columnDescs[columnIndex]) + (descending ? " desc" : ""));
            }
        }
        return terms.isEmpty() ? null : String.join(",", terms.values());
    }

    public String getPanelType() {
        return panelType;
    }

    public void setPanelType(final String panelType) {
        this.panelType = panelType;
    }

    public String getPanelParams() {
        return panelParams;
    }

    public void setPanelParams(final String panelParams) {
        this.panelParams = panelParams;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(final String modelType) {
        this.modelType = modelType;
    }

    public String getModelParams() {
        return modelParams;
    }

    public void setModelParams(final String modelParams) {
        this.modelParams = modelParams;
    }

    public String getSelPanelType() {
        return selPanelType;
    }

    public void setSelPanelType(final String selPanelType) {
        this.selPanelType = selPanelType;
    }

    public String getSelPanelParams() {
        return selPanelParams;
    }

    public void setSelPanelParams(final String selPanelParams) {
        this.selPanelParams = selPanelParams;
    }

    public String getCmdPanelType() {
        return cmdPanelType;
    }

    public void setCmdPanelType(final String cmdPanelType) {
        this.cmdPanelType = cmdPanelType;
    }

    public String getCmdPanelParams() {
        return cmdPanelParams;
    }

    public void setCmdPanelParams(final String cmdPanelParams) {
        this.cmdPanelParams = cmdPanelParams;
    }

    public String getSortColumn() {
        return sortColumn;
    }

    public void setSortColumn(final String sortColumn) {
        this.sortColumn = sortColumn;
    }

    public String getDupColumns() {
        return dupColumns;
    }

    public boolean isSelectFirst() {
        return selectFirst;
    }

    public void setSelectFirst(final boolean selectFirst) {
        this.selectFirst = selectFirst;
    }

    /**
     * @return how rows are owned: see {@link xcnf.core.keylist.AgentType}.
     */
    public int getKeyType() {
        return keyType;
    }

    public String getAcSql() {
        return acSql;
    }

    public boolean isDeleteAllowed() {
        return deleteAllowed;
    }

    public int getAcTableIndex() {
        return acTableIndex;
    }

    public String getAgentColumn() {
        return agentColumn;
    }

    public boolean isViewTable() {
        return viewTable;
    }

    public void setViewTable(final boolean viewTable) {
        this.viewTable = viewTable;
    }

    public String getCopyDesc() {
        return copyDesc;
    }

    public String getPasteDesc() {
        return pasteDesc;
    }

    public boolean isTabbedPane() {
        // Both 1 and 2 mean there is a mask.
        return tabbedPane != 0;
    }

    public void setTabbedPane(final boolean tabbedPane) {
        // true sets 1, the mask below the table. The beside setting 2 cannot be set here.
        this.tabbedPane = tabbedPane ? 1 : 0;
    }

    /**
     * @return whether the mask is beside the table instead of below it.
     */
    public boolean isHorizontalSplit() {
        return tabbedPane == 2;
    }

    /**
     * @return 1: no details, 2: detail buttons beside the table, 3: details in a vertical tabbed
     *         pane, 4: only the default link.
     */
    public int getDetailType() {
        return detailType;
    }

    public void setDetailType(final int detailType) {
        this.detailType = detailType;
    }

    public int getConfigTable() {
        return configTable;
    }

    public int getConfigFilter() {
        return configFilter;
    }

    /**
     * @return whether the mask can be configured; it is configured along with the table.
     */
    public boolean isConfigMask() {
        return configTable != 0;
    }

    /**
     * @return whether the selection can be configured; it is configured along with the filter.
     */
    public boolean isConfigSelect() {
        return configFilter != 0;
    }

    public int getSelectButton() {
        return selectButton;
    }

    public int getExportButton() {
        return exportButton;
    }

    public int getSaveLayout() {
        return saveLayout;
    }

    public int getSortButton() {
        return sortButton;
    }

    public int getUpDown() {
        return upDown;
    }

    public int getInsertButton() {
        return insertButton;
    }

    public int getInsertCopy() {
        return insertCopy;
    }

    public int getDeleteButton() {
        return deleteButton;
    }

    public int getRefreshButton() {
        return refreshButton;
    }

    public int getCopyButton() {
        return copyButton;
    }

    public int getPasteButton() {
        return pasteButton;
    }

    public int getSaveButton() {
        return saveButton;
    }

    public boolean isSaveAction() {
        return saveAction;
    }

    public Integer getCrossTable() {
        return crossTable;
    }

    public void setCrossTable(final Integer crossTable) {
        this.crossTable = crossTable;
    }

    public Integer getColumnsOptimal() {
        return columnsOptimal;
    }

    public void setColumnsOptimal(final Integer columnsOptimal) {
        this.columnsOptimal = columnsOptimal;
    }

    /**
     * @return the validator named in VALIDATOR, {@code null} if the view has none.
     */
    public Validator getValidator() {
        return validator;
    }

    public String getUpdater() {
        return updater;
    }

    public boolean isStdButtons() {
        return stdButtons;
    }

    public void setStdButtons(final boolean stdButtons) {
        this.stdButtons = stdButtons;
    }

    /**
     * @return whether the standard buttons can be switched between expanded and reduced.
     */
    public boolean isExpandReduce() {
        // buttons 2 means none, so there is nothing to switch.
        return stdButtons && layout.buttons != 2;
    }

    public int getImportButton() {
        return importButton;
    }

    public String getImportAction() {
        return importAction;
    }

    public void setImportAction(final String importAction) {
        this.importAction = importAction;
    }

    public String getInsertStatements() {
        return insertStatements;
    }

    public String getUpdateStatements() {
        return updateStatements;
    }

    public String getDeleteStatements() {
        return deleteStatements;
    }

    /**
     * @return the maximum number of rows read, -1 for no maximum.
     */
    public int getSelectMax() {
        return selectMax;
    }

    public void setSelectMax(final int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * @return the number of rows after which the user is asked whether to read on, 0 for never.
     */
    public int getSelectInterval() {
        return selectInterval;
    }

    public void setSelectInterval(final int selectInterval) {
        this.selectInterval = selectInterval;
    }

    /**
     * @return whether the user is told about reaching the row limits; so are the users of views
     *         they may see.
     */
    public boolean isMustWarn() {
        // Follows the view right alone.
        return viewable;
    }

    /**
     * @return whether the view yields no data, as the user may not see it.
     */
    public boolean isNoData() {
        return !viewable;
    }

    public String getCreator() {
        return creator;
    }

    public boolean isNewCascade() {
        return newCascade;
    }

    public boolean isWrapExport() {
        return wrapExport;
    }

    /**
     * @return the expert levels offered in the menu of the view, see {@link ExpertLevel.Level}.
     */
    public int getMExpertLevel() {
        return mExpertLevel;
    }

    public String getConfiguration() {
        return configuration;
    }

    /*==========================================================================================
                                          rights
      ==========================================================================================*/

    public boolean isViewable() {
        return viewable;
    }

    public void setViewable(final boolean viewable) {
        this.viewable = viewable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    public boolean hasAdminRight() {
        return adminRight;
    }

    public boolean hasPrivilegedRight() {
        return privilegedRight;
    }

    public boolean hasInsertRight() {
        return insertRight;
    }

    public void setInsertRight(final boolean insertRight) {
        this.insertRight = insertRight;
    }

    public boolean hasSelectRight() {
        return selectRight;
    }

    public boolean hasUpdateRight() {
        return updateRight;
    }

    public boolean hasDeleteRight() {
        return deleteRight;
    }

    public void setDeleteRight(final boolean deleteRight) {
        this.deleteRight = deleteRight;
    }

    public boolean hasImportRight() {
        return importRight;
    }

    public boolean hasExportRight() {
        return exportRight;
    }

    public boolean hasCTableRight() {
        return cTableRight;
    }

    /**
     * @return the right to configure the mask, which comes with the right to configure the table.
     */
    public boolean hasCMaskRight() {
        // Uses the same field as the table right.
        return cTableRight;
    }

    public boolean hasIgnoreAcRight() {
        return ignoreAcRight;
    }

    public boolean hasCFilterRight() {
        return cFilterRight;
    }

    public boolean hasLayoutRight() {
        return layoutRight;
    }

    public void setLayoutRight(final boolean layoutRight) {
        this.layoutRight = layoutRight;
    }

    public String getUsrWhere() {
        return usrWhere;
    }

    /*==========================================================================================
                                          layout
      ==========================================================================================*/

    public int getXPos() {
        return layout.xPos;
    }

    public void setXPos(final int xPos) {
        // The layout setters write into the current layout, which isInternalLayoutModified
        // compares with the saved copy.
        layout.xPos = xPos;
    }

    public int getYPos() {
        return layout.yPos;
    }

    public void setYPos(final int yPos) {
        layout.yPos = yPos;
    }

    public int getXWidth() {
        return layout.xWidth;
    }

    public void setXWidth(final int xWidth) {
        layout.xWidth = xWidth;
    }

    public int getYTop() {
        return layout.yTop;
    }

    public void setYTop(final int yTop) {
        layout.yTop = yTop;
    }

    public int getYBottom() {
        return layout.yBottom;
    }

    public void setYBottom(final int yBottom) {
        layout.yBottom = yBottom;
    }

    /**
     * @return 0: standard buttons expanded, 1: reduced, 2: none, -1: to be built again.
     */
    public int getButtons() {
        return layout.buttons;
    }

    public void setButtons(final int buttons) {
        layout.buttons = buttons;
    }

    public boolean isScrollable() {
        return layout.scrollable;
    }

    public void setScrollable(final boolean scrollable) {
        layout.scrollable = scrollable;
    }

    public String getColumnLayout() {
        return layout.columnLayout;
    }

    public void setColumnLayout(final String columnLayout) {
        layout.columnLayout = columnLayout;
    }

    public String getFilterLayout() {
        return layout.filterLayout;
    }

    public void setFilterLayout(final String filterLayout) {
        layout.filterLayout = filterLayout;
    }

    public String getSortLayout() {
        return layout.sortLayout;
    }

    public void setSortLayout(final String sortLayout) {
        layout.sortLayout = sortLayout;
    }

    public String getExportLayout() {
        return layout.exportLayout;
    }

    public void setExportLayout(final String exportLayout) {
        layout.exportLayout = exportLayout;
    }

    /**
     * @return the expert level chosen for the view, see {@link ExpertLevel.Level}.
     */
    public int getExpertLevel() {
        return layout.expertLevel;
    }

    public void setExpertLevel(final int expertLevel) {
        layout.expertLevel = expertLevel;
    }

    /**
     * @return the specification of the header above a detail view: the general property named
     *         "HEADER" of the view; {@code null} if it has none.
     */
    public String getHeaderSpec() {
        return headerSpec;
    }

    @Override
    public String toString() {
        return "ViewDesc[" + viewName + "]";
    }
}
