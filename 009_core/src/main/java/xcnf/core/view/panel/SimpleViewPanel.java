package xcnf.core.view.panel;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Suppliers;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

import jiconfont.IconCode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xcnf.core.Labels;
import xcnf.core.Messages;
import xcnf.core.annotation.Internal;
import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeUpdater;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.CopyDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.link.LinkForwardingDiscriminator;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.AbstractOkCancelCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.select.SelectDialog;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.select.SimpleSelectDialogPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.updater.Updater;
import xcnf.core.view.updater.UpdaterAdapter;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener,
	ViewModelListener, ListSelectionListener,
	AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

    private static final String CHANGE_ACTION_KEY = "Change";
    private static final String SHOW_ACTION_KEY = "Show";
    private static final String COMPARE_ACTION_KEY = "Compare";
    private static final String DELETE_ACTION_MAP_KEY = "delete";
    private static final String SAVE_ACTION_MAP_KEY = "save";
    private static final String INSERT_ACTION_MAP_KEY = "insert";
    private static final String REFRESH_ACTION_MAP_KEY = "refresh";

    /**
     * Panel which accepts profile-number.
     */
    public static final class ProfileSelectionCmdPanel extends AbstractOkCancelCmdPanel {
	private static final long serialVersionUID = 1L;

	@Override public Optional<Integer> getResult() {
	    if (cancelled) {
		return Optional.empty();
	    }

	    // no selected row yields profile number 0
	    if (ViewPanels.isSelectionEmpty(getViewPanel())) {
		return Optional.of(Integer.valueOf("0"));
	    }

	    // The selected view row is converted to a model row first, so the value still comes from
	    // the right row when the table is sorted or filtered.
	    return Optional.of((Integer) ViewModels.getValueAt(getViewPanel().getViewModel(),
		    ViewPanels.selectedModelRowOf(getViewPanel()),
		    "PROFILE_NR",
		    Integer.class));
	}
    }

    /**
     * Plain text for the actions.
     */
    private static final Map<ActionType, String> BUTTON_LABELS = new EnumMap<>(ActionType.class);

    /**
     * Symbol for the actions.
     */
    private static final Map<ActionType, IconCode> BUTTON_ICONS = new EnumMap<>(ActionType.class);

    static {
	BUTTON_LABELS.put(ActionType.CONFIG_TABLE, Labels.configTableLabel());
	BUTTON_LABELS.put(ActionType.CONFIG_FILTER, Labels.configFilterLabel());
	BUTTON_LABELS.put(ActionType.CONFIG_MASK, Labels.configMaskLabel());
	BUTTON_LABELS.put(ActionType.CONFIG_SELECT, Labels.configSelectLabel());
	BUTTON_LABELS.put(ActionType.SORT, Labels.orderByLabel());
	BUTTON_LABELS.put(ActionType.SELECT, Labels.searchLabel());
	BUTTON_LABELS.put(ActionType.EXPORT, Labels.exportLabel());
	BUTTON_LABELS.put(ActionType.IMPORT, Labels.importLabel());
	BUTTON_LABELS.put(ActionType.COPY, Labels.copyLabel());
	BUTTON_LABELS.put(ActionType.PASTE, Labels.pasteLabel());
	BUTTON_LABELS.put(ActionType.INSERT, Labels.insertLabel());
	BUTTON_LABELS.put(ActionType.INSERT_COPY, Labels.insertCopyLabel());
	BUTTON_LABELS.put(ActionType.DELETE, Labels.deleteLabel());
	BUTTON_LABELS.put(ActionType.SAVE, Labels.saveLabel());
	BUTTON_LABELS.put(ActionType.SAVE_LAYOUT, Labels.saveLayoutLabel());
	BUTTON_LABELS.put(ActionType.REFRESH, Labels.refreshLabel());

	BUTTON_ICONS.put(ActionType.CONFIG_TABLE, Labels.ICON_CONFIG_TABLE);
	BUTTON_ICONS.put(ActionType.CONFIG_FILTER, Labels.ICON_CONFIG_FILTER);
	BUTTON_ICONS.put(ActionType.CONFIG_MASK, Labels.ICON_CONFIG_MASK);
	BUTTON_ICONS.put(ActionType.SORT, Labels.ICON_ORDER_BY);
	BUTTON_ICONS.put(ActionType.SELECT, Labels.ICON_SEARCH);
	BUTTON_ICONS.put(ActionType.EXPORT, Labels.ICON_EXPORT);
	BUTTON_ICONS.put(ActionType.IMPORT, Labels.ICON_IMPORT);
	BUTTON_ICONS.put(ActionType.COPY, Labels.ICON_COPY);
	BUTTON_ICONS.put(ActionType.PASTE, Labels.ICON_PASTE);
	BUTTON_ICONS.put(ActionType.INSERT, Labels.ICON_INSERT);
	BUTTON_ICONS.put(ActionType.INSERT_COPY, Labels.ICON_INSERT_COPY);
	BUTTON_ICONS.put(ActionType.DELETE, Labels.ICON_DELETE);
	BUTTON_ICONS.put(ActionType.SAVE, Labels.getSaveIcon());
	BUTTON_ICONS.put(ActionType.SAVE_LAYOUT, Labels.ICON_SAVE_LAYOUT);
	BUTTON_ICONS.put(ActionType.REFRESH, Labels.ICON_REFRESH);
	BUTTON_ICONS.put(ActionType.XLSX_EXPORT, Labels.ICON_XLSX_EXPORT);
	BUTTON_ICONS.put(ActionType.HELP, Labels.ICON_HELP);
    }

    private static final String[] ASK_FOR_SAVE_OPTIONS = new String[] {
	    Messages.i18n("XCNFCORE412"),
	    Messages.i18n("XCNFCORE413"),
	    Messages.i18n("XCNFCORE414")
	    };

    private static final String FULL_VALIDATION_TITLE = "Gesamt-Validierung";
    private static final String ROW_VALIDATION_TITLE = "Zeilen-Validierung";
    private static final String VALIDATION_INFO = "Fehler: %-5s Warnungen: %s";

    /**
     * A row value of -1 means no invalid row or no warning row has been found.
     */
    protected static final class ValueDesc {
	int invalidRow = -1;
	int warningRow = -1;
	int errorCount;
	int warningCount;
    }

    protected enum DeleteWarningResult {
	CANCEL, DELETE_WITH_USER_WARNING, DELETE_WITHOUT_USER_WARNING;

	/**
	 * true maps to DELETE_WITH_USER_WARNING. CANCEL is never returned from here.
	 */
	public static DeleteWarningResult forUserWarinigFlag(boolean userWarning) {
	    return userWarning ? DELETE_WITH_USER_WARNING : DELETE_WITHOUT_USER_WARNING;
	}
    }

    private static final int DEFAULT_SCROLL_PANE_HEIGHT = 10;

    private static final int DEFAULT_SCROLL_PANE_WIDTH = 10;

    /**
     * This shared updater is returned for views that are read-only or that have no updater
     * configured.
     */
    static final Updater NOP_UPDATER = new @Internal UpdaterAdapter() {
    };

    @ConfigurableField(editor=EditorBoolean.class,
	    optional=true,
	    jsonField="safelyRestoreSelectionOnCommit",
	    label="Beim Speichern Zeilenmarkierung beibehalten: ",
	    description="Nach dem Speichern Zeilenmarkierung wiederherstellen oder "
	    + "wenn m\u00f6glich erste Zeile auch wenn die Auswahl intern vor\u00fcbergehend aufgehoben wird.")
    @EditorBoolean.EdOptsBool
    private boolean safelyRestoreSelectionOnCommit;

    private final transient Map<String, Object> contextObjectMap = new HashMap<>();

    protected FilterPanel myFilterPanel;
    private JPanel mainPanel;
    private JPanel innerMainPanel;
    private JPanel detailPanel;
    protected CnfTableDialog myCnfTableDialog;
    protected CnfView myCnfView;
    private transient ViewPanelEvent viewPanelEvent;
    private int previousRow = -1;
    /**
     * Flag which indicates that the last change on the left table was unsuccessful.
     */
    private boolean abortedChange;
    /**
     * If the ViewPanel lies on an internal Frame, this is it.
     */
    private JInternalFrame parentFrame;
    /**
     * If the ViewPanel lies on an dialog, this is it.
     */
    private JDialog parentDialog;
    /**
     * If this ViewPanel is a linked one or another type of panel which creates new panels, this is the id of the parent.
     */
    private String parentId;
    /**
     * If this is a linked window, we have to know the entry window.
     */
    private ViewPanel masterPanel;
    /**
     * Mouse-listener of the main panel.
     */
    private MouseAdapter masterListener;
    /**
     * The model which feeds the main table.
     */
    private ViewModel myViewModel;
    private ViewTable cnfDataTable;
    protected GridColumnModel myColumnModel;
    /**
     * The model which feeds the optional select table.
     */
    protected ViewModel mySelectModel;
    /**
     * Possible links from this dialog.
     */
    protected LinkDesc[] myLinkDesc;
    /**
     * Default link from this dialog. If the value is -1, then no default link is declared.
     */
    protected int myDefaultLink = -1;
    /**
     * Flag, if copy from this view must also copy the master of the current view.
     */
    private boolean cascadeCopy;
    /**
     * Flag, if delete from this view must also delete the master of the current view.
     */
    private boolean cascadeDelete;
    /**
     * Supplier for the optional {@link CopyDesc}, triggers making it lazily.
     */
    private final Supplier<Optional<CopyDesc>> optionalCopyDescSupllier = Suppliers.memoize(this::makeOptionalCopyDesc);
    private ViewDesc myViewDesc;
    protected ActionHandler actionHandler;
    /**
     * Tabbed pane for the lower form in vertical design.
     */
    private TabbedViewPanel verticalTabbedPane;
    protected JPanel contextPanel;
    protected JScrollPane scrollPane;
    protected JPanel tablePane;
    protected boolean modified;
    private final JLabel modifiedLabel = new JLabel();
    private boolean modifiedLabelEnabled = true;
    protected int rowCount;
    protected JLabel rowCountLabel;
    private XTabbedPane horizontalTabbedPane;
    protected JSplitPane splitPane;
    private JButton[] detailButtons = new JButton[0];
    /**
     * Command panel, which collects the menu buttons and other buttons.
     */
    protected AbstractCmdPanel myCmdPanel;
    private CnfView myCnfViewSelect;
    private CnfView myCnfSelect;
    /**
     * Criteria-Configuration for the filter.
     */
    protected CnfMaskDialog myCnfMaskDialog;
    /**
     * Criteria-Configuration for the search-select-dialog.
     */
    protected CnfMaskDialog myCnfSelectDialog;
    /**
     * Select-Dialog.
     */
    private SimpleSelectDialogPanel selectDialogPanel;
    private SelectDialog selectDialog;
    private CnfView myCnfViewSort;
    private ViewModel mySortModel;
    private CnfTableDialog myCnfSortDialog;

    /**
     * -1 means no context has been set yet.
     */
    private long myContext = -1;
    private final Map<ActionType, Action> menuActions = new EnumMap<>(ActionType.class);
    protected final Map<ActionType, JButton> menuButtons = new EnumMap<>(ActionType.class);
    private Action refreshAction;
    private Action closeAction;
    private Action cancelAction;
    protected JPanel buttonPanel;
    private JPopupMenu contextMenu;
    private boolean inner;
    private Point point;
    private boolean inTabbed;
    private boolean rebuildSelectPane;
    protected Object[][] saveStore;
    private boolean[] saveNew;
    protected boolean firstStart = true;
    private DeepCopyDelete deepCopyDelete;
    private final List<ViewPanel> additionalLinkedPanels = new ArrayList<>();
    private Creator creator;

    protected boolean ignoreCheckForSaveDetail;
    protected boolean isValueChanging;
    private boolean isTableChanging;
    private boolean preventDefaultLink;

    private int editable;
    private JLabel contextMenuTitel;

    private final Supplier<Optional<ViewPanelHeader>> headerSupplier = Suppliers.memoize(this::buildOptionalViewHeader);

    protected final Supplier<CopyParams> copyParamsSupplier =
	    Suppliers.memoize(() -> new CopyParams(this, myViewDesc, myViewModel));

    /**
     * Weight for resizing parts of the panel.
     */
    @ConfigurableField(editor = EditorDouble.class,
	    optional = true,
	    label = "Resize Weight")
    @EditorDouble.EdOptsDouble(dflt = 1.0)
    private double resizeWeight = 1.0;

    @ConfigurableField(editor = EditorBoolean.class,
	    optional = true,
	    label = "Sortieren der Tabelle abschalten?",
	    jsonField = "disableTableSort")
    @EditorBoolean.EdOptsBool
    protected boolean disableTableSort;

    /**
     * Supplier for an Updater-instance of this view. Triggers making it lazily.
     */
    private final Supplier<Updater> updaterSupplier = Suppliers.memoize(() -> {
	// This runs once, on the first get(), and the result is memoized. Without a configured updater
	// string, or when the view is not editable, the panel gets the shared no-op updater.
	// myViewDesc must already be set when the supplier is first read, or this throws a
	// NullPointerException.
	if ((myViewDesc.getUpdater() != null) && myViewDesc.isEditable()) {
	    try {
		// Initialize updater :
		Optional<Updater> optionalConfiguredUpdater =
			AbstractConfigType.initFrom(new ConfigTypeUpdater(), getViewContext(), myViewDesc.getUpdater());

		if (optionalConfiguredUpdater.isPresent()) {
		    return optionalConfiguredUpdater.get();
		} else {
		    // Name of the Updater-implementing class
		    final String className = Splitter.on(CharMatcher.whitespace())
			    .omitEmptyStrings().split(myViewDesc.getUpdater()).iterator().next();
		    Updater updater = ViewContexts.newInstanceOf(getViewContext(), className, Updater.class);
		    updater.parseParams(myViewDesc.getUpdater());
		    return updater;
		}
	    } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
		// Reflection failures become unchecked. Because Suppliers.memoize does not store a result
		// when it throws, the next get() tries to build the updater again.
		throw new IllegalArgumentException("can't create updater: " + myViewDesc.getUpdater(), exc);
	    }
	} else {
	    return NOP_UPDATER;
	}
    });

    /**
     * {@link LoadingCache} for LinkForwardingDiscriminators by link name, initialized with empty LoadingCache (Builder).
     */
    private final LoadingCache<String, LinkForwardingDiscriminator> linkNameToLinkForwardingDiscriminatorCache =
	    CacheBuilder.newBuilder().build(new CacheLoader<String, LinkForwardingDiscriminator>() {
		// This is loaded once per link name and then cached for the lifetime of the panel, so
		// later changes to the link descriptions do not reach an entry that is already cached.
		@Override public LinkForwardingDiscriminator load(String linkName) {
		    final LinkDesc linkDesc = LinkDescs.getLinkDesc(SimpleViewPanel.this, linkName);
		    // Only links of type 11 get a forwarding discriminator. Any other type makes the
		    // loader throw IllegalArgumentException, which the cache passes on to the caller
		    // wrapped in its own exception and does not store.
		    Preconditions.checkArgument(linkDesc.linkType == 11);
		    return new LinkForwardingDiscriminator(SimpleViewPanel.this, linkDesc);
		}
	    });

    /**
     * Registers an auxiliary object for this ViewPanel under the given name.
     */
    @Override
    public final void registerContextObject(String objectName, Object object) {
	// Registering under a name that is already in use replaces the earlier object.
	contextObjectMap.put(objectName, object);
    }

    @Override
    public final Object deregisterContextObject(String objectName) {
	return contextObjectMap.remove(objectName);
    }

    @Override
    public final <T> T getContextObject(String name, Class<T> type) {
	// A missing name gives null. A stored object of another type makes the cast throw
	// ClassCastException.
	return type.cast(contextObjectMap.get(name));
    }

    public final LoadingCache<String, LinkForwardingDiscriminator> getLinkNameToLinkForwardingDiscriminatorCache() {
	return linkNameToLinkForwardingDiscriminatorCache;
    }

    @Override
    public final TabbedViewPanel getVerticalTabbedPane() {
	return verticalTabbedPane;
    }

    private final void setVerticalTabbedPane(TabbedViewPanel verticalTabbedPane) {
	this.verticalTabbedPane = verticalTabbedPane;
    }

    @Override
    public final XTabbedPane getHorizontalTabbedPane() {
	return horizontalTabbedPane;
    }

    private final void setHorizontalTabbedPane(XTabbedPane horizontalTabbedPane) {
	this.horizontalTabbedPane = horizontalTabbedPane;
    }

    @Override
    public final void addViewPanelListener(ViewPanelListener listener) {
	listenerList.add(ViewPanelListener.class, listener);
    }

    @Override
    public final void removeViewPanelListener(ViewPanelListener listener) {
	listenerList.remove(ViewPanelListener.class, listener);
    }

    private void fireViewPanelBuild() {
	Object[] listeners = listenerList.getListenerList();

	// Swing's listener list stores pairs of (class, listener), so the loop steps by two and reads
	// the listener at i + 1. Walking from the end notifies the most recently added listener first.
	// One event object is created lazily, only when a matching listener exists, and is then reused
	// for every later notification.
	for (int i = listeners.length - 2; i >= 0; i -= 2) {
	    if (listeners[i] == ViewPanelListener.class) {
		if (viewPanelEvent == null) {
		    viewPanelEvent = new ViewPanelEvent(this);
		}

		((ViewPanelListener)listeners[i + 1]).viewPanelBuild(viewPanelEvent);
	    }
	}
    }

    @Override
    public final void ignoreLayout() {
	// do nothing
    }

    @Override
    public final void setModifiedLabelEnabled(boolean enabled) {
	modifiedLabelEnabled = enabled;
    }

    @Override
    public final void setDesiredSize(int xWidth, int yTop) {
	final Dimension preferredScrollPaneSize;

	// Inside a tab, the requested size is ignored and a small 10x10 default is used, so the scroll
	// pane does not force the tab to grow. scrollPane must already be built before this is called.
	if (inTabbed) {
	    preferredScrollPaneSize = createDefaultScrollPaneDimension();
	} else {
	    preferredScrollPaneSize = new Dimension(xWidth, yTop);
	}
	scrollPane.setPreferredSize(preferredScrollPaneSize);
    }

    private static Dimension createDefaultScrollPaneDimension() {
	return new Dimension(DEFAULT_SCROLL_PANE_WIDTH, DEFAULT_SCROLL_PANE_HEIGHT);
    }

    @Override
    public final void setDesiredMaskSize(int xWidth, int yBottom) {
	// This requires the horizontal tabbed pane to be set, otherwise it throws a
	// NullPointerException.
	final XTabbedPane xtp = getHorizontalTabbedPane();
	final JComponent comp = xtp.getComponent();

	comp.setPreferredSize(new Dimension(xWidth, yBottom));
    }

    @Override
    public void parseParams(final String params) {
	parseParams4Parents(params);
    }

    /**
     * Parse parameter for parents from the {@code params}-string and return the now unparsable string which takes the
     * rest of the string.
     *
     * @param params
     *            to be parsed.
     * @return rest of the params.
     */
    protected final String parseParams4Parents(final String params) {
	return parseResizeWeight(params);
    }

    /**
     * Parses the resizing-weight from the given parameter-string.
     *
     * @param params
     *            parameter-string to be parsed.
     * @return the unparsed rest of the string.
     */
    private String parseResizeWeight(final String params) {
	// This looks for a parameter tagged 'r' from position 0. An empty result means there is no
	// resize weight, and the params come back unchanged.
	String[] res = Utilities.extractParam(params, 0, 'r');
	if (res.length == 0) {
	    return params;
	}

	try {
	    // A decimal comma is accepted, so "0,5" and "0.5" both give 0.5. When the text cannot be
	    // parsed, the weight falls back to 1.0 and the error is only logged.
	    resizeWeight = Double.parseDouble(res[0].replace(',', '.'));
	} catch (NumberFormatException exc) {
	    Loggers.logMaskedThrowable(logger, exc);
	    resizeWeight = 1.0;
	}

	// This relies on extractParam returning the remaining unparsed params as its second element
	// whenever the result is not empty.
	return res[1];
    }

    /**
     * Builds the select-dialog if necessary and returns its panel.
     *
     * @param linked
     *            flag that indicates if the view on the new panel will be a child of this view.
     * @param editable
     *            construct a editable Select-Panel, false means read-only
     * @param parent
     *            the parent select-dialog-panel, if any.
     * @return The select-dialog-panel.
     */
    @Override
    public final SelectDialogPanel getSelectDialogPanel(final boolean linked, final boolean editable,
	    final SelectDialogPanel parent) {
	makeSelectDialog(linked, editable, parent);
	return selectDialogPanel;
    }

    protected final SelectDialogPanel getSelectDialogPanel() {
	return selectDialogPanel;
    }

    @Override
    public final SelectDialogPanel getSelectPanel(final boolean editable,
	    final SelectDialogPanel parent, final String columns) {
	// The select configuration is built lazily on first use. The select panel below is created
	// only once, so editable, parent and columns from later calls are ignored.
	if (myCnfSelect == null) {
	    makeCnfSelects();
	}

	if (selectDialogPanel == null) {
	    selectDialogPanel = new SimpleSelectDialogPanel(this,
		    myCnfViewSelect,
		    myCnfSelect,
		    false,
		    editable,
		    parent,
		    columns);

	    // -1 means no context has been set. A context set after the panel already exists is not
	    // passed on to it here.
	    if (myContext != -1) {
		selectDialogPanel.setContext(myContext, true);
	    }
	}

	return selectDialogPanel;
    }

    @Override
    public boolean showSelectDialog() {
	// Opening the select dialog is only allowed when a SELECT action has been registered.
	// Otherwise it fails fast instead of showing a dialog that has no backing action.
	if (!menuActions.containsKey(ActionType.SELECT)) {
	    throw new IllegalStateException(
		    "Opening select-dialog on a view without action " + ActionType.SELECT
		    + " is not allowed");
	}

	return doSelect();
    }

    @Override
    public final void setContext(final long context) {
	myContext = context;
    }

    @Override
    public final void silentSelection() {
	// This always builds a read-write, unlinked select dialog before it saves the criteria panels.
	// Case sensitivity is copied onto the model before the select runs, so the query uses the
	// current setting.
	makeSelectDialog(false, true, null);
	selectDialogPanel.savePanels();
	selectDialogPanel.getViewPanel().getViewModel().setCaseSensitive(
		selectDialogPanel.isCaseSensitive());
	selectDialogPanel.select();
    }

    @Override
    public final void loadCriteria() {
	// Whether the dialog existed is read before makeSelectDialog is called, since that call
	// creates it. Criteria are loaded only for a dialog that already existed.
	boolean mustLoad = selectDialog != null;
	makeSelectDialog(false, true, null);
	if (mustLoad) {
	    selectDialogPanel.load();
	}
    }

    @Override
    public void setParentFrame(final JInternalFrame frame) {
	parentFrame = frame;
    }

    @Override
    public JInternalFrame getParentFrame() {
	return parentFrame;
    }

    @Override
    public void setParentDialog(final JDialog dialog) {
	parentDialog = dialog;
    }

    @Override
    public final JDialog getParentDialog() {
	return parentDialog;
    }

    @Override
    public final void setPosition() {
	// Both the frame and the dialog are moved when both are set. When neither is set, nothing
	// happens.
	if (parentFrame != null) {
	    parentFrame.setLocation(myViewDesc.getXPos(), myViewDesc.getYPos());
	}

	if (parentDialog != null) {
	    parentDialog.setLocation(myViewDesc.getXPos(), myViewDesc.getYPos());
	}
    }

    @Override
    public final void setViewDesc(final ViewDesc viewDesc) {
	myViewDesc = viewDesc;
    }

    @Override
    public final ViewDesc getViewDesc() {
	return myViewDesc;
    }

    @Override
    public final String getViewName() {
	return myViewDesc.getViewName();
    }

    @Override
    public final void setViewModel(final ViewModel viewModel) {
	myViewModel = viewModel;
	// The model keeps a back-reference to this panel, so a model belongs to one panel at a time.
	myViewModel.setViewPanel(this);
    }

    @Override
    public final ViewModel getViewModel() {
	return myViewModel;
    }

    @Override
    public final ViewContext getViewContext() {
	// This goes through the view model, so it needs setViewModel to have been called first. The
	// memoized updater depends on it as well.
	return myViewModel.getViewContext();
    }

    @Override
    public final void setCmdPanel(AbstractCmdPanel cmdPanel) {
	myCmdPanel = cmdPanel;
    }

    /**
     * Order matters here: the panel reference is set before init and start, so the command panel
     * can reach this view while it initialises. It is added to the layout only after it has
     * started. Unlike setCmdPanel, this method wires the panel up and not just stores it.
     */
    void addCmdPanel(AbstractCmdPanel cmdPanel) {
	myCmdPanel = cmdPanel;
	myCmdPanel.setViewPanel(this);
	myCmdPanel.init();
	myCmdPanel.start();
	addToPane(myCmdPanel, BorderLayout.SOUTH);
    }

    @Override
    public final AbstractCmdPanel getCmdPanel() {
	return myCmdPanel;
    }
}
