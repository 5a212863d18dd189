/*
 * Adds bitmask matching to the single-choice link controller: after the parent parses the
 * parameters, each enabling value is turned into a long mask. The link is enabled when any
 * selected row's column value, read as a long, shares at least one bit with any mask.
 */
package xcnf.core.view.link;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanels;

/** single choice link controller matching the column value against bitmasks (bitwise AND) */
public final class SingleChoiceAndLinkController extends SingleChoiceLinkController {
    
    private long[] enablingBitmasks;
    
    public SingleChoiceAndLinkController() { }
    
    @Override
    public final void parseParams(final String params) { super.parseParams(params); transformEnablingValuesToBitmasks(); }
    
    private final void transformEnablingValuesToBitmasks() {
        // Values must be decimal longs, or parseLong throws; clearing the string set leaves only
        // the masks in use.
        enablingBitmasks = enablingValues.stream().mapToLong(Long::parseLong).toArray(); enablingValues.clear();        
    }
    
    @Override
    protected boolean checkConditionOnSelectedRows() {
        final ViewModel viewModel = getControllingViewPanel().getViewModel();
        if (ViewModels.isEmpty(viewModel)) { return false; }
        final int[] selected = ViewPanels.selectedModelRowsOf(getControllingViewPanel());
        for (final int element : selected) {
            final Object   key    = ViewModels.getOptionalValueAtQuietly(viewModel, element, getColumnName()).orElse(null);
            // A missing or non-numeric value becomes 0 and matches no mask; for example, 6 against
            // mask 4 gives 6 & 4 = 4, so it matches.
            long           keyValue = key instanceof Number ? ((Number) key).longValue() : 0;
            for (final long bitmask  : enablingBitmasks   ) { if ((keyValue & bitmask) != 0) { return true; } }
        }
        return false;
    }
}
