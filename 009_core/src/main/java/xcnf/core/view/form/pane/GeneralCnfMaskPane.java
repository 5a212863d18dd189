package xcnf.core.view.form.pane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlIn;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

/**
 * A mask made of sub masks, each a {@link DataPanel} of its own type (e.g. a {@link TableMaskPane}
 * or a link pane), shown as tabs (a single one on its own). The parameters (edited in view
 * XCNF_GCMP) are, optionally, {@code <dip>expression</dip>} (the mask can be used for a row only
 * if the expression holds for it) and {@code <other>...</other>} (further settings kept for the
 * mask builder), then per sub mask {@code <n>name</n><t>type</t><p>parameters</p>}.
 */
public class GeneralCnfMaskPane extends SimpleMaskPane implements DataPanel {

    private String dip;
    private String other;
    private final List<String> names = new ArrayList<>();
    private final List<String> types = new ArrayList<>();
    private final List<String> params = new ArrayList<>();
    private final List<DataPanel> subPanes = new ArrayList<>();
    private JComponent component;
    private JPanel container;

    public GeneralCnfMaskPane() {
        super(new BorderLayout());
    }

    @Override
    public void parseParams(String parameters, DataModel dataModel) {
        // The fields are reset after the superclass has parsed, so a second call keeps nothing of
        // the previous parameters.
        super.parseParams(parameters, dataModel);
        dip = null;
        other = null;
        names.clear();
        types.clear();
        params.clear();
        XmlIn in = new XmlIn(parameters);
        if (in.checkStartTag("dip")) {
            dip = in.readXmlContents("dip").trim();
            parseDipFilter("{i" + dip + "}", 0, true);
            // Assigned after parseDipFilter, so the call can't leave another value in it.
            myFilterIndex = -2;
        }
        if (in.checkStartTag("other")) {
            other = in.readXmlContents("other").trim();
        }
        // The order is fixed: dip, then other, then name and type pairs, each followed by optional
        // parameters ("" when left out).
        while (in.checkStartTag("n")) {
            names.add(in.readXmlContents("n").trim());
            if (!in.checkStartTag("t")) {
                // A name without a type throws, and so does any text left over at the end.
                throw new IllegalArgumentException("<t> expected after sub mask " + names.get(names.size() - 1));
            }
            types.add(in.readXmlContents("t").trim());
            params.add(in.checkStartTag("p") ? in.readXmlContents("p").trim() : "");
        }
        if (in.hasMore()) {
            throw new IllegalArgumentException("invalid parameters of mask pane at " + in.getPosition() + ": " + parameters);
        }
    }

    /** The condition of the mask, null if it has none. */
    public String getDip() {
        return dip;
    }

    /** The further settings kept for the mask builder, null if there are none. */
    public String getOther() {
        return other;
    }

    /** The names of the sub masks. */
    public List<String> getNames() {
        // These are the lists themselves, not copies, and the next parseParams clears them.
        return names;
    }

    /** The types (classes) of the sub masks. */
    public List<String> getTypes() {
        return types;
    }

    /** The parameters of the sub masks. */
    public List<String> getParams() {
        return params;
    }

    @Override
    public boolean enableStatus(int selectedRow) {
        // With no row selected, or with no condition, the mask can be used.
        return selectedRow < 0 || dip == null || evaluateDip(getModel(), selectedRow);
    }

    // ---- as mask of a view panel

    /** The sub masks are built when the pane is shown first. */
    @Override
    public void build(String name, int columns, ViewPanel viewPanel) {
        myName = name;
        myViewPanel = viewPanel;
        // Only marks the pane; deferredBuild makes the sub masks.
        toBeBuild = true;
    }

    @Override
    public void deferredBuild(int columns, ViewPanel viewPanel) {
        // A model set on the pane wins over the view panel's model.
        DataModel model = dataModel != null ? dataModel : viewPanel.getViewModel();
        List<MaskItem> maskItems = new ArrayList<>();
        show(buildSubPanes(viewPanel.getViewContext(), subPane -> subPane.getEditPanel(paramsOf(subPane), model, maskItems)),
                maskItems);
        toBeBuild = false;
    }

    /**
     * Builds the mask again from new parameters, e.g. after the mask builder changed a sub mask.
     */
    public void rebuild(ViewPanel viewPanel, String parameters) {
        parseParams(parameters, viewPanel.getViewModel());
        myViewPanel = viewPanel;
        deferredBuild(1, viewPanel);
    }

    /** Fills the fields and the sub masks showing linked views with the rows. */
    @Override
    public void fill(int[] rows, FillReason fillReason) {
        // Only the sub masks that are MaskPanes are filled; the other forms get no rows here.
        super.fill(rows, fillReason);
        for (DataPanel subPane : subPanes) {
            if (subPane instanceof MaskPane maskPane) {
                maskPane.fill(rows, fillReason);
            }
        }
    }

    @Override
    public boolean showPanel(ViewPanel viewPanel) {
        return subPanes.stream().anyMatch(subPane -> subPane instanceof MaskPane maskPane && maskPane.showPanel(viewPanel));
    }

    @Override
    public ViewPanel getDetailPanel(String linkName) {
        // The first sub mask that knows the link wins.
        for (DataPanel subPane : subPanes) {
            if (subPane instanceof MaskPane maskPane) {
                ViewPanel detail = maskPane.getDetailPanel(linkName);
                if (detail != null) {
                    return detail;
                }
            }
        }
        return null;
    }

    @Override
    public void close() {
        for (DataPanel subPane : subPanes) {
            if (subPane instanceof MaskPane maskPane) {
                maskPane.close();
            }
        }
    }

    @Override
    public boolean containsColumn(AbstractColumnDesc columnDesc) {
        return hasItemOfColumn(columnDesc);
    }

    // ---- as form

    @FunctionalInterface
    private interface PanelMaker {
        JPanel make(DataPanel subPane);
    }

    private String paramsOf(DataPanel subPane) {
        return params.get(subPanes.indexOf(subPane));
    }

    private List<JPanel> buildSubPanes(ViewContext ctx, PanelMaker maker) {
        // Cleared first, so a rebuild doesn't keep the sub masks of the last one. A type that
        // can't be made throws, and then no panel is built.
        subPanes.clear();
        for (String type : types) {
            try {
                Object subPane = ViewContexts.newInstanceOf(ctx, type, Object.class);
                if (!(subPane instanceof DataPanel dataPanel)) {
                    throw new IllegalArgumentException(type + " is no form of sub masks");
                }
                // A sub mask gets a view panel only if build or rebuild set one.
                if (subPane instanceof MaskPane maskPane && myViewPanel != null) {
                    maskPane.setViewPanel(myViewPanel);
                }
                subPanes.add(dataPanel);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
                throw new IllegalArgumentException("can't make sub mask of type " + type, exc);
            }
        }
        List<JPanel> panels = new ArrayList<>();
        // Panels are made only after every sub mask exists, because paramsOf finds the parameters
        // by the sub mask's index. That index matches the index in types, since the masks are
        // added in that order.
        for (DataPanel subPane : subPanes) {
            JPanel panel = maker.make(subPane);
            // A sub mask without a panel gets an empty one, so tab i still belongs to names i and
            // subPanes i.
            panels.add(panel == null ? new JPanel() : panel);
        }
        return panels;
    }

    private void show(List<JPanel> panels, List<MaskItem> maskItems) {
        setMaskItems(maskItems.toArray(MaskItem[]::new));
        // A single sub mask is shown without tabs.
        if (panels.size() == 1) {
            component = panels.get(0);
        } else {
            JTabbedPane tabbedPane = new JTabbedPane();
            for (int i = 0; i < panels.size(); i++) {
                tabbedPane.addTab(names.get(i), panels.get(i));
            }
            component = tabbedPane;
        }
        JPanel maskPanel = getMaskPanel();
        // The old content is removed and the layout is redone, so a rebuild replaces the mask.
        maskPanel.removeAll();
        maskPanel.add(component, BorderLayout.CENTER);
        maskPanel.revalidate();
        toBeBuild = false;
    }

    @Override
    public JPanel getEditPanel(String parameters, DataModel model, List<MaskItem> maskItems) {
        parseParams(parameters, model);
        // Items are collected apart first, so getMaskItem holds only this build's items; the
        // caller's list then gets them all.
        List<MaskItem> items = new ArrayList<>();
        show(buildSubPanes(model.getViewContext(), subPane -> subPane.getEditPanel(paramsOf(subPane), model, items)),
                items);
        maskItems.addAll(items);
        return getMaskPanel();
    }

    @Override
    public JPanel getMEditPanel(String parameters, DataModel model, List<MaskItem> maskItems, boolean allNew,
            boolean[] modified) {
        parseParams(parameters, model);
        List<MaskItem> items = new ArrayList<>();
        show(buildSubPanes(model.getViewContext(),
                subPane -> subPane.getMEditPanel(paramsOf(subPane), model, items, allNew, modified)), items);
        // Here maskItems may be null.
        if (maskItems != null) {
            maskItems.addAll(items);
        }
        return getMaskPanel();
    }

    @Override
    public JPanel getSelectPanel(String parameters, DataModel model, List<MaskItem> maskItems,
            SelectDialogPanel dialogPanel) {
        parseParams(parameters, model);
        List<MaskItem> items = new ArrayList<>();
        show(buildSubPanes(model.getViewContext(),
                subPane -> subPane.getSelectPanel(paramsOf(subPane), model, items, dialogPanel)), items);
        if (maskItems != null) {
            maskItems.addAll(items);
        }
        return getMaskPanel();
    }

    @Override
    public MaskItem[] getMaskItem() {
        return myMaskItems;
    }

    @Override
    public List<DataPanel> getDataPanels() {
        // A copy, so callers can't change the sub masks.
        return List.copyOf(subPanes);
    }

    /**
     * The select panes of the mask: the tabs that are select panes (e.g. of linked views) and the
     * select panes within the sub masks.
     */
    @Override
    public List<SelectPanel> getSelectPanel() {
        List<SelectPanel> selectPanes = new ArrayList<>();
        if (component instanceof JTabbedPane tabbedPane) {
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                if (tabbedPane.getComponentAt(i) instanceof SelectPanel selectPane) {
                    selectPanes.add(selectPane);
                }
            }
        } else if (component instanceof SelectPanel selectPane) {
            selectPanes.add(selectPane);
        }
        subPanes.forEach(subPane -> selectPanes.addAll(subPane.getSelectPanel()));
        return selectPanes;
    }

    @Override
    public boolean isAnyOn() {
        return subPanes.stream().anyMatch(DataPanel::isAnyOn);
    }

    /** Marks the tabs of the sub masks whose criteria are set, and the tab of the mask itself. */
    @Override
    public void checkSetTabColor() {
        if (component instanceof JTabbedPane tabbedPane) {
            // Bounded by both counts, so neither list is read past its end.
            for (int i = 0; i < Math.min(subPanes.size(), tabbedPane.getTabCount()); i++) {
                Component tab = tabbedPane.getComponentAt(i);
                if (tab instanceof JComponent tabComponent) {
                    TableMaskPane.markTab(tabComponent, subPanes.get(i).isAnyOn());
                }
            }
        }
        TableMaskPane.markTab(container, isAnyOn());
    }

    @Override
    public void setContainer(JPanel container) {
        this.container = container;
    }

    /** Gives the sub mask at the index the model of its linked view. */
    @Override
    public void setModel(ViewModel viewModel, int index) {
        // An index out of range is ignored; the same index is passed on to the sub mask.
        if (index >= 0 && index < subPanes.size()) {
            subPanes.get(index).setModel(viewModel, index);
        }
    }

    /** The tabs of the sub masks, or the single sub mask. */
    @Override
    public JComponent getComponent() {
        // Before the first build there are no tabs, so the mask panel is given.
        return component != null ? component : getMaskPanel();
    }
}
