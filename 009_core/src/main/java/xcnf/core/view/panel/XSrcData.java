package xcnf.core.view.panel;

import com.google.common.base.Strings;

import java.awt.Component;
import java.awt.Dialog;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.OkAbbCmdPanel;
import xcnf.core.view.query.Condition;

/**
 * represents a datasource hold as view model.
 */
public final class XSrcData {

    /**
     * the logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(XSrcData.class);

    /**
     * the view name.
     */
    private final String viewName;

    /**
     * the context to work in.
     */
    private final ViewContext context;

    /**
     * the view panel.
     */
    private ViewPanel viewPanel;

    /**
     * an additional title for the window.
     */
    private String titleAdd;

    /**
     * creates an instance by the viewName and the context.
     *
     * @param viewName the view name
     * @param context  the context
     */
    public XSrcData(String viewName, ViewContext context) {
        // The panel is not created here; it is built lazily on the first getSelected call.
        this.viewName = viewName;
        this.context = context;
    }

    /**
     * fetch the view model.
     *
     * @return the view model
     */
    public ViewModel getViewModel() {
        // Throws a NullPointerException until getSelected has created the panel.
        return viewPanel.getViewModel();
    }

    /**
     * adds a string to the window title.
     *
     * @param titleAdd the title to add
     */
    public void addToTitle(String titleAdd) {
        // Replaces any earlier addition; it is appended to the view title with no separator.
        this.titleAdd = titleAdd;
    }


    /**
     * get the array of selected row numbers.
     *
     * @param singleSelect if true use single selection in the get GUI
     * @param whereTerm    an optional where term to apply
     * @param locator      location of the calling GUI element (ie this might be a JDialog)
     * @return an array of selected row numbers
     */
    public int[] getSelected(boolean singleSelect, String whereTerm, Component locator) {
        try {
            // The panel is built only once and reused on later calls, so whereTerm and the
            // command-panel setup apply only to the first call.
            if (viewPanel == null) {
                ViewModel viewModel = ViewModelGenerators.generateViewModel(context, viewName, false, (context, viewDesc) -> {
                    // The command panel type is forced to OkAbbCmdPanel because the cancel check
                    // below casts to it.
                    viewDesc.setCmdPanelType(OkAbbCmdPanel.class.getName());
                    viewDesc.setCmdPanelParams(null);
                });
                viewModel.refresh(Condition.of(whereTerm));
                ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(context);
                vpg.setViewModel(viewModel);
                viewPanel = vpg.generateViewPanel();
                viewPanel.init();
                viewPanel.start();
            }
            // The panel is not yet in any window, so the owner is usually null; a new dialog is
            // created on every call, and setParentDialog points the panel at it.
            JDialog dialog = new JDialog(ViewPanels.findWindow(viewPanel), Dialog.ModalityType.APPLICATION_MODAL);
            dialog.getContentPane().add(viewPanel.getComponent());
            viewPanel.setParentDialog(dialog);
            dialog.pack();
            // Focus and selection mode are set after pack so that they act on a table that is
            // already laid out.
            viewPanel.getOptionalJTable().ifPresent(JComponent::requestFocus);
             viewPanel.getOptionalJTable().ifPresent(table -> table.getSelectionModel().setSelectionMode(singleSelect ? ListSelectionModel.SINGLE_SELECTION
                    : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION));
            String title = viewPanel.getViewDesc().getViewTitle() + Strings.nullToEmpty(titleAdd);
            dialog.setTitle(title);
            if (locator != null) {
                Utilities.centerDialogToReference(dialog, locator);
            }
            // Blocks until the dialog is hidden; it is disposed right away, but the selection
            // stays readable from the panel.
            dialog.setVisible(true);
            dialog.dispose();
            OkAbbCmdPanel cmd = (OkAbbCmdPanel)viewPanel.getCmdPanel();
            // A cancel or a missing command panel gives an empty array, the same result as an
            // empty selection.
            if (cmd == null || cmd.isCancelled()) {
                return new int[0];
            }
            return ViewPanels.selectedModelRowsOf(viewPanel);
        } catch (IOException exc) {
            // I/O failures are logged and turned into "nothing selected" rather than passed on to
            // the caller.
            Loggers.logMaskedThrowable(logger, exc);
            return new int[0];
        }
    }

    /**
     * creates a view model for the view name and refreshes it with the where term.
     *
     * @param context   the context
     * @param viewName  the view name
     * @param whereTerm an optional where term to apply
     * @return the refreshed view model
     * @throws IOException if the view model cannot be created or refreshed
     */
    public static ViewModel getViewModel(ViewContext context, String viewName, String whereTerm) throws IOException {
        ViewModel viewModel = ViewModelGenerators.generateViewModel(context, viewName, true, null);
        viewModel.refresh(Condition.of(whereTerm));
        return viewModel;
    }
}
