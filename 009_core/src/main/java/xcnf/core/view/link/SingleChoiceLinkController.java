/*
 * Enables a link when any selected row of the controlling panel holds one of the configured values
 * in the configured column, and the controlling view model has no unsaved changes. parseParams
 * splits the parameter string on whitespace: the first token is skipped, the second names the
 * column, and the rest are the enabling values. control() evaluates the current selection and
 * hands the result to controlLink.
 */
package xcnf.core.view.link;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanels;

/** single choice link controller */
public   class SingleChoiceLinkController extends EventBasedLinkController {
    
final transient Logger     logger = LoggerFactory. getLogger (getClass());
    final LinkControl    linkControl = new AbstractLinkController.SimpleLinkControl(this);
    private String      myColumnName;
    protected final Set<String>
                  enablingValues = new     HashSet<>();
    
    protected final LinkControl getLinkControl() {
        return linkControl;
    }
    
    @Override
    public void parseParams(final String params) {
        // Example: "Ctrl STATUS A B" sets the column to STATUS and the values to {A, B}; with
        // fewer than three tokens an IllegalArgumentException is thrown.
        final Iterator<String> parameters = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(params).iterator();
        parameters.next(); if (!parameters.hasNext()) { throw newIllegalArgumentException(params); }
        this.myColumnName = parameters.next();
        while (parameters.hasNext()) {
            enablingValues.add(parameters.next());
        }
        if (enablingValues.isEmpty()) {
            throw newIllegalArgumentException(params);
        }
    }
    private static IllegalArgumentException newIllegalArgumentException(final String params) {
        final String msg = "Requires at least 3 parameters, i.e. <Link Ctrl Class> <Column Name> <Column Value>+: ";
        return new IllegalArgumentException(msg + params);
    }
    @Override
    public void control() { controlLink(checkConditionOnSelectedRows()); }
    @Override
    protected void controlLink(final boolean enable) {
        logger        .debug("control link {}", enable);
        // Unsaved edits in the controlling model keep the link disabled whatever the selection.
        linkControl.setEnabled(enable && !getControllingViewPanel().getViewModel().isModified());
    }
    protected final String   getColumnName()                 { return myColumnName; }
    protected boolean checkConditionOnSelectedRows() {
        final ViewModel viewModel = getControllingViewPanel().getViewModel();
        if (ViewModels.isEmpty(viewModel)) { return false; }
        final int[] selected = ViewPanels.selectedModelRowsOf(getControllingViewPanel());
        // Values are compared as strings, so Integer 3 matches the parameter "3", and a null cell
        // becomes "null".
        return IntStream.of(selected).anyMatch(rowIndex -> enablingValues.contains(Objects.toString(ViewModels.getOptionalValueAtQuietly(viewModel, rowIndex, myColumnName, Object.class).orElse(null))));
    }
}
