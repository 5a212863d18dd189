package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContexts;
import xcnf.core.util.Loggers;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.pane.LinkPane;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * The mask area of a view panel: one {@link MaskPane} per row of the view's tab model (view
 * XCNF_TAB: MASK_PANE, PANE_TYPE, PANE_PARAMS, PANE_COLUMNS). Several panes are shown as tabs, a single
 * pane on its own.
 */
public final class XTabbedPane implements TabbedPane {

    private static final Logger logger = LoggerFactory.getLogger(XTabbedPane.class);

    private final List<MaskPane> maskPanes = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private JTabbedPane tabbedPane;
    private JComponent component;
    private SimpleViewPanel viewPanel;

    /**
     * Builds the panes of the view's tab model.
     *
     * @return the component of the mask area, null if the view has no mask pane
     */
    public JComponent build(CnfView cnfView, SimpleViewPanel viewPanel) {
        this.viewPanel = viewPanel;
        ViewModel tabModel = cnfView.getTabModel();
        ViewModel viewModel = viewPanel.getViewModel();
        for (int row = 0; row < tabModel.getRowCount(); row++) {
            // A missing title becomes the empty string; titles are stored trimmed.
            String title = Objects.toString(ViewModels.getValueAt(tabModel, row, "MASK_PANE", String.class), "").trim();
            String type = ViewModels.getValueAt(tabModel, row, "PANE_TYPE", String.class);
            // The pane takes its parameters (PANE_PARAMS); a link pane may name its link in
            // PANE_SPEC only.
            String spec = Objects.toString(ViewModels.getValueAt(tabModel, row, "PANE_PARAMS", String.class),
                    Objects.toString(ViewModels.getValueAt(tabModel, row, "PANE_SPEC", String.class), ""));
            Number columns = ViewModels.getValueAt(tabModel, row, "PANE_COLUMNS", Number.class);
            // Rows without a type get no pane and no title, so a pane's index can differ from its
            // tab-model row.
            if (type == null) {
                continue;
            }
            try {
                // The type is trimmed and created as a MaskPane through the view context.
                MaskPane maskPane = ViewContexts.newInstanceOf(viewPanel.getViewContext(), type.trim(), MaskPane.class);
                maskPane.setViewPanel(viewPanel);
                maskPane.parseParams(spec, viewModel);
                // Without PANE_COLUMNS the pane is laid out in one column.
                maskPane.build(title, columns == null ? 1 : columns.intValue(), viewPanel);
                maskPanes.add(maskPane);
                // titles runs parallel to maskPanes; the same index names a pane, its title and
                // its tab.
                titles.add(title);
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
                // Only creation failures are wrapped here; exceptions from parseParams or build
                // pass unchanged.
                throw new IllegalArgumentException("can't create mask pane " + type + " of view " + viewPanel.getViewName(), exc);
            }
        }
        // With no pane, tabbedPane stays null and every tab call does nothing.
        if (maskPanes.isEmpty()) {
            return null;
        }
        // A single pane is shown without tabs; its index is then always 0.
        if (maskPanes.size() == 1) {
            component = maskPanes.get(0).getComponent();
        } else {
            tabbedPane = new JTabbedPane();
            for (int i = 0; i < maskPanes.size(); i++) {
                JPanel tab = new JPanel(new BorderLayout());
                tab.add(maskPanes.get(i).getComponent(), BorderLayout.CENTER);
                tabbedPane.addTab(titles.get(i), tab);
            }
            component = tabbedPane;
        }
        // Link panes are connected only once all panes and any tabs are in place, with their
        // index.
        for (int i = 0; i < maskPanes.size(); i++) {
            if (maskPanes.get(i) instanceof LinkPane linkPane) {
                linkPane.connect(this, i);
            }
        }
        return component;
    }

    public JComponent getComponent() {
        return component;
    }

    @Override
    public Optional<JTabbedPane> getTabbedPane() {
        return Optional.ofNullable(tabbedPane);
    }

    /** @return true if the panes are shown as tabs */
    public boolean hasTabs() {
        return tabbedPane != null;
    }

    public int getTabCount() {
        return maskPanes.size();
    }

    public int getSelectedIndex() {
        // -1 only when there is no pane.
        return tabbedPane != null ? tabbedPane.getSelectedIndex() : maskPanes.isEmpty() ? -1 : 0;
    }

    public void setSelectedIndex(int index) {
        if (tabbedPane != null) {
            tabbedPane.setSelectedIndex(index);
        }
    }

    public String getTitleAt(int index) {
        return tabbedPane != null ? tabbedPane.getTitleAt(index) : titles.get(index);
    }

    public void setTitleAt(int index, String title) {
        // The title is kept even without tabs, so getTitleAt answers for the single pane.
        titles.set(index, title);
        if (tabbedPane != null) {
            tabbedPane.setTitleAt(index, title);
        }
    }

    public void setEnabledAt(int index, boolean enabled) {
        if (tabbedPane != null) {
            tabbedPane.setEnabledAt(index, enabled);
        }
    }

    /** The shown pane: the single pane, or the pane of the selected tab. */
    public MaskPane getMaskPane() {
        int index = getSelectedIndex();
        return index < 0 ? null : maskPanes.get(index);
    }

    public MaskPane getMaskPaneAt(int index) {
        return maskPanes.get(index);
    }

    /** Fills the shown pane with the selected rows and enables the tabs for them. */
    public void fill(MaskPane.FillReason fillReason) {
        int[] selected = ViewPanels.selectedModelRowsOf(viewPanel);
        // Panes get a row only when exactly one row is selected, else -1.
        int row = selected.length == 1 ? selected[0] : -1;
        for (int i = 0; i < maskPanes.size(); i++) {
            setEnabledAt(i, maskPanes.get(i).enableStatus(row));
        }
        MaskPane shown = getMaskPane();
        if (shown != null) {
            // Only the shown pane is filled; the others keep their content.
            shown.fill(selected, fillReason);
        }
    }

    /** Selects the tab of the given title. */
    public void activateTab(String tabName) {
        // Titles are matched exactly against the trimmed titles.
        int index = titles.indexOf(tabName);
        if (index >= 0) {
            setSelectedIndex(index);
        }
    }

    /** Selects the pane showing the column and returns it, null if no pane shows it. */
    public MaskPane showColumn(String columnName) {
        ViewModel viewModel = viewPanel.getViewModel();
        int column = viewModel.findColumn(columnName);
        if (column < 0) {
            return null;
        }
        AbstractColumnDesc columnDesc = viewModel.getColumnDesc(column);
        for (int i = 0; i < maskPanes.size(); i++) {
            if (maskPanes.get(i).containsColumn(columnDesc)) {
                setSelectedIndex(i);
                return maskPanes.get(i);
            }
        }
        return null;
    }

    /** Selects the pane showing the given model column. */
    public void setFocusAt(int row, int column) {
        // The row is not used; only the column decides the pane.
        showColumn(viewPanel.getViewModel().getColumnName(column));
    }

    /** Selects the pane showing the given panel; true if one does. */
    public boolean showPanel(ViewPanel panel) {
        for (int i = 0; i < maskPanes.size(); i++) {
            if (maskPanes.get(i).showPanel(panel)) {
                setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    /** The detail panel of the link, built if needed; null if no pane shows the link. */
    public ViewPanel getDetailPanel(String linkName) {
        for (MaskPane maskPane : maskPanes) {
            ViewPanel detail = maskPane.getDetailPanel(linkName);
            if (detail != null) {
                return detail;
            }
        }
        return null;
    }

    /** The detail panel of the pane at the index, null if that pane shows no link. */
    public ViewPanel getDetailPanel(int index) {
        return maskPanes.get(index) instanceof LinkPane linkPane ? linkPane.getEmbeddedViewPanel(true) : null;
    }

    /** The link name of the shown pane, null if it shows no link. */
    public String currentLink() {
        // A link pane without a name gives "", so null means the shown pane is no link pane.
        return getMaskPane() instanceof LinkPane linkPane ? Objects.toString(linkPane.getLinkName(), "") : null;
    }

    /** The detail panel of the shown pane, null if it shows none. */
    public ViewPanel getCurrentPanel() {
        return getMaskPane() instanceof LinkPane linkPane ? linkPane.getEmbeddedViewPanel() : null;
    }

    /**
     * The detail panel of the pane that shows the given panel, else that of the shown pane.
     */
    public ViewPanel getCurrentPanel(SimpleViewPanel panel) {
        for (MaskPane maskPane : maskPanes) {
            if (maskPane instanceof LinkPane linkPane && linkPane.getEmbeddedViewPanel() != null
                    && maskPane.showPanel(panel)) {
                return linkPane.getEmbeddedViewPanel();
            }
        }
        return getCurrentPanel();
    }

    private List<ViewPanel> getEmbeddedPanels() {
        List<ViewPanel> panels = new ArrayList<>();
        for (MaskPane maskPane : maskPanes) {
            if (maskPane instanceof LinkPane linkPane && linkPane.getEmbeddedViewPanel() != null) {
                panels.add(linkPane.getEmbeddedViewPanel());
            }
        }
        return panels;
    }

    private boolean allPanes(Predicate<MaskPane> check) {
        return maskPanes.stream().allMatch(check);
    }

    public boolean checkForModification() {
        // anyMatch stops at the first modified pane; later panes are not asked.
        return maskPanes.stream().anyMatch(MaskPane::checkForModification);
    }

    public boolean isAnyModifiedRecursive() {
        return getEmbeddedPanels().stream().anyMatch(ViewPanel::isModifiedRecursive);
    }

    /** Asks every pane; the first cancel wins. */
    public Viewlet.SaveType checkForSave(boolean reload) {
        Viewlet.SaveType result = Viewlet.SaveType.NONE;
        for (MaskPane maskPane : maskPanes) {
            Viewlet.SaveType paneResult = maskPane.checkForSave(reload);
            // A cancel returns at once and later panes are not asked. Otherwise the last answer
            // other than NONE wins, e.g. SAVE then NONE gives SAVE.
            if (paneResult == Viewlet.SaveType.CANCEL) {
                return paneResult;
            }
            if (paneResult != Viewlet.SaveType.NONE) {
                result = paneResult;
            }
        }
        return result;
    }

    /** @return true if a detail has an empty not-null column; its pane is selected */
    public boolean checkNotNull() {
        for (int i = 0; i < maskPanes.size(); i++) {
            ViewPanel detail = maskPanes.get(i) instanceof LinkPane linkPane ? linkPane.getEmbeddedViewPanel() : null;
            if (detail != null && detail.checkNotNullRecursive()) {
                setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    public boolean validateDetails() {
        // allMatch stops at the first failing pane; with no pane the result is true.
        return allPanes(maskPane -> maskPane.validate(true));
    }

    public boolean deepValidation() {
        return allPanes(MaskPane::deepValidation);
    }

    /** Stores the data of all panes. */
    public void doStore() {
        for (MaskPane maskPane : maskPanes) {
            try {
                maskPane.store();
            } catch (Exception exc) {
                // The first failure stops the loop, so later panes are not stored.
                throw new IllegalStateException("can't store mask pane of " + viewPanel.getViewName(), exc);
            }
        }
    }

    public void doConfirm() {
        maskPanes.forEach(MaskPane::confirm);
    }

    public void afterCommit() {
        maskPanes.forEach(MaskPane::afterCommit);
    }

    public void saveSelection() {
        maskPanes.forEach(MaskPane::saveSelection);
    }

    public void restoreSelection() {
        maskPanes.forEach(MaskPane::restoreSelection);
    }

    public void saveLayout() {
        maskPanes.forEach(MaskPane::doSaveLayout);
    }

    /** Refreshes the details of the shown pane. */
    public void refresh() {
        MaskPane shown = getMaskPane();
        if (shown != null) {
            shown.doRefresh(true);
        }
    }

    /** Refreshes the panes depending on the given columns of the view; true if one was. */
    public boolean refreshLov(int[] columns) {
        boolean refreshed = false;
        for (MaskPane maskPane : maskPanes) {
            // |= rather than || so every pane is refreshed, not just up to the first that was.
            refreshed |= maskPane.refreshLov(columns, true);
        }
        return refreshed;
    }

    /** Empties the detail panes, so they are loaded again for the next selection. */
    public void invalidateLinks() {
        for (MaskPane maskPane : maskPanes) {
            if (maskPane instanceof LinkPane) {
                // Filling with no rows and CLEAR_PANE empties the pane.
                maskPane.fill(new int[0], MaskPane.FillReason.CLEAR_PANE);
            }
        }
    }

    @Override
    public void close() {
        for (MaskPane maskPane : maskPanes) {
            try {
                maskPane.close();
            } catch (RuntimeException exc) {
                // A failing pane is logged so the remaining panes are still closed.
                Loggers.logIgnoredThrowable(logger, exc);
            }
        }
    }
}
