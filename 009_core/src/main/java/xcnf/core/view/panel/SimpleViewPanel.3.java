package xcnf.core.view.panel;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettings.ButtonPanelArea;
import xcnf.core.awt.XBorderLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties.ViewPropertyKey;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.CnfMaskPane;
import xcnf.core.view.form.pane.HeaderLinkPane;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.buttonbar.ButtonBarEntry;
import xcnf.core.view.panel.buttonbar.ButtonRegistry;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.EmptyCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.menu.ActionProvider;

public class SimpleViewPanel extends JPanel
	implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener,
	AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	private static final Map<ActionType, String> BUTTON_LABELS;

	@ConfigurableField(editor = EditorDouble.class, optional = true, label = "Resize Weight")
	@EditorDouble.EdOptsDouble(dflt = 1.0)
	private
		double resizeWeight = 1.0;

	private JPanel mainPanel;

	private JPanel innerMainPanel;

	private ViewPanel masterPanel;
	private ViewModel myViewModel;
	protected GridColumnModel myColumnModel;
	private ViewDesc myViewDesc;
	protected ActionHandler actionHandler;
	protected JScrollPane scrollPane;
	protected JPanel tablePane;
	protected JLabel rowCountLabel;
	protected JSplitPane splitPane;
	/**
	 * The panel to add input elements for controlling the commands.
	 */
	protected AbstractCmdPanel myCmdPanel;
	/**
	 * The panel to add input elements for filtering the database entries of
	 * the {@link ViewPanel} table.
	 */
	protected FilterPanel myFilterPanel;
	/**
	 * The column specifications.Only if exist; else null.
	 */
	protected CnfView myCnfView;
	protected final Map<ActionType, JButton> menuButtons = new EnumMap<>(ActionType.class);
	protected JPanel buttonPanel;
	private JPopupMenu contextMenu;
	private boolean inner;

	/**
	 * "true" if this panel is embedded within a tabbed pane; else "false".
	 */
	private boolean inTabbed;

	/**
	 * The supplier for the header of this panel. Supplies an empty
	 * {@link Optional} if no header exists.
	 */
	private final Supplier<Optional<ViewPanelHeader>>  headerSupplier = Suppliers.memoize(this::buildOptionalViewHeader);

	/**
	 * Interface ChangeListener for the JTabbedPane for selecting a tab.
	 */
	private final class TabbedPaneListener implements ChangeListener {

		/**
		 * "true" while the {@link #stateChanged(javax.swing.event.ChangeEvent)} method is running; else "false".
		 */
		private boolean changing;

		@Override
		public void stateChanged(ChangeEvent event) {
			// The guard stops re-entry when the listener's own work changes the tab selection
			// again. A selected index of -1 means no tab is selected, and that is ignored.
			if (!changing
				&& ((JTabbedPane) getHorizontalTabbedPane().getTabbedPane().orElseThrow()).getSelectedIndex() >= 0) {
				changing = true;
				try {
					boolean onOff = ViewPanels.getSelectedRowCount(SimpleViewPanel.this) > 0;
					setActionsEnabled(onOff, ActionType.DELETE);
					notifySetSelected(onOff);
					// The mask pane is refilled only when the running cell edit could be stopped;
					// otherwise the pending edit stays untouched.
					if (EditorControl.stopEditing()) {
						EditorControl.notifyListeners(false);
						fillMaskPane(MaskPane.FillReason.TAB_CHANGED);
					}
				} finally {
					// Reset in finally so that an exception does not leave the listener muted for
					// good.
					changing = false;
				}
			}
		}

	}

	/**
	 * Setup the {@link #myColumnModel} grid columns of the table.
	 */
	private void buildColumnModel() {
		AbstractColumnDesc cds[] = myViewModel.getAllColumnDescs();
		makeColumnModel(cds);
		myColumnModel.init();
		myCnfView = makeColumnCnfView();
		rowCountLabel = new JLabel();
		sortOnLoad();
		specialInit();
	}

	private void buildActionsAndButtons() {
		makeActions(myViewDesc);
		// A button code of 2 means no standard buttons are built here; 1 builds them reduced and
		// any other value builds them expanded.
		if (myViewDesc.isStdButtons()
			&& myViewDesc.getButtons() != 2) {
			buildButtons();
			if (myViewDesc.getButtons() == 1) {
				setButtonsReduced();
			} else {
				setButtonsExpanded();
			}
		}
	}

	private void buildMainPanel() {
		mainPanel = new JPanel(new XBorderLayout());
		// Reset first, so that addToPane targets this panel itself unless detail type 3 installs a
		// vertical tabbed pane.
		setVerticalTabbedPane(null);
		if (myViewDesc.getDetailType() == 3) {
			setVerticalTabbedPane(makeTabbedViewPanel(mainPanel));
		}
		if (buttonPanel != null && myViewDesc.isStdButtons()) {
			addToPane(buttonPanel, BorderLayout.WEST);
		}
	}

	private void buildViewTable(JComponent tabbedPaneComponent) {
		if (myViewDesc.isHorizontalSplit()) {
			// In a horizontal split the configured heights act as widths and the width as a
			// height, so the arguments are swapped compared with the vertical case.
			tabbedPaneComponent.setPreferredSize(new Dimension(myViewDesc.getYBottom(), myViewDesc.getXWidth()));
			if (scrollPane != null) {
				scrollPane.setPreferredSize(new Dimension(myViewDesc.getYTop(), myViewDesc.getXWidth()));
			}
			makeSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		} else {
			tabbedPaneComponent.setPreferredSize(new Dimension(myViewDesc.getXWidth(), myViewDesc.getYBottom()));
			if (scrollPane != null) {
				scrollPane.setPreferredSize(new Dimension(myViewDesc.getXWidth(), myViewDesc.getYTop()));
			}
			makeSplitPane(JSplitPane.VERTICAL_SPLIT);
		}
		int sumSize = myViewDesc.getYBottom() + myViewDesc.getYTop();
		// A total of 0 can never equal 0.5, so the 0 branch is never taken; a zero total divides 0
		// by 0, and NaN passes both clamps below. Example: top 300 and bottom 100 give a weight of
		// 0.75, so the table gets three quarters of any extra space.
		resizeWeight = Utilities.isDoubleEquals(sumSize, 0.5) ? 0d : (double) myViewDesc.getYTop() / (double) sumSize;
		// Clamp to the range 0..1 that JSplitPane.setResizeWeight accepts; it throws
		// IllegalArgumentException outside that range.
		resizeWeight = (resizeWeight < 0d) ? 0d : resizeWeight;
		resizeWeight = (resizeWeight > 1d) ? 1d : resizeWeight;
		splitPane.setTopComponent(tablePane);
		splitPane.setBottomComponent(tabbedPaneComponent);
		splitPane.setResizeWeight(resizeWeight);
		fillMainPanel(splitPane);
	}

	/**
	 * Build the tabbed panel.
	 */
	protected void buildAndAddTabbedPane() {
		// The tabbed layout is used only when a tab model with at least one row exists; otherwise
		// the table fills the main panel on its own.
		if (myViewDesc.isTabbedPane() && myCnfView.getTabModel().getRowCount() > 0) {
			// set a tabbed panel
			setHorizontalTabbedPane(buildTabbedPane());
			addTabbedPaneListener();
			final JComponent tabbedPaneComponent = getHorizontalTabbedPane().getComponent();
			if (myViewDesc.isViewTable()) {
				buildViewTable(tabbedPaneComponent);
			} else {
				mainPanel.add(tabbedPaneComponent, BorderLayout.CENTER);
				// In this else branch isViewTable() is always false, so the condition always
				// holds.
				if (!inner || !myViewDesc.isViewTable()) {
					ViewPanels.selectFirstRowOf(this);
				}
			}
		} else {
			Dimension scrollPaneSize;
			if (inTabbed){
				scrollPaneSize = createDefaultScrollPaneDimension();
			} else if (myViewDesc.isHorizontalSplit()) {
				scrollPaneSize = new Dimension(myViewDesc.getYTop(), myViewDesc.getXWidth());
			} else {
				scrollPaneSize = new Dimension(myViewDesc.getXWidth(), myViewDesc.getYTop());
			}
			// This branch assumes scrollPane has already been created by makeScrollPane; if it is
			// null, this throws.
			scrollPane.setPreferredSize(scrollPaneSize);
			fillMainPanel(tablePane);
		}
		getOptionalJTable().ifPresent(table -> {
			table.getSelectionModel().addListSelectionListener(this);
		});
	}

	/**
	 * Register the listeners for copying/pasting of database entries.
	 */
	private void setupCopyPaste() {
		setupClusteredChange();
		setupShowName();
		setupCompare();
	}

	/**
	 * Register the mouse listeners for the table and the scroll panel {@link #scrollPane}.
	 */
	private void addMouseAdapterToDataTable() {
		MouseAdapter myMouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				if (isEnabled()) {
					mouseClickedOnTable(event);
				}
			}

			@Override
			public void mousePressed(MouseEvent event) {
				if (isEnabled()) {
					triggerContextMenu(event);
				}
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				if (isEnabled()) {
					triggerContextMenu(event);
				}
			}
		};
		getOptionalJTable().ifPresent(table -> table.addMouseListener(myMouseListener));
		MouseAdapter scrollerListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				if (isEnabled()) {
					triggerContextMenu(event);
				}
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				if (isEnabled()) {
					triggerContextMenu(event);
				}
			}
		};
		scrollPane.addMouseListener(scrollerListener);
		// Row actions start enabled only when rows exist, and not for an inner panel that shows a
		// view table.
		boolean onOff = ViewPanels.getRowCountOf(this) > 0 && (!inner || !myViewDesc.isViewTable());
		setActionsEnabled(onOff, ActionType.DELETE);
		notifySetSelected(onOff);
	}

	/**
	 * Add the panel with input elements for controlling the commands to this {@link ViewPanel}.
	 *
	 * @param firstTime
	 * If this panel has been never shown before and needs initialization of the panel; else "false".
	 */
	private void addCmdPanel(boolean firstTime) {
		boolean isCmdLeft = getViewDesc().hasProperty(ViewPropertyKey.CMD_LEFT);
		// The CMD_LEFT property forces a command panel, so an empty one stands in when none was
		// set.
		if (isCmdLeft && myCmdPanel == null) {
			myCmdPanel = new EmptyCmdPanel();
		}
		if (myCmdPanel == null) {
			return;
		}
		if (firstTime) {
			myCmdPanel.setViewPanel(this);
			myCmdPanel.init();
			myCmdPanel.start();
		}
		if (isCmdLeft) {
			// The existing button panel is wrapped so the command panel can sit below it on the
			// west side.
			JPanel currentButtonPanel = buttonPanel;
			buttonPanel = new JPanel(new BorderLayout());
			if (currentButtonPanel != null) {
				buttonPanel.add(currentButtonPanel, BorderLayout.NORTH);
			}
			AbstractCmdPanel.rebuildCmdPanel(myCmdPanel);
			buttonPanel.add(myCmdPanel, BorderLayout.SOUTH);
			addToPane(buttonPanel, BorderLayout.WEST);
		} else {
			addToPane(myCmdPanel, BorderLayout.SOUTH);
		}
	}

	/**
	 * Add a component to this panel if there is no vertical tabbed pane,
	 * else to {@link #mainPanel}.
	 *
	 * @param componentToAdd component to be added
	 * @param layoutConstraints {@link BorderLayout} constraints
	 */
	private void addToPane(Component componentToAdd, String layoutConstraints) {
		// Components go into this panel itself unless a vertical tabbed pane holds mainPanel, in
		// which case they go into mainPanel.
		if (getVerticalTabbedPane() == null) {
			add(componentToAdd, layoutConstraints);
		} else {
			mainPanel.add(componentToAdd, layoutConstraints);
		}
	}

	/**
	 * Fill {@link #mainPanel}.
	 * @param comp
	 * The component to add to {@link #mainPanel}.
	 */
	private void fillMainPanel(Component comp) {
		// With a filter panel, the content is wrapped so the filter sits above it in its own
		// BorderLayout.
		if (myFilterPanel != null) {
			innerMainPanel = new JPanel(new BorderLayout());
			innerMainPanel.add(comp, BorderLayout.CENTER);
			innerMainPanel.add(myFilterPanel.getFilterPanelComponent(), BorderLayout.NORTH);
			mainPanel.add(innerMainPanel, BorderLayout.CENTER);
		} else {
			mainPanel.add(comp, BorderLayout.CENTER);
		}
	}

	private void makeSplitPane(int type) {
		splitPane = new JSplitPane(type);
		splitPane.setDividerSize(10);
		splitPane.setOneTouchExpandable(true); // Add the thumb 
	}

	protected void addScrollPane() {
		tablePane.add(scrollPane, BorderLayout.CENTER);
	}

	private void makeTableVisible(JComponent comp) {
		if (comp != null) {
			// remove the tab or table panel
			mainPanel.remove(comp);
		}
		// A new split pane is made each time, reusing the last computed resize weight.
		makeSplitPane(myViewDesc.isHorizontalSplit() ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(tablePane);
		if (comp != null) {
			splitPane.setBottomComponent(comp);
		}
		splitPane.setResizeWeight(resizeWeight);
		mainPanel.add(splitPane, BorderLayout.CENTER);
	}

	private void hideTable(JComponent comp) {
		if (splitPane != null) {
			// remove the Split Pane panel
			mainPanel.remove(splitPane);
		}
		// add tab or table panel
		if (comp != null) {
			mainPanel.add(comp, BorderLayout.CENTER);
		}
		// The first row is selected after hiding the table, except for inner panels that show a
		// view table.
		if (!inner || !myViewDesc.isViewTable()) {
			ViewPanels.selectFirstRowOf(this);
		}
	}

	@Override
	public void setTableVisible(boolean hasViewTable, boolean visible) {
		// Nothing changes when the requested state already matches the current one, or when the
		// descriptor always shows the view table.
		if (hasViewTable == visible || getViewDesc().isViewTable()) {
			// view table state consistent
			return;
		}
		JComponent comp = (getHorizontalTabbedPane() != null) ? getHorizontalTabbedPane().getComponent() : null;
		if (visible) {
			makeTableVisible(comp);
		} else {
			hideTable(comp);
		}
	}

	/**
	 * Add a header to this {@link ViewPanel} if one exists.
	 */
	private void addHeader() {
			Optional<ViewPanelHeader> optionalHeader = headerSupplier.get();
			if (optionalHeader.isPresent()) {
				insertHeader(optionalHeader.get());
			}
	}

	/**
	 * Insert a header to this {@link ViewPanel}.
	 * @param header
	 * The header to insert.
	 */
	private void insertHeader(ViewPanelHeader header) {
		((getVerticalTabbedPane() == null) ? this : mainPanel).add(header.getViewPanelHeaderComponent(), BorderLayout.NORTH);
	}

	/**
	 * Instantiate a {@link ViewPanelHeader} for the view panel.
	 * @return
	 * An {@link Optional#of(Object) Optional.of} the header, if successful;
	 * else, an {@link Optional#empty() empty optional}.
	 */
	private Optional<ViewPanelHeader> buildOptionalViewHeader() {
		Optional<ViewPanelHeader> optionalViewHeader = newOptionalViewHeader();
		if (optionalViewHeader.isPresent()) {
			optionalViewHeader.get().init(this);
		}
		return optionalViewHeader;
	}

	protected Optional<ViewPanelHeader> newOptionalViewHeader() {
		// A header needs both a spec and a master panel; without either of them the panel gets no
		// header.
		if (myViewDesc.getHeaderSpec() == null || masterPanel == null) {
			return Optional.empty();
		}
		// parse header spec
		String params = myViewDesc.getHeaderSpec();
		ViewPanelHeader viewHeader;
		// A spec starting with "[l" holds link parameters up to the first ']'. If no ']' follows,
		// indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		if (params.startsWith("[l")) {
			int end = params.indexOf(']');
			String linkParameters = params.substring(2, end);
			viewHeader = newLinkedHeader(linkParameters); // detail panel
		} else {
			viewHeader = newMaskHeader(); // simple master detail
		}
		return Optional.of(viewHeader);
	}

	/**
	 * Instantiate a linked detail panel header.
	 *
	 * @param linkParameters
	 * The initalisation parameters
	 * @return {@link ViewPanelHeader}
	 * The created linked header instance
	 */
	private ViewPanelHeader newLinkedHeader(String linkParameters) {
		HeaderLinkPane header = new HeaderLinkPane();
		header.parseParams(linkParameters, getViewModel());
		header.build("", 0, this);
		header.getMaskPanel().setBorder(new EmptyBorder(4, 0, 4, 0));
		return new ViewPanelHeader() {
			@Override
			public void init(ViewPanel viewPanelContext) {
				// The linked header follows this panel's own table selection and skips
				// intermediate events while a selection is still being adjusted.
				viewPanelContext.getOptionalJTable()
					.ifPresent(table -> table.getSelectionModel()
							.addListSelectionListener(event -> {
								if (!event.getValueIsAdjusting()) {
									update();
								}
							}));
				// The first update fills the header with the current selection before any
				// selection event arrives.
				update();
			}
			
			private void update() {
				header.fill(ViewPanels.selectedModelRowsOf(SimpleViewPanel.this),
						MaskPane.FillReason.SELECTION_CHANGED);
			}
			
			@Override
			public void destroy() {
				header.close();
			}

			@Override
			public JComponent getViewPanelHeaderComponent() {
				return header.getMaskPanel();
			}

		};
	}

	/**
	 * Instantiate a master detail header.
	 *
	 * @return {@link ViewPanelHeader}
	 * The created master header instance
	 */
	private ViewPanelHeader newMaskHeader() {
		CnfMaskPane header = new CnfMaskPane(0);
		header.getMaskPanel().setBorder(new EmptyBorder(4, 0, 8, 0));
		header.parseParams(myViewDesc.getHeaderSpec(), null);
		header.build("", 0, masterPanel);
		return new ViewPanelHeader() {
			@Override
			public void init(ViewPanel viewPanelContext) {
				// The mask header follows the master's table selection rather than this panel's.
				viewPanelContext.getMaster().getOptionalJTable()
					.ifPresent(table -> table.getSelectionModel()
							.addListSelectionListener(event -> {							
								if (!event.getValueIsAdjusting()) {
									update();
								}
					}));
				update();
			}
			
			private void update() {
				header.fill(ViewPanels.selectedModelRowsOf(SimpleViewPanel.this.getMaster()),
					MaskPane.FillReason.SELECTION_CHANGED);				
			}
			
			@Override
			public void destroy() {
				header.close();
			}
			
			@Override
			public JComponent getViewPanelHeaderComponent() {
				return header.getMaskPanel();
			}
			
		};
	}


	/**
	 * Create a button menu panel.
	 *
	 * @param panelButtons the buttons being added to the new button panel.
	 * @return the new created button menu panel, possibly empty
	 */
	protected final Optional<JPanel> createButtonsPanel(ButtonBarEntry[] panelButtons) {
		ActionProvider actionProvider = new ViewPanelActionProvider(this);
		ButtonRegistry butonRegistry = new SimpleViewPanelButtonRegistry(this);
		JPanel buttonPanelToFill = null;
		for (ButtonBarEntry entry : panelButtons) {
			Optional<Component> componentToAdd = entry.createButtonBarEntryComponent(actionProvider, butonRegistry);
			// A panel is created only once the first entry yields a component, so an area with no
			// components gives an empty Optional.
			if (!componentToAdd.isEmpty()) {
				buttonPanelToFill = ViewPanelHelper.makeFlowLayoutPanelIfNull(buttonPanelToFill);
				buttonPanelToFill.add(componentToAdd.get());
			}
		}
		return Optional.ofNullable(buttonPanelToFill);
	}

	/**
	 * Create the {@link Component} with the standard buttons.
	 */
	@Deprecated(forRemoval = false, since = "11.1")
	protected void buildButtons() {
		// Cleared so that buttons from an earlier build do not stay registered after a rebuild.
		menuButtons.clear();
		JPanel outer = ViewPanelHelper.makeBorderLayoutPanel();
		createButtonsPanel(XCNFSettings.getInstance().getButtonBarEntriesFor(ButtonPanelArea.UPPER))
				.ifPresent(upperPanel ->
					outer.add(upperPanel, BorderLayout.NORTH));
		JPanel middle = ViewPanelHelper.makeBorderLayoutPanel();
		createButtonsPanel(XCNFSettings.getInstance().getButtonBarEntriesFor(ButtonPanelArea.MIDDLE))
				.ifPresent(midddlePanel ->
					middle.add(midddlePanel, BorderLayout.SOUTH));
		outer.add(middle, BorderLayout.CENTER);
		createButtonsPanel(XCNFSettings.getInstance().getButtonBarEntriesFor(ButtonPanelArea.LOWER))
				.ifPresent(lowerPanel ->
		  			outer.add(lowerPanel, BorderLayout.SOUTH));
		buttonPanel = outer;
	}

	private void setButtonsExpanded() {
		setButtonsText(true);
		// The descriptor records the current mode: 0 for expanded, 1 for reduced.
		myViewDesc.setButtons(0);
	}

	private void updateSelectButton() {
		JButton selectButton = menuButtons.get(ActionType.SELECT);
		if (selectButton != null) {
			// A null foreground falls back to the look-and-feel default. The icon is then redrawn
			// in the new colour.
			selectButton.setForeground(anySelectOn() ? Color.RED : null);
			getIcon(ActionType.SELECT, selectButton.getFont().getSize(), selectButton.getForeground()).ifPresent(selectButton::setIcon);
		}
	}

	private void enableRefereshButton() {
		JButton refreshButton = menuButtons.get(ActionType.REFRESH);
		if (refreshButton != null) {
			refreshButton.setEnabled(true);
		}
	}

	/**
	 * @param showText if the text should be shown.
	 */
	private void setButtonsText(boolean showText) {
		for (ActionType actionType : ActionType.values()) {
			JButton button = menuButtons.get(actionType);
			if (button != null) {
				Color foreground = button.getForeground();
				int size = button.getFont().getSize();
				getIcon(actionType, size, foreground).ifPresent(button::setIcon);
				// Reduced mode shows icons only; actions without a label get empty text.
				button.setText(showText ? getButtonLabel(actionType) : "");
			}
		}
	}

	private static String getButtonLabel(ActionType actionType) {
		return BUTTON_LABELS.getOrDefault(actionType, "");
	}

	private void setButtonsReduced() {
		setButtonsText(false);
		myViewDesc.setButtons(1);
	}

	private void addTabbedPaneListener() {
		getHorizontalTabbedPane().getTabbedPane()
			.ifPresent(tabbedPane -> tabbedPane.getModel().addChangeListener(new TabbedPaneListener()));
	}

	protected TabbedViewPanel makeTabbedViewPanel(JPanel mainPanel) {
		return TabbedViewPanel.makeTabbedPanel(this, mainPanel);
	}

	protected void specialInit() {
		// hook for subclasses
	}

	/**
	 * Finalization of the initialization.
	 */
	protected void finalInit() {
		// The context menu is packed after extensions add items, so that its size takes them into
		// account.
		extendContextMenu(contextMenu)
			.pack();
	}

	private void makeColumnModel(AbstractColumnDesc cds[]) {
		myColumnModel = new GridColumnModel(getViewContext(), cds, GridColumnModel.Type.COLUMN);
	}

	/**
	 * Pass the scrolling setting to the {@link #actionHandler} and create the {@link #scrollPane} around the table.
	 */
	protected void makeScrollPane() {
		actionHandler.setScrollable(myViewDesc.isScrollable());
		initializeScrollPane();
	}

	private void initializeScrollPane() {
		// Requires a table; orElseThrow throws NoSuchElementException when there is none.
		JTable table = getOptionalJTable().orElseThrow();
		scrollPane = new JScrollPane(table);
		// With horizontal scrolling, column auto-resize is turned off so that columns keep their
		// own widths.
		if (myViewDesc.isScrollable()) {
			// horizontal scrolling
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			// with scrolling the table width can be set
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			// no horizontal scrolling
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}
	}

	protected void rebuildScrollPane(boolean scrollable) {
		// Nothing is done when the scrolling mode does not change, so no scroll pane or listener
		// is added twice.
		if (myViewDesc.isScrollable() == scrollable) {
			return;
		}
		myViewDesc.setScrollable(scrollable);
		actionHandler.setScrollable(scrollable);
		tablePane.remove(scrollPane);
		initializeScrollPane();
		tablePane.add(scrollPane, BorderLayout.CENTER);
		tablePane.revalidate();
		tablePane.repaint();
		// Add a mouse adapter to the scroller
		MouseAdapter scrollerListener = new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent event) {
				if (isEnabled()) {
					triggerContextMenu(event);
				}
			}
		};
		scrollPane.addMouseListener(scrollerListener);
	}

	/**
	 * This method rebuilds the buttons.
	 *
	 * @param buttons
	 * Numerical code for the buttons: 0 for expanded buttons,
	 * any other value for reduced buttons.
	 */
	private void doRebuildButtons(int buttons) {
		// A button code of 2 means no buttons exist yet, so they are built and added before the
		// mode is set.
		if (myViewDesc.getButtons() == 2) {
			// rebuild buttons
			buildButtons();
			// add new buttons
			if (buttonPanel != null && myViewDesc.isStdButtons()) {
				addToPane(buttonPanel, BorderLayout.WEST);
			}
		}
		if (buttons == 0) {
			setButtonsExpanded();
		} else {
			setButtonsReduced();
		}
		if (getViewDesc().hasProperty(ViewPropertyKey.CMD_LEFT)) {
			addCmdPanel(false);
		}
		if (buttonPanel != null) {
			buttonPanel.revalidate();
		}
	}

	static {
		// Starts empty, so getButtonLabel returns "" for every action unless entries are added.
		BUTTON_LABELS = new EnumMap<>(ActionType.class);
	}

}
