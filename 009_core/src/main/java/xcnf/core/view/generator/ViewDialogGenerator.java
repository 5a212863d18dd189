package xcnf.core.view.generator;

import java.awt.Dialog;
import java.awt.Window;

import xcnf.core.context.ViewContext;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.panel.ViewPanel;

/**
 * Generates a dialog that shows the panel of a view: the panel set with
 * {@link #viewPanel(ViewPanel)} or one generated for the configured view.
 */
public class ViewDialogGenerator extends ViewPanelGenerator<ViewDialogGenerator> {

    protected ViewDialogGenerator(final ViewContext ctx) {
        super(ctx);
    }

    public static ViewDialogGenerator generator(final ViewContext ctx) {
        return new ViewDialogGenerator(ctx);
    }

    /**
     * Makes a modal dialog; a panel generated here is initialized and started, a given one is
     * shown as it is.
     *
     * @param owner the owner of the dialog.
     * @return the dialog, not yet visible.
     */
    public ViewDialog makeViewDialog(final Window owner) throws ViewGeneratorException {
        // Starts only a panel generated here, so a panel set with viewPanel is shown without being
        // started.
        return makeViewDialog(owner, true, myViewPanel == null);
    }

    /**
     * @param owner the owner of the dialog.
     * @param modal whether the dialog blocks its owner.
     * @param start whether the panel is started.
     * @return the dialog, not yet visible.
     */
    public ViewDialog makeViewDialog(final Window owner, final boolean modal, final boolean start) throws ViewGeneratorException {
        // DOCUMENT_MODAL blocks only windows of the owner's document, not the whole application.
        return makeViewDialog(owner, modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS, start);
    }

    /**
     * @param owner the owner of the dialog.
     * @param modalityType the modality of the dialog.
     * @param start whether the panel is started; a panel generated here is
     *            initialized in any case.
     * @return the dialog, not yet visible.
     * @throws ViewGeneratorException if the user may not see the view; the user has been told.
     */
    public ViewDialog makeViewDialog(final Window owner, final Dialog.ModalityType modalityType, final boolean start) throws ViewGeneratorException {
        // Decided before myViewPanel is set below. A later call on this generator reuses that
        // panel without generating or initializing it again.
        final boolean generated = myViewPanel == null;
        final ViewPanel viewPanel = generated ? generateViewPanel() : myViewPanel;
        myViewPanel = viewPanel;
        // The check runs before any dialog is created, so a denied view opens no window, though
        // the panel stays stored in myViewPanel.
        if (!checkForOpen(viewPanel)) {
            throw new ViewGeneratorException("access to view " + viewPanel.getViewName() + " denied");
        }
        // The modal flag only has to match; setModalityType then sets the exact type.
        final ViewDialog viewDialog = new ViewDialog(owner, modalityType != Dialog.ModalityType.MODELESS);
        viewDialog.setModalityType(modalityType);
        if (generated) {
            viewPanel.init();
        }
        if (start) {
            viewPanel.start();
        }
        viewDialog.setViewPanel(viewPanel);
        viewDialog.setTitle(viewPanel.getViewModel().getCurrentTitle());
        viewDialog.pack();
        return viewDialog;
    }
}
