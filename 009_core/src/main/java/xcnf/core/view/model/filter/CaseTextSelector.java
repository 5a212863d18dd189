package xcnf.core.view.model.filter;

import xcnf.core.view.model.ViewModel;

/**
 * A {@link TextSelector} that tells upper and lower case apart (filter type 7).
 */
final class CaseTextSelector extends TextSelector {

    CaseTextSelector(ViewModel model, int columnIndex) {
        // The flags passed here are the only difference from TextSelector.
        super(model, columnIndex, false, true);
    }
}
