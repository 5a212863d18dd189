package xcnf.core.view.importer.wizard;

import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.util.function.Supplier;

import xcnf.core.Global;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Merge view importer wizard.
 * <ul>
 * <li> If a {@link ViewDescModifier} <b>or</b> a {@link ColumnDescModifier} is present,
 * the import operation is performed on a <i>newly generated</i>
 * (and otherwise unused) {@link ViewPanel} using those {@link ViewDescModifier}
 * and {@link ColumnDescModifier}.
 * After the import has finished, a {@link ViewFrame} is generated
 * for this newly generated {@link ViewPanel}.
 * </li>
 *
 * <li>
 * If both {@link ViewDescModifier} <b>and</b> {@link ColumnDescModifier} are missing,
 * the import operation is performed using the generator view panel.
 * </li>
 * </ul>
 */
@Deprecated(since = "11.1")
public final class MergeViewImporterWizard extends AbstractMergeViewImporterWizard {

    /** Optional view modifier for the target view panel. */
    @ConfigurableField(editor = EditorSubclass.class, label = "View description modifier: ", optional = true)
    @EditorSubclass.EdOptsSubclass(iface = ViewDescModifier.class, shortenClassNames = false)
    private ViewDescModifier viewModifier;

    /** Optional column modifier for the target view panel. */
    @ConfigurableField(editor = EditorSubclass.class, label = "Column description modifier: ", optional = true)
    @EditorSubclass.EdOptsSubclass(iface = ColumnDescModifier.class, shortenClassNames = false)
    private ColumnDescModifier columnModifier;

    /** One-time supplied view panel for use as the target of the import operation. */
    private final Supplier<ViewPanel> targetViewPanelSupplier =
            Suppliers.memoize(() -> {
                // Memoized, so the target panel is chosen, and if needed generated and started, at
                // most once. doImport and doAfterFinished always see the same instance.
                if (null == getViewModifier() && null == getColumnModifier())
                    return getViewPanel(); // no modifiers available, generator view panel is used.
                // encountered at least one modifier - generate a new view panel
                ViewPanel modifiedTargetViewPanel = ViewPanelGenerator.generator(getViewPanel().getViewContext())
                        .viewName(getViewPanel().getViewName())
                        .viewModifier(getViewModifier())
                        .columnModifier(getColumnModifier())
                        .noData()
                        .generateViewPanel();
                // The generated panel holds no data and is initialized and started before it is
                // used as the import target.
                modifiedTargetViewPanel.init();
                modifiedTargetViewPanel.start();
                return modifiedTargetViewPanel;
            });

    /**
     * Creates a new instance.
     *
     * @param viewPanel invoker view panel
     */
    @ConfigurableConstructor
    public MergeViewImporterWizard(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewPanel viewPanel) {
        super(viewPanel);
    }

    public final ViewDescModifier getViewModifier() {
        return this.viewModifier;
    }

    public final ColumnDescModifier getColumnModifier() {
        return this.columnModifier;
    }

    @Override
    public ViewPanel getTargetViewPanel() {
        return this.targetViewPanelSupplier.get();
    }

    /**
     * The passed panel and params are not used. The import always runs on the target panel with
     * null params.
     */
    @Override
    public void doImport(ViewPanel viewPanel, String params) {
        ViewPanel targetViewPanel = getTargetViewPanel();
        // Deleted rows are shown on the target before the merge writes to it.
        targetViewPanel.getViewModel().setShowDeletedRows(true);
        super.doImport(targetViewPanel, null);
    }

    @Override
    protected void doAfterFinished(ViewModel invokerViewModel) {
        // With no modifiers the data went into the invoker's own panel, which is already on
        // screen, so no frame is generated.
        if (getViewPanel().equals(targetViewPanelSupplier.get()))
            return; // using the generator view panel of invoker. Nothing to do
        // encountered modified target view panel
        ViewFrame viewFrame = null;
        try {
            viewFrame = ViewFrameGenerator.generator(getTargetViewPanel().getViewContext())
                    .viewPanel(targetViewPanelSupplier.get())
                    .generateViewFrame();
            // validate lays out the frame's components before it is first shown.
            viewFrame.validate();
            viewFrame.setVisible(true);
        } catch (ViewGeneratorException exc) {
            Global.err(invokerViewModel.getViewContext(), exc);
        } finally {
            // Only a frame that was created but never shown is disposed.
            if (null != viewFrame && !viewFrame.isVisible())
                viewFrame.dispose();
        }
    }
}
