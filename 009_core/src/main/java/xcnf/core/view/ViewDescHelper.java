/*
 * Loads a single view description from the database into a ViewDesc, combining the view's
 * settings, the access rights of the current profile and its stored layout. load delegates to
 * loadLayoutContext, which first queries the description's own layout context and falls back to
 * the "*" context before giving up with NoSuchElementException. Each attempt appends profile and
 * context filters to the shared query and maps the one returned row by passing a running column
 * index through loadType, loadCap and loadLayout in that order.
 */
package xcnf.core.view;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.ExtendedJdbcTemplate;

/**
 * Hilfsklasse zum Abfragen und Auswerten der View Beschreibung.
 */
final class ViewDescHelper
{
    //~ Konstanten *******************************************************************************************

    /**
     * Abfrage der View Beschreibung aus XCNF_VIEW, XCNF_VIEW_CAP_V und XCNF_VIEW_LAYOUT; die
     * where-Bedingung wird beim Laden angehängt.
     */
    private static final String VIEW_DESC_QUERY =
        "select*from(select COALESCE(V.RELEVANT_NR,0)RELEVANT_NR,V.VIEW_TITLE,V.SHORT_TITLE,V.VQ2,V.VQ3,V.VQ4,V.VQ5,V.VQ1,V.CONTAINS_WHERE,V.VIEW_ORDER,V.PANEL_TYPE,V.PANEL_PARAMS,V.MODEL_TYPE,"
            + "V.MODEL_PARAMS,V.SEL_PANEL_TYPE,V.SEL_PANEL_PARAMS,V.CMD_PANEL_TYPE,V.CMD_PANEL_PARAMS,V.SORT_COLUMN,V.DUP_COLUMNS,(CASE WHEN COALESCE(CASE WHEN V.SELECT_FIRST='x' THEN -1 ELSE CAST(V.SELECT_FIRST AS "
            + "INTEGER)END,0)!=0 THEN(SELECT COUNT(*)FROM DUAL WHERE EXISTS(SELECT 1 FROM XCNF_COLUMN_CAP C WHERE C.PROFILE_NR=A.PROFILE_NR AND C.VIEW_NAME=V.VIEW_NAME AND COALESCE(CASE WHEN C.READABLE='x' "
            + "THEN -1 ELSE CAST(C.READABLE AS INTEGER)END,0)!=0)OR EXISTS(SELECT 1 FROM XCNF_COLUMN_CAP CD WHERE CD.PROFILE_NR=0 AND CD.VIEW_NAME=V.VIEW_NAME AND COALESCE(CASE WHEN CD.READABLE='x' THEN -1 "
            + "ELSE CAST(CD.READABLE AS INTEGER)END,0)!=0 AND NOT EXISTS(SELECT 1 FROM XCNF_COLUMN_CAP C WHERE C.PROFILE_NR=A.PROFILE_NR AND C.VIEW_NAME=CD.VIEW_NAME AND C.COLUMN_NAME=CD.COLUMN_NAME)))ELSE 0 "
            + "END)SELECT_FIRST,V.KEY_TYPE,V.AC_SQL,V.DELETE_ALLOWED,V.AC_TABLE_INDEX,V.AGENT_COLUMN,V.VIEW_TABLE,V.COPY_DESC,V.PASTE_DESC,V.TABBED_PANE,V.DETAIL_TYPE,V.CONFIG_TABLE,V.CONFIG_FILTER,V.SELECT_"
            + "BUTTON,V.EXPORT_BUTTON,V.SAVE_LAYOUT,V.SORT_BUTTON,V.UP_DOWN,V.INSERT_BUTTON,V.INSERT_COPY,V.DELETE_BUTTON,V.REFRESH_BUTTON,V.COPY_BUTTON,V.PASTE_BUTTON,V.SAVE_BUTTON,V.SAVE_ACTION,V.CROSS_TABLE,"
            + "V.COLUMN_OPTIMIZED,V.VALIDATOR,V.VIEW_KEYS,V.UPDATER,V.STD_BUTTONS,V.IMPORT_BUTTON,V.IMPORT_ACTION,V.INSERT_STATEMENTS,V.UPDATE_STATEMENTS,V.DELETE_STATEMENTS,V.SELECT_MAX,V.SELECT_INTERVAL,"
            + "V.CREATOR,V.NEW_CASCADE,V.WRAP_EXPORT,V.M_EXPERT_LEVEL,V.PROPERTIES,V.CONFIGURATION,A.VIEWABLE,A.EDITABLE,A.ADMIN_RIGHT,A.PRIVILEGED_RIGHT,A.INSERT_RIGHT,(CASE WHEN COALESCE(CASE WHEN A.SELECT_RI"
            + "GHT='x' THEN -1 ELSE CAST(A.SELECT_RIGHT AS INTEGER)END,0)!=0 THEN(SELECT COUNT(*) FROM DUAL WHERE EXISTS(SELECT 1 FROM XCNF_COLUMN_CAP C WHERE C.PROFILE_NR=A.PROFILE_NR AND C.VIEW_NAME=V.VIEW"
            + "_NAME AND COALESCE(CASE WHEN C.READABLE='x' THEN -1 ELSE CAST(C.READABLE AS INTEGER)END,0)!=0)OR EXISTS(SELECT 1 FROM XCNF_COLUMN_CAP CD WHERE CD.PROFILE_NR=0 AND CD.VIEW_NAME=V.VIEW_NAME AND"
            + " COALESCE(CASE WHEN CD.READABLE='x' THEN -1 ELSE CAST(CD.READABLE AS INTEGER)END,0)!=0 AND NOT EXISTS(SELECT 1 FROM XCNF_COLUMN_CAP C WHERE C.PROFILE_NR=A.PROFILE_NR AND C.VIEW_NAME=CD.VIEW_NAME AN"
            + "D C.COLUMN_NAME=CD.COLUMN_NAME)))ELSE 0 END)SELECT_RIGHT,A.UPDATE_RIGHT,A.DELETE_RIGHT,A.IMPORT_RIGHT,A.EXPORT_RIGHT,A.C_TABLE_RIGHT,A.C_SELECT_RIGHT IGNORE_AC_RIGHT,A.C_FILTER_RIGHT,A.LAYOUT_RIGHT,"
                + "A.USR_WHERE"
                + Arrays.stream(ViewLayout.COLUMNS).map(column -> "L." + column).collect(Collectors.joining(",",",", " ")) + "from XCNF_VIEW V " + "join XCNF_VIEW_CAP_V A " + "on V.VIEW_NAME=A.VIEW_NAME "
                + "join XCNF_VIEW_LAYOUT L " + "on V.VIEW_NAME=L.VIEW_NAME ";

    //~ Konstruktoren ****************************************************************************************

    /**
     * Versteckter Konstruktor.
     */
    private ViewDescHelper()
    {
        // empty
    }

    //~ Methoden *********************************************************************************************

    /**
     * Ladet eine View Beschreibung in das ViewDesc
     * 
     * @param  ctx
     *                         View Kontext.
     * @param  viewDesc
     *                         View Beschreibung.
     * 
     * @throws NoSuchElementException
     */
    static void load(ViewContext ctx, ViewDesc viewDesc)
    {
        loadLayoutContext(ctx, viewDesc);
    }

    /**
     * Tries at most two contexts: the configured one, then "*".
     */
    private static void loadLayoutContext(ViewContext ctx, ViewDesc viewDesc)
    {
        if(loadLayoutContext(ctx, viewDesc, viewDesc.layoutContext)) return;
        // When the configured context already is "*", the fallback would repeat the identical
        // query, so the failure is raised at once.
        if("*".equals(viewDesc.layoutContext)) throw new NoSuchElementException(viewDesc.getViewName());
        if(loadLayoutContext(ctx, viewDesc, "*")) return;
        throw new NoSuchElementException(viewDesc.getViewName());
    }

    /**
     * Returns true when the query yields a row and the ViewDesc has been filled from it; false
     * leaves the caller to try another context or fail.
     */
    private static boolean loadLayoutContext(ViewContext ctx, ViewDesc viewDesc, String layoutContext)
    {
        // Profile "0" is the default; for any other profile, rows of profile 0 are also accepted
        // as a fallback.
        String accessProfile = ViewContexts.getAccessProfileFor(ctx);
        boolean isDefaultAccess = "0".equals(accessProfile);
        String layoutProfile = ViewContexts.getLayoutProfileFor(ctx);
        boolean isDefaultLayout = "0".equals(layoutProfile);
        // The ordering puts the specific profile ahead of profile 0, so fetching only the first
        // row picks it. For access profile 5, A.PROFILE_NR in(0,5) matches both rows and ABS(5)
        // sorts before 0; with profile 0, "=?" matches only profile 0.
        String sql = VIEW_DESC_QUERY //
            + "where V.VIEW_NAME=? " //
            + "and A.PROFILE_NR" + (isDefaultAccess ? "=?" : " in(0,?)") //
            + " and L.PROFILE_NR" + (isDefaultLayout ? "=?" : " in(0,?)") //
            + " and L.CONTEXT=? order by ABS(A.PROFILE_NR)desc,L.PROFILE_NR desc,L.CONTEXT desc)Q fetch first 1 rows only";
        // Bind values follow the placeholder order: view name, access profile, layout profile,
        // context. Both profiles are parsed with Integer.valueOf, so a non-numeric profile string
        // throws NumberFormatException before the query runs.
        return new ExtendedJdbcTemplate(ctx.getDataSource()).queryForOptionalObject(sql,
            (resultSet, rowNum) ->
            {
                try
                {
                    // Columns are 1-based in JDBC; each loader reads its block and returns the
                    // index of the first column it did not consume, so the call order must match
                    // the select list: type, capabilities, then layout.
                    int startColumnIndex = 1;
                    startColumnIndex = viewDesc.loadType(startColumnIndex, resultSet);
                    startColumnIndex = viewDesc.loadCap(startColumnIndex, resultSet);
                    viewDesc.loadLayout(startColumnIndex, resultSet);
                    return Boolean.TRUE;
                }
                catch(Throwable failure)
                {
                    // The mapper cannot declare checked exceptions, so failures are rethrown
                    // unchanged rather than wrapped.
                    throw sneakyThrow(failure);
                }
            }, viewDesc.getViewName(), Integer.valueOf(accessProfile), Integer.valueOf(layoutProfile), layoutContext).isPresent();
    }

    /**
     * Wirft die übergebene Ausnahme ungeprüft weiter.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is erased at runtime, so the original Throwable propagates as is; the
        // RuntimeException return type only lets callers write throw so the compiler treats the
        // branch as ending.
        throw (T)thrown;
    }
}
