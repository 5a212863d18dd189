/*
 * Builds a view model over XCNF_TAB for one view name and filter value, dropping rows by a status
 * bit mask and dropping link tabs whose detail view is not viewable for the context's access
 * profile, with results ordered by PANE_POSITION.
 */
package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.form.pane.LinkPane;
import xcnf.core.view.model.ViewModel;

public final class TabModelGenerators
{

    private TabModelGenerators()
    {}

    public static ViewModel createCnfTabModel(final ViewContext ctx,
                                              final String viewName,
                                              int filterValue,
                                              boolean selMode,
                                              int selMask,
                                              int noSelMask)
    {
        ViewModelGenerator<?> vgen = ViewModelGenerator.generator(ctx).viewName("XCNF_TAB");
        // quotes are doubled so the view name stays a single SQL literal
        vgen.andWhere("VIEW_NAME='" + String.valueOf(viewName).replace("'", "''") + "'");
        vgen.andWhere("FILTER_VALUE=" + filterValue);
        String sel;
        // selMode picks which mask applies. A row stays only if none of the mask's bits are set in
        // status, with a null status taken as 0. With mask 4, status 6 is dropped (6 & 4 = 4) and
        // status 3 is kept.
        if (selMode) {
            sel = "bitand(cast(coalesce(status,0) as INTEGER)," + selMask + ")=0";
        } else {
            sel = "bitand(cast(coalesce(status,0) as INTEGER)," + noSelMask + ")=0";
        }
        vgen.andWhere(sel);
        // Only LinkPane tabs whose PANE_SPEC matches a link from this view get a capability value.
        // A viewable value of 'x' counts as 1, other values are cast to integers, and a null value
        // becomes 0. The outer coalesce yields 1 when no capability row matches, so such tabs are
        // kept.
        String whereTerm = "1=coalesce(" +
                           "(select coalesce(case when c.viewable='x' then 1 else cast(c.viewable as INTEGER)end,0) " +
                           "from xcnf_view_cap_v c" +
                           " join xcnf_link l on c.view_name=l.detail_view" +
                           " where l.master_view=t.view_name" +
                           " and c.profile_nr=" + ViewContexts.getAccessProfileFor(ctx) +
                           " and t.pane_type='" + LinkPane.class.getName() + "'" +
                           " and t.PANE_SPEC like l.LINK_NAME),1)";
        vgen.andWhere(whereTerm);
        vgen.addOrderBy("PANE_POSITION");
        return vgen.generateViewModel();
    }

}
