package xcnf.core.view.form.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.builder.TableForm;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

/**
 * A mask whose form is laid out by its description ({@code <table>...</table>}, made with the mask
 * builder): fields, texts, buttons, images, choice fields and the panels of linked views placed
 * in the cells of a table layout.
 */
public class TableMaskPane extends SimpleMaskPane implements DataPanel {

    private String spec;
    private TableForm form;
    private JPanel container;
    /**
     * Models of linked views handed over by setModel; a selecting one makes isAnyOn true.
     */
    private final List<ViewModel> detailModels = new ArrayList<>();

    public TableMaskPane() {
        super(new BorderLayout());
    }

    /** The description of the form. */
    String getSpec() {
        return spec;
    }

    @Override
    public void parseParams(String params, DataModel dataModel) {
        super.parseParams(params, dataModel);
        // The whole parameter string is kept as the description of the form.
        spec = params;
    }

    /** The form is built when the pane is shown first. */
    @Override
    public void build(String name, int columns, ViewPanel viewPanel) {
        myName = name;
        myViewPanel = viewPanel;
        // Only name and panel are recorded; deferredBuild makes the form on the first fill.
        toBeBuild = true;
    }

    @Override
    public void deferredBuild(int columns, ViewPanel viewPanel) {
        // The pane's own model wins over the model of the view panel.
        DataModel model = dataModel != null ? dataModel : viewPanel.getViewModel();
        buildForm(Mode.NORMAL, viewPanel, model, null, false, null);
        toBeBuild = false;
    }

    private JPanel buildForm(Mode mode, ViewPanel viewPanel, DataModel model, SelectDialogPanel dialogPanel,
            boolean allNew, boolean[] modified) {
        try {
            form = TableForm.build(spec, mode, viewPanel, model, dialogPanel, allNew, modified);
        } catch (IOException exc) {
            // An unreadable description becomes an unchecked exception naming the mask.
            throw new IllegalArgumentException("invalid form of mask " + myName + ": " + exc.getMessage(), exc);
        }
        // The items of the new form replace the earlier ones, so each build drops those of the
        // last form.
        setMaskItems(form.getMaskItems().toArray(MaskItem[]::new));
        JPanel maskPanel = getMaskPanel();
        // Earlier content is removed before the new form is added, so rebuilding never stacks
        // forms.
        maskPanel.removeAll();
        maskPanel.add(form.getPanel(), BorderLayout.CENTER);
        // Revalidated so the layout takes up the new form while the panel is shown.
        maskPanel.revalidate();
        toBeBuild = false;
        return maskPanel;
    }

    /** Fills the fields and the panels of linked views with the row. */
    @Override
    public void fill(int[] rows, FillReason fillReason) {
        super.fill(rows, fillReason);
        // The form is null until built; before that there are no link panes to fill.
        if (form != null) {
            for (SimpleLinkPane linkPane : form.getLinkPanes()) {
                linkPane.fill(rows, fillReason);
            }
        }
    }

    @Override
    public boolean showPanel(ViewPanel viewPanel) {
        // Before the form is built no panel of a linked view can be shown.
        return form != null && form.getLinkPanes().stream().anyMatch(linkPane -> linkPane.showPanel(viewPanel));
    }

    @Override
    public ViewPanel getDetailPanel(String linkName) {
        if (form == null) {
            return null;
        }
        // The first link pane that has a detail panel of that name wins.
        for (SimpleLinkPane linkPane : form.getLinkPanes()) {
            ViewPanel detail = linkPane.getDetailPanel(linkName);
            if (detail != null) {
                return detail;
            }
        }
        return null;
    }

    @Override
    public void close() {
        if (form != null) {
            form.getLinkPanes().forEach(SimpleLinkPane::close);
        }
    }

    @Override
    public boolean containsColumn(AbstractColumnDesc columnDesc) {
        return hasItemOfColumn(columnDesc);
    }

    // ---- DataPanel

    @Override
    public JPanel getEditPanel(String params, DataModel model, List<MaskItem> maskItems) {
        parseParams(params, model);
        // Built at once, not deferred; the view panel comes from the model if it is a view model.
        JPanel panel = buildForm(Mode.NORMAL, viewPanelOf(model), model, null, false, null);
        // maskItems is appended to, not cleared, and must not be null here.
        maskItems.addAll(form.getMaskItems());
        return panel;
    }

    @Override
    public JPanel getMEditPanel(String params, DataModel model, List<MaskItem> maskItems, boolean allNew,
            boolean[] modified) {
        parseParams(params, model);
        JPanel panel = buildForm(Mode.MEDIT, viewPanelOf(model), model, null, allNew, modified);
        if (maskItems != null) {
            maskItems.addAll(form.getMaskItems());
        }
        return panel;
    }

    @Override
    public JPanel getSelectPanel(String params, DataModel model, List<MaskItem> maskItems,
            SelectDialogPanel dialogPanel) {
        parseParams(params, model);
        // dialogPanel must not be null: its view panel is used for the form.
        JPanel panel = buildForm(Mode.SELECT, dialogPanel.getViewPanel(), model, dialogPanel, false, null);
        if (maskItems != null) {
            maskItems.addAll(form.getMaskItems());
        }
        return panel;
    }

    private ViewPanel viewPanelOf(DataModel model) {
        // Other models fall back to the pane's view panel, which is null until build has set it.
        return model instanceof ViewModel viewModel ? viewModel.getViewPanel() : myViewPanel;
    }

    @Override
    public MaskItem[] getMaskItem() {
        return myMaskItems;
    }

    /** The form holds no further forms. */
    @Override
    public List<DataPanel> getDataPanels() {
        return List.of();
    }

    /** The select panes of the links in the form. */
    @Override
    public List<SelectPanel> getSelectPanel() {
        return form == null ? List.of() : form.getSelectPanes();
    }

    /** @return true if a criterion of a field or of a linked view of the form is set */
    @Override
    public boolean isAnyOn() {
        for (MaskItem maskItem : myMaskItems) {
            // Only toggle items carry a criterion; other items never count.
            if (maskItem instanceof ToggleMaskItem toggle && toggle.isOn()) {
                return true;
            }
        }
        return detailModels.stream().anyMatch(ViewModel::isSelectOn);
    }

    /** Marks the tab of the container the form is shown in when a criterion is set. */
    @Override
    public void checkSetTabColor() {
        markTab(container, isAnyOn());
    }

    /**
     * Colours the title of the tab showing the component when a criterion of it is set.
     */
    static void markTab(JComponent component, boolean on) {
        // Only a component lying directly in a tabbed pane gets marked.
        if (component != null && component.getParent() instanceof JTabbedPane tabbedPane) {
            int index = tabbedPane.indexOfComponent(component);
            if (index != -1) {
                // Null gives the tab back the default foreground of the tabbed pane.
                Color color = on ? XCNFSettings.getInstance().getEnabledColor() : null;
                tabbedPane.setForegroundAt(index, color);
            }
        }
    }

    @Override
    public void setContainer(JPanel container) {
        this.container = container;
    }

    /** Takes the model of a linked view whose select pane was built, to tell whether it selects. */
    @Override
    public void setModel(ViewModel viewModel, int index) {
        // Every call adds the model; a model handed over twice is kept twice.
        detailModels.add(viewModel);
    }

    @Override
    public JComponent getComponent() {
        return getMaskPanel();
    }
}
