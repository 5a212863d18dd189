package xcnf.core.view.panel;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.EnumMap;
import java.util.EventListener;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.CtrlButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.ViewFrameModifier;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.CustomLinkDialogController;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkForwardingDiscriminator;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LinkDialogCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.select.SelectDialog;
import xcnf.core.view.structured.AbstractStructuredViewPanel;
import xcnf.core.view.table.ViewTable;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener,
        ViewModelListener, ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
	/**
	 * The logger used by this class.
	 */
	private final static Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

	private JPanel mainPanel;

	private JInternalFrame parentFrame;
	private String parentId;

	private ViewPanel masterPanel;
	private MouseAdapter masterListener;
	private ViewModel myViewModel;

	private ViewTable cnfDataTable;
	protected GridColumnModel myColumnModel;
	protected ViewModel mySelectModel;
	protected LinkDesc[] myLinkDesc;
    protected int myDefaultLink = -1;
	private boolean cascadeCopy; // some link needs copying the selected rows
	private boolean cascadeDelete; // some link has cascade delete

	private ViewDesc myViewDesc;
    protected ActionHandler actionHandler;
	protected JPanel contextPanel;

	private JButton[] detailButtons = new JButton[0];
	protected AbstractCmdPanel myCmdPanel;
	protected FilterPanel myFilterPanel;

	private JPanel detailPanel;

	protected CnfTableDialog myCnfTableDialog;
	protected CnfMaskDialog myCnfMaskDialog;
	protected CnfMaskDialog myCnfSelectDialog;
	private SelectDialog selectDialog;
	private final Map<StdFunc.ActionType, Action> menuActions = new EnumMap<>(StdFunc.ActionType.class);

    protected JPanel buttonPanel;
	private JPopupMenu contextMenu;

	protected boolean firstStart = true;

	private Creator creator;
    private boolean preventDefaultLink;

    private final Supplier<Optional<ViewPanelHeader>> headerSupplier = Suppliers.memoize(this::buildOptionalViewHeader);


    /**
     * Alters the view's buttons at runtime.
     */
	private void rebuildButtons(int buttons) {
        if (myViewDesc.getButtons() == buttons) {
            return; // no change required
        }

		// A buttons value of 2 removes the panel; the button panel sits either directly in this
		// panel or in mainPanel when a vertical tabbed pane exists, so it must be removed from the
		// matching parent.
		if (buttons == 2) {
            if (buttonPanel != null) {
				if (getVerticalTabbedPane() == null) {
					remove(buttonPanel);
				} else {
					mainPanel.remove(buttonPanel);
				}
            }
		} else {
			doRebuildButtons(buttons);
		}
        // Stored only after the rebuild so the early return above compares against the layout
        // actually shown.
        myViewDesc.setButtons(buttons);
	}

    protected CnfView makeColumnCnfView() {
        return new CnfView(getViewName(), myViewModel, myColumnModel, 1, false);
    }
	protected CnfView makeCnfSelectCnf() {
        return new CnfView(getViewName(), myViewModel, mySelectModel, 2, true);
	}
	private CnfView makeCnfViewSelect() {
        return new CnfView(getViewName(), myViewModel, myColumnModel, 1, true);
	}

	private void mouseClickedOnTable(final MouseEvent event) {
		if (event.getClickCount() != 2) {
			return;
		}
        // preventDefaultLink suppresses only the default link; the command panel still receives
        // the double-click.
        if (myDefaultLink != -1 && !preventDefaultLink) {
			openDefaultDetail(false);
		}
        if (myCmdPanel != null) {
			myCmdPanel.doubleClick();
		}

	}

	@Override
    public final void openContextMenu(MouseEvent event) {
		triggerContextMenu(event);
	}

	/**
	 * Potentially builds, refreshes and shows the context menu.
	 */
	private void triggerContextMenu(MouseEvent event) {
		if (!event.isPopupTrigger()) {
			return;
		}
		// The menu opens only if pending cell edits could be stopped, so actions never act on
		// half-edited data.
		if (!stopEditingAndRequestFocus()) {
			return;
		}
		if (event.isControlDown()) { // developer menu
			JPopupMenu popupMenu = makeDeveloperMenu();
			popupMenu.show(event.getComponent(), event.getX(), event.getY());
		} else if (contextMenu != null && contextMenu.getComponentCount() > 1) {
			refreshContextMenuTitle();
			// The first component is the caption, so a menu with only one component has no entries
			// and is not shown.
			contextMenu.show(event.getComponent(), event.getX(), event.getY()); // shows context menu (if exactly one component means exactly the caption)
		}
	}

    protected void notifySetSelected(final boolean selected) {
		int selectedModelRow = ViewPanels.selectedModelRowOf(this);
            actionHandler.setSelected(selected, selectedModelRow != -1 && myViewModel.isNew(selectedModelRow));

		if (getVerticalTabbedPane() != null) {
			getVerticalTabbedPane().setMasterSelected(selected);
		}
	}

	@Override
	public void start() {
		if (firstStart) {
			firstStart = false;
			if (myFilterPanel != null) {
				myFilterPanel.start();
			}
		}
    // Without a data table there are no rows to select, but the filter panel above is still
    // started once.
    if (cnfDataTable == null) {
        return;
    }

	/* select the first row */
    if (ViewPanels.selectFirstRowOf(this)) {
        notifySetSelected(true);
		if (!myViewDesc.isViewTable()) {
            fillMaskPane(MaskPane.FillReason.SELECTION_CHANGED);
			}
		} else {
		/* otherwise clear selection */
            getOptionalJTable().ifPresent(JTable::clearSelection); // otherwise last selected row would still be selected
            notifySetSelected(false);
            fillMaskPane(MaskPane.FillReason.SELECTION_CHANGED);
		}
		if (myCmdPanel != null) {
        myCmdPanel.selectionChanged(ViewPanels.selectedModelRowsOf(this));
		}
		revalidate();
	}

	@Override
	public void close() {
        if (selectDialog != null) {
            selectDialog.dispose();
        }
		if (getHorizontalTabbedPane() != null) {
			getHorizontalTabbedPane().close();
		}
        // The header is memoized, so this call may build it just to destroy it; an absent header
        // needs no cleanup.
        if (headerSupplier.get().isPresent()) {
            headerSupplier.get().get().destroy();
        }
		if (getVerticalTabbedPane() != null) {
			getVerticalTabbedPane().close();
		}

		unlink();
		ViewSatellite satellite = myViewModel.getSatellite();
		if(satellite != null) {
			satellite.deregister();
		}

		// closeForInit runs after unlink and satellite deregistration, since it removes this
		// panel's model listeners and children.
		closeForInit();

		removeAllListeners();
		myCmdPanel = null;
		logger.debug("Closed view panel: {}.", this);
	}

	private void removeAllListeners() {
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
            EventListener listenerToRemove = (EventListener) listeners[i + 1];
			// a listener is only removed under the type it was registered with
			@SuppressWarnings("unchecked")
			Class<EventListener> listenerType = (Class<EventListener>) listeners[i];
			logger.trace("About to remove listener {} on view panel {}.", listenerToRemove, this);
			listenerList.remove(listenerType, listenerToRemove);
		}
		// The listener list is only re-read for the consistency check when trace logging is on, so
		// the check costs nothing otherwise.
		if (logger.isTraceEnabled()) {
			listeners = listenerList.getListenerList();
			if(listeners.length > 0) {
				logger.error("Non empty listener List encountered on: {}", this);
			}
		}
	}

	@Override
	public void closeForInit() {
		logger.trace("About to recyle view panel: {}", this);
		contextMenu = null;
		if (myCnfTableDialog != null) {
			myCnfTableDialog.dispose();
			myCnfTableDialog = null;
		}
		if (myCnfMaskDialog != null) {
			myCnfMaskDialog.dispose();
			myCnfMaskDialog = null;
		}
		if (myCnfSelectDialog != null) {
			myCnfSelectDialog.dispose();
			myCnfSelectDialog = null;
		}
		if (myCmdPanel != null) {
			myCmdPanel.close();
		}

		myViewModel.removeTableModelListener(this);
		myViewModel.removeViewModelListener(this);
        getOptionalJTable().ifPresent(table -> table.getSelectionModel().removeListSelectionListener(this));
		myViewModel.removeAllListeners();
		removeAll();
		// Resetting firstStart lets the next start() start the filter panel again after recycling.
		firstStart = true;
	}

	private void unlink() {
		if (masterPanel != null) {
			// The master listener is only cleared when the master has a table; otherwise the
			// reference is kept.
			masterPanel.getOptionalJTable().ifPresent(table -> {
				table.removeMouseListener(masterListener);
				masterListener = null;
			});
		}
	}

	private void layoutDataTable() {
		cnfDataTable.layoutDataTable();
	}

	final boolean isModal() {
		ViewPanel master = getMaster();
		if (master == null) {
			return false;
		}
		ViewDesc viewDesc = master.getViewDesc();
		if (viewDesc != null && master instanceof Component) {
			return Utilities.isModal((Component) master) && !viewDesc.isEditable();
		} else {
			return false;
		}
	}

    private void buildDefaultLink() {
		int links = myLinkDesc.length;
		// Unlike buildDetailButtons, only the first default link is used and no buttons are built.
		for (int i = 0; i < links; i++) {
			if (myLinkDesc[i].defaultLink) {
                myDefaultLink = i;
                setupOpen();
				return;
			}
		}
	}

	private void buildDetailPanel() {
		// Detail type 1 means no detail handling at all; link descriptions are not even
		// initialized.
		if (myViewDesc.getDetailType() == 1) {
			return;
		}
		initLinkDescs();
		if (myLinkDesc == null || myLinkDesc.length == 0) {
			return;
		}
		// Detail type 4 only wires the default link for double-click and skips buttons and cascade
		// flags.
		if (myViewDesc.getDetailType() == 4) {
			buildDefaultLink();
			return;
		}
		// A modal, non-editable master suppresses detail buttons so no further frames open from
		// inside the dialog.
		if (isModal()) {
			return;
		}
		if (myViewDesc.getDetailType() == 2) {
			JPanel eastPanel = new JPanel(new BorderLayout());
			detailPanel = new JPanel(new VerticalFlowLayout());
			contextPanel = new JPanel(new VerticalFlowLayout());
			eastPanel.add(detailPanel, BorderLayout.NORTH);
			eastPanel.add(contextPanel, BorderLayout.SOUTH);
			addToPane(eastPanel, BorderLayout.EAST);
		}
		// The flags are reset before scanning so a rebuild after closeForInit reflects only the
		// current links.
		cascadeCopy = false;
		cascadeDelete = false;
		for (LinkDesc linkDesc : myLinkDesc) {
			if (linkDesc.cascadeCopy) {
				cascadeCopy = true;
			}
			if (linkDesc.cascadeDelete) {
				cascadeDelete = true;
			}
		}
		buildDetailButtons();
	}

	private void buildDetailButtons() {
		int links = myLinkDesc.length;
		detailButtons = new JButton[links];
		for (int i = 0; i < links; i++) {
			// Type 4 links get no button, so their slot in detailButtons stays null; code indexing
			// detailButtons by link index must allow for that.
			if (myLinkDesc[i].linkType == 4) {
				// no real button for this link type, only a placeholder
				if (myViewDesc.getDetailType() == 2 && myLinkDesc[i].hasButton) {
					detailPanel.add(ViewPanelHelper.newFakeButton());
				}
			} else {
				detailButtons[i] = newLinkButton(i);
				if (myViewDesc.getDetailType() == 2 && myLinkDesc[i].hasButton) {
					detailPanel.add(detailButtons[i]);
				}
				// A button created only for a context menu entry is still needed, because its
				// action is what gets registered.
				if (myLinkDesc[i].hasButton || myLinkDesc[i].contextMenu) {
					registerLinkAction(myLinkDesc[i], detailButtons[i].getAction());
				}
				// If several links are marked default, the last one wins here and setupOpen runs
				// once per default link.
				if (myLinkDesc[i].defaultLink) {
					myDefaultLink = i;
					setupOpen();
				}
			}
		}
	}

	private final CtrlButton newLinkButton(int linkIndex) {
		CtrlButton button = new CtrlButton(true);
		if (XCNFSettings.getInstance().isMarkOnLink()) {
			CtrlButton thisButton = button;
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent event) {
					// right click selects all rows and follows the link
					if (event.getButton() == MouseEvent.BUTTON3) {
						getOptionalJTable().ifPresent(JTable::selectAll);
						thisButton.doClick();
					}
				}
			});
		}
		button.setAction(new LinkButtonAction(myLinkDesc[linkIndex].buttonLabel));
		if (myLinkDesc[linkIndex].toolTip != null) {
			button.setToolTipText(myLinkDesc[linkIndex].toolTip);
		}
		button.setActionCommand(Integer.toString(linkIndex));
		return button;
	}

	void registerLinkAction(LinkDesc linkDesc, Action action) {
		if (linkDesc.linkType == 0) {
			return;
		}
		logger.debug("About to register link action '{}' of link '{}'.", action, linkDesc);
		// Link types 3 and 8 hand the action to the master panel rather than this one; if there is
		// no master, the link is left unconnected.
		ViewPanel controllingViewPanel = linkDesc.linkType != 3 && linkDesc.linkType != 8 ? this : getMaster();
		if (controllingViewPanel != null) {
			linkDesc.connect(controllingViewPanel, action);
			logger.debug("Effectively registered action '{}' of link '{}'.", action, linkDesc);
			// Types 0, 1 and 6 and enabling links are connected but never added to the action
			// handler; type 10 gets priority 0 and insertable access, all others priority 80 and
			// unrestricted access.
			if (linkDesc.linkType != 1 && linkDesc.linkType != 6 && linkDesc.linkType != 0 && !linkDesc.isEnabling()) {
				controllingViewPanel.getActionHandler()
						.add(action, linkDesc.linkType == 10 ? 0 : 80,
						linkDesc.linkType == 10 ? ActionHandler.Access.INSERTABLE : ActionHandler.Access.UNRESTRICTED,
						linkDesc.type);
				logger.debug("Added action '{}' of link '{}' to action handling of controlling view panel '{} .",
						new Object[]{action, linkDesc, controllingViewPanel});
			}
		}
	}

	private void openCustomLinkDialog(LinkDesc linkDesc) {
		if (linkDesc.linkController == null) {
			Global.err(getViewContext(), "Missing LinkController spec of link " + linkDesc.linkName + "!");
			return;
		}
		try {
			CustomLinkDialogController ctrl = ViewContexts.newInstanceOf(getViewContext(), linkDesc.linkController,
					CustomLinkDialogController.class);
			ctrl.open(this, linkDesc);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
			Global.err(getViewContext(), "Error on LinkController spec of link " + linkDesc.linkName + "!", exc);
		}
	}

	@Override
	public final void openLinkDialog(LinkDesc linkDesc) {
		if (linkDesc.linkedPanel == null) {
			linkDesc.linkedPanel = makeEmptyDetailPanel(linkDesc);
		}
		Window dialogOwner = ViewPanels.getOwnerOf(this);
		LinkDialog linkDialog = linkDesc.linkType == 10 ? new MasterLinkDialog(dialogOwner, linkDesc)
				: new LinkDialog(dialogOwner, linkDesc);
		// For link type 8 the master is set through the command panel's destination rather than on
		// the linked panel itself.
		configureLinkedPanelForType(linkDesc.linkType, linkDialog.getViewPanel(),
				viewPanel -> viewPanel.setMaster(this), cmdPanel -> cmdPanel.setDestination(this));
		// With select-first, a true result from the select dialog ends here without showing the
		// link dialog.
		if (linkDesc.linkedPanel.getViewDesc().isSelectFirst()) {
			if (linkDesc.linkedPanel.showSelectDialog()) {
				return;
			}
		} else {
			configureLinkedPanelForType(linkDesc.linkType, linkDialog.getViewPanel(), viewPanel -> {
				try {
					viewPanel.getViewModel().refresh();
				} catch (IOException refreshFailure) {
					// Consumer cannot throw checked exceptions, so a refresh failure is rethrown
					// unchecked.
					throw new IllegalStateException(refreshFailure);
				}
			}, LinkDialogCmdPanel::checkRefresh);
		}
		linkDesc.linkedPanel.start();
		Utilities.centerDialogToReference(linkDialog, getComponent());
		linkDialog.setVisible(true);
	}

	/**
	 * Applies the default function to the linked panel, or for link type 8 the indirect function to its
	 * link dialog command panel.
	 */
	private static void configureLinkedPanelForType(int linkType, ViewPanel initializedLinkPanel,
			Consumer<ViewPanel> defaultFunction, Consumer<LinkDialogCmdPanel> indirectDialogFunction) {
		if (linkType != 8) {
			defaultFunction.accept(initializedLinkPanel);
			return;
		}
		if (initializedLinkPanel.getCmdPanel() instanceof LinkDialogCmdPanel linkDialogCmdPanel) {
			indirectDialogFunction.accept(linkDialogCmdPanel);
		}
	}

    private void setupOpen() {
		Action openAction = new AbstractAction(Labels.openLabel()) {
			private static final long serialVersionUID = 1L;

			@Override
            public void actionPerformed(ActionEvent event) {
				// Holding Control opens a new frame even when a matching one is already open.
				boolean controlDown = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
				doOpen(controlDown);
			}
		};
        menuActions.put(StdFunc.ActionType.OPEN, openAction);
        actionHandler.add(openAction, 80);
	}

	@Override
	public final void setCreator(Creator creator) {
		this.creator = creator;
	}

	@Override
	public final void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Override
	public final String getParentId() {
		return parentId;
	}

	private ViewPanel detailButtonAction(LinkDesc linkDesc, boolean controlDown, String parentId) {
		if (linkDesc.linkType == 7) {
			// Type 7 links build their frame directly and return no panel to the caller.
			ViewFrame viewFrame = buildSpecialFrame(linkDesc, controlDown, parentId);
			viewFrame.setVisible(true);
			return null;
		}

		String detailParentId = buildDetailParentId(linkDesc, parentId);
		ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext());
		ViewPanel viewPanel = null;
		ViewFrame frame = null;
		boolean frameExisted = false;
		// Without Control, an already open frame with the same id is reused instead of creating a
		// new panel.
		if (!controlDown ) { // check if this view is already open and if so open
			frame = generator.findViewFrame(detailParentId);
			if (frame != null) {
				frameExisted = true;
			}
		}

		if (frame == null) {
			viewPanel = makeDetailPanel(linkDesc, false);
			viewPanel.setParentId(detailParentId);
			viewPanel.init();
			modifyViewPanel(viewPanel);
			generator.setViewPanel(viewPanel);
			frame = generator.findMakeViewFrame(detailParentId, controlDown);
		} else {
			viewPanel = frame.getViewPanel();
		}
		if (frame != null) {
			showViewFrame(frame, viewPanel, linkDesc, frameExisted);
		}
		return viewPanel;
	}

	private void showViewFrame(ViewFrame frame, ViewPanel viewPanel, LinkDesc linkDesc, boolean frameExisted) {
			boolean sorted = false;
			switch (linkDesc.linkType) {
				case 2:
			case 3:
				case 9:
			case 11:
					// For these types the detail model follows the master rows and is refreshed,
					// which counts as sorted; a structured panel in a newly created frame skips
					// the refresh and so is sorted on load instead.
					viewPanel.getViewModel().setMasterRows();
					if (viewPanel instanceof AbstractStructuredViewPanel) {
						if (!frameExisted) {
							break;
						}
					}
					viewPanel.doRefresh(true);
					sorted = true;
					break;
				default: // do nothing
					break;
			}
			if (!sorted) {
				viewPanel.sortOnLoad();
			}
		ViewPanels.selectFirstRowOf(viewPanel);

			frame.setTitle(viewPanel.getViewModel().getCurrentTitle());

			if (linkDesc.frameModifier != null) {
				try {
					ViewFrameModifier viewFrameModifier = ViewContexts.newInstanceOf(getViewContext(), linkDesc.frameModifier, ViewFrameModifier.class);
					viewFrameModifier.modifyViewFrame(frame);
				} catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
					// A frame modifier that cannot be created aborts before the frame is shown.
					throw new IllegalStateException("Can't create frame modifier: " + linkDesc.frameModifier, exc);
				}
			}

			frame.setVisible(true);
	}

	/**
	 * The id has the form parent.identifier.link, for example "F1.42.orders", or "F1.orders" when
	 * identifier is null; type 11 links use the redirect link name chosen by the discriminator.
	 */
	private String buildDetailParentId(LinkDesc linkDesc, String identifier) {
		StringBuilder detailParentId = new StringBuilder();
		detailParentId.append(getParentId(linkDesc));
		detailParentId.append('.');
		if (identifier != null) {
			detailParentId.append(identifier);
			detailParentId.append('.');
		}
		String linkName;
		if (linkDesc.linkType == 11) {
			LinkForwardingDiscriminator linkForwardingDiscriminator =
					linkNameToLinkForwardingDiscriminatorCache.getUnchecked(linkDesc.linkName);
			linkName = linkForwardingDiscriminator.selectedRedirectLinkName();
		} else {
			linkName = linkDesc.linkName;
		}
        detailParentId.append(linkName);
		return detailParentId.toString();
	}

	private String getParentId(LinkDesc linkDesc) {
		// Type 1 links and panels not inside a ViewFrame use the stored parent id instead of the
		// frame id.
		if (parentFrame instanceof ViewFrame && linkDesc.linkType != 1) {
			return ((ViewFrame) parentFrame).getId();
		} else {
			return parentId;
		}
	}

	private ViewFrame buildSpecialFrame(LinkDesc linkDesc, boolean controlDown, String parentId) {
		ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext());
			ViewFrame viewFrame = null;
			if (!controlDown) { // check if this view is already open and if so open
				viewFrame = generator.findViewFrame(parentId, linkDesc.frameModifier);
			}
			if (viewFrame == null) {
				viewFrame = generator
                        .masterModel(myViewModel, ViewPanels.selectedModelRowOf(this), linkDesc)
						.generateViewFrame(linkDesc.frameModifier, linkDesc.viewModifier, parentId);
			}

		return viewFrame;
	}

	/**
	 * sortList must hold at least two whitespace-separated tokens, the master column then the
	 * detail column, such as "ID MASTER_ID"; extra tokens are ignored.
	 */
	private void setSortList(ViewModel detailModel, String sortList) {
		StringTokenizer tokenizer = new StringTokenizer(sortList);
		String masterColumn;
		String detailColumn;
		try {
			masterColumn = tokenizer.nextToken();
			detailColumn = tokenizer.nextToken();
		} catch (NoSuchElementException exc) {
			throw new IllegalArgumentException("can't parse sort list " + sortList, exc);
		}
		int masterIndex = ViewModels.findColumn(myViewModel, masterColumn);
		int detailIndex = ViewModels.findColumn(detailModel, detailColumn);

		detailModel.setSortModel(detailIndex, myViewModel, masterIndex);
		detailModel.sort(detailIndex, true);
	}

	@Override
	public final ViewPanel makeEmptyDetailPanel(LinkDesc linkDesc) {
		ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(getViewContext());
		// Link types 8 and 10 get the master set on the generator; all other types get this panel
		// as master after init.
		if (linkDesc.linkType == 8 || linkDesc.linkType == 10) {
			generator.setMasterPanel(getMaster(), linkDesc); // links with link dialog get master set directly as link may be null
		}
		if (linkDesc.viewModifier != null) {
			generator.viewModifier(getLinkModifier(linkDesc.viewModifier));
		}
		if (linkDesc.columnModifier != null) {
			generator.columnModifier(getLinkCdModifier(linkDesc.columnModifier));
		}
		generator.viewName(linkDesc.detailView);
		// The panel is created without loading data; data arrives on refresh or start.
		generator.noData(true);
		ViewPanel viewPanel = generator.generateViewPanel();
		viewPanel.init();
		if (linkDesc.linkType != 8 && linkDesc.linkType != 10) {
			viewPanel.setMaster(this);
		}
		return viewPanel;
	}
}
