package xcnf.core.view.panel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.generator.TabModelGenerators;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ForwardingViewModel;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.ExtendedFilterModel;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * The configuration of the table and masks of a view: the grid of its columns and the tabs of its
 * mask area (view XCNF_TAB), read for one filter value (1: masks, 2: select masks), with the
 * fields placed in each mask.
 *
 * <p>A grid of columns ({@link GridColumnModel}) is given out collapsed: only the present columns
 * (shown, sorted by, offered as filter), in the order of their positions. Expanded it shows all
 * columns, e.g. to be edited.
 */
public class CnfView {

    private final String viewName;
    private final ViewModel viewModel;
    private final ViewModel gridModel;
    private final int tabFilter;
    private final boolean selectMode;
    private ViewModel tabModel;
    private ViewModel shownGridModel;
    private MaskLayoutModel columnModel;
    private MaskFilterModel availableModel;
    private ViewPanel availablePanel;
    private ViewPanel tabPanel;
    private final Map<String, MaskFilterModel> maskModels = new HashMap<>();
    private final Map<MaskFilterModel, ViewPanel> maskPanels = new HashMap<>();

    /**
     * @param viewName the view whose tabs are configured, null if only the grid is used
     * @param viewModel the model of the view
     * @param gridModel the grid of the columns, or the placement of the selectors
     *            ({@link CriteriaModel})
     * @param tabFilter FILTER_VALUE of the tabs
     * @param selectMode true for the tabs of the select masks
     */
    public CnfView(String viewName, ViewModel viewModel, ViewModel gridModel, int tabFilter, boolean selectMode) {
        this.viewName = viewName;
        this.viewModel = viewModel;
        this.gridModel = gridModel;
        this.tabFilter = tabFilter;
        this.selectMode = selectMode;
    }

    public String getViewName() {
        return viewName;
    }

    public int getTabFilter() {
        return tabFilter;
    }

    /** The model of the view. */
    protected final ViewModel getViewModel() {
        return viewModel;
    }

    /**
     * The grid of the columns; a {@link GridColumnModel} is given out collapsible, see the class
     * description.
     */
    public ViewModel getGridModel() {
        // Only a GridColumnModel gets the collapsible wrapper; any other grid, such as a
        // CriteriaModel, is handed out as given.
        if (!(gridModel instanceof GridColumnModel)) {
            return gridModel;
        }
        // The wrapper is built once and kept, so later calls see the same expanded state.
        if (shownGridModel == null) {
            ExpandableModel expandable = new ExpandableModel(gridModel);
            GridFilterModel filterModel = new GridFilterModel(expandable);
            filterModel.preInit();
            // The rows are mapped once before the hook is set, so building the model never goes
            // through onChange.
            filterModel.remap(false);
            // expanding or collapsing changes the rows shown at once
            expandable.onChange = () -> filterModel.remap(true);
            shownGridModel = filterModel;
        }
        return shownGridModel;
    }

    /**
     * The placement of the fields in the masks, whose changes are saved: the given
     * {@link CriteriaModel}, else that of the columns of the view.
     */
    public ViewModel getColumnModel() {
        return layoutModel();
    }

    private MaskLayoutModel layoutModel() {
        if (columnModel == null) {
            // A grid that is itself a MaskLayoutModel serves as the placement. Otherwise the
            // columns' placement is built once. Every mask model and the available model share
            // this base, so their changes meet in one model.
            columnModel = gridModel instanceof MaskLayoutModel layout ? layout
                    : new ColumnMaskModel(viewModel.getViewContext(), viewModel.getAllColumnDescs(), selectMode);
        }
        return columnModel;
    }

    /**
     * The tabs of the view, read on first use with the select and mask masks of the view's access
     * profile.
     */
    public ViewModel getTabModel() {
        if (tabModel == null) {
            ViewDesc viewDesc = viewModel.getViewDesc();
            // Read once. setTabModel replaces it, but the mask models already built stay keyed by
            // their mask names.
            tabModel = TabModelGenerators.createCnfTabModel(viewModel.getViewContext(), viewName, tabFilter, selectMode,
                    viewDesc.getSelectMask(viewModel.getViewContext()), viewDesc.getMaskMask(viewModel.getViewContext()));
        }
        return tabModel;
    }

    /**
     * Sets tabs built elsewhere (e.g. joined from several views); they get the given view
     * description.
     */
    public void setTabModel(ViewModel tabModel, ViewDesc viewDesc) {
        tabModel.setViewDesc(viewDesc);
        this.tabModel = tabModel;
    }

    /** The panel of the tabs, e.g. to edit a tab. */
    public ViewPanel getTabPanel() {
        if (tabPanel == null) {
            tabPanel = makePanel(getTabModel(), false);
        }
        return tabPanel;
    }

    private String maskNameOf(int tabIndex) {
        return ViewModels.getValueAt(getTabModel(), tabIndex, "MASK_PANE", String.class);
    }

    /**
     * The fields of the mask of a tab.
     *
     * @param tabIndex the row of the tab in the tab model
     */
    public ExtendedFilterModel getMaskModel(int tabIndex) {
        // Mask models are keyed by the mask name, not by the tab index. Tabs that name the same
        // mask share one model, and a tab keeps its model when the tab rows are reordered.
        return maskModels.computeIfAbsent(maskNameOf(tabIndex), name -> new MaskFilterModel(layoutModel(), name));
    }

    /** The panel of the fields of the mask of a tab. */
    public ViewPanel getMaskPanel(int tabIndex) {
        // Keyed by the model, so tabs sharing a mask also share a panel. The cast holds because
        // getMaskModel only creates MaskFilterModel instances.
        return maskPanels.computeIfAbsent((MaskFilterModel) getMaskModel(tabIndex), model -> makePanel(model, true));
    }

    /**
     * Lets the fields of the tab's mask, whose name changed, be found under its new name.
     *
     * @param tabIndex the row of the tab in the tab model
     * @param maskPane the new name of the mask
     */
    public void updateMaskModel(int tabIndex, String maskPane) {
        // These are the mask names of all tabs as they are now, the new name included.
        Set<String> names = IntStream.range(0, getTabModel().getRowCount()).mapToObj(this::maskNameOf)
                .collect(Collectors.toSet());
        // the model kept under a name no tab has any more is the renamed one
        maskModels.keySet().stream().filter(name -> !names.contains(name)).findFirst().ifPresent(oldName -> {
            // Only the first name that no tab uses is taken over. When every kept name is still in
            // use, nothing changes. A model already kept under maskPane is replaced.
            MaskFilterModel model = maskModels.remove(oldName);
            model.rename(maskPane);
            maskModels.put(maskPane, model);
            // Runs after the rename, so the renumbered places are written under the new name.
            model.mapToBase();
        });
    }

    /** The fields in no mask, and an empty place. */
    public ViewModel getAvailableModel() {
        if (availableModel == null) {
            availableModel = new MaskFilterModel(layoutModel(), null);
            // The fields in no mask are shown ordered by ATT. The empty row sorts among them as
            // "<empty>".
            availableModel.sort(MaskLayoutModel.ATT, true);
        }
        return availableModel;
    }

    /** The panel of the fields in no mask. */
    public ViewPanel getAvailablePanel() {
        if (availablePanel == null) {
            availablePanel = makePanel(getAvailableModel(), true);
        }
        return availablePanel;
    }

    private static ViewPanel makePanel(ViewModel model, boolean start) {
        // A panel can't be generated without a view description, so a missing one fails here with
        // a message rather than inside the generator.
        return makePanel(model, Objects.requireNonNull(model.getViewDesc(), "model without view description"), start);
    }

    /**
     * Builds and initialises the panel of a model; started if asked.
     */
    static ViewPanel makePanel(ViewModel model, ViewDesc viewDesc, boolean start) {
        ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(model.getViewContext());
        generator.setViewModel(model, viewDesc);
        try {
            ViewPanel panel = generator.generateViewPanel();
            // init comes before start. Mask and available panels are started; the tab panel is
            // only initialised.
            panel.init();
            if (start) {
                panel.start();
            }
            return panel;
        } catch (ViewGeneratorException exc) {
            // The checked generator exception becomes unchecked, naming the view.
            throw new IllegalStateException("can't build the panel of " + viewDesc.getViewName(), exc);
        }
    }

    /**
     * Keeps whether the grid is expanded; all other calls go to the grid.
     */
    private static final class ExpandableModel extends ForwardingViewModel {

        private final ViewModel grid;
        private boolean expanded;
        /**
         * Does nothing until getGridModel sets the hook, so an earlier setExpanded only changes
         * the flag.
         */
        private Runnable onChange = () -> {
            // nothing shown yet
        };

        ExpandableModel(ViewModel grid) {
            this.grid = grid;
        }

        @Override
        protected ViewModel delegate() {
            return grid;
        }

        @Override
        public void setExpanded(boolean expanded) {
            // Only a real change remaps the rows; setting the same state again does nothing.
            if (this.expanded != expanded) {
                this.expanded = expanded;
                onChange.run();
            }
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }
    }

    /**
     * The rows of the grid: collapsed only the present ones, ordered by position.
     */
    private static final class GridFilterModel extends SimpleFilterModel {

        private static final long serialVersionUID = 1L;

        GridFilterModel(ViewModel grid) {
            super(grid);
        }

        @Override
        protected void mapRowsToBase(AbstractSelector selector) {
            // The base mapping runs first. Collapsed, it is then narrowed to the present rows.
            super.mapRowsToBase(selector);
            if (isExpanded()) {
                return;
            }
            ViewModel grid = getModel();
            // The sort is stable, so rows with equal places keep the order of the base mapping.
            int[] present = IntStream.range(0, myRowCount).map(i -> myRowMap[i])
                    .filter(row -> Boolean.TRUE.equals(grid.getValueAt(row, GridColumnModel.PRESENT)))
                    .boxed()
                    .sorted((row1, row2) -> Integer.compare(positionOf(grid, row1), positionOf(grid, row2)))
                    .mapToInt(Integer::intValue).toArray();
            // The present rows fill the front of myRowMap. Entries beyond myRowCount are left as
            // they are and not read.
            System.arraycopy(present, 0, myRowMap, 0, present.length);
            myRowCount = present.length;
        }

        private static int positionOf(ViewModel grid, int row) {
            Object position = grid.getValueAt(row, GridColumnModel.POSITION);
            // A row without a numeric place sorts last. With places 2, null and 0 the order is 0,
            // 2, then the row without a place.
            return position instanceof Number number ? number.intValue() : Integer.MAX_VALUE;
        }
    }
}
