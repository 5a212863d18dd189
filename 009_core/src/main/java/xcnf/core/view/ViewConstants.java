/*
 * Gathers the view names used across the code as string constants, so they can be referenced by
 * name instead of literal; each constant's value is the exact view name string, for example
 * XCNF_VIEW_LAYOUT for the layout view.
 */
package xcnf.core.view;

public interface ViewConstants
{
    public static final String APP_SAMPLING_VIEW_NAME = "APP_SAMPLING";
    public static final String X_CONSTRAINT_VIEW_VIEW_NAME = "XConstraintView";
    public static final String XCNF_PROFILE_VIEW_NAME = "XCNF_PROFILE";
    public static final String XCNF_VIEW_LAYOUT_VIEW_NAME = "XCNF_VIEW_LAYOUT";
    public static final String XCNF_DICT_ITEM_VIEW_NAME = "XCNF_DICT_ITEM";
    public static final String XD_DIAGRAMM_KONFIGURATION_VIEW_NAME = "XD_DIAGRAMM_KONFIGURATION";
    public static final String XD_KURVE_VIEW_NAME = "XD_KURVE";
    public static final String XDBA_CONS_COLUMNS_VIEW_NAME = "XDBA_CONS_COLUMNS";
    public static final String XDBA_CONSTRAINTS_VIEW_NAME = "XDBA_CONSTRAINTS";
    public static final String X_LAYOUT_PROFILE_VIEW_NAME = "XLayoutProfile";
}
