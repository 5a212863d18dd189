/*
 * A Swing panel that shows one database view as a table, with an optional filter panel, a tabbed
 * detail mask (horizontal XTabbedPane or vertical TabbedViewPanel), a button bar, a command panel
 * and a context menu, all built from the ViewDesc and ViewModel set before init(). build() wires
 * the ViewTable to the model and registers the panel as table-model, view-model and list-selection
 * listener. From then on, valueChanged() and tableChanged() drive mask filling, action enabling
 * and save questions. Commits go through doCommit(), which stops cell editing, checks not-null
 * columns and validators, then runs updaters, tabbed panes, deep copy/delete and linked panels in
 * a background transaction before confirming and restoring the selection. Links, keyed by numeric
 * link types, open detail panels in frames, link dialogs or custom controllers, and selections are
 * saved and restored by key column values so they survive refreshes, sorts and commits.
 */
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
import com.google.common.base.MoreObjects;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventListener;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.swing.AbstractAction;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicProgressBarUI;
import javax.swing.table.TableColumn;
import org.apache.commons.lang3.StringUtils;
import xcnf.core.Global;
import xcnf.core.UserErrorException;
import xcnf.core.app.XCNFSettings.ButtonPanelArea;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.Cursors;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.awt.XBorderLayout;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.DbiException;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.swing.Cancellable;
import xcnf.core.swing.CtrlButton;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.AreaDialog;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.swing.dialog.ProgressDialog;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.util.Strings;
import xcnf.core.util.TableModelEvents;
import xcnf.core.util.Throwables;
import xcnf.core.view.LinkModifier;
import xcnf.core.view.SqlErrorDialog;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.ViewProperties.ViewPropertyKey;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.Viewlet.SaveType;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.creator.DefaultCreator;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.datatransfer.ViewTransferHandler;
import xcnf.core.view.dialog.MultipleEditDialog;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.export.CrossTable;
import xcnf.core.view.export.ExportDialog;
import xcnf.core.view.export.Exports;
import xcnf.core.view.form.builder.ConfigureMask;
import xcnf.core.view.form.pane.CnfMaskPane;
import xcnf.core.view.form.pane.SimpleLinkPane;
import xcnf.core.view.form.pane.MaskPane.FillReason;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.ViewFrameModifier;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.importer.CmpView;
import xcnf.core.view.importer.DiffPanel;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.link.CustomLinkDialogController;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.model.SortGridColumnModel;
import xcnf.core.view.model.ViewModelEvent;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.CnfTableDialog.OKAction;
import xcnf.core.view.panel.buttonbar.ButtonBarEntry;
import xcnf.core.view.panel.buttonbar.ButtonRegistry;
import xcnf.core.view.panel.cmd.EmptyCmdPanel;
import xcnf.core.view.panel.cmd.LinkDialogCmdPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.panel.menu.AbstractMenuEntryFactory;
import xcnf.core.view.panel.menu.ActionProvider;
import xcnf.core.view.panel.menu.ConfigurableContextMenuBuilder;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.structured.AbstractStructuredViewPanel;
import xcnf.core.view.table.SimpleViewTable;
import xcnf.core.view.table.ViewTableModelEvent;
import xcnf.core.view.updater.UpdaterException;
import xcnf.core.view.validator.Validator;

/**
 * Simple panel implementation for a view
 * on a database
 */
public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener,
	ViewModelListener, ListSelectionListener,
	AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
    private static final long serialVersionUID = 1L;

	/* ***************************
	 * members
	 */
	private final static Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

    /**
     * Panel which accepts profile-number.
     */
    public static final class ProfileSelectionCmdPanel extends AbstractOkCancelCmdPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Returns an empty Optional when the dialog was cancelled, profile 0 when no row is selected,
	 * and otherwise the PROFILE_NR value of the selected row. The load-layout action in
	 * makeActions reads this after its modal dialog closes and passes the number as text to
	 * doLoadLayout, so 0 loads the standard profile.
	 */
	@Override public Optional<Integer> getResult() {
	    if (cancelled) {
		return Optional.empty();
	    }

	    // no selected row yields profile number 0
	    if (ViewPanels.isSelectionEmpty(getViewPanel())) {
		return Optional.of(Integer.valueOf("0"));
	    }

	    // The selected row is taken as a model row and the column is found by name, so sorting or
	    // reordering the table's columns does not change which profile number is read.
	    return Optional.of(ViewModels.getValueAt(getViewPanel().getViewModel(),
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
	// Filled once at class load. Action types without an entry get an empty text from
	// getButtonLabel. CONFIG_SELECT has a label here but no icon, while XLSX_EXPORT and HELP have
	// icons below but no label, so their buttons show only the icon even in expanded mode.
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

	// getIcon returns an empty Optional for any action type missing from this map, and
	// setButtonsText then leaves that button's current icon untouched instead of clearing it.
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

    /**
     * Texts for the three buttons of the save question in checkForSaveData. With custom options,
     * showOptionDialog returns the index of the chosen button: 0, 1 or 2. These equal YES_OPTION,
     * NO_OPTION and CANCEL_OPTION, so the switch there reads them as yes, no and cancel. The first
     * entry is the preselected default.
     */
    private static final String[] ASK_FOR_SAVE_OPTIONS = new String[] {
	    Messages.i18n("XCNFCORE412"),
	    Messages.i18n("XCNFCORE413"),
	    Messages.i18n("XCNFCORE414")
	    };

    /**
     * Accumulator passed through checkErrors, checkFull and checkWarnings in one validation run.
     * It holds the first invalid and the first warning base row (-1 while none was found) and the
     * number of each. Callers create a fresh instance per run, so counts never carry over from an
     * earlier validation.
     */
    protected static final class ValueDesc {
	int invalidRow = -1;
	int warningRow = -1;
	int errorCount;
	int warningCount;
    }

    /**
     * Outcome of beforeDeleteWarningHook. CANCEL makes doDelete return -1 at once. The other two
     * values choose whether the delete variant shows its confirmation dialog.
     */
    protected enum DeleteWarningResult {
	CANCEL, DELETE_WITH_USER_WARNING, DELETE_WITHOUT_USER_WARNING;

	/**
	 * Maps the usrWarning flag passed to doDelete onto one of the two delete values. Only a
	 * subclass overriding the hook can return CANCEL.
	 */
	public static DeleteWarningResult forUserWarinigFlag(boolean userWarning) {
	    return userWarning ? DELETE_WITH_USER_WARNING : DELETE_WITHOUT_USER_WARNING;
	}
    }

    /**
     * Used for both minimum and preferred size of the scroll pane when the panel is embedded in a
     * tab, or as the initial size in setInitialSize. With this small size the surrounding layout,
     * not the view description, decides how big the table gets.
     */
    private static final int DEFAULT_SCROLL_PANE_HEIGHT = 10;

    private static final int DEFAULT_SCROLL_PANE_WIDTH = 10;

    /**
     * Anonymous UpdaterAdapter that overrides nothing. It is returned by the updater supplier for
     * views without an updater spec or without editing, and it is passed as the extra updater for
     * plain commits, so beforeStore and afterStore can call both updaters without null checks.
     */
    static final Updater NOP_UPDATER = new @Internal UpdaterAdapter() {
    };

    /**
     * When true, saveCommitSel records the selected model rows before a commit and
     * restoreCommitSel selects them again afterwards, falling back to the first row if none of
     * them survives. When false, both methods do nothing and an empty array is passed between
     * them.
     */
    @ConfigurableField(editor=EditorBoolean.class,
	    optional=true,
	    jsonField="safelyRestoreSelectionOnCommit",
	    label="Beim Speichern Zeilenmarkierung beibehalten: ",
	    description="Nach dem Speichern Zeilenmarkierung wiederherstellen oder "
	    + "wenn m\u00f6glich erste Zeile auch wenn die Auswahl intern vor\u00fcbergehend aufgehoben wird.")
    @EditorBoolean.EdOptsBool
    private boolean safelyRestoreSelectionOnCommit;

    /**
     * Name-keyed store behind registerContextObject and getContextObject. Registering a second
     * object under the same name replaces the first. getContextObject returns null for an unknown
     * name and throws ClassCastException when the stored object is not of the requested type.
     */
    private final transient Map<String, Object> contextObjectMap = new HashMap<>();
	/**
	 * The panel to add input elements for filtering the database entries of
	 * the {@link ViewPanel} table.
	 */
	protected FilterPanel myFilterPanel;

    /**
     * Main panel of the viewpanel
     */
    private JPanel mainPanel;
    /**
     * Created by fillMainPanel only when a filter panel exists, holding the table or split pane in
     * the centre and the filter component on top. configFilter swaps the filter component inside
     * it.
     */
    private JPanel innerMainPanel;
    private JPanel detailPanel;
    protected CnfTableDialog myCnfTableDialog;
    // Das Panel-Objekt, dem viewDesc und die QuellPanelListe übergeben wird, um Daten-Manipulationen wie Import, Export, Löschen, Neu durchzuführen.
    protected CnfView myCnfView;
    /**
     * Created on the first fireViewPanelBuild that finds a listener and reused for every later
     * notification, since its only content is this panel as source.
     */
    private transient ViewPanelEvent viewPanelEvent;
    /**
     * Model row of the last single-row selection seen by valueChanged, or -1 when no row or
     * several rows are selected. valueChanged moves the selection back to it when a save question
     * for a detail mask is cancelled.
     */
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
	private ViewTable cnfDataTable; // Panel with the data table
	protected GridColumnModel myColumnModel; // ColumnModel of the data Table
    /**
     * The model which feeds the optional select table.
     */
    protected ViewModel mySelectModel;
	/**
	 * Filled lazily by initLinkDescs from the view description unless setLinkDescs was called
	 * first. Detail buttons and their action commands refer to links by index into this array, so
	 * the array must not be reordered once buttons exist.
	 */
	protected LinkDesc[] myLinkDesc; 	// table of descriptions of navigation (forward movement) for details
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
     * Parses the paste description on the first paste and caches the result for the life of the
     * panel. A paste description changed later in the view description is therefore not seen.
     */
    private final Supplier<Optional<CopyDesc>> optionalCopyDescSupllier = Suppliers.memoize(this::makeOptionalCopyDesc);
	private ViewDesc myViewDesc; 	// SettingsDescription
    /**
     * Created anew by makeActions on every build. It receives most actions together with numeric
     * flags and is told about the saved, selected and filled state of the table.
     */
    protected ActionHandler actionHandler;
    /**
     * Tabbed pane for the lower form in vertical design.
     */
    private TabbedViewPanel verticalTabbedPane;
    /**
     * Created together with detailPanel only for detail type 2, where both sit in a column on the
     * east side.
     */
    protected JPanel contextPanel;

    /**
     * Holds the ScrollPane which holds the JTable.
     */
    protected JScrollPane scrollPane;

	protected JPanel                        tablePane;                //left (top) component of splitPane

    /**
     * True if the viewed data has been modified.
     */
    protected boolean modified;

    /**
     * This label will be filled with the modified label when the view is modified.
     */
    private final JLabel modifiedLabel = new JLabel();
    /**
     * Read only while build lays out the status bar. Disabling it after a build does not remove a
     * label that was already added.
     */
    private boolean modifiedLabelEnabled = true;

    /**
     * The current number of rows in the table.
     */
    protected int rowCount;

    /**
     * This label will hold the row count of the table.
     */
    protected JLabel rowCountLabel;
    private XTabbedPane horizontalTabbedPane;
    /**
     * Null until a split layout is needed. buildViewTable, makeTableVisible and updateTabbedPane
     * create it on demand, and updateTabbedPane reuses an existing one.
     */
    protected JSplitPane splitPane;
    /**
     * One slot per link descriptor. Slots for link type 4 stay null because those links get only a
     * placeholder, so code walking this array must expect null entries.
     */
    private JButton[] detailButtons = new JButton[0];
    /**
     * Command panel, which collects the menu buttons and other buttons.
     */
    protected AbstractCmdPanel myCmdPanel;
    /**
     * Built together with myCnfSelect by makeCnfSelects. A null myCnfSelect is therefore the
     * signal that neither select view exists yet.
     */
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
    /**
     * Non-null only between makeSelectDialog and the end of doSelect, which disposes it and sets
     * it back to null. loadCriteria uses its presence to decide whether criteria must be reloaded.
     */
    private SelectDialog selectDialog;
    private CnfView myCnfViewSort;
    private ViewModel mySortModel;
    private CnfTableDialog myCnfSortDialog;

    /**
     * -1 means no context was set. Only other values are forwarded to the select dialog panel.
     */
    private long myContext = -1;
    // Liste der Items in der Menuleiste:
    private final Map<ActionType, Action> menuActions = new EnumMap<>(ActionType.class);
	/**
	 * Cleared by buildButtons before the button bar entries are created. updateSelectButton,
	 * setButtonsText and expand look buttons up here, so a missing entry simply means that action
	 * has no button.
	 */
	protected final Map<StdFunc.ActionType, JButton> menuButtons =
			new EnumMap<>(StdFunc.ActionType.class);
    /**
     * Kept apart from the REFRESH menu action. init binds it to Ctrl+R and F5 only for panels that
     * are not inner. It is null when the view has no REFRESH action.
     */
    private Action refreshAction;
    private Action closeAction;
    private Action cancelAction;
    protected JPanel buttonPanel;
    private JPopupMenu contextMenu;
    /**
     * Set by setInner. It suppresses the refresh key bindings and, for views that always show
     * their table, the automatic first-row selection and delete enabling.
     */
    private boolean inner;
    /**
     * Buffer reused by getLocation in layoutToViewDesc, so no new Point is made on each layout
     * save.
     */
    private Point point;

	/**
	 * "true" if this panel is embedded within a tabbed pane; else "false".
	 */
	private boolean inTabbed;
    /**
     * Set by configureTable after the table configuration changed. makeSelectDialog then rebuilds
     * the select panel once and clears the flag.
     */
    private boolean rebuildSelectPane;

	/**
	 * needed for checking changed rows
	 */
	protected Object[][] saveStore;
    /**
     * Parallel to saveStore: for each saved row, whether it was a new row. getBaseRowSelection
     * matches a stored row only with an equal flag, so a new row and a stored row with the same
     * key values are told apart.
     */
    private boolean[] saveNew;
    /**
     * Guards the one-time start of the filter panel in start(). closeForInit sets it back to true
     * so a rebuilt panel starts its filter again.
     */
    protected boolean firstStart = true;
    /**
     * Created on demand by the new cascade variant of copy and delete. doOnCommit and refresh drop
     * it, so its pending deep deletes and copies last only until the next commit attempt or
     * refresh.
     */
    private DeepCopyDelete deepCopyDelete;
    /**
     * Panels whose storePanel runs inside this panel's commit after its own store. The list is
     * cleared after every commit attempt, whether it succeeds or fails, and on refresh.
     */
    private final List<ViewPanel> additionalLinkedPanels = new ArrayList<>();
    private Creator creator;


	// ---------------------------------------------------------------------------
	//	 C O N F I R M  /  C O M M I T   C H A N G E S
	// ---------------------------------------------------------------------------

	protected boolean ignoreCheckForSaveDetail;
    /**
     * True only while valueChanged stops cell editing, so table events caused by that last edit do
     * not refill the mask pane in tableChanged.
     */
    protected boolean isValueChanging;
    /**
     * Suppresses updateButtonAndActionStatus while tableChanged updates counts and labels. Its
     * finally block then runs the update once.
     */
    private boolean isTableChanging;
    private boolean preventDefaultLink;
    // Für Masken-View relevant. Bestimmt die Verwendung von SAVE- bzw. EDIT-Context:
    private int editable;
    private JLabel contextMenuTitel;

	/**
	 * The supplier for the header of this panel. Supplies an empty
	 * {@link Optional} if no header exists.
	 */
	private final Supplier<Optional<ViewPanelHeader>>  headerSupplier = Suppliers.memoize(this::buildOptionalViewHeader);

    /**
     * The lambda reads myViewDesc and myViewModel on its first call and the result is cached. A
     * model set or rebuilt later is not seen by the cached CopyParams.
     */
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

    /**
     * Passed inverted to SimpleViewTable in createDefaultViewTable, so true builds a table without
     * header sorting.
     */
    @ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "disableTableSort", label = "Sortieren der Tabelle abschalten?")
    @EditorBoolean.EdOptsBool()
    protected boolean disableTableSort;

    /**
     * Supplier for an Updater-instance of this view. Triggers making it lazily.
     */
    private final Supplier<Updater> updaterSupplier = Suppliers.memoize(() -> {
	// Runs once, on the first getUpdater, beforeStore, afterStore or afterCommit. A config-type
	// updater built from the spec wins. Otherwise the first whitespace-separated token of the spec
	// is the class name and the whole spec goes to parseParams: for 'MyUpdater p=1' the class
	// MyUpdater is created and receives 'MyUpdater p=1'.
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
		// Reflection failures become IllegalArgumentException. Because the memoizing supplier
		// stores no value when its delegate throws, the next get tries to build the updater again.
		throw new IllegalArgumentException("can't create updater: " + myViewDesc.getUpdater(), exc);
	    }
	} else {
	    // A view without updater spec, or one that is not editable, gets the no-op updater, so the
	    // store hooks run the same way with or without configuration.
	    return NOP_UPDATER;
	}
    });

    /**
     * {@link LoadingCache} for LinkForwardingDiscriminators by link name, initialized with empty LoadingCache (Builder).
     */
    private final LoadingCache<String, LinkForwardingDiscriminator> linkNameToLinkForwardingDiscriminatorCache =
	    CacheBuilder.newBuilder().build(new CacheLoader<String, LinkForwardingDiscriminator>() {
		// Loaded once per link name and then cached. Only link type 11 is accepted; for any other
		// type checkArgument throws, which getUnchecked rethrows wrapped in an unchecked
		// exception.
		@Override public LinkForwardingDiscriminator load(String linkName) {
		    final LinkDesc linkDesc = LinkDescs.getLinkDesc(SimpleViewPanel.this, linkName);
		    Preconditions.checkArgument(linkDesc.linkType == 11);
		    return new LinkForwardingDiscriminator(SimpleViewPanel.this, linkDesc);
		}
	    });

    /**
     * Registers an auxiliary object for this ViewPanel under the given name.
     */
    @Override
    public final void registerContextObject(String objectName, Object object) {
	// A second registration under the same name replaces the earlier object without notice.
	contextObjectMap.put(objectName, object);
    }

    @Override
    public final Object deregisterContextObject(String objectName) {
	// Returns the removed object, or null when nothing was registered under that name.
	return contextObjectMap.remove(objectName);
    }

    @Override
    public final <T> T getContextObject(String name, Class<T> type) {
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
	// Listeners are kept in JComponent's listenerList under ViewPanelListener.class.
	// removeAllListeners in close removes them together with listeners of every other type.
	listenerList.add(ViewPanelListener.class, listener);
    }

    @Override
    public final void removeViewPanelListener(ViewPanelListener listener) {
	listenerList.remove(ViewPanelListener.class, listener);
    }

    /**
     * listenerList stores type and listener as adjacent pairs, so the loop starts at the
     * second-to-last slot and steps by two. The last registered listener is notified first, and
     * every listener receives the same event instance.
     */
    private void fireViewPanelBuild() {
	Object[] listeners = listenerList.getListenerList();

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

    /**
     * Inside a tab the given size is ignored and the small default is used, so the table does not
     * force the tab to grow. Otherwise the width and top height become the scroll pane's preferred
     * size.
     */
    @Override
    public final void setDesiredSize(int xWidth, int yTop) {
	final Dimension preferredScrollPaneSize;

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

    /**
     * Only valid when a horizontal tabbed pane exists. The mask component's preferred size is set
     * from the given width and bottom height.
     */
    @Override
    public final void setDesiredMaskSize(int xWidth, int yBottom) {
	final XTabbedPane xtp = getHorizontalTabbedPane();
	final JComponent comp = xtp.getComponent();

	comp.setPreferredSize(new Dimension(xWidth, yBottom));
    }

    /**
     * Only the resize weight is understood here. The remaining text returned by
     * parseParams4Parents is dropped, while subclasses can call that method and parse the rest
     * themselves.
     */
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
	// As used here, extractParam with key 'r' yields an empty array when the parameter is absent,
	// and otherwise the value and the rest of the string. A comma is accepted as decimal
	// separator, so '0,3' gives 0.3, and an unparsable value falls back to 1.0. buildViewTable
	// later recomputes the weight from the view sizes.
	String[] res = Utilities.extractParam(params, 0, 'r');
	if (res.length == 0) {
	    return params;
	}

	try {
	    resizeWeight = Double.parseDouble(res[0].replace(',', '.'));
	} catch (NumberFormatException exc) {
	    Loggers.logMaskedThrowable(logger, exc);
	    resizeWeight = 1.0;
	}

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
	// Unlike makeSelectDialog, this creates only the panel, never the dialog, and passes the
	// column spec through. A panel that already exists is returned as it is, even if editable or
	// columns differ from the first call.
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

	    if (myContext != -1) {
		selectDialogPanel.setContext(myContext, true);
	    }
	}

	return selectDialogPanel;
    }

    @Override
    public boolean showSelectDialog() {
	// Returns the cancelled flag of doSelect: true when the user cancelled, a save question was
	// cancelled, or no dialog could be shown. openLinkDialog uses true to skip opening its dialog.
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
	// Runs the search with the stored criteria without showing the dialog. The criteria panels are
	// saved first, the panel's case-sensitivity flag is copied to the model it searches, and then
	// the select runs.
	makeSelectDialog(false, true, null);
	selectDialogPanel.savePanels();
	selectDialogPanel.getViewPanel().getViewModel().setCaseSensitive(
		selectDialogPanel.isCaseSensitive());
	selectDialogPanel.select();
    }

    @Override
    public final void loadCriteria() {
	// mustLoad is read before makeSelectDialog because that call creates selectDialog. Only a
	// dialog that already existed gets its criteria reloaded.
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

    /**
     * Also gives the model a back reference to this panel. build later replaces myViewModel with
     * the model reported by the table and sets the back reference again on that instance.
     */
    @Override
    public final void setViewModel(final ViewModel viewModel) {
	myViewModel = viewModel;
	myViewModel.setViewPanel(this);
    }

    @Override
    public final ViewModel getViewModel() {
	return myViewModel;
    }

    @Override
    public final ViewContext getViewContext() {
	return myViewModel.getViewContext();
    }

    @Override
    public final void setCmdPanel(AbstractCmdPanel cmdPanel) {
	myCmdPanel = cmdPanel;
    }

    /**
     * Package-private way to add a command panel after build. It runs the setViewPanel, init and
     * start sequence at once and always places the panel south. setCmdPanel only stores the panel
     * for the next build to set up.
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


    private final class TableKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent event) {
            // Enter is handed to the command panel only when it reacts on Enter. The event is
            // consumed so the table does not also move its selection. Other keys reach copyCell
            // unless the settings disable the copy shortcut.
            if (myCmdPanel != null) {
                int code = event.getKeyCode();
                if (code == KeyEvent.VK_ENTER && myCmdPanel.reactsOnEnter()) {
                    event.consume();
                    // Notify controlling CmdPanel that ENTER was pressed.
                    myCmdPanel.processEnter();
                    return;
                }
            }
            if (!XCNFSettings.getInstance().isDisableCopyCellShortcut()) {
                copyCell(event);
            }
        }
    }

    @Override
    public final void setFilterPanel(FilterPanel filterPanel) {
        myFilterPanel = filterPanel;
    }

    @Override
    public final FilterPanel getFilterPanel() {
        return myFilterPanel;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public Optional<JTable> getOptionalJTable() {
        return getCnfTable() == null ? Optional.empty() : Optional.of(getCnfTable().getComponent());
    }

    @Override
    public final ViewTable getCnfTable() {
        return cnfDataTable;
    }

    @Override
    public void select() {
        select(Condition.of());
    }

    /**
     * Refreshes with table reconfiguration and relayout, then sets the view's select-first flag to
     * false. A frame closed in the meantime is rebuilt before it is made visible again, and the
     * refresh button is enabled.
     */
    private void select(Condition whereTerm) {

        refresh(true, true, whereTerm);

        myViewDesc.setSelectFirst(false);

        if (parentFrame != null) {
            if (parentFrame.isClosed()) {
                build(false);
            }
            parentFrame.setVisible(true);
        }

        enableRefereshButton();
    }

    /**
     * Selects again, restricted by the where clause built from the rows
     * currently held (select logically 'and')
     */
    @Override
    public final void intersectSelect() {

        // The where term lists the keys of every row now in the base model, so the new select can
        // only return rows that are already present. makeSelfWhereClause returns null when the
        // model has no rows.
        select(Condition.of(makeSelfWhereClause(true)));

        myViewModel.confirm();

        fillMaskPane(MaskPane.FillReason.TBD);

    }

    /**
     * Select additively, i.e. existing table content
     * is retained and new select data added (select logically 'or')
     */
    @Override
    public final void addSelect() {

        // Merges old and new rows. The current rows are stashed as a copy, the model reloads from
        // the database, then it is cleared and refilled by pasting the stash first and the fresh
        // rows after it. Listeners stay off for the whole merge. The selection moves to the first
        // new row: with 5 old rows, view row 5.
        final ViewModel viewModel = myViewModel;
        // save existing table content
        viewModel.setListenersDisabled(true);
        final int[] selected = IntStream.range(0, viewModel.getRowCount()).toArray(); // select all
        final ViewModel stash = viewModel.copy(selected, true);
        try {
            viewModel.clear();
            viewModel.refreshDbi(false, null, false);
            viewModel.loadFromDbi(false);
            if (viewModel instanceof FilterModel) {
                ((FilterModel) viewModel).remap(false);
            }
        } catch (Exception exc) {
            // A failed reload leaves the model empty, so only the stashed rows come back in the
            // paste below.
            viewModel.clear();
            Loggers.logHandledThrowable(logger, exc);
        }
        // paste data from stash
        final int[] columnIndex = IntStream.range(0, stash.getColumnCount()).toArray();
        final int[] selected2 = IntStream.range(0, viewModel.getRowCount()).toArray();
        final ViewModel stash2 = viewModel.copy(selected2, true);
        // don't insert empty row even if empty row initializer configured
        final boolean init = viewModel.isRowInitalizationEnabled();
        viewModel.setRowInitializationEnabled(false);
        try {
            viewModel.clear();
            viewModel.paste(stash, null, columnIndex, columnIndex, false, false);
            viewModel.paste(stash2, null, columnIndex, columnIndex, false, false);
        } finally {
            viewModel.setRowInitializationEnabled(init);
        }
        viewModel.confirm();
        viewModel.setListenersDisabled(false);
        setRowSelection(stash.getRowCount());
        saveSelection();
    }

    /**
     * Select in difference mode, i.e. existing table content
     * is read and matching rows eliminated.
     */
    @Override
    public final void diffSelect() {

        // Works on the base model. A fresh copy is refreshed from the database, and every current
        // row whose key string appears in that fresh result is deleted, then has its deleted flag
        // cleared and its invalid flag set. The loop runs backwards so rows still to be visited
        // keep their indices if deleteRow removes one.
        final ViewModel baseModel = myViewModel.getBaseModel();
        // With no rows there is nothing to compare, so no database round trip is made.
        if (baseModel.getRowCount() == 0) {
            return;
        }

        try {

            final ViewModel oldModel = baseModel.copy(null, true);
            oldModel.refresh();

            final int[] keyIndices = baseModel.getKeyIndizes();
            final Set<String> rowKeys = IntStream.range(0, oldModel.getRowCount())
                    .mapToObj(row -> ViewPanelHelper.getKeyString(oldModel, row, keyIndices))
                    .collect(Collectors.toSet());

            final boolean[] invalid = baseModel.getInvalid();
            final boolean[] deleted = baseModel.getDeleted();
            for (int row = baseModel.getRowCount() - 1; row >= 0; row--) {
                final String rowKey = ViewPanelHelper.getKeyString(baseModel, row, keyIndices);
                if (rowKeys.contains(rowKey)) {
                    int valueIndex = baseModel.getValueIndex(row);
                    baseModel.deleteRow(row);
                    deleted[valueIndex] = false;
                    invalid[valueIndex] = true;
                }
            }

            // The view mapping is rebuilt after the direct flag changes, then the model confirms
            // the new state.
            myViewModel.remap(true);
            myViewModel.confirm();

        } catch (IOException exc) {
            Global.err(getViewContext(), "can't diff", exc);
        }
    }

    @Override
    public void sortOnLoad() {
        // The sort grid is created on first use. persistentSort reapplies the stored sort columns,
        // but does nothing unless the view has a SORT action. The table header is reset afterwards
        // so it shows the new sort state.
        if (mySortModel == null) {
            makeCnfViewSort();
        }
        myViewModel.linkSort();
        persistentSort(mySortModel);
        if (cnfDataTable != null) {
            cnfDataTable.resetHeader();
        }
    }

    @Override
    public void refreshSelected() {

        // Links are invalidated first, even when no row is selected and the method returns right
        // after.
        invalidateLinks();

        final int[] selected = ViewPanels.selectedModelRowsOf(this);
        if (selected.length == 0) {
            return;
        }

        // The selected rows are copied into a separate model. myViewModel points to that copy only
        // while the where clause is built, because makeSelfWhereClause(false) reads myViewModel.
        // The refreshed rows are then written silently into the original positions and a single
        // event is fired.
        final ViewModel originalViewModel = myViewModel;
        final ViewModel refreshModel = originalViewModel.copy(selected, false);

        try {
            myViewModel = refreshModel; // where clause is built from the refresh model
            final String whereTerm = makeSelfWhereClause(false);
            refreshModel.refreshByTerm(Condition.of(whereTerm)); // specific refresh
        } catch (IOException exc) {
            Global.err(getViewContext(), "cant't refresh " + refreshModel.getViewDesc().getViewName(), exc);
        } finally {
            // Restoring the original model in finally keeps the panel consistent even when the
            // refresh throws and only an error is reported.
            myViewModel = originalViewModel;
        }

        ViewPanelHelper.silentUpdateModel(myViewModel, selected, refreshModel);
        myViewModel.fireEvent();

    }

    /**
     * Restricts the dbi query by the self where clause of this view panel.
     */
    @Override
    public final void restrictRefresh() {

        // Appends the self where clause to the view's query and installs the result on the dbi, so
        // later refreshes reload only the rows the model holds now. With an empty model the term
        // '1=0' is used, which matches no row. Views without query or without dbi are left
        // unchanged.
        final ViewDesc viewDesc = getViewDesc();
        if (viewDesc.getQuery() == null) {
            return; // not refreshable
        }

        final Dbi dbi = getViewModel().getDbi();
        if (dbi == null) {
            return; // not connected
        }

        final String selfWhereTerm = makeSelfWhereClause(true);
        final String  whereTerm = Objects.requireNonNullElse(selfWhereTerm, "1=0"); // empty restricted init/refresh

        // restricted dbi query
        final int restrictedDbiQuerySize = viewDesc.getQuery().length() + Math.max("\nAND ".length(), "\nWHERE ".length()) + whereTerm.length();
        final StringBuilder restrictedDbiQuery = new StringBuilder(restrictedDbiQuerySize);

        // NOTE: viewDesc.isContainsWhere() indicates that WHERE is 'somewhere' in the query!
        restrictedDbiQuery.append(viewDesc.getQuery()).
                append(viewDesc.isContainsWhere() ? "\nAND " : "\nWHERE ").
                append(whereTerm);

        dbi.setQuery(new SimpleViewQuery(restrictedDbiQuery.toString()), true); // renew DbiQuery
    }

    /**
     * Returns without saving when the cell editor refuses to stop. A DbiException is first shown,
     * with its row selected, through handleDbiException and then rethrown to the caller.
     */
    @Override
    public final void save(boolean commit) throws Exception {

        if (!stopEditing()) {
            return;
        }

        try {
            myViewModel.save(commit);
        } catch (DbiException exc) {
            handleDbiException(exc);
            throw exc;
        }

    }

    /**
     * Runs both updater hooks around save, using the no-op updater as the extra updater.
     */
    @Deprecated
    public final void saveWithUpdater(boolean commit) throws Exception {
        beforeStore();
        save(commit);
        afterStore();
    }

    /**
     * Fakes a saved selection of one row holding the key and new flag from the exception, then
     * restores it so the failing row gets selected. If that leaves no selection,
     * getBaseRowSelection searches the base model directly. The base row returned goes to the SQL
     * error dialog.
     */
    private int selectLineOnErr(DbiException exc) {
        this.saveStore = new Object[][]{{exc.getKey()}};
        this.saveNew = new boolean[]{exc.isNew()};

        clearSelection();
        restoreSelection();

        return ViewPanels.isSelectionEmpty(this) ? getBaseRowSelection() : this.myViewModel.getBaseRow(ViewPanels.selectedModelRowOf(this));
    }

    protected final void discardClose() {
        setModified(false);
    }

    @Override
    public final ViewPanel makeDetailPanel(String linkName) {
        // Returns null for an unknown link name. The panel is built for a frame, not a tab.
        for (LinkDesc element : myLinkDesc) {
            if (element.linkName.equals(linkName)) {
                return makeDetailPanel(element, false);
            }
        }
        return null;
    }

    /**
     * Creates a detail view panel for the given link of this view panel
     */
    @Override
    public ViewPanel makeDetailPanel(LinkDesc linkDesc, boolean inTabbed) {

        // Link type 11 forwards: the cached discriminator picks the target link name, and the
        // method recurses with that link. The chosen link must not forward back, or the recursion
        // does not end.
        int linkType = linkDesc.linkType;

        // link supersedes observation discriminated navigation
        if (linkType == 11) {
            final LinkForwardingDiscriminator lfd = linkNameToLinkForwardingDiscriminatorCache.getUnchecked(linkDesc.linkName);
            LinkDesc redirectLinkDesc = LinkDescs.getLinkDesc(this, lfd.selectedRedirectLinkName());
            return makeDetailPanel(redirectLinkDesc, inTabbed);
        }

        // Type 1 links open unlinked and with data. Every other type starts without data and, when
        // a link master exists, is bound to it. Type 3 is indirect: this panel's master acts as
        // link master, and names starting with '$' go one level higher, falling back to the master
        // itself when it has none.
        final boolean linked = (linkType != 1);

        final boolean indirekt = (linkType == 3);

        ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(getViewContext());
        if (linkDesc.linkType != 1) {
            generator.noData(true);
        }
        generator.viewName(ViewContexts.expandProperty(getViewContext(), linkDesc.detailView));
        ViewPanel linkMasterPanel = indirekt ? getMaster() : this;
        if (indirekt && linkMasterPanel != null) {
            if (linkDesc.linkName.startsWith("$")) {
                //Link shall be redirected to the linkMasterPanel's master!
                linkMasterPanel = Objects.requireNonNullElse(linkMasterPanel.getMaster(), linkMasterPanel);
            }
        }
        if (linked) {
            generator.setMasterPanel(linkMasterPanel, linkDesc);
        }
        // View and column modifiers are applied only when a link master exists. For an indirect
        // link on a panel without master they are skipped.
        if (linkDesc.viewModifier != null && linkMasterPanel != null) {
            generator.viewModifier(linkMasterPanel.getLinkModifier(linkDesc.viewModifier));
        }
        if (linkDesc.columnModifier != null && linkMasterPanel != null) {
            generator.columnModifier(linkMasterPanel.getLinkCdModifier(linkDesc.columnModifier));
        }

        ViewPanel viewPanel = generator.generateViewPanel();

        // set parent id
        if (parentFrame instanceof ViewFrame parentViewFrame && linkType != 1) {
            viewPanel.setParentId(parentViewFrame.getId() + "." + linkDesc.linkName);
        }

        // set tabbed
        viewPanel.setInTabbed(inTabbed);

        // A sort list ties the detail model's sort to a master column, see setSortList.
        if (linkDesc.sortList != null) {
            setSortList(viewPanel.getViewModel(), linkDesc.sortList);
        }
        return viewPanel;
    }

    /**
     * Hook called in detailButtonAction after the new detail panel was initialised and before its
     * frame is made.
     */
    protected void modifyViewPanel(ViewPanel vp) {
        // noop
    }

    @Override
    public final ViewPanel openDetail(String linkName, boolean controlDown) {
        for (int i = 0; i < myLinkDesc.length; i++) {
            if (myLinkDesc[i].linkName.equals(linkName)) {
                return openDetail(i, controlDown);
            }
        }
        return null;
    }

    @Override
    public final ViewPanel openDetail(int index, boolean controlDown) {
        return openDetail(index, controlDown, null);
    }

    /**
     * The wait cursor stays while the detail is built and shown. finally restores the default
     * cursor even when building throws.
     */
    protected final ViewPanel openDetail(int index, boolean controlDown, String parentId) {

        Cursors.setCursor(Cursor.WAIT_CURSOR, this, true);
        try {
            final LinkDesc ld = myLinkDesc[index];
            return detailButtonAction(ld, controlDown, parentId);
        } finally {
            Cursors.setCursor(Cursor.DEFAULT_CURSOR, this, false);
        }
    }

    @Override
    public final ViewPanel openDefaultDetail(boolean controlDown) {
        return doOpen(controlDown);
    }

    @Override
    public final void setLinkDescs(LinkDesc[] linkDescs) {
        myLinkDesc = linkDescs;
    }

    protected void initLinkDescs() {
        if (myLinkDesc == null) {
            myLinkDesc = getViewDesc().getLinkDescs(getViewContext());
        }
    }

    @Override
    public final LinkDesc[] getLinkDescs() {
        initLinkDescs();
        return myLinkDesc;
    }

    @Override
    public final JButton[] getDetailButtons() {
        // Returns a copy of the array so callers cannot replace entries; the button objects
        // themselves are shared.
        return detailButtons.clone();
    }

    @Override
    public final LinkDesc getLinkDesc(String linkName) {
        return LinkDescs.getOptionalLinkDesc(this, linkName).orElse(null);
    }

    /**
     * Passing null only clears the field. A non-null master gets a mouse listener on its table:
     * Alt+press on a selected master row sets that base row as this model's master row and
     * refreshes this detail.
     */
    @Override
    public final void setMaster(final ViewPanel masterPanel) {
        this.masterPanel = masterPanel;
        if (this.masterPanel == null) {
            return;
        }
        Component thisComp = this;

        // potential memory leak here, check if proper unlinking is done!
        if (masterListener != null) {
            // A listener still present means unlink was not called. It is removed from the new
            // master's table before the new one is added, and an error is logged.
            logger.error("Potential memory leak encountered for view {}, i.e. missing invocation of sibling method 'unlink'.", getViewDesc().getViewName());
            this.masterPanel.getOptionalJTable().ifPresent(jtable -> jtable.removeMouseListener(masterListener));
        }

        masterListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                if (thisComp.isEnabled()
                    && event.isAltDown()
                    && !ViewPanels.isSelectionEmpty(masterPanel)) {
                    try {
                        Cursors.setCursor(Cursor.WAIT_CURSOR, thisComp, true);
                        int baseRow = masterPanel.getViewModel().getBaseRow(ViewPanels.selectedModelRowOf(masterPanel));
                        myViewModel.setMasterRow(baseRow);
                        refreshDetail();
                    } finally {
                        Cursors.setCursor(Cursor.DEFAULT_CURSOR, thisComp, false);
                    }
                }
            }
        };

        this.masterPanel.getOptionalJTable().ifPresent(jtable -> jtable.addMouseListener(masterListener));
    }

    /**
     * After the refresh, the detail's frame is selected so it comes to the front. A veto of the
     * selection is only logged.
     */
    private void refreshDetail() {
        doRefresh(true);
        if (parentFrame == null) {
            return;
        }
        try {
            parentFrame.setSelected(true);
        } catch (PropertyVetoException exc) {
            Loggers.logIgnoredThrowable(logger, exc);
        }
    }

    @Override
    public final ViewPanel getMaster() {
        return masterPanel;
    }

    /**
     * initializes the view
     */
    @Override
    @OverridingMethodsMustInvokeSuper
    public void init() {
        // Builds the panel for the first time, then binds keys at
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT level so they work from any focused child. Delete is
        // bound only if its action has a KeyStroke accelerator. Ctrl+S is bound and set as the
        // save accelerator. Insert is bound. Ctrl+R and F5 are bound to refresh except in inner
        // panels.
        build(true);

        Action deleteAction = getAction(StdFunc.ActionType.DELETE);
        if (null != deleteAction && deleteAction.getValue(Action.ACCELERATOR_KEY) instanceof KeyStroke keyStroke) {
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "delete");
            getActionMap().put("delete", deleteAction);
        }
        Action saveAction = getAction(StdFunc.ActionType.SAVE);
        if (null != saveAction) {
            KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false);
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "save");
            saveAction.putValue(Action.ACCELERATOR_KEY, keyStroke);
            getActionMap().put("save", saveAction);
        }
        Action insertAction = getAction(StdFunc.ActionType.INSERT);
        if (null != insertAction) {
            KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "insert");
            getActionMap().put("insert", insertAction);
        }
        if (null != refreshAction && !inner) {
            KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK, false);
            KeyStroke keyStroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "refresh");
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke2, "refresh");
            getActionMap().put("refresh", refreshAction);
        }

        // required for 'copy to clipboard' with ctrl+c for table
        getOptionalJTable().ifPresent(t -> {
            // One transfer handler is shared by the table and the panel, so copy and paste behave
            // the same whichever of them has focus.
            final TransferHandler transferHandler = newViewTransferHandler();

            t.setTransferHandler(transferHandler);
            t.setDragEnabled(true);

            // DropMode.ON drops onto existing rows rather than between them.
            t.setDropMode(DropMode.ON);

            setTransferHandler(transferHandler);

            // with the introduction of menu item 'paste' for the smart table we need
            // to enable the paste action also if the focus is not on the table
            // (but e.g. on the view panel, that's the main panel the table is tucked in)

            // control v
            KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
            // getConditionForKeyStroke returns -1 when the table has no Ctrl+V binding at any
            // focus level. Only then is the copy of its binding into WHEN_IN_FOCUSED_WINDOW
            // skipped.
            int focusConditionWhenForStroke = t.getConditionForKeyStroke(keyStroke);
            if (focusConditionWhenForStroke != -1) {
                Object tableKey = t.getInputMap(focusConditionWhenForStroke).get(keyStroke);

                // set for jtable paste keystroke also the WHEN_IN_FOCUSED_WINDOW condition
                if (null != tableKey) {
                    t.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, tableKey);
                }
            }

        });
    }

    protected TransferHandler newViewTransferHandler() {
        return new ViewTransferHandler();
    }

    @Override
    public final ActionHandler getActionHandler() {
        return actionHandler;
    }

    /**
     * Just builds the widgets
     */
    protected void build(boolean firstTime) {

        // build can run more than once, from init and when a closed frame is reopened; firstTime
        // only controls the one-time setup of the filter and command panels. The order matters:
        // actions and buttons first, then column model and table, then the model swap, listeners,
        // scroll pane, tablePane, and finally the main, detail and tabbed parts that use them.
        logger.trace("About to build view panel: {}", this);

        // Explicitly sets a new / fresh LayoutManager (since build might be
        // invoked several times) such that no stale constraints are potentially
        // possible.
        setLayout(new XBorderLayout());

        setFocusCycleRoot(true);

        if (myViewDesc.hasLayoutRight()) {
            myViewDesc.internalSaveLayout();
        }

        // load Layout for all needed columnDescs
        ColumnDescs.loadLayout(myViewModel.getAllColumnDescs(), myViewDesc, getViewModel());

        buildActionsAndButtons();

        buildColumnModel();
        this.cnfDataTable = createDefaultViewTable();
        this.cnfDataTable.setViewPanel(this);

        // From here myViewModel is the model the table reports, so listeners and all later calls
        // use the same instance the table shows.
        this.myViewModel = this.cnfDataTable.getModel();
        this.myViewModel.setViewPanel(this);

        layoutDataTable();

        myViewModel.addTableModelListener(this);
        this.myViewModel.addViewModelListener(this);

        getOptionalJTable().ifPresent(t -> {
            t.addKeyListener(new TableKeyListener());
        });

        makeScrollPane();
        setInitialSize();
        JPanel myStatusPane = new JPanel(new BorderLayout());
        myStatusPane.add(rowCountLabel, BorderLayout.WEST);
        updateFrameTitle();
        if (modifiedLabelEnabled) {
            myStatusPane.add(modifiedLabel, BorderLayout.EAST);
        }

        tablePane = new JPanel(new BorderLayout());
        // The filter panel is told its view panel and initialised only on the first build.
        // Rebuilds reuse it as it is.
        if (myFilterPanel != null && firstTime) {
            myFilterPanel.setViewPanel(this);
            myFilterPanel.init();
        }

        addScrollPane();
        tablePane.add(myStatusPane, BorderLayout.SOUTH);

        buildMainPanel();
        buildDetailPanel();
        contextMenu = buildContextMenu();

        buildAndAddTabbedPane();

        addCmdPanel(firstTime);

        setupCopyPaste();

        addMouseAdapterToDataTable();

        // When a vertical tabbed pane exists, it already contains mainPanel, so it is added in
        // mainPanel's place.
        add((getVerticalTabbedPane() == null) ? mainPanel : getVerticalTabbedPane(), BorderLayout.CENTER);

        addHeader();

        finalInit();

        if (getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.VIEW_ONLY_TABLE)) {
            cnfDataTable.setViewOnly(true);
        }

        ViewModel viewModel = getViewModel();

        // Models backed by a SequentialViewModelAdapter skip setMasterRows.
        if (!(viewModel.getM() instanceof SequentialViewModelAdapter)) {
            viewModel.setMasterRows();
        }

        // rowCount is set here so the first tableChanged can tell whether the row count changed
        // and clear the selection when it shrank.
        rowCount = ViewPanels.getRowCountOf(this);
        updateRowCountLabel();
        actionHandler.setFilled(rowCount);

        // Listeners hear about the build only after every part, including header and context menu,
        // exists.
        fireViewPanelBuild();
    }

    final GridColumnModel getColumnModel() {
        return this.myColumnModel;
    }

    ViewTable createDefaultViewTable() {
        return new SimpleViewTable(getViewModel(), getColumnModel(), !this.disableTableSort);
    }

    protected void setInitialSize() {
        // Set the initial size of the pane
        scrollPane.setMinimumSize(createDefaultScrollPaneDimension());
        scrollPane.setPreferredSize(createDefaultScrollPaneDimension());
    }

	/**
	 * Interface ChangeListener for the JTabbedPane for selecting a tab.
	 */
	private final class TabbedPaneListener implements ChangeListener {

		/**
		 * "true" while the {@link #stateChanged(javax.swing.event.ChangeEvent)} method is running; else "false".
		 */
		private boolean changing;

		/**
		 * The changing flag stops this handler from running again while it updates delete state,
		 * selection state and the mask. Nothing happens while no tab is selected (index -1). The
		 * mask is refilled only when the current cell editor can be stopped.
		 */
		@Override
		public void stateChanged(ChangeEvent event) {
			if (!changing
				&& getHorizontalTabbedPane().getTabbedPane().orElseThrow().getSelectedIndex() >= 0) {
				changing = true;
				try {
					boolean onOff = ViewPanels.getSelectedRowCount(SimpleViewPanel.this) > 0;
					setActionsEnabled(onOff, ActionType.DELETE);
					notifySetSelected(onOff);
					if (EditorControl.stopEditing()) {
						EditorControl.notifyListeners(false);
						fillMaskPane(MaskPane.FillReason.TAB_CHANGED);
					}
				} finally {
					changing = false;
				}
			}
		}

	}

	/**
	 * Setup the {@link #myColumnModel} grid columns of the table.
	 */
	private void buildColumnModel() {
		// rowCountLabel is created here, so it already exists when sortOnLoad and the specialInit
		// hook run.
		makeColumnGrid(myViewModel.getAllColumnDescs());
		rowCountLabel = new JLabel();
		sortOnLoad();
		specialInit();
	}

	/**
	 * Button code in the view description: 2 means no standard buttons, 1 reduced (icons only),
	 * any other value expanded (icons and text). setButtonsReduced and setButtonsExpanded write 1
	 * or 0 back, so a value like 3 is stored as 0 after the first build.
	 */
	private void buildActionsAndButtons() {
		makeActions(myViewDesc);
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

	/**
	 * The vertical tabbed pane is reset first, so a rebuild does not keep the previous one. Detail
	 * type 3 wraps mainPanel in a new TabbedViewPanel.
	 */
	private void buildMainPanel() {
		mainPanel = new JPanel(new XBorderLayout());
		setVerticalTabbedPane(null);
		if (myViewDesc.getDetailType() == 3) {
			setVerticalTabbedPane(makeTabbedViewPanel(mainPanel));
		}
		if (buttonPanel != null && myViewDesc.isStdButtons()) {
			addToPane(buttonPanel, BorderLayout.WEST);
		}
	}

	/**
	 * In a horizontal split the view description's heights are used as widths: the mask gets
	 * Dimension(yBottom, xWidth) and the table (yTop, xWidth). The resize weight is the table's
	 * share yTop/(yTop+yBottom), kept between 0 and 1. yTop 300 and yBottom 100 give 0.75, so the
	 * table gets three quarters of any extra space.
	 */
	private void buildViewTable(JComponent tabbedPaneComponent) {
		if (myViewDesc.isHorizontalSplit()) {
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
		resizeWeight = Utilities.isDoubleEquals(sumSize, 0.5) ? 0d : (double) myViewDesc.getYTop() / (double) sumSize;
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
		// The tabbed mask is used only when the view asks for one and its configuration model has
		// at least one tab row. With the view-table flag, table and mask share a split pane;
		// otherwise only the mask fills the main panel and tablePane is not added.
		if (myViewDesc.isTabbedPane() && myCnfView.getTabModel().getRowCount() > 0) {
			// set a tabbed panel
			setHorizontalTabbedPane(buildTabbedPane());
			addTabbedPaneListener();
			final JComponent tabbedPaneComponent = getHorizontalTabbedPane().getComponent();
			if (myViewDesc.isViewTable()) {
				buildViewTable(tabbedPaneComponent);
			} else {
				mainPanel.add(tabbedPaneComponent, BorderLayout.CENTER);
				if (!inner || !myViewDesc.isViewTable()) {
					ViewPanels.selectFirstRowOf(this);
				}
			}
		} else {
			// Without a tabbed mask only the table is shown. Its preferred size is the small
			// default in a tab, and otherwise is taken from the description, swapped for a
			// horizontal split as in buildViewTable.
			Dimension scrollPaneSize;
			if (inTabbed){
				scrollPaneSize = createDefaultScrollPaneDimension();
			} else if (myViewDesc.isHorizontalSplit()) {
				scrollPaneSize = new Dimension(myViewDesc.getYTop(), myViewDesc.getXWidth());
			} else {
				scrollPaneSize = new Dimension(myViewDesc.getXWidth(), myViewDesc.getYTop());
			}
			scrollPane.setPreferredSize(scrollPaneSize);
			fillMainPanel(tablePane);
		}
		// The panel listens to the table's selection only after every part exists, so valueChanged
		// never runs on a half-built panel.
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
		// Context menu triggers are checked on both press and release, since platforms differ in
		// which of the two is the popup trigger. Events on a disabled panel are ignored.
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
		// Delete starts disabled on an empty table and on inner panels that always show their
		// table.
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
		// With CMD_LEFT a command panel always exists, an EmptyCmdPanel if none was set. It is
		// stacked below the current button panel in a new west panel that replaces buttonPanel.
		// Without CMD_LEFT the command panel goes south. init and start run only on the first
		// build.
		boolean isCmdLeft = getViewDesc().hasProperty(ViewPropertyKey.CMD_LEFT);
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
		// When a vertical tabbed pane exists, this panel holds that pane and mainPanel holds the
		// parts, so components go into mainPanel.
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
		// With a filter panel, the filter sits above the given component in innerMainPanel;
		// otherwise the component fills mainPanel directly.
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

	/**
	 * The current mask component is moved from mainPanel into a new split pane below the table.
	 * Without a mask only the table sits in the split.
	 */
	private void makeTableVisible(JComponent comp) {
		if (comp != null) {
			// remove the tab or table panel
			mainPanel.remove(comp);
		}
		makeSplitPane(myViewDesc.isHorizontalSplit() ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(tablePane);
		if (comp != null) {
			splitPane.setBottomComponent(comp);
		}
		splitPane.setResizeWeight(resizeWeight);
		mainPanel.add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * The split pane is removed and the mask alone fills mainPanel. The first row is then
	 * selected, except for inner panels that always show their table.
	 */
	private void hideTable(JComponent comp) {
		if (splitPane != null) {
			// remove the Split Pane panel
			mainPanel.remove(splitPane);
		}
		// add tab or table panel
		if (comp != null) {
			mainPanel.add(comp, BorderLayout.CENTER);
		}
		if (!inner || !myViewDesc.isViewTable()) {
			ViewPanels.selectFirstRowOf(this);
		}
	}

	@Override
	public void setTableVisible(boolean hasViewTable, boolean visible) {
		// Does nothing when the requested state equals the current one, or when the view always
		// shows its table.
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
			// headerSupplier builds the header on its first call and caches it, so a master set
			// after the first build does not add a header later.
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
		// Headers exist only for detail panels, that is with a master, and only with a header
		// spec. A spec starting with '[l' gives a linked header whose parameters are the text up
		// to the first ']': '[lfoo bar]' gives 'foo bar'. Any other spec builds a mask header over
		// the master's selected row.
		if (myViewDesc.getHeaderSpec() == null || masterPanel == null) {
			return Optional.empty();
		}
		// parse header spec
		String params = myViewDesc.getHeaderSpec();
		ViewPanelHeader viewHeader;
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
		// The linked header follows this panel's own selection. It refills after each final,
		// non-adjusting selection event and once when init runs.
		SimpleLinkPane header = new SimpleLinkPane();
		header.parseParams(linkParameters, getViewModel());
		header.build("", 0, this);
		header.getMaskPanel().setBorder(new EmptyBorder(4, 0, 4, 0));
		return new ViewPanelHeader() {
			@Override
			public void init(ViewPanel viewPanelContext) {
				viewPanelContext.getOptionalJTable()
					.ifPresent(table -> table.getSelectionModel()
							.addListSelectionListener(event -> {
								if (!event.getValueIsAdjusting()) {
									update();
								}
							}));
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
		// The mask header is built against the master panel and refilled from the master's
		// selected rows whenever that selection settles.
		CnfMaskPane header = new CnfMaskPane(0);
		header.getMaskPanel().setBorder(new EmptyBorder(4, 0, 8, 0));
		header.parseParams(myViewDesc.getHeaderSpec(), null);
		header.build("", 0, masterPanel);
		return new ViewPanelHeader() {
			@Override
			public void init(ViewPanel viewPanelContext) {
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
		// The target panel is made only when the first entry yields a component. An area with no
		// visible entries therefore gives an empty Optional and adds nothing to the layout.
		ActionProvider actionProvider = new ViewPanelActionProvider(this);
		ButtonRegistry butonRegistry = new SimpleViewPanelButtonRegistry(this);
		JPanel buttonPanelToFill = null;
		for (ButtonBarEntry entry : panelButtons) {
			Optional<Component> componentToAdd = entry.createButtonBarEntryComponent(actionProvider, butonRegistry);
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
		// Three areas come from the settings: upper goes north, middle sits at the south of the
		// centre panel, lower goes south. menuButtons is cleared first so buttons from a previous
		// build are not kept.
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
		myViewDesc.setButtons(0);
	}

	/**
	 * Red text, with the icon rebuilt in that color, signals that anySelectOn found active search
	 * criteria; otherwise the default foreground is restored.
	 */
	private void updateSelectButton() {
		JButton selectButton = menuButtons.get(ActionType.SELECT);
		if (selectButton != null) {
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
		// Icons are rebuilt with each button's current font size and color, so a later color
		// change, as in updateSelectButton, carries over to the icon.
		for (ActionType actionType : ActionType.values()) {
			JButton button = menuButtons.get(actionType);
			if (button != null) {
				Color foreground = button.getForeground();
				int size = button.getFont().getSize();
				getIcon(actionType, size, foreground).ifPresent(button::setIcon);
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

	/**
	 * A new listener is added on every call, for example from updateTabbedPane after the mask was
	 * rebuilt.
	 */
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
		// extendContextMenu throws IllegalStateException when the menu property cannot be loaded,
		// so the build fails at this point.
		extendContextMenu(contextMenu)
			.pack();
	}

	/**
	 * Makes the grid columns of the table from the column descriptions, and the view that
	 * configures them.
	 */
	private void makeColumnGrid(AbstractColumnDesc cds[]) {
		// myCnfView is built on the new column model, so both must be rebuilt together, as
		// doLoadLayout does.
		makeColumnModel(cds);
		myColumnModel.init();
		myCnfView = makeColumnCnfView();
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

	/**
	 * Requires the table to exist. Scrollable views always show a horizontal scroll bar and turn
	 * auto-resize off so column widths are kept. Other views squeeze the columns to the visible
	 * width.
	 */
	private void initializeScrollPane() {
		JTable table = getOptionalJTable().orElseThrow();
		scrollPane = new JScrollPane(table);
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

	/**
	 * Acts only when the scroll flag changes. The new scroll pane replaces the old one in
	 * tablePane, and it gets a context menu listener on release only, not the press-and-release
	 * pair added during build.
	 */
	protected void rebuildScrollPane(boolean scrollable) {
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
		// Stored buttons value 2 means no button panel exists yet, so one is built and added west
		// before the text mode is set. With CMD_LEFT the command panel is stacked into the new
		// button panel again.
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


    /**
     * Alters the view's buttons at runtime.
     */
	private void rebuildButtons(int buttons) {
        // Switching to 2 removes the button panel; switching from 2 to 1 builds it and sets
        // reduced mode. The requested value is stored at the end, after doRebuildButtons has
        // itself written 0 or 1.
        if (myViewDesc.getButtons() == buttons) {
            return; // no change required
        }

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

	/**
	 * Only double clicks count. They open the default link unless that was prevented, and the
	 * command panel is told in any case.
	 */
	private void mouseClickedOnTable(final MouseEvent event) {
		if (event.getClickCount() != 2) {
			return;
		}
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
		// Ctrl opens the developer menu. The normal menu needs more than one component, and
		// editing must stop before any menu opens.
		if (!event.isPopupTrigger()) {
			return;
		}
		if (!stopEditingAndRequestFocus()) {
			return;
		}
		if (event.isControlDown()) { // developer menu
			JPopupMenu popupMenu = makeDeveloperMenu();
			popupMenu.show(event.getComponent(), event.getX(), event.getY());
		} else if (contextMenu != null && contextMenu.getComponentCount() > 1) {
			refreshContextMenuTitle();
			contextMenu.show(event.getComponent(), event.getX(), event.getY()); // shows context menu (if exactly one component means exactly the caption)
		}
	}

    /**
     * Reports the selection state and whether the selected row is new. With no selection,
     * selectedModelRowOf gives -1 and the new flag is false.
     */
    protected void notifySetSelected(final boolean selected) {
		int selectedModelRow = ViewPanels.selectedModelRowOf(this);
            actionHandler.setSelected(selected, selectedModelRow != -1 && myViewModel.isNew(selectedModelRow));

		if (getVerticalTabbedPane() != null) {
			getVerticalTabbedPane().setMasterSelected(selected);
		}
	}

	/**
	 * The filter panel starts only on the first start after a build. Then the first row is
	 * selected if there is one and the mask is filled, except for views that always show their
	 * table. With no row the selection is cleared and the mask is filled for the empty selection.
	 */
	@Override
	public void start() {
		if (firstStart) {
			firstStart = false;
			if (myFilterPanel != null) {
				myFilterPanel.start();
			}
		}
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
        // Teardown order: select dialog, tabbed panes, header, master listener, satellite, then
        // the shared teardown of closeForInit, and last every JComponent listener.
        if (selectDialog != null) {
            selectDialog.dispose();
        }
		if (getHorizontalTabbedPane() != null) {
			getHorizontalTabbedPane().close();
		}
        // Calling get here builds the header if it was never built, just so it can be destroyed.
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

		closeForInit();

		removeAllListeners();
		myCmdPanel = null;
		logger.debug("Closed view panel: {}.", this);
	}

	private void removeAllListeners() {
		// Each listener is removed under the type it was stored with. With trace logging on, any
		// listener left afterwards is logged as an error.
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
		if (logger.isTraceEnabled()) {
			listeners = listenerList.getListenerList();
			if(listeners.length > 0) {
				logger.error("Non empty listener List encountered on: {}", this);
			}
		}
	}

	@Override
	public void closeForInit() {
		// Prepares the panel for another build: configuration dialogs are disposed, model and
		// selection listeners removed, every child component removed and firstStart set back to
		// true. tableChanged also calls it when the table structure changes.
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
		firstStart = true;
	}

	/**
	 * Removes the Alt+click listener from the master's table and forgets it, so a later setMaster
	 * does not log a leak.
	 */
	private void unlink() {
		if (masterPanel != null) {
			masterPanel.getOptionalJTable().ifPresent(table -> {
				table.removeMouseListener(masterListener);
				masterListener = null;
			});
		}
	}

	private void layoutDataTable() {
		cnfDataTable.layoutDataTable();
	}

	/**
	 * True only for a master that is a Component in a modal window and whose view is not editable.
	 * buildDetailPanel then builds no link buttons.
	 */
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

    /**
     * The first link flagged as default wins. Detail type 4 uses this instead of building buttons.
     */
    private void buildDefaultLink() {
		int links = myLinkDesc.length;
		for (int i = 0; i < links; i++) {
			if (myLinkDesc[i].defaultLink) {
                myDefaultLink = i;
                setupOpen();
				return;
			}
		}
	}

	/**
	 * Detail types: 1 shows no links, 4 only the default link, 2 a button column on the east side,
	 * and any other value links without that column. A modal, read-only master gets none.
	 * cascadeCopy and cascadeDelete become true when any link asks for them.
	 */
	private void buildDetailPanel() {
		if (myViewDesc.getDetailType() == 1) {
			return;
		}
		initLinkDescs();
		if (myLinkDesc == null || myLinkDesc.length == 0) {
			return;
		}
		if (myViewDesc.getDetailType() == 4) {
			buildDefaultLink();
			return;
		}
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

	/**
	 * Type 4 links get no button, only a placeholder in the east column if they ask for one. All
	 * others get a CtrlButton whose action is registered when the link has a button or a context
	 * menu entry. When several links are flagged default, the last one wins.
	 */
	private void buildDetailButtons() {
		int links = myLinkDesc.length;
		detailButtons = new JButton[links];
		for (int i = 0; i < links; i++) {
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
				if (myLinkDesc[i].hasButton || myLinkDesc[i].contextMenu) {
					registerLinkAction(myLinkDesc[i], detailButtons[i].getAction());
				}
				if (myLinkDesc[i].defaultLink) {
					myDefaultLink = i;
					setupOpen();
				}
			}
		}
	}

	/**
	 * The action command carries the link index as text, for example '2', which LinkButtonAction
	 * parses back. With mark-on-link, a right press selects all rows and then clicks the button.
	 */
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

	/**
	 * Type 0 links are never registered. Types 3 and 8 connect to the master and are skipped
	 * without one; others connect to this panel. Unless the type is 1 or 6 or the link is
	 * enabling, the action also joins the controlling panel's handler: type 10 with flags 0 and
	 * insertable access, the rest with 80 and unrestricted.
	 */
	void registerLinkAction(LinkDesc linkDesc, Action action) {
		if (linkDesc.linkType == 0) {
			return;
		}
		logger.debug("About to register link action '{}' of link '{}'.", action, linkDesc);
		ViewPanel controllingViewPanel = linkDesc.linkType != 3 && linkDesc.linkType != 8 ? this : getMaster();
		if (controllingViewPanel != null) {
			linkDesc.connect(controllingViewPanel, action);
			logger.debug("Effectively registered action '{}' of link '{}'.", action, linkDesc);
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

	/**
	 * The link's controller class is created by name for every open. A missing spec or a
	 * reflection failure is reported as an error and nothing opens.
	 */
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
		// The linked panel is built once and kept in the link descriptor, so reopening the dialog
		// reuses it. Type 10 gets a master link dialog.
		if (linkDesc.linkedPanel == null) {
			linkDesc.linkedPanel = makeEmptyDetailPanel(linkDesc);
		}
		Window dialogOwner = ViewPanels.getOwnerOf(this);
		LinkDialog linkDialog = linkDesc.linkType == 10 ? new MasterLinkDialog(dialogOwner, linkDesc)
				: new LinkDialog(dialogOwner, linkDesc);
		// For type 8 the command panel gets this panel as destination; other types get this panel
		// as master.
		configureLinkedPanelForType(linkDesc.linkType, linkDialog.getViewPanel(),
				viewPanel -> viewPanel.setMaster(this), cmdPanel -> cmdPanel.setDestination(this));
		// A linked view that selects first opens its search; if that search is cancelled, no
		// dialog is shown. Otherwise it is refreshed, and for type 8 its command panel decides
		// about the refresh.
		if (linkDesc.linkedPanel.getViewDesc().isSelectFirst()) {
			if (linkDesc.linkedPanel.showSelectDialog()) {
				return;
			}
		} else {
			configureLinkedPanelForType(linkDesc.linkType, linkDialog.getViewPanel(), viewPanel -> {
				try {
					viewPanel.getViewModel().refresh();
				} catch (IOException refreshFailure) {
					// Consumer cannot throw checked exceptions, so the IOException is wrapped and
					// rethrown unchecked.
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
		// For type 8 the indirect function runs only when the command panel is a
		// LinkDialogCmdPanel; with any other command panel nothing is applied.
		if (linkType != 8) {
			defaultFunction.accept(initializedLinkPanel);
			return;
		}
		if (initializedLinkPanel.getCmdPanel() instanceof LinkDialogCmdPanel linkDialogCmdPanel) {
			indirectDialogFunction.accept(linkDialogCmdPanel);
		}
	}

    /**
     * Holding Ctrl on the open action is passed on as controlDown, which makes detailButtonAction
     * skip reusing an already open frame.
     */
    private void setupOpen() {
		Action openAction = new AbstractAction(Labels.openLabel()) {
			private static final long serialVersionUID = 1L;

			@Override
            public void actionPerformed(ActionEvent event) {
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

	/**
	 * Type 7 links open a special frame and return null. Other types look for an open frame by
	 * detail parent id unless Ctrl is held. Only when none is found is a new detail panel built,
	 * initialised, passed to the hook and wrapped in a frame. Returns the panel that was shown.
	 */
	private ViewPanel detailButtonAction(LinkDesc linkDesc, boolean controlDown, String parentId) {
		if (linkDesc.linkType == 7) {
			ViewFrame viewFrame = buildSpecialFrame(linkDesc, controlDown, parentId);
			viewFrame.setVisible(true);
			return null;
		}

		String detailParentId = buildDetailParentId(linkDesc, parentId);
		ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext());
		ViewPanel viewPanel = null;
		ViewFrame frame = null;
		boolean frameExisted = false;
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

	/**
	 * For the master-bound types 2, 3, 9 and 11 the master rows are set and the detail is
	 * refreshed, which counts as sorted. A structured panel in a new frame skips that refresh and
	 * only gets the stored sort, like every other link type.
	 */
	private void showViewFrame(ViewFrame frame, ViewPanel viewPanel, LinkDesc linkDesc, boolean frameExisted) {
			boolean sorted = false;
			switch (linkDesc.linkType) {
				case 2:
			case 3:
				case 9:
			case 11:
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
					throw new IllegalStateException("Can't create frame modifier: " + linkDesc.frameModifier, exc);
				}
			}

			frame.setVisible(true);
	}

	/**
	 * Example: frame id 'F', no identifier and link 'x' give 'F.x'; with identifier 'i' the result
	 * is 'F.i.x'. Forwarding links use the chosen target's name, so each target gets its own
	 * frame.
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

	/**
	 * Only type 1 links, or panels outside a ViewFrame, fall back to the parent id stored on this
	 * panel.
	 */
	private String getParentId(LinkDesc linkDesc) {
		if (parentFrame instanceof ViewFrame && linkDesc.linkType != 1) {
			return ((ViewFrame) parentFrame).getId();
		} else {
			return parentId;
		}
	}

	/**
	 * Without Ctrl an open frame with this parent id and frame modifier is reused. Otherwise a new
	 * frame is generated from this panel's model and its selected row.
	 */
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
	 * The sort list holds two whitespace-separated column names, master first, for example 'A B'.
	 * The detail column B is tied to master column A through setSortModel and then sorted. A list
	 * with fewer than two tokens throws IllegalArgumentException.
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
		generator.noData(true);
		ViewPanel viewPanel = generator.generateViewPanel();
		viewPanel.init();
		if (linkDesc.linkType != 8 && linkDesc.linkType != 10) {
			viewPanel.setMaster(this);
		}
		return viewPanel;
	}


    /**
     * An Exception to indicate that executing the current action was canceled.
     */
    public static final class CommitCanceledException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        /**
         * Both constructors are private, so only code in this class raises the exception. Callers
         * such as the save action catch it and log it.
         */
        private CommitCanceledException(final String msg) {
            super(msg);
        }

        private CommitCanceledException(final Throwable exc) {
            super(exc);
        }
    }

	@Override
	public final void setInTabbed(boolean inTabbed) { this.inTabbed = inTabbed; }

	@Override
	public final ViewDescModifier getLinkModifier(String spec) {
		// The modifier keeps the model row selected at the time of this call.
		return new LinkModifier(myViewModel, ViewPanels.selectedModelRowOf(this), spec);
	}

	@Override
	public final ColumnDescModifier getLinkCdModifier(String spec) {
		return new SimpleColumnDescModifier(spec);
	}

	/**
	 * Link descriptors are loaded first because the tabs are built from them. Returns null when
	 * build produces no component.
	 */
	private XTabbedPane buildTabbedPane() {
		getLinkDescs();
		XTabbedPane tabbedPane = new XTabbedPane();
		JComponent comp = tabbedPane.build(myCnfView, this);
		return comp == null ? null : tabbedPane;
	}

	@Override
	public final void resetTvp() {
    	getOptionalJTable().ifPresent(JTable::clearSelection);
		if(getVerticalTabbedPane() != null) {
			getVerticalTabbedPane().reset();
			getVerticalTabbedPane().setMasterSelected(false);
		}
	}
	@Override
	public final void activateTab(String tabName) {
		if(getHorizontalTabbedPane() != null) { getHorizontalTabbedPane().activateTab(tabName); }
	}
	/**
	 * Views without a horizontal mask have nothing to fill and skip the button update as well.
	 */
	@Override
	public void fillMaskPane(FillReason fillReason) {
		if(getHorizontalTabbedPane() == null) { return; }
		getHorizontalTabbedPane().fill(fillReason);
		updateButtonAndActionStatus();
	}
	private void notifyCmdPanel(int[] selected) {
		if(myCmdPanel != null) { myCmdPanel.selectionChanged(selected); }
	}

	/**
	 * Three cases after the mask configuration changed: the mask vanished, so the table alone
	 * returns to mainPanel; a mask appeared, so a split pane is made or reused; or it was rebuilt,
	 * so its new component goes into the split or alone into mainPanel. The parent frame or dialog
	 * is packed afterwards.
	 */
	private void updateTabbedPane() {
		XTabbedPane tabbedPane = buildTabbedPane();
		if(tabbedPane == null) { // no tabbed mask pane any more
			if(getHorizontalTabbedPane() != null) {
				splitPane.remove(tablePane);
				mainPanel.remove(splitPane);
				mainPanel.add(tablePane, BorderLayout.CENTER);
			}
		} else if(getHorizontalTabbedPane() == null) { // now tabbed mask pane
			mainPanel.remove(tablePane);
			if(splitPane == null) {
				makeSplitPane(myViewDesc.isHorizontalSplit() ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
				splitPane.setResizeWeight(resizeWeight);
			}
			splitPane.setTopComponent(tablePane);
			splitPane.setBottomComponent(tabbedPane.getComponent());
			mainPanel.add(splitPane, BorderLayout.CENTER);
		} else { // xtp not null; display in tabbedpane
			setHorizontalTabbedPane(tabbedPane);
			if(splitPane != null) {
				splitPane.setBottomComponent(getHorizontalTabbedPane().getComponent());
			} else { // no split pane yet
				mainPanel.removeAll();
				mainPanel.add(getHorizontalTabbedPane().getComponent(), BorderLayout.CENTER);
			}
			addTabbedPaneListener();
		}
		setHorizontalTabbedPane(tabbedPane);
		fillMaskPane(FillReason.LOAD_PANE);
		if(parentFrame != null) { parentFrame.pack(); }
		if(parentDialog != null) { parentDialog.pack(); }
	}

	@Override
	public final boolean stopEditing() { return EditorControl.stopEditing(); }

	/**
	 * Focus goes back to the table only when the editor could be stopped.
	 */
	public final boolean stopEditingAndRequestFocus() {
		boolean stopped = stopEditing();
		if(stopped) { getOptionalJTable().ifPresent(JComponent::requestFocusInWindow); }
		return stopped;
	}
	
	@Override
	public final boolean checkForModification() {
		// True when either tabbed pane or the model is modified, or when the internal layout
		// changed and the layout question is switched on.
		if((getVerticalTabbedPane() != null && getVerticalTabbedPane().checkForModification())
		|| (getHorizontalTabbedPane() != null && getHorizontalTabbedPane().checkForModification())) { return true; }
		if(getViewModel().isModified()) { return true; }
		if(getViewDesc().isInternalLayoutModified() == false || XCNFSettings.getInstance().isLayoutQuestion() == false) { return false; }
		return true;
	}

	/**
	 * Order: cell editing, vertical then horizontal detail panes, own data, then the layout, which
	 * is asked only when not reloading. Any CANCEL ends the chain at once. Otherwise the data
	 * answer is returned, so the layout answer cannot change it.
	 */
	@Override
	public SaveType checkForSave(boolean reload) {
		if(! stopEditing())                                                                                     { return SaveType.CANCEL; }
		if(getVerticalTabbedPane() != null   && checkVerticalTabbedPaneForSave(reload) == SaveType.CANCEL)      { return SaveType.CANCEL; }
		if(getHorizontalTabbedPane() != null && checkHorizontalTabbedPaneForSave(reload) == SaveType.CANCEL) { return SaveType.CANCEL; }
		SaveType result = checkForSaveData(reload);
		if(result == SaveType.CANCEL || (reload == false && checkForSaveLayout() == SaveType.CANCEL)) {
			return SaveType.CANCEL;
		}
		return result;
	}
	/**
	 * Asks the user, so it must run on the event thread. Yes commits through the top panel and
	 * gives SAVE, or CANCEL if that commit is cancelled. No with reload refreshes saved keys and
	 * data and gives NONE; No without reload gives REFRESH. Cancel or closing gives CANCEL.
	 * Unmodified views give REFRESH when reloading and NONE otherwise.
	 */
	private SaveType checkForSaveData(boolean reload) {
		if(! ignoreCheckForSaveDetail && isModified()) {
			throwIllegalStateExceptionIfNotOnEventDispatchThread();
			String question = MessageFormat.format(Messages.i18n("XCNFCORE410"), getTitle());
			int result = JOptionPane.showOptionDialog(getComponent(), question, Messages.i18n("XCNFCORE411"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, ASK_FOR_SAVE_OPTIONS, ASK_FOR_SAVE_OPTIONS[0]);
			SaveType type;
			switch(result) {
			case JOptionPane.YES_OPTION:    type = doCommitData(); break;
			case JOptionPane.NO_OPTION:     if(reload) {
			                                   resaveSelection();
			                                   refresh(false, true, Condition.of());
			                                   type = SaveType.NONE;
			                                } else { type = SaveType.REFRESH; }
			                                                       break;
			case JOptionPane.CANCEL_OPTION: type = SaveType.CANCEL; break;
			default:                        type = SaveType.CANCEL; break;
			}
			return type;
		} else {
			return reload ? SaveType.REFRESH : SaveType.NONE;
		}
	}
	/**
	 * A cancelled commit is logged and reported as CANCEL, so the caller's action stops.
	 */
	private SaveType doCommitData() {
		try {
			doCommitOnTopPanel();
			return SaveType.SAVE;
		} catch(CommitCanceledException exc) {
			Loggers.logHandledThrowable(logger, exc);
			return SaveType.CANCEL;
		}
	}
	/**
	 * Yes saves the current layout. No loads the user's layout profile and saves it again, so the
	 * stored layout replaces the changes on screen; both No and Yes let the caller go on.
	 */
	protected SaveType checkForSaveLayout() {
		if(XCNFSettings.getInstance().isLayoutQuestion() && getViewDesc().isInternalLayoutModified()) {
			throwIllegalStateExceptionIfNotOnEventDispatchThread();
			String question = "Möchten Sie die Layout-Änderungen in " + getTitle() + " sichern?";
			int result = JOptionPane.showConfirmDialog(getComponent(), question, "Layoutsicherung", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			SaveType type;
			switch(result) {
			case JOptionPane.YES_OPTION:    doSaveLayout();
			                                type = SaveType.SAVE; break;
			case JOptionPane.NO_OPTION:     doLoadLayout(ViewContexts.getLayoutProfileFor(getViewContext()));
											doSaveLayout();
			                                type = SaveType.REFRESH; break;
			case JOptionPane.CANCEL_OPTION: type = SaveType.CANCEL; break;
			default:                        type = SaveType.CANCEL; break;
			}
			return type;
		} else {
			return SaveType.NONE;
		}
	}
	private void throwIllegalStateExceptionIfNotOnEventDispatchThread() {
		if(SwingUtilities.isEventDispatchThread() == false) {
			throw new IllegalStateException(String.format("Discouraged request for user input while not on EventDispatchThread. Context view name: %s", getViewName()));
		}
	}

	/**
	 * Returns true to veto the close: when the editor cannot be stopped or any save question was
	 * cancelled.
	 */
	@Override
	public boolean checkForSaveOnClose() {
		if(! stopEditing())                          { return true;  }
		if(checkForSave(false) == SaveType.CANCEL) { return true;  } else { return false; }
	}

	@Override public boolean isModified() { return modified; }
	@Override public final boolean isModifiedRecursive() {
		if(isModified()) { return true; }
		TabbedViewPanel tvp = getVerticalTabbedPane();
		if(tvp != null && tvp.isAnyModifiedRecursive()) { return true; }
		XTabbedPane xtp = getHorizontalTabbedPane();
		return xtp != null && xtp.isAnyModifiedRecursive();
	}
	/**
	 * Fires the 'modified' property change only when the value really changes.
	 */
	protected void setModified(boolean newValue) {
		boolean oldValue = modified;
		if(newValue != oldValue) {
			modified = newValue;
			firePropertyChange("modified", oldValue, newValue);
		}
	}

	/**
	 * Ctrl+Down or Ctrl+Up copies the selected cell into the next or previous row and moves the
	 * selection there. With Alt the integer value plus one is written, so 7 becomes 8 below.
	 * Nothing happens at the table's edge or when the target cell is not editable. The key is
	 * consumed even then.
	 */
	private void copyCell(KeyEvent event) {
		int code = event.getKeyCode();
		if(!event.isControlDown() || (code != KeyEvent.VK_DOWN && code != KeyEvent.VK_UP)) { return; }

		event.consume();

		if(! stopEditing()) { return; }

		JTable table = getOptionalJTable().orElseThrow();
		int viewRowIndex = table.getSelectedRow();
		if(viewRowIndex == -1) { return; }
		int viewColumnIndex = table.getSelectedColumn();
		if(viewColumnIndex == -1) { return; }

		int nextViewRowIndex;
		if(code == KeyEvent.VK_DOWN) {
			nextViewRowIndex = viewRowIndex+1;
			if(nextViewRowIndex >= table.getRowCount()) { return; }
		} else {
			nextViewRowIndex = viewRowIndex-1;
			if(nextViewRowIndex <= -1) { return; }
		}
		int nextModelRowIndex = table.convertRowIndexToModel(nextViewRowIndex);
		int modelColumnIndex = table.convertColumnIndexToModel(viewColumnIndex);
		if(!myViewModel.isCellEditable(nextModelRowIndex, modelColumnIndex)) { return; }

		if(event.isAltDown()) {
			// increment value
			int val = (int)table.getValueAt(viewRowIndex, viewColumnIndex);
			table.setValueAt(val+1, nextViewRowIndex, viewColumnIndex);
		} else {
			// copy value
			Object value = table.getValueAt(viewRowIndex, viewColumnIndex);
			table.setValueAt(value, nextViewRowIndex, viewColumnIndex);
		}
		
		JTables.selectViewRowOf(table,nextViewRowIndex,viewColumnIndex);
		table.requestFocus();
	}
	
	/**
	 * The dialog is made once and reused. Its OK action drops the select panel so it is rebuilt,
	 * remakes the select view if one exists, and applies the table, scroll and button settings.
	 */
	protected void doConfigTable() {
		if(! stopEditing()) { return; }
		saveColumnLayout();
		if(myCnfTableDialog == null) {
			AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
			final OKAction configAction = () -> {
				selectDialogPanel = null;
				if(myCnfViewSelect != null) { myCnfViewSelect = makeCnfViewSelect(); }
				configureTable(false, myCnfTableDialog.isScrollable(), myCnfTableDialog.getButtons());
			};
			myCnfTableDialog = new CnfTableDialog(1, configAction, myViewDesc, cds, myCnfView, true, isScrollbarFlagVisible());
			myCnfTableDialog.setTitle(Labels.configTableTitle());
		}
		Utilities.centerDialogToReference(myCnfTableDialog, getComponent());
		myCnfTableDialog.setVisible(true);
	}
	protected boolean isScrollbarFlagVisible() { return true; }
	@Override
	public final void configureTable(boolean save, boolean scrollable, int buttons) {
		if(save) { saveColumnLayout(); }
		cnfDataTable.configure(myColumnModel);
		layoutDataTable();
		rebuildScrollPane(scrollable);
		rebuildButtons(buttons);
		rebuildSelectPane = true;
	}

	/**
	 * A new configuration view and dialog are made for each call. After setVisible returns, tabbed
	 * views rebuild their mask and reselect the current tab, which refills the mask.
	 */
	private void doConfigMask() {
		myCnfView = makeColumnCnfView();
		myCnfMaskDialog = new CnfMaskDialog(ViewPanels.getOwnerOf(this), this, myCnfView);
		if(! stopEditing()) { return; }
		Utilities.centerDialogToReference(myCnfMaskDialog, getComponent());
		myCnfMaskDialog.setVisible(true);
		if(! myViewDesc.isTabbedPane()) { return; }
		updateTabbedPane();
		if(getHorizontalTabbedPane() == null) { return; }
		getHorizontalTabbedPane().getTabbedPane().ifPresent(tabbedPane -> {
			int index = tabbedPane.getSelectedIndex();
			if(index == -1 || index >= tabbedPane.getTabCount()) { return; }
			tabbedPane.setSelectedIndex(index);
			fillMaskPane(FillReason.SELECTION_CHANGED);
		});
	}
	private void doConfigSelect() {
		if(! stopEditing()) { return; }
		if(myCnfSelectDialog == null) { makeCnfSelectDialog(); }
		myCnfSelectDialog.setVisible(true);
		selectDialogPanel = null;
	}
	/**
	 * Ctrl reverts to the sort as loaded. Otherwise the sort dialog is made once, shown and
	 * disposed. The selection is saved before and restored after by key values, so the same rows
	 * stay selected in their new positions.
	 */
	private void doOrderBy(boolean revert) {
		if(! stopEditing()) { return; }
		saveSelection();
		if(revert) {
			revertSort();
		} else {
			if(myCnfSortDialog == null) { makeCnfSortDialog(); }
			Utilities.centerDialogToReference(myCnfSortDialog, getComponent());
			myCnfSortDialog.setVisible(true);
			myCnfSortDialog.dispose();
		}
		restoreSelection();
	}

	/**
	 * The sort grid is built from all column descriptions and kept in mySortModel for
	 * persistentSort.
	 */
	private void makeCnfViewSort() {
		AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
		SortGridColumnModel sortGridModel = new SortGridColumnModel(getViewContext(), cds, GridColumnModel.Type.SORT);
		sortGridModel.setModel(myViewModel);
		sortGridModel.init();
		myCnfViewSort = makeConfViewSort(sortGridModel);
		mySortModel = myCnfViewSort.getGridModel();
	}
	private void makeCnfSortDialog() {
		if(myCnfViewSort == null) { makeCnfViewSort(); }
		AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
		final OKAction sortAction = () -> persistentSort(mySortModel);
		myCnfSortDialog = new CnfTableDialog(3, sortAction, myViewDesc, cds, myCnfViewSort, false, true);
	}
	protected void revertSort() {
		myViewModel.revertSort();
		sortOnLoad();
		cnfDataTable.resetHeader();
	}
	protected CnfView makeConfViewSort(ViewModel model) { return new CnfViewSort(myViewModel, model, 1, null); }
	/**
	 * Only views with a SORT action are sorted. The sort-grid rows are applied from last to first,
	 * so the first row of the grid is applied last.
	 */
	protected void persistentSort(ViewModel sortModel) {
		sortModel.setExpanded(false);
		boolean applyOnlyIfSortHasBeenMadeAvailabe = menuActions.containsKey(ActionType.SORT);
		if(applyOnlyIfSortHasBeenMadeAvailabe) {
			for(int i=sortModel.getRowCount()-1; i>=0; --i) {
				int baseIndex = ViewModels.getInnermostBaseRow(sortModel, i);
				AbstractColumnDesc columnDesc = ((GridColumnModel)ViewModels.getInnermostViewModel(sortModel)).getColumnDescOfRow(baseIndex);
				doPersistentSortColumn(columnDesc);
			}
		}
	}
	/**
	 * A descending flag on the column description turns into an ascending=false sort on the
	 * matching model column.
	 */
	protected void doPersistentSortColumn(AbstractColumnDesc columnDesc) {
		int columnIndex = myViewModel.findColumn(columnDesc.columnName);
		myViewModel.sort(columnIndex, ! columnDesc.sortDesc, columnDesc.sortCtrl, false);
	}

	/**
	 * The filter dialog is built fresh from a filter grid each time and disposed after it closes.
	 * Its OK action is configFilter.
	 */
	private void doConfigFilter() {
		if(myFilterPanel == null || ! stopEditing()) { return; }
		AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
		GridColumnModel filterGridModel = new GridColumnModel(getViewContext(), cds, GridColumnModel.Type.FILTER);
		filterGridModel.init();
		final CnfView cnfView = new CnfView(null, myViewModel, filterGridModel, 1, false);
		final OKAction filterAction = this::configFilter;
		final CnfTableDialog             filter = new CnfTableDialog(4, filterAction, myViewDesc, cds, cnfView, false, true);
		Utilities.centerDialogToReference(filter, getComponent());
		filter.setVisible(true);
		filter.dispose();
	}
	/**
	 * The maximized state of the selected desktop frame is read before pack and put back
	 * afterwards if it changed. A veto is only logged.
	 */
	private void resizeParentFrame(Dimension dim) {
		boolean maximized = false;
		JDesktopPane desktopPane = XcnfInternalFrame.getDesktop();
		if(desktopPane != null) {
			JInternalFrame selectedFrame = desktopPane.getSelectedFrame();
			maximized = selectedFrame != null && selectedFrame.isMaximum();
		}
		
		parentFrame.setPreferredSize(dim);
		parentFrame.pack();
		parentFrame.repaint();
		
		if(desktopPane != null) {
			JInternalFrame frame = desktopPane.getSelectedFrame();
			if(frame != null) {
				if(frame.isMaximum() != maximized) {
					try {
						frame.setMaximum(maximized);
					} catch(PropertyVetoException ignored) {Loggers.logIgnoredThrowable(logger, ignored);}
				}
			}
		}
	}
	/**
	 * The frame or dialog keeps its current size while a SimpleFilterPanel reloads the user
	 * settings and is replaced by a fresh copy in innerMainPanel.
	 */
	private void configFilter() {
		if(myFilterPanel == null) { return; }
		Dimension dim = null;
		if(parentFrame != null) {
			dim = parentFrame.getSize();
		} else if(parentDialog != null) {
			dim = parentDialog.getSize();
		}
		if(myFilterPanel instanceof SimpleFilterPanel) {
			SimpleFilterPanel filterPanel = (SimpleFilterPanel)myFilterPanel;			
			filterPanel.loadUsr();
			if(innerMainPanel != null) {
				innerMainPanel.remove(myFilterPanel.getFilterPanelComponent());
				myFilterPanel = filterPanel.copy();
				innerMainPanel.add(myFilterPanel.getFilterPanelComponent(), BorderLayout.NORTH);
				innerMainPanel.revalidate();
				innerMainPanel.repaint();
			}
		}
		if(parentFrame != null) {
			resizeParentFrame(dim);
		} else if(parentDialog != null) {
			parentDialog.setPreferredSize(dim);
			parentDialog.pack();
			parentDialog.repaint();
		}
	}

	/**
	 * Returns true when cancelled, including a cancelled save question. The dialog is built for
	 * each call, shown over the main frame, then disposed and dropped, so the next call builds a
	 * new one.
	 */
	protected boolean doSelect() {
		boolean isCancelled = true;
		if(! stopEditing())                                    { return isCancelled; }
		if(checkForSave(true) == SaveType.CANCEL)           { return true; }
		if(myCnfSelectDialog == null)                          { makeCnfSelectDialog(); }
		makeSelectDialog(false, true, null);
		if(selectDialog != null) {
			selectDialogPanel.reload();
			Utilities.centerDialogToReference(selectDialog, Global.getMainFrame());
			selectDialog.setVisible(true);
			isCancelled = selectDialog.isCancelled();
			selectDialog.dispose();
			selectDialog = null;
		} else {
			isCancelled = true;
		}
		updateButtonAndActionStatus();
		return isCancelled;
	}

	/**
	 * returns true if we have anything to select
	 */
	protected boolean anySelectOn() {
		AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();

		if (isAnyEnabled(cds)) {
			return true;
		}

		// check the selectors - true if any is enabled
		SelectorDesc [] sds= myViewModel.getAllSelectorDescs();
		if (sds != null && isAnyEnabled(sds)) {
			return true;
		}

		// check linked selectors - true if any is enabled
		List<SelectorDesc> lds = myViewModel.getLinkSelectorDescs();
		if (lds != null && isAnyEnabled(lds.stream())) {
			return true;
		}

		// Nothing enabled so far. the select maximum may allow the search to take place
		int selectMax = myViewDesc.getSelectMax();

		// anything to select from?
		return selectMax != -1 && myViewModel.getBaseModel().getRowCount() >= selectMax;
	}

	private static boolean isAnyEnabled(Stream<? extends EditDesc> editDescs) {
		return editDescs.anyMatch(EditDesc::isEnabled);
	}

	private static boolean isAnyEnabled(EditDesc[] editDescs) {
		return isAnyEnabled(Arrays.stream(editDescs));
	}

	/**
	 * zeige Knopf Select an
	 *
	 * @see ViewPanel#showSelectOn()
	 */
	@Override
	public final void showSelectOn() {
		updateButtonAndActionStatus();
	}

	/**
	 * Returns null when editing cannot stop or the view has no default link.
	 */
	protected ViewPanel doOpen(boolean controlDown) {

		if (!stopEditing()) {
			return null;
		}

		return myDefaultLink == -1 ? null : openDetail(myDefaultLink, controlDown);
	}

	/*
	 * ************************************************* make the Selector
	 */
	private void makeCnfSelectDialog() {
		if (myCnfSelect == null) {
			makeCnfSelects();
		}
		myCnfSelectDialog = new CnfMaskDialog(ViewPanels.getOwnerOf(this), this, myCnfSelect);
	}

	/**
	 * The criteria model is built from the selector descriptions, then the select and
	 * column-select views on top of it.
	 */
	private void makeCnfSelects() {
		mySelectModel = new CriteriaModel(myViewModel.getAllSelectorDescs(), getViewContext());
		myCnfSelect = makeCnfSelectCnf();
		myCnfViewSelect = makeCnfViewSelect();
	}

	/**
	 * The select panel is reused when possible. mustReload tells setContext whether the panel
	 * contents must be loaded again: true for a new or rebuilt panel, false for one reused
	 * unchanged.
	 */
	private void makeSelectDialog(boolean linked, boolean editable, SelectDialogPanel parent) {
		if (myCnfSelect == null) {
			makeCnfSelects();
		}

		if (selectDialog == null) {
			final boolean mustReload;
			if (selectDialogPanel == null) {
				selectDialogPanel = new SimpleSelectDialogPanel(this, getCnfViewSelect(), myCnfSelect, linked, editable, parent, null);
				mustReload = true;
			} else {
				if (rebuildSelectPane) {
					selectDialogPanel.rebuild();
					rebuildSelectPane = false;
					mustReload = true;
				} else {
					mustReload = false;
				}
			}
			if (myContext != -1) {
				selectDialogPanel.setContext(myContext, mustReload);
			}

			selectDialog = new SelectDialog(ViewPanels.getOwnerOf(this), getViewName(), selectDialogPanel);
			Utilities.centerDialogToReference(selectDialog, this);
		} else {
			if (rebuildSelectPane) {
				selectDialogPanel.rebuild();
				rebuildSelectPane = false;
			}
		}
	}
	protected CnfView getCnfViewSelect() {
		return myCnfViewSelect;
	}

	/**
	 * The export dialog is constructed through SwingWorkers.doInBackground. A failure during
	 * construction arrives as ExecutionException and is reported.
	 */
	protected void doExport() {
		try {
			ExportDialog dialog = SwingWorkers.doInBackground(voidParameter -> new ExportDialog(this, myViewModel,
					getViewContext()));
			Utilities.centerDialogToReference(dialog, getComponent());
			dialog.setVisible(true);
			dialog.dispose();
		} catch (ExecutionException failure) {
			Global.err(getViewContext(), failure);
		}
	}

	/**
	 * Ctrl or the xls setting uses the standard export with the sheet name. Otherwise
	 * xcnf_parameter is checked for an export entry of this view under the current layout profile;
	 * when none exists profile 0 is used. The profile text must be numeric, or parseInt throws.
	 */
	private void doExcel(
			boolean ctrl,
			String sheetName) throws IOException, UserErrorException, SQLException {
		final XCNFSettings settings = XCNFSettings.getInstance();
		boolean useStandardExcel = ctrl || settings.isXlsExp();
		if (!useStandardExcel) {
			// check, if current layout profile has an entry in xcnf_parameter
			ViewContext ctx = getViewContext();
			int layout = Integer.parseInt(ViewContexts.getLayoutProfileFor(ctx));
			int selectedProfile = SqlExecutor.selectSingleValue(ctx.getDataSource(),
					"select count(*) from xcnf_parameter where profile_nr=? and view_name=? and context='exp' and name=?",
					Integer.class, layout, getViewName(), settings.getDefaultExportProfil());
			if (selectedProfile == 0) {
				layout = 0; // not found, use default profile
			}
			Exports.directExcel(ctx, this, settings.getDefaultExportProfil(), layout);
		} else {
			Exports.excel(this, sheetName);
		}
	}

	/*
	 * **********************************************************************
	 */
	@Override
	public Importer doImport(boolean diff) {
		// Ctrl-import replaces the frame's content with a diff panel, so it needs its own frame.
		// The normal path uses a config-type importer or takes the first space-separated word as
		// class name and the trimmed rest as params: 'MyImporter -x 1' gives class MyImporter and
		// params '-x 1'. A configured importer gets null params.
		if (diff) {
			if (parentFrame == null) {
				throw new IllegalStateException("Strg+Import ist nicht möglich. Bitte die View in einem eigenen Fenster öffnen.");
			}

			Cursors.setDefaultCursor();
			DiffPanel diffPanel = DiffPanel.newDiffPanel(this);
			parentFrame.getContentPane().removeAll();
			parentFrame.getContentPane().add(diffPanel.getComponent(),
					BorderLayout.CENTER);
			parentFrame.pack();
			Importer imp = diffPanel.getImport().doImport(false);
			diffPanel.setMatchKey(imp.getMatchKey(myViewModel));
			int[] importIndex = Utilities.mergeIndizes(imp.getImportIndex(),
					myViewModel.getColumnCount());
			diffPanel.setInsertIndex(importIndex);
			diffPanel.compare();
			diffPanel.getImport().getViewModel().confirm();
			diffPanel.getMaster().getViewModel().confirm();
			return imp;
		} else {
			try {
				// use user-defined importer
				String importerConfiguration = myViewDesc.getImportAction();

				Optional<Importer> configuredImporter =
						ConfigTypeImporter.newImporterInstanceFrom(new ConfigTypeImporter(), this, importerConfiguration);

				Importer importer;
				String params = null;
				if (configuredImporter.isPresent()) {
					importer = configuredImporter.get();
				} else {
					// get the class and start it with ViewPanel and Parameter String
					int pos = importerConfiguration.indexOf(' ');
					String className;
					if (pos != -1) {
						className = importerConfiguration.substring(0, pos);
						params = importerConfiguration.substring(pos).trim();
					} else {
						className = importerConfiguration;
					}
					importer = ViewContexts.newInstanceOf(getViewContext(), className, Importer.class);
				}
				importer.doImport(this, params);
				return importer;
			} catch (IOException | InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
				throw new IllegalArgumentException(exc);
			}
		}
	}

	/**
	 * Moves the selection one row per call, ten times with Ctrl, then scrolls the selected row
	 * into view and tells editor listeners.
	 */
	protected final void moveElement(
			ActionEvent event,
			Consumer<Void> moveElementFunction) {
		int rowsToMove = rowsToMoveFor(event);
		for (int i = 0; i < rowsToMove; i++) {
			moveElementFunction.accept(null);
		}

		JTable table = getOptionalJTable().orElseThrow();
		final int viewRowIndex = table.getSelectedRow();
		if (viewRowIndex != -1) {
			table.scrollRectToVisible(table.getCellRect(viewRowIndex, 0, true));
		}
		EditorControl.notifyListeners(false);
	}

	protected void doUp(ActionEvent event) {
		moveElement(event, unused -> cnfDataTable.upElement());
	}

	protected void doDown(ActionEvent event) {
		moveElement(event, unused -> cnfDataTable.downElement());
	}

	protected static int rowsToMoveFor(ActionEvent event) {
		return (event.getModifiers() & KeyEvent.CTRL_MASK) == 0 ? 1 : 10;
	}

	/**
	 * The table is reconfigured and laid out with the new expanded state, and the expand/reduce
	 * button gets the arrow for that state.
	 */
	private void expand(boolean expand) {
		cnfDataTable.setExpanded(expand);
		cnfDataTable.configure(myColumnModel);
		layoutDataTable();
		final XCNFSettings settings = XCNFSettings.getInstance();
		Icon icon = expand ? settings.getLeftIcon() : settings.getRightIcon();
		Optional.ofNullable(menuButtons.get(StdFunc.ActionType.EXPAND_REDUCE)).ifPresent(button -> button.setIcon(icon));
		getOptionalJTable().ifPresent(JComponent::requestFocus);
	}

	@Override
	public void doExpand() {
		expand(true);
	}

	@Override
	public void doReduce() {
		expand(false);
	}

	/**
	 * A configured creator handles the insert unless Ctrl is held and the creator allows being
	 * skipped.
	 */
	protected void creatorInsert(boolean controlDown) {
		if (creator != null && !(controlDown && creator.mayIgnore())) {
			creator.create(this);
		} else {
			doInsert();
		}
	}

	/**
	 * An unmodified view first stops editing and asks about saving; a modified view inserts
	 * straight away. Returns the inserted model row or -1.
	 */
	@Override
	public int doInsert() {
		if (!isModified() && (!stopEditing() || checkForSave(true) == Viewlet.SaveType.CANCEL)) {
			return -1;
		}

		return isInsertForMasterSelection() ? doInsertForMasterSelection() : doSingleRowInsert();
	}

	private boolean isInsertForMasterSelection() {
		return getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.ONE_ROW_FOR_EACH_SELECTED_MASTER);
	}

	/**
	 * One row is inserted per selected master row, and the last inserted row gets the selection
	 * and its first column.
	 */
	private int doInsertForMasterSelection() {
		if (!stopEditing()) {
			return -1;
		}

		List<Integer> rowList = cnfDataTable.getModel().insertRowsForMasterSelection();
		if (rowList.isEmpty()) {
			return -1;
		}

		final int row = rowList.get(rowList.size() - 1);

		ViewPanels.selectModelRowOf(this, row, true);
		ViewPanels.selectFirstColumnOf(this);
		return row;
	}

	private int doSingleRowInsert() {
		if (!stopEditing()) {
			return -1;

		}
		final int row = getViewModel().insertRow();
		ViewPanels.selectModelRowOf(this, row, true);
		ViewPanels.selectFirstColumnOf(this);
		return row;
	}

	@Override
	public final void setRowSelection(int row) {
		ViewPanels.selectViewRowOf(this, row, true);
	}

	protected DeepCopyDelete getDeepCopyDelete() {
		return new DeepCopyDelete(getViewContext(), this, 0, myViewModel, getLinkDescs());
	}

	/**
	 * Old cascade: CopyParams inserts the copy row first, then doInsertCopyOld stores, copies
	 * relations, commits and confirms in a background transaction. New cascade: DeepCopyDelete
	 * copies the row. On any failure the model is refreshed from the database, an error is shown
	 * and -1 returned.
	 */
	protected int doInsertCopy() {
		if (!stopEditing()) {
			return -1;
		}

		final int selectedRow = ViewPanels.selectedModelRowOf(this);
		if (selectedRow == -1) {
			return -1;
		}

		try {
			final int dstRow;
			if (!myViewDesc.isNewCascade()) {
				dstRow = copyParamsSupplier.get().insertCopy(selectedRow);

				if (dstRow == -1) {
					return -1;
				}
			} else {
				dstRow = -1;
			}

			int row;
			if (myViewDesc.isNewCascade()) {
				row = doInsertCopyNew(selectedRow);
			} else {
				row = SwingWorkers.doInBackground(new ViewContexts.TransactionalFunction<Cancellable, Integer>(getViewContext()) {
					@Override
					public Integer applyInTransaction(Cancellable input) throws Exception {
						return doInsertCopyOld(selectedRow, dstRow);
					}
				});
			}

			getOptionalJTable().ifPresent(table -> table.scrollRectToVisible(table.getCellRect(table.convertRowIndexToView(row), 0, true)));

			return row;
		} catch (Exception exc) {
			try {
				myViewModel.refresh();
			} catch (IOException ignored) {
				// can be ignored
				Loggers.logIgnoredThrowable(logger, ignored);
			}
			Global.err(getViewContext(), "Duplizieren fehlgeschlagen", exc);
			return -1;
		}
	}

	/**
	 * When the relation handler's insertCopy returns true, the new row is deleted and -1 returned
	 * before anything is committed.
	 */
	private int doInsertCopyOld(int srcRow, int dstRow) throws Exception {
		beforeStore();
		doStore(false);
		if (cascadeCopy) {
			RelationHandler relationHandler = new RelationHandler();
			relationHandler.setEnvironment(this, srcRow, dstRow,
					myLinkDesc);
			if (relationHandler.insertCopy()) {
				myViewModel.deleteRow(dstRow);
				return -1;
			}
			relationHandler.save(false);
		}
		afterStore(srcRow, dstRow);
		commit();
		afterCommit();
		doConfirm();
		ViewPanels.selectViewRowOf(this, dstRow, true);
		return dstRow;
	}

	/**
	 * The DeepCopyDelete helper is made on first use and kept until the next commit or refresh
	 * drops it.
	 */
	private int doInsertCopyNew(final int srcRow) throws Exception {
		if (deepCopyDelete == null) {
			deepCopyDelete = getDeepCopyDelete();
		}
		int dstRow = deepCopyDelete.copySingle(srcRow);
		ViewPanels.selectViewRowOf(this, dstRow, true);
		return dstRow;
	}

	protected DeleteWarningResult beforeDeleteWarningHook(boolean usrWarning) {
		return DeleteWarningResult.forUserWarinigFlag(usrWarning);
	}

	/**
	 * Model listeners are off for the whole delete and switched back on in finally. Returns 0 on
	 * success and -1 when nothing is selected, the delete was cancelled or it failed.
	 */
	protected int doDelete(boolean usrWarning) {
		if (!stopEditing() || ViewPanels.isSelectionEmpty(this)) {
			return -1;
		}

		DeleteWarningResult warningResult = beforeDeleteWarningHook(usrWarning);

		if (warningResult == DeleteWarningResult.CANCEL) {
			return -1;
		}

		ViewModel model = getViewModel();
		if (model != null) {
			model.setListenersDisabled(true);
		}

		try {
			final int deletResult;
			boolean userWarningForDelete = warningResult == DeleteWarningResult.DELETE_WITH_USER_WARNING;
			if (myViewDesc.isNewCascade()) {
				deletResult = doDeleteNewCascadeVariant(userWarningForDelete);
			} else {
				deletResult = doDeleteOldCascadeVariant(userWarningForDelete);
			}

			afterDeleteHook(deletResult);

			return deletResult;
		} finally {
			if (model != null) {
				model.setListenersDisabled(false);
			}
		}
	}

	protected void afterDeleteHook(int deletResult) {
		// template method can be implemented in sub-classes
	}

	/**
	 * Deletes through DeepCopyDelete in a transaction. Afterwards the row above the first deleted
	 * row is selected, so deleting view rows 4 to 6 selects row 3. At the top, the first row is
	 * selected, or the selection cleared if none remains.
	 */
	private int doDeleteNewCascadeVariant(boolean usrWarning) {
		if (usrWarning) {
			String dText = getDelWarning(ViewPanels.getSelectedRowCount(this));
			int answer = JOptionPane.showConfirmDialog(getComponent(),
					dText, "Löschen",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
				return -1;
			}
		}

		stopEditing();

		final int[] selectedRows = ViewPanels.selectedModelRowsOf(this);

		// remember the view index of the first selected row
		// to be able to select the row before it after deletion
		int firstSelectedViewRowIndex = getOptionalJTable()
				.map(table -> table.convertRowIndexToView(selectedRows[0])).orElse(-1);

		if (deepCopyDelete == null) {
			deepCopyDelete = getDeepCopyDelete();
		}

		try {
			ViewContexts.applyInTransaction(getViewContext(),
					dataSource -> deepCopyDelete.delete(myViewModel, selectedRows));
		} catch (Exception failure) {
			Global.err(getViewContext(), "can't delete selected rows", failure);
			return -1;
		}
		if (firstSelectedViewRowIndex > 0) {
			ViewPanels.selectViewRowOf(this, firstSelectedViewRowIndex - 1, false);
		} else {
			if (!ViewPanels.selectFirstRowOf(this)) {
				getOptionalJTable().ifPresent(JTable::clearSelection);
			}
		}
		return 0;
	}

	/*
	 * Old cascade mechanism, superseded by the new cascade variant.
	 */
	@Deprecated(since = "11.0", forRemoval = true)
	private int doDeleteOldCascadeVariant(boolean usrWarning) {
		// Stored rows with a cascade run through the relation handler in a background transaction:
		// related rows are deleted per selected row, the rows removed, everything stored with the
		// no-op updater and confirmed. Without cascade, or when all selected rows are new, the
		// rows are only removed from the model.
		saveSelection();

		if (usrWarning) {
			Object[] options = {Labels.deleteLabel(), Labels.cancelLabel()};
			String title = Labels.deleteLabel();
			String message = getDelWarning(ViewPanels.getSelectedRowCount(this));
			int answer = JOptionPane.showOptionDialog(getComponent(),
					message,
					title,
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					options[0]);
			if (answer == JOptionPane.NO_OPTION ||
					answer == JOptionPane.CLOSED_OPTION) {
				restoreSelection();
				return -1; // cancelled
			}
		}

		stopEditing();

		final int[] selectedRows = ViewPanels.selectedModelRowsOf(this);

		// remember the view index of the first selected row
		// to be able to select the row before it after deletion
		int firstSelectedViewRowIndex = getOptionalJTable()
				.map(table -> table.convertRowIndexToView(selectedRows[0])).orElse(-1);

		// cascade delete via relation handler unless all selected rows are new
		if (cascadeDelete && !allNew(selectedRows)) {
			try {
				SwingWorkers.doInBackground(new ViewContexts.TransactionalFunction<Cancellable, Void>(getViewContext()) {
					@Override
					public Void applyInTransaction(Cancellable cancellable) throws Exception {
						int[] saveSel = saveCommitSel();
						RelationHandler relationHandler = new RelationHandler();

						// we expect selected rows in model coordinate system
						for (int selectedRow : selectedRows) {
							// Cancelling the progress stops the loop between rows with
							// InterruptedException.
							if (cancellable.isCancelled()) {
								throw new InterruptedException();
							}
							relationHandler.setEnvironment(SimpleViewPanel.this,
									selectedRow, -1, myLinkDesc);
							relationHandler.delete(hasRefresh());
							relationHandler.save(false);
						}

						getViewModel().deleteRows(selectedRows);

						getOptionalJTable().ifPresent(JTable::clearSelection);

						doOnCommit(NOP_UPDATER);

						doOnCommitSucceeded(saveSel);

						return null;
					}
				});
			} catch (ExecutionException executionFailure) {
				Optional<DbiException> causedByDbiException =
						Throwables.getCausalCause(executionFailure, DbiException.class);
				if (causedByDbiException.isPresent()) {
					handleDbiException(causedByDbiException.get());
					return -1;
				}

				Global.err(getViewContext(), "can't save changes", executionFailure.getCause());
			}
		} else {
			getViewModel().deleteRows(selectedRows);
		}

		// Same rule as above: the row before the first deleted one. selectViewRowOf fails for -1,
		// and the first row is taken instead.
		if (!ViewPanels.selectViewRowOf(this, firstSelectedViewRowIndex - 1, false)) {
			ViewPanels.selectFirstRowOf(this);
		}

		return 0; // ok
	}

	/**
	 * length is the number of selected rows; 1 gives the singular wording. In a master/detail view
	 * the text asks whether the master rather than the detail should be deleted, unless the
	 * current tab shows a mask over at most one row. Otherwise, or without tabs, a plain text
	 * names the count and the title.
	 */
	private String getDelWarning(int length) {
		String text;
		XTabbedPane xtp = getHorizontalTabbedPane();
		if (xtp != null) {
			// wir sind in einem Master/Detailbereich
			String objekt = (length == 1)
					? "<html>Soll wirklich das ausgewählte Objekt<br>"
					: "<html>Sollen wirklich die " + length
							+ " ausgewählten Objekte<br>";
			String title = getTitle();
			String res = xtp.currentLink();
			// bestimmt ob eine Meldung ausgegeben wird, in Reiterkarte,
			// bei der nur eine Tabelle angezeigt wird
			ViewPanel panel = xtp.getCurrentPanel();
			boolean skip = panel != null && !panel.getViewDesc().isViewTable();
			// Aufforderung wird bei mehr als einen Datensatz immer ausgegeben
			if (panel != null && panel.getViewModel().getRowCount() > 1) {
				skip = false;
			}
			if (res != null && !skip) {
				String ansicht = res.isEmpty() ? "Ansicht" : "Ansicht ('" + res + "')";
				text = objekt + "in der übergeordneten Ansicht <b>'" + title
						+ "'</b>gelöscht werden<br>und nicht in der untergeordneten " + ansicht
						+ " ?</html>";
			} else {
				text = (length == 1 ? "Ausgewähltes Objekt"
						: Integer.toString(length) + " ausgewählte Objekte") + " in '"
						+ getTitle() + "'" + Labels.deleteViewLabel();
			}
		} else {
			text = (length == 1 ? "Ausgewähltes Objekt"
					: Integer.toString(length) + " ausgewählte Objekte") + " in '"
					+ getTitle() + "'" + Labels.deleteViewLabel();
		}
		return text;
	}

	/**
	 * Frame title first, then dialog title, then the title from the view description.
	 */
	private String getTitle() {
		if (parentFrame != null) {
			return parentFrame.getTitle();
		} else if (parentDialog != null) {
			return parentDialog.getTitle();
		} else {
			return ViewDescs.getViewTitle(getViewContext(), myViewDesc);
		}
	}

	/**
	 * An empty array counts as all new.
	 */
	private boolean allNew(int[] selected) {
		for(int i=0;i<selected.length;++i){
			if(!myViewModel.isNew(selected[i])) return false;
		}

		return true;
	}

	protected boolean hasRefresh() {
		return false;
	}

	@Override
public final void doCommit() throws CommitCanceledException {
        doCommit(NOP_UPDATER);
}

    /**
     * Order: stop editing, not-null check, record the selection, validate, store in a cancellable
     * background transaction, then confirm. Each failure becomes CommitCanceledException: a
     * cancel, an updater exception not marked as error (shown as information), a DbiException (row
     * selected and shown) or any other failure (reported).
     */
    protected final void doCommit(Updater updater){
        if(!stopEditingAndRequestFocus()) throw new CommitCanceledException("#stopEditingAndRequestFocus() failed");
        if(checkNotNullRecursive()) throw new CommitCanceledException("not null check failed");

    	int[] save = saveCommitSel();
        if(!doValidateBeforeCommit()) throw new CommitCanceledException("Validation failed");

        try{
        	SwingWorkers.doInBackgroundCancellable(
        			newDoCommitTransactionalFunction(Objects.requireNonNull(updater))
        			,ViewPanels.findWindow(this)
        			,ViewPanels.getViewTitle(this) );

			logger.debug("Successfully commited changes on: {}",this);
        }catch(CancellationException canceled){
            throw new CommitCanceledException(canceled);
        }catch(ExecutionException failed){
            Optional<UpdaterException> causedByUpdaterException = Throwables.getCausalCause(failed, UpdaterException.class);
            if(causedByUpdaterException.isPresent()){
                UpdaterException updaterException = causedByUpdaterException.get();
                if(!updaterException.isHandleAsError()){
					Loggers.logIgnoredThrowable(logger,updaterException);
                    JOptionPane.showMessageDialog(this.getComponent(),updaterException.getMessage(),"Speichern",JOptionPane.INFORMATION_MESSAGE);
                    throw new CommitCanceledException(failed);
                }
            }
            Optional<DbiException> causedByDbiException = Throwables.getCausalCause(failed, DbiException.class);
            if(causedByDbiException.isPresent()){
                handleDbiException(causedByDbiException.get());
                throw new CommitCanceledException(failed);
            }

            Global.err(getViewContext(),"can't save",failed.getCause());
            throw new CommitCanceledException(failed);
        }

        doOnCommitSucceeded(save);
    }

    /**
     * Validation runs with ignoreCheckForSaveDetail set, so detail panes do not ask about saving.
     * The earlier value is put back in finally.
     */
    private boolean doValidateBeforeCommit() {
		boolean savedIgnoreCheckForSaveDetail = ignoreCheckForSaveDetail;
		try{
			logger.debug("About to execute validation on: {}",this);
			ignoreCheckForSaveDetail=true;
			return validate(true);
		}finally{
			ignoreCheckForSaveDetail = savedIgnoreCheckForSaveDetail;
		}
	}

    protected final FunctionThatThrows<Cancellable, Void, Exception> newDoCommitTransactionalFunction(Updater updater){
		return ViewContexts.newCancellableTransactionalFunctionOf(
				getViewContext(),
				(dataSource, cancellable) -> {
					doOnCommit(updater);
					return null;
				}
		);
    }

	@Override
public final void storePanel()  throws IOException {
	doOnCommit(NOP_UPDATER);
}

	/**
	 * Store order inside the transaction: updaters before store, deep deletes, detail panes and
	 * own model, linked panels, deep copies, updaters after store. Any failure sets abortedChange
	 * and is rethrown as IOException. Linked panels, the deep copy/delete helper and the check
	 * flag are reset whatever happens.
	 */
	private void doOnCommit(Updater updater) throws IOException {
		boolean save = ignoreCheckForSaveDetail;
		try {
			ignoreCheckForSaveDetail = true;

			beforeStore(updater);

			if (deepCopyDelete != null) {
				deepCopyDelete.storeDelete();
			}

			doStore(false);

			for(ViewPanel panel:additionalLinkedPanels){
				panel.storePanel();
			}

			if (deepCopyDelete != null){
				deepCopyDelete.storeCopy();
			}

			afterStore(updater);
		}catch(Exception failure){
			abortedChange = true;
			throw new IOException(failure);
		}finally {
			additionalLinkedPanels.clear();
			ignoreCheckForSaveDetail=save;
			deepCopyDelete=null;
		}
	}
	/**
	 * The model is confirmed before the selection is restored, so the restored rows are the
	 * confirmed ones.
	 */
	protected final void doOnCommitSucceeded(int[] save) {
		doConfirm();
		resetSaveNew();
		restoreCommitSel(save);
		afterCommit();
	}

	protected int[] saveCommitSel(){
		return safelyRestoreSelectionOnCommit ? ViewPanels.selectedModelRowsOf(this):new int[0];
	}

	protected void restoreCommitSel(int[] savedModelRowIndices){
		if(!safelyRestoreSelectionOnCommit) return;
		restoreSelection(savedModelRowIndices);
		if (ViewPanels.getSelectedRowCount(this) == 0) ViewPanels.selectFirstRowOf(this);
	}

	/**
	 * Model rows that no longer map to a view row (-1) are skipped. The adjusting flag groups the
	 * changes so listeners see one final selection event.
	 */
	private void restoreSelection(int[] modelRowIndices) {
		Optional<JTable> optionalTable = getOptionalJTable();
		if(optionalTable.isEmpty()) return;
		JTable table = optionalTable.get();

		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.setValueIsAdjusting(true);
		selectionModel.clearSelection();
		try {
			Arrays.stream(modelRowIndices)
					.map(table::convertRowIndexToView)
					.filter(viewRowIndex -> viewRowIndex!=-1)
					.forEach(viewRowIndex->selectionModel.addSelectionInterval(viewRowIndex,viewRowIndex));
		}finally{
			selectionModel.setValueIsAdjusting(false);
		}
	}

	// ---------------------------------------------------------------------------
	//	 C O M M I T
	// ---------------------------------------------------------------------------

private final void beforeStore() throws UpdaterException {
        beforeStore(NOP_UPDATER);
}


/**
 * <p>runs the updaters before the model is stored
 * </p>
 *
 */

private void beforeStore(Updater updater) throws UpdaterException {
	// Both updaters work on the innermost model; the configured one runs before the extra one.
	ViewModel modelForUpdater = getModelForUpdater();
	updaterSupplier.get().updateBeforeStore(modelForUpdater);
	updater.updateBeforeStore(modelForUpdater);
}

private ViewModel getModelForUpdater() {
	return ViewModels.getInnermostViewModel(myViewModel);
}


	/**
	 * Skipped, returning NONE, while ignoreCheckForSaveDetail is set during validation and commit.
	 */
	private Viewlet.SaveType checkHorizontalTabbedPaneForSave(boolean reload) {
		if(getHorizontalTabbedPane() != null && !ignoreCheckForSaveDetail){
			return getHorizontalTabbedPane().checkForSave(reload);
		}

		return Viewlet.SaveType.NONE;
	}

	private Viewlet.SaveType checkVerticalTabbedPaneForSave(boolean reload) {
		if(getVerticalTabbedPane() != null && !ignoreCheckForSaveDetail){
			return getVerticalTabbedPane().checkForSave(reload);
		}

		return Viewlet.SaveType.NONE;
	}


/**
 * Checks this panel and its open tabbed panes for empty records.
 *
 */
@Override
public final boolean checkNotNullRecursive() {
	// True when this panel's own check finds a violation. Otherwise the vertical and then the
	// horizontal pane are checked.
	if(!checkNotNull() ){
		if(getVerticalTabbedPane() != null && getVerticalTabbedPane().checkNotNull()){
			return true;
		}

		return getHorizontalTabbedPane() != null && getHorizontalTabbedPane().checkNotNull();

	}

	return true;
}

@Override
public final int[] saveSelection() {
	// Stores, per selected row, the key values (all columns when the model has no key columns) and
	// the new flag, so the rows can be found again after refresh or sort. Two selected rows with
	// key columns [0, 3] give a 2 by 2 saveStore. The tab panes save their own selection first.
	if(getVerticalTabbedPane() != null && getVerticalTabbedPane().getCurrentViewPanel() != this){
		getVerticalTabbedPane().getCurrentViewPanel().saveSelection();
	}

	if(getHorizontalTabbedPane() != null){
		getHorizontalTabbedPane().saveSelection();
	}

	if(cnfDataTable == null) return new int[0];


	int [] selectedRows = ViewPanels.selectedModelRowsOf(this);
	int [] keyIndex = myViewModel.getKeyIndizes();

	if( keyIndex == null || keyIndex.length==0 ) {
		keyIndex = IntStream.range(0,myViewModel.getColumnCount()).toArray();
	}

	saveStore = new Object[selectedRows.length][keyIndex.length];
	saveNew   = new boolean[selectedRows.length];

	for( int i = 0; i < selectedRows.length; i++ ){
		for( int k = 0; k < keyIndex.length; k++ ){
			saveStore[i][k]= myViewModel.getValueAt(selectedRows[i],keyIndex[k]);
		}
		saveNew[i]=myViewModel.isNew(selectedRows[i]);
	}

	return selectedRows;
}

/**
 * updates the saved key values of hidden key columns from the current selection
 *
 */

private void resaveSelection() {
	// Writes the current values of hidden key columns into the saved keys at their key position.
	// This relies on the current selection still being the saved one, row for row.
	if(saveStore == null) return;

	int [] keyIndex = myViewModel.getKeyIndizes();
	if(keyIndex==null) keyIndex = new int[0];

	int [] selected = ViewPanels.selectedModelRowsOf(this);
	AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();

	for(int k=0;k<cds.length;++k){
		AbstractColumnDesc columnDesc = cds[k];

		if(!columnDesc.isHiddenKey()) continue;

		int idIndex = columnDesc.getKeyIndex(cds);
		// position of the key column within the saved key values
		int keyPosition = -1;

		for(int p = 0; p < keyIndex.length; ++p){
			if(idIndex == keyIndex[p]){
				keyPosition = p;
				break;
			}
		}

		if(keyPosition != -1) {
			for(int i=0;i<selected.length;++i){
				saveStore[i][keyPosition] = myViewModel.getValueAt(selected[i],k);
			}
		}
	}

}


	@Override
	public final boolean deepValidation() {
		if(!validate(false) ) return false;

		if(getVerticalTabbedPane() == null && getHorizontalTabbedPane() == null) return true;

		getOptionalJTable().ifPresent(JTable::selectAll);

		return validateTabbedPanes(XTabbedPane::deepValidation,TabbedViewPanel::deepValidation);
	}

	@Override
	public final boolean validate(boolean expandValidationToDetails) {
		if(!SwingUtilities.isEventDispatchThread()){
			logger.warn("It appears that validator execution does not run in AWT-Event-Thread.");
		}

		ValueDesc valueDesc = new ValueDesc();

		if(isModified() && ( !checkErrors(valueDesc,null) || !checkFull(valueDesc) || !checkWarnings(valueDesc,false) ) ) return false;

		return !expandValidationToDetails || validateTabbedPanes(XTabbedPane::validateDetails,TabbedViewPanel::validateDetails);
	}

	private boolean validateTabbedPanes(Predicate<XTabbedPane> horizontalValidation,Predicate<TabbedViewPanel> vertiaclValidation){
		return (horizontalTabbedPane==null || horizontalValidation.test(horizontalTabbedPane))
				&& (verticalTabbedPane==null || vertiaclValidation.test(verticalTabbedPane));
	}

    /**
     * With selected null, every new or modified base row is checked. With selected given, those
     * view rows are turned into base rows in the caller's array and all are checked. Without a
     * report column the loop stops at the first error.
     */
    private boolean checkErrors(ValueDesc valueDesc, int[] selected){
		final Validator validator = getViewModel().getValidator();
		if(validator==null) return true;

		final ViewModel model = getViewModel().getBaseModel();
		final int reportColumn = validator.getReportColumn(model);
		final boolean reports = reportColumn != -1;

		if(selected!=null){
			ViewModel viewModel = getViewModel();
			for(int i=0;i<selected.length;++i) selected[i]=viewModel.getBaseRow(selected[i]);
		}

		final int columns = model.getColumnCount();
		final int rows = selected!=null ? selected.length : model.getRowCount();

		for(int i=0;i<rows;++i){

			final int row = selected!=null ? selected[i] : i;

			if(selected==null && !model.isNew(row)){
				boolean mod = false;

				for(int k = 0;k < columns;++k){
					if(model.isModified(row,k)) {
						mod = true;
						break;
					}
				}

				if(!mod) continue;
			}

			Validator.ValidationResult result = validator.validate(model,row);

			if(result==Validator.ValidationResult.INVALID) {
				valueDesc.errorCount++;
				if(valueDesc.invalidRow==-1) valueDesc.invalidRow = row;
			}else if(result==Validator.ValidationResult.IGNORABLE) {
				valueDesc.warningCount++;
				if(valueDesc.warningRow==-1) valueDesc.warningRow = row;
			}

			if(!reports && valueDesc.errorCount>0) break;
		}

		if(valueDesc.errorCount==0)	 return true;

		showPanel();

		handleErrors(validator,valueDesc.invalidRow,valueDesc.errorCount,valueDesc.warningCount);
		return false;
    }

	protected static StringBuilder buildErrorMessage(String origMsg, int invalidRow) {
		return ViewPanelHelper.buildErrorMessage(origMsg, invalidRow);
	}

	/**
	 * Focuses the first invalid row and the report column. The message shows counts when a report
	 * column exists, and otherwise the validator's message together with the row.
	 */
	protected void handleErrors(Validator validator, int invalidRow, int errorCount, int warningCount) {
		ViewModel model = getViewModel().getBaseModel();

		int reportColumn = validator.getReportColumn(model);
		showPanel();

		final boolean reports = reportColumn != -1;

		int inverseInvalidRow = getViewModel().getInverseRow(invalidRow);

		setRowFocus(inverseInvalidRow,reportColumn);

		String message = reports ?
				String.format("Fehler: %-5s Warnungen: %s",errorCount,warningCount)
				:buildErrorMessage(validator.getMessage(), invalidRow).toString();

		JOptionPane.showMessageDialog(
				getComponent(),
				message,
				"Zeilen-Validierung",
				JOptionPane.ERROR_MESSAGE);
	}


	/**
	 * Whole-model validation. A plain message longer than 25 lines is shown in a scrolling 25-row
	 * text area, so a 40-line report stays readable. An IGNORABLE result asks OK or Cancel and
	 * passes only on OK.
	 */
	private boolean checkFull(ValueDesc valueDesc) {
		ViewModel model  = getViewModel().getBaseModel();
		Validator validator = model.getValidator();

		if(validator==null || !validator.fullValidation()) return true;

		int reportColumn = validator.getReportColumn(model);

		if(valueDesc.warningRow != -1){
			int inverseWarningRow = getViewModel().getInverseRow(valueDesc.warningRow);

			setRowFocus(inverseWarningRow,reportColumn);
		}

		Validator.ValidationResult result = validator.validate(model);

		if(result==Validator.ValidationResult.INVALID) {
			String originalMessage = validator.getMessage();
			String trailingHtmlMessage =  ViewPanelHelper.trailingHtmlMsg(originalMessage);
			boolean isHtmlMessage = !Objects.equals(originalMessage, trailingHtmlMessage);

			StringBuilder message = new StringBuilder();

			if(isHtmlMessage) message.append("<html>");

			if(valueDesc.warningCount > 0) {
				message.append(String.format("Fehler: %-5s Warnungen: %s", 0, valueDesc.warningCount)).append('\n');
			}

			message.append("Gesamt: ");
			message.append(isHtmlMessage? trailingHtmlMessage : originalMessage);

			String[] rows = message.toString().split("\n");

			if(isHtmlMessage || rows.length <= 25) {
				JOptionPane.showMessageDialog(
						getComponent(),
						message,
						"Gesamt-Validierung",
						JOptionPane.ERROR_MESSAGE);
			}else{
				JTextArea textArea = new JTextArea(message.toString());
				textArea.setRows(25);
				textArea.setEditable(false);

				JOptionPane.showMessageDialog(
						getComponent(),
						new JScrollPane(textArea),
						"Gesamt-Validierung",
						JOptionPane.ERROR_MESSAGE);
			}

			return false;
		}else if(result==Validator.ValidationResult.IGNORABLE) {
			int res = JOptionPane.showConfirmDialog(
					getComponent(),
					validator.getMessage(),
					"Gesamt-Validierung",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE);

			return res == JOptionPane.OK_OPTION;
		}

		return true;
	}

	/**
	 * Warnings ask the user to go on. With show set, a summary is shown even without warnings.
	 */
	private boolean checkWarnings(ValueDesc valueDesc, boolean show) {
		ViewModel model = getViewModel().getBaseModel();
		Validator validator = model.getValidator();
		if(validator==null) return true;

		if(valueDesc.warningCount > 0){
			showPanel();
			return handleWarnings(validator,valueDesc.warningRow,valueDesc.errorCount,valueDesc.warningCount);
		}else if(show){
			String message = String.format("Fehler: %-5s Warnungen: %s",valueDesc.errorCount,valueDesc.warningCount);

			JOptionPane.showMessageDialog(
					getComponent(),
					message,
					"Zeilen-Validierung",
					JOptionPane.INFORMATION_MESSAGE
			);
		}

		return true;
	}

	protected static StringBuilder buildWarningMessage(String validatorMessage, int wRow) {
		return ViewPanelHelper.buildWarningMessage(validatorMessage, wRow);
	}

	/**
	 * The warning row is turned into a view row before focusing and building the message.
	 */
	protected boolean handleWarnings(Validator validator, int warningRow, int errorCount, int warningCount) {
		ViewModel model = getViewModel().getBaseModel();
		int reportColumn = validator.getReportColumn(model);

		final boolean reports = reportColumn != -1;

		int wRow = getViewModel().getInverseRow(warningRow);

		setRowFocus(wRow,reportColumn);

		String message = reports
				? "Fehler: " + errorCount + "    Warnungen: " + warningCount
				: buildWarningMessage(validator.getMessage(), wRow).toString();

		int res = JOptionPane.showConfirmDialog(
				getComponent(),
				message,
				"Zeilen-Validierung",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);

		return res == JOptionPane.OK_OPTION;
	}

	/**
	 * An out-of-range row or column leaves the selection as it is, which includes -1 when the
	 * validator has no report column.
	 */
	private void setRowFocus(int row,int column) {
		ViewModel model = getViewModel();
		if( row>=0 && row<model.getRowCount() && column>=0 && column<model.getColumnCount() ){
			ViewPanels.selectModelRowOf(this,row,true);

			if( getHorizontalTabbedPane()!= null ){
				getHorizontalTabbedPane().showColumn(getViewModel().getColumnDesc(column).columnName);
			}

		}
	}

	private void afterStore() throws UpdaterException {
		afterStore(NOP_UPDATER);
	}

	/**
	 * Both updaters see the innermost model; the configured one runs first.
	 */
	private void afterStore(Updater updater) throws UpdaterException {
		ViewModel modelForUpdater = getModelForUpdater();
		updaterSupplier.get().updateAfterStore(modelForUpdater);
		updater.updateAfterStore(modelForUpdater);
	}

	/**
	 * Hook for subclasses that need the source and target rows of a copy; here it just runs the
	 * after-store updaters.
	 */
	protected void afterStore(int srcRow,int dstRow) throws UpdaterException {
		afterStore();
	}


	@Override
	public void afterCommit(){
		if(getHorizontalTabbedPane()!=null) getHorizontalTabbedPane().afterCommit();
		if(getVerticalTabbedPane()!=null)   getVerticalTabbedPane().afterCommit();

		try{
			updaterSupplier.get().updateAfterCommit(getModelForUpdater());
		}catch(UpdaterException failure){
			throw new IllegalStateException(failure);
		}

		if(myCmdPanel!=null) myCmdPanel.afterCommit();
	}


	/**
	 * Detail panes store before the own model; detailsOnly skips the own model.
	 */
	protected void doStore(boolean detailsOnly ) throws Exception{
		if( getHorizontalTabbedPane() != null ){
			getHorizontalTabbedPane().doStore();
		}

		if( getVerticalTabbedPane() != null ){
			getVerticalTabbedPane().store();
		}

		if(!detailsOnly) store();
	}

	@Override
	public void doConfirm(){
		confirm();
		updateButtonAndActionStatus();
	}


	@Override
	public final Updater getUpdater() {
		return updaterSupplier.get();
	}


	@Override
	public void store() throws Exception {
		myViewModel.store();
	}


	/**
	 * Types 3 to 6 show the SQL error dialog for the failing row and keep that row as saved
	 * selection, then return. Type 13 clears the selection. The remaining cases report the error
	 * only when the exception asks for it.
	 */
	protected final void handleDbiException(DbiException exc) {
		logger.debug("handle Dbi exception: ",exc);

		int baseRow = selectLineOnErr(exc);

		switch(exc.getType()){
			case 3:
			case 4:
			case 5:
			case 6:
			{
				SqlErrorDialog.showSqlError(this, myViewModel.getBaseModel(), baseRow, exc);

				saveSelection();
				return;
			}
			case 13:
				clearSelection();
				break;
			default:
				break;
		}

		if(exc.showErr()) {
			Global.err(getViewContext(),exc);
		}
	}

	@Override
public void confirm(){
        if(isModified()) invalidateLinks();

        myViewModel.confirm(v -> {
            if(getHorizontalTabbedPane()!=null) getHorizontalTabbedPane().doConfirm();
            if(getVerticalTabbedPane()!=null)   getVerticalTabbedPane().confirm();
        });

        setModified(false);

        if(actionHandler!=null) actionHandler.setSaved(true);
        if(getVerticalTabbedPane()!=null){
            getVerticalTabbedPane().setMasterSaved(true);
            getVerticalTabbedPane().setSelectionChanged(true,true);
        }
}

	@Override
	public final void commit(){
		myViewModel.commit();
	}

 /**
  * Identifies where copied rows came from: the detail model, its master model and, when a master
  * exists, the base row indices from the satellite. Two sources are equal when both models are
  * equal and the master rows match element by element.
  */
 public static final class Source
 {
  private final ViewModel detail;
  private final ViewModel master;
  private final int[] masterRows;

  // ----------------------------------------------------------------------------

  private Source(ViewModel source)
  {
   detail = source;
   master = source.getMasterModel();
   masterRows = master == null ? null : source.getSatellite().getBaseRowIndizes();
  }

  // ----------------------------------------------------------------------------

  public static Source of(ViewPanel source)
  {
   return new Source(source.getViewModel());
  }

  // ----------------------------------------------------------------------------

  @Override
  public int hashCode()
  {
   // masterRows is hashed by contents, matching equals
   return Objects.hash(detail, master, Arrays.hashCode(masterRows));
  }

  // ----------------------------------------------------------------------------

  @Override
  public boolean equals(Object obj)
  {
   if (obj instanceof Source thatObj)
   {
    return Objects.equals(detail, thatObj.detail)
        && Objects.equals(master, thatObj.master)
        && Arrays.equals(masterRows, thatObj.masterRows);
   }
   return false;
  }

  // ----------------------------------------------------------------------------

  @Override
  public String toString()
  {
   return MoreObjects.toStringHelper(this)
       .add("detail", detail)
       .toString();
  }
 }

 // ----------------------------------------------------------------------------

 /**
  * Selects the first row of the table and scrolls it into view.
  */
 @Override
public final void selectFirstRow()
 {
  // Does nothing before build or on an empty model; otherwise selects row 0 and scrolls it into
  // view.
  if (cnfDataTable == null || myViewModel.getRowCount() == 0)
  {
   return;
  }

  getOptionalJTable().ifPresent(table -> {
   ListSelectionModel selModel = table.getSelectionModel();
   selModel.clearSelection();
   selModel.addSelectionInterval(0, 0);
   table.scrollRectToVisible(table.getCellRect(0, 0, true));
  });
 }

 // ----------------------------------------------------------------------------

 @Override
public final void clearSelection()
 {
  getOptionalJTable().ifPresent(JTable::clearSelection);
 }

 private void resetSaveNew()
 {
  if (saveNew != null)
  {
   Arrays.fill(saveNew, false);
  }
 }

 // ----------------------------------------------------------------------------

 /**
  * Restores the saved row selection, optionally also in the tabbed panes.
  */
 @Override
public final void restoreSelection(boolean recursive)
 {
  // Without saved keys the first row is selected. The saved keys are used up and set to null, so a
  // second restore only selects the first row. The horizontal scroll position is kept while
  // scrolling to the first selected row.
  Optional<JTable> optionalTable = getOptionalJTable();
  if (optionalTable.isEmpty()) { return; }
  if (saveStore == null || saveStore.length == 0)
  {
   selectFirstRow();
   return;
  }

  JTable table = optionalTable.get();
  ListSelectionModel selModel = table.getSelectionModel();

  // backup for clustered tables with additional keys
  int[] keyIndex = myViewModel.getKeyIndizes();
  if (keyIndex == null || keyIndex.length == 0)
  {
   // without key columns all columns are used for the selection
   keyIndex = IntStream.range(0, myViewModel.getColumnCount()).toArray();
  }

  fastRestoreSelection(keyIndex, selModel);
  if (selModel.isSelectionEmpty())
  {
   selectFirstRow();
  }

  // memory hungry objects
  saveStore = null;
  saveNew = null;

  if (recursive && getVerticalTabbedPane() != null
      && getVerticalTabbedPane().getCurrentViewPanel() != this)
  {
   getVerticalTabbedPane().getCurrentViewPanel().restoreSelection();
  }

  if (recursive && getHorizontalTabbedPane() != null)
  {
   getHorizontalTabbedPane().restoreSelection();
  }

  int startPos = selModel.getMinSelectionIndex();

  // Scroll to the first selected row, keeping the horizontal position
  if (startPos > -1)
  {
   final JScrollBar horizontalBar = getScrollPane().getHorizontalScrollBar();
   final int scrollVal = horizontalBar != null ? horizontalBar.getValue() : 0;
   table.scrollRectToVisible(table.getCellRect(startPos, 0, true));
   if (horizontalBar != null)
   {
    horizontalBar.setValue(scrollVal);
   }
  }
 }

 // ----------------------------------------------------------------------------

 private void fastRestoreSelection(final int[] keyIndex, ListSelectionModel selectionModel)
 {
  // Builds a set of key strings from the saved rows and selects every model row whose key string
  // is in it, in one adjusting batch. This takes one pass over the rows instead of comparing every
  // row with every saved row.
  final Set<String> restoreRowKeys = Arrays.stream(saveStore)
      .map(ViewPanelHelper::getKey)
      .collect(Collectors.toSet());
  selectionModel.setValueIsAdjusting(true);
  selectionModel.clearSelection();
  IntStream.range(0, myViewModel.getRowCount())
      .filter(row -> restoreRowKeys.contains(ViewPanelHelper.getKey(myViewModel, row, keyIndex)))
      .map(modelRowIndex -> getOptionalJTable().map(table -> table.convertRowIndexToView(modelRowIndex)).orElse(-1))
      .filter(viewRowIndex -> viewRowIndex != -1)
      .forEach(viewRowIndex -> selectionModel.addSelectionInterval(viewRowIndex, viewRowIndex));
  selectionModel.setValueIsAdjusting(false);
 }

 // ----------------------------------------------------------------------------

 /**
  * Restores a table selection to a previous state.
  */
 @Override
public final void restoreSelection()
 {
  restoreSelection(true);
 }

 // ----------------------------------------------------------------------------

 /**
  * Searches the base model for the row whose key values and new state match
  * the first saved row, selects it and returns its index, or -1 if none matches.
  */
 private int getBaseRowSelection()
 {
  // Matches only the first saved row. A row matches when all key values are equal and its new flag
  // equals the saved one. With no key columns the first base row matches.
  if (saveStore == null || saveStore[0] == null)
  {
   return -1;
  }

  final ViewModel baseModel = myViewModel.getBaseModel();
  int[] keyIndex = baseModel.getKeyIndizes();
  if (keyIndex == null)
  {
   keyIndex = new int[0];
  }

  final int rows = baseModel.getRowCount();
  boolean isRowNew;
  Object value;
  boolean breaked;

  for (int i = 0; i < rows; i++)
  {
   isRowNew = baseModel.isNew(i);
   breaked = false;
   // All key columns must match
   for (int k = 0; k < keyIndex.length; k++)
   {
    value = baseModel.getValueAt(i, keyIndex[k]);

    // restore object 0 and not the next!
    if (!Objects.equals(value, saveStore[0][k]) || isRowNew != saveNew[0])
    {
     // Inner loop: Row is different -> next object row
     breaked = true;
     break;
    }
   }

   // a row has been found
   if (!breaked)
   {
    ViewPanels.selectModelRowOf(this, i);
    return i;
   }
  }

  return -1;
 }

 // ----------------------------------------------------------------------------

 /**
  * Refreshed das Model und (optional) auch den View.
  * @param configure bei true wird die Tabelle neu konfiguriert
  * @param layout bei true wird layoutDataTable aufgerufen
  * @param whereTerm WHERE-Clause
  */
 protected void refresh(boolean configure, boolean layout, Condition whereTerm)
 {
  // The pending deep copy/delete helper and linked panels are dropped before reloading. An
  // IOException becomes an UndeclaredThrowableException.
  if (logger.isTraceEnabled())
  {
   logger.trace("{}.refresh(configure: {}, layout: {}, whereTerm: {})", this, configure, layout, whereTerm);
  }

  try
  {
   deepCopyDelete = null;
   additionalLinkedPanels.clear();

   myViewModel.refresh(whereTerm);

   if (configure && cnfDataTable != null)
   {
    cnfDataTable.configure();
   }

   if (layout && cnfDataTable != null)
   {
    layoutDataTable();
   }
   updateButtonAndActionStatus();
  }
  catch (IOException exc)
  {
   throw new UndeclaredThrowableException(exc, exc.getMessage());
  }
 }

 // ----------------------------------------------------------------------------

 /**
  * Erzeugt aus den Schlüsseln aller Zeilen des Models eine WHERE Clause
  * <p>
  * Liefert null, wenn das Model keine Zeilen hat.
  */
 private String makeSelfWhereClause(boolean base)
 {
  // Builds a condition that puts the key column set in front of each row's key tuple, wrapped in
  // parentheses. Returns null for an empty model. The capacity is rows plus one per thousand rows,
  // times key count, times the average value size: 2500 rows and 2 keys give (2500 + 3) * 2 units.
  final ViewModel model = base ? myViewModel.getBaseModel() : myViewModel;
  final int rows = model.getRowCount();
  if (rows == 0) { return null; }
  final int sizeEstimation = (rows + (int) Math.ceil(rows / 1_000.0)) * model.getKeyIndizes().length * SqlTools.AVG_SET_VALUE_SIZE;
  StringBuilder selfWhereClause = new StringBuilder(sizeEstimation).append('(');
  String expression = SqlTools.toSqlSet(ViewModels.keyColumnNames(model));
  return SqlTools.appendInCondition(selfWhereClause, expression,
      ViewModels.keyTuples(model, SqlTools::toSqlSet)).append(')').toString();
 }

 @Override
 public final void doSaveLayout()
 {
  // Runs in the background with a cancellable progress window. A cancel is only logged, errors are
  // reported, and focus returns to the table either way.
  try
  {
   SwingWorkers.doInBackgroundCancellable((FunctionThatThrows<Cancellable, Void, Exception>) cancellable -> {
    layoutToViewDesc();
    myViewDesc.save(getViewContext(), isInner());
    myViewDesc.internalSaveLayout();
    saveLayoutTabbedPane();

    return null;
   }, ViewPanels.findWindow(this), ViewPanels.getViewTitle(this));
  }
  catch (CancellationException ignored)
  {
   Loggers.logIgnoredThrowable(logger, ignored);
  }
  catch (ExecutionException exc)
  {
   Global.err(getViewContext(), "Layout konnte nicht gespeichert werden.", exc);
  }

  getOptionalJTable().ifPresent(JComponent::requestFocus);
 }

 private void layoutToViewDesc()
 {
  // Reads the component sizes back into the view description. In a horizontal split yTop holds the
  // table width, yBottom the mask width and xWidth the height, mirroring buildViewTable. While
  // maximized, sizes and position are not read from screen; only the table size shrinks by the
  // mask's growth: 400 with 100 more mask gives 300, and below 11 the scroll pane's size is used.
  JDesktopPane desktopPane = XcnfInternalFrame.getDesktop();
  JInternalFrame frame = desktopPane.getSelectedFrame();
  boolean isMax = frame != null && frame.isMaximum();
  if (myViewDesc.isHorizontalSplit())
  {
   int maskWidth;
   if (getHorizontalTabbedPane() != null)
   {
    maskWidth = getHorizontalTabbedPane().getComponent().getWidth();
   }
   else
   {
    maskWidth = myViewDesc.getYBottom();
   }
   int diff = maskWidth - myViewDesc.getYBottom();

   if (scrollPane != null && !isMax)
   {
    myViewDesc.setYTop(scrollPane.getWidth());
   }

   if (getHorizontalTabbedPane() != null)
   {
    myViewDesc.setYBottom(maskWidth);
    if (!isMax)
    {
     myViewDesc.setXWidth(getHorizontalTabbedPane().getComponent().getHeight());
    }
    else if (scrollPane != null)
    {
     int oldTableWidth = myViewDesc.getYTop();
     int newTableWidth = oldTableWidth - diff;
     // Minimum width of table is at least 11
     if (newTableWidth < 11)
     {
      newTableWidth = scrollPane.getWidth();
     }
     int newValue = newTableWidth;
     myViewDesc.setYTop(newValue);
    }
   }
   else if (scrollPane != null && !isMax)
   {
    myViewDesc.setXWidth(scrollPane.getHeight());
   }
  }
  else
  {
   int maskHeight;
   if (getHorizontalTabbedPane() != null)
   {
    maskHeight = getHorizontalTabbedPane().getComponent().getHeight();
   }
   else
   {
    maskHeight = myViewDesc.getYBottom();
   }
   int diff = maskHeight - myViewDesc.getYBottom();

   if (scrollPane != null && !isMax)
   {
    myViewDesc.setYTop(scrollPane.getHeight());
   }

   if (getHorizontalTabbedPane() != null)
   {
    myViewDesc.setYBottom(maskHeight);

    if (!isMax)
    {
     myViewDesc.setXWidth(getHorizontalTabbedPane().getComponent().getWidth());
    }
    else if (scrollPane != null)
    {
     int oldTableHeight = myViewDesc.getYTop();
     int newTableHeight = oldTableHeight - diff;
     // Minimum height of table is at least 11
     if (newTableHeight < 11)
     {
      newTableHeight = scrollPane.getHeight();
     }
     int newValue = newTableHeight;
     myViewDesc.setYTop(newValue);
    }
   }
   else if (scrollPane != null && !isMax)
   {
    myViewDesc.setXWidth(scrollPane.getWidth());
   }
  }

  if (parentFrame != null && !isMax)
  {
   point = parentFrame.getLocation(point);
   myViewDesc.setXPos(point.x);
   myViewDesc.setYPos(point.y);
  }

  if (parentDialog != null && !isMax)
  {
   point = parentDialog.getLocation(point);
   myViewDesc.setXPos(point.x);
   myViewDesc.setYPos(point.y);
  }

  saveColumnLayout();
  saveColumnConfig();
 }

 /**
  * The layout rows are deleted in one transaction.
  */
 private void doDeleteLayout() throws Exception
 {
  ViewContexts.applyInTransaction(getViewContext(), dataSource -> {
   ViewDesc.deleteViewLayout(getViewContext(), myViewDesc);
   return null;
  });
 }

 // ----------------------------------------------------------------------------

 private void doLoadLayout(final String layoutId)
 {
  // Loads the profile into the view description, then hides every column so only the columns in
  // the layout come back.
  ViewDesc.loadViewLayout(getViewContext(), myViewDesc, getViewName(), layoutId, false);

  // Zuerst alle Spalten ausblenden
  AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
  for (int i = 0; i < cds.length; i++)
  {
   cds[i].columnPresent = false;
  }

  ColumnDescs.loadLayout(cds, myViewDesc, getViewModel());
  // The table shows the columns of its grid, so the grid and the table dialog on it are made
  // again from the loaded layout.
  makeColumnGrid(cds);
  if (myCnfTableDialog != null) { myCnfTableDialog.dispose(); myCnfTableDialog = null; }

  // reload layout -> needs to redo configuration
  final boolean scrollable = myViewDesc.isScrollable();
  // The scroll and button values are set to something different first, so the change checks in
  // rebuildScrollPane and rebuildButtons see a change and rebuild both from the loaded layout.
  myViewDesc.setScrollable(!scrollable);
  final int buttons = myViewDesc.getButtons();
  myViewDesc.setButtons(-1);

  if (splitPane != null)
  {
   splitPane.resetToPreferredSizes();
  }

  configureTable(false, scrollable, buttons);
  configFilter();

  // The outermost panel's frame or dialog is packed so the window fits the loaded sizes.
  ViewPanel rootViewPanel = ViewPanelHelper.getRootViewPanel(this);
  if (rootViewPanel.getParentFrame() != null)
  {
   JInternalFrame viewFrame = rootViewPanel.getParentFrame();
   viewFrame.pack();
   viewFrame.repaint();
  }
  else if (rootViewPanel.getParentDialog() != null)
  {
   JDialog viewDialog = rootViewPanel.getParentDialog();
   viewDialog.pack();
   viewDialog.repaint();
  }
 }

 // ----------------------------------------------------------------------------

 /**
  * save column width into Model
  */
 @Override
public final void saveColumnLayout()
 {
  // Columns are matched by header name; a column without a matching description is skipped.
  if (cnfDataTable == null) { return; }

  ViewModel viewModel = cnfDataTable.getModel();
  JTable table = getOptionalJTable().orElseThrow();
  int columns = table.getColumnCount();

  for (int k = 0; k < columns; k++)
  {
   AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(viewModel, table.getColumnName(k));
   if (columnDesc != null)
   {
    TableColumn tableColumn = table.getColumn(table.getColumnName(k));
    columnDesc.setColumnWidth(tableColumn.getWidth());
   }
  }
 }

 // ----------------------------------------------------------------------------

 @Override
 public final void saveColumnConfig()
 {
  // Writes the column and filter layout of all descriptions into the view description for
  // doSaveLayout.
  ViewModel viewModel = getViewModel();
  AbstractColumnDesc[] allColumnDescs = viewModel.getAllColumnDescs();
  myViewDesc.setColumnLayout(ColumnDescs.getColumnLayout(allColumnDescs, viewModel));
  myViewDesc.setFilterLayout(ColumnDescs.getFilterLayout(allColumnDescs));
 }

 // ----------------------------------------------------------------------------

 //-- Build own icon (font) --

 final Optional<Icon> getIcon(StdFunc.ActionType actionType, int iconSize, Color iconColor)
 {
  // Expand/reduce ignores the size and color arguments.
  if (actionType == StdFunc.ActionType.EXPAND_REDUCE)
  {
   // Pfeil nach links oder rechts, je nachdem ob das Model aufgeklappt ist
   return Optional.ofNullable(myViewModel.isExpanded()
           ? XCNFSettings.getInstance().getLeftIcon()
           : XCNFSettings.getInstance().getRightIcon());
  }

  IconCode iconCode = BUTTON_ICONS.get(actionType);
  if (iconCode == null)
  {
   return Optional.empty();
  }
  return Optional.ofNullable(Labels.buildIcon(iconCode, iconSize, iconColor));
 }

 // ----------------------------------------------------------------------------

 private boolean doValidateFull()
 {
  // When the editor cannot be stopped, true is returned without validating.
  return !stopEditing() || checkFull(new ValueDesc());
 }

 /**
  * Validates only the selected rows, then shows a summary even when there are no warnings.
  */
 private boolean doValidate()
 {
  if (!stopEditing())
  {
   return true;
  }

  final ValueDesc valDesc = new ValueDesc();
  final int[] selected = ViewPanels.selectedModelRowsOf(this);
  return checkErrors(valDesc, selected) && checkWarnings(valDesc, true);
 }

 private void saveLayoutTabbedPane()
 {
  if (getHorizontalTabbedPane() != null)
  {
   getHorizontalTabbedPane().saveLayout();
  }
 }

 // ----------------------------------------------------------------------------

 /**
  * Checks non-empty column values in modified and new rows.
  * Returns true if a violation was found.
  */
 private final boolean checkNotNull()
 {
  // Looks at base rows that are new or modified and not deleted. The first writeable not-null
  // column holding null is reported and true returned. Returns false when there are no column
  // descriptions.
  AbstractColumnDesc[] allColumnDescsFromModel = myViewModel.getAllColumnDescs();
  if (allColumnDescsFromModel == null)
  {
   return false;
  }

  ViewModel baseModel = myViewModel.getBaseModel();
  final int rows = baseModel.getRowCount();
  for (int rowIndex = 0; rowIndex < rows; rowIndex++)
  {
   if (!isCheckNotNullDesiredForRow(baseModel, rowIndex) || baseModel.isDeleted(rowIndex))
   {
    continue;
   }

   for (AbstractColumnDesc columnDesc : allColumnDescsFromModel)
   {
    if (columnDesc.isWriteable() && baseModel.isNotNull(rowIndex, columnDesc.columnIndex)
     && baseModel.getValueAt(rowIndex, columnDesc.columnIndex) == null)
    {
     reportNotNullViolation(rowIndex, columnDesc);
     return true;
    }
   }
  }
  return false;
 }

 // ----------------------------------------------------------------------------

 private static boolean isCheckNotNullDesiredForRow(ViewModel baseModel, int rowIndex)
 {
  return baseModel.isNew(rowIndex) || baseModel.isModified(rowIndex);
 }

 // ----------------------------------------------------------------------------

 private void reportNotNullViolation(int baseRowIndex, AbstractColumnDesc columnDesc)
 {
  // Off the event thread nothing is shown, but the caller still gets true and the commit stops.
  if (SwingUtilities.isEventDispatchThread())
  {
   if (cnfDataTable != null)
   {
    ViewPanels.selectModelRowOf(SimpleViewPanel.this, myViewModel.getInverseRow(baseRowIndex), true);
   }
   String title = "Speichern nicht möglich";
   String trimmedColumnLabel = Strings.trimHtmlTagsFrom(columnDesc.columnLabel);
   String message = "<html>Attribut \"" + trimmedColumnLabel + "\" darf nicht leer sein.</html>";
   JOptionPane.showMessageDialog(getComponent(), message, title, JOptionPane.WARNING_MESSAGE);
   // suche die falsche Spalte...
   XTabbedPane xtp = getHorizontalTabbedPane();
   if (xtp != null)
   {
    xtp.showColumn(columnDesc.columnName);
   }
  }
 }

 // ----------------------------------------------------------------------------

 @Override
 public final void refresh(Condition whereTerm)
 {
  refresh(false, true, whereTerm);
 }

 // ----------------------------------------------------------------------------

 @Override
 public final void refresh()
 {
  refresh(Condition.of());
 }

 // ----------------------------------------------------------------------------

 /**
  * Performs the refresh action on this view panel.
  */
 @Override
 public boolean doRefresh(boolean reload)
 {
  // Returns true when aborted because editing or the save question was cancelled. With reload, the
  // model is refreshed here only for REFRESH; after SAVE or NONE the data already reflects the
  // answer. Without reload it returns false after the save check.
  logger.trace("About to refresh view panel: {}", this);

  if (!stopEditing())
  {
   return true; // Verlasse Aktion
  }

  // Save menu
  Viewlet.SaveType saveType = checkForSave(reload);
  if (saveType == Viewlet.SaveType.CANCEL)
  {
   return true; // Verlasse Aktion
  }

  if (reload)
  {
   if (saveType == Viewlet.SaveType.REFRESH)
   {
    // save done or without save refresh model
    refresh(false, true, Condition.of());
   }

   // update button status and leave action
   updateButtonAndActionStatus();
   modifiedLabel.setText("");

   invalidateLinks();

   return refreshTabbedPane();
  }
  return false;
 }

 // ----------------------------------------------------------------------------

 @Override
 public final boolean refreshLov(final int[] columnIndex, boolean reload)
 {
  // The horizontal pane is asked first; a vertical pane decides only when the horizontal one did
  // not refresh.
  if (getHorizontalTabbedPane() != null && getHorizontalTabbedPane().refreshLov(columnIndex))
  {
   return true;
  }
  if (getVerticalTabbedPane() != null)
  {
   return getVerticalTabbedPane().refreshLov(columnIndex);
  }

  return false;
 }

 // ----------------------------------------------------------------------------

 private boolean refreshTabbedPane()
 {
  if (getHorizontalTabbedPane() != null)
  {
   getHorizontalTabbedPane().refresh();
  }
  return false;
 }

 /**
  * Invalidates the links of the horizontal tabbed pane.
  * Subclasses may override this hook.
  */
 protected void invalidateLinks()
 {
  if (getHorizontalTabbedPane() != null)
  {
   getHorizontalTabbedPane().invalidateLinks();
  }
 }

 /**
  * Binds the multiple-edit accelerator in the table's focused input map, when the action has a
  * KeyStroke.
  */
 private void setupClusteredChange()
 {
  // Find Change menu action
  Action changeAction = getAction(StdFunc.ActionType.MULTIPLE_EDIT);
  if (changeAction == null)
  {
   return;
  }

  Object accelerator = changeAction.getValue(Action.ACCELERATOR_KEY);
  if (accelerator instanceof KeyStroke clChangeStroke)
  {
   getOptionalJTable().ifPresent(table ->
   {
    // Link Table to resulting change action
    table.getInputMap().put(clChangeStroke, "Change");
    table.getActionMap().put("Change", changeAction);
   });
  }
 }

 // ----------------------------------------------------------------------------

 private void setupShowName()
 {
  // Binds the show action's accelerator, Ctrl+X, in the table's focused input map.
  Action showAction = makeShowAction();
  Object accelerator = showAction.getValue(Action.ACCELERATOR_KEY);
  if (accelerator instanceof KeyStroke showStroke)
  {
   getOptionalJTable().ifPresent(table ->
   {
    table.getInputMap().put(showStroke, "Show");
    table.getActionMap().put("Show", showAction);
   });
  }
 }

 // ----------------------------------------------------------------------------

 private void setupCompare()
 {
  // Ctrl+Q compares the global copy buffer with the selected rows.
  getOptionalJTable().ifPresent(table ->
  {
   KeyStroke compareStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK, false);
   table.getInputMap().put(compareStroke, "Compare");
   table.getActionMap().put("Compare", makeCompareAction());
  });
 }

 // ----------------------------------------------------------------------------

 /**
  * Copies the currently selected rows from the view model into the copy buffer.
  */
 @Override
 public final List<CopyBuffer> doCopy()
 {
  // Nothing is copied without a copy description or a selection. The copied rows replace the
  // global copy buffer list, which doPaste and doCompare read.
  if (myViewDesc.getCopyDesc() == null || ViewPanels.isSelectionEmpty(this))
  {
   return Collections.emptyList();
  }
  CopyBuffer copyBuffer = new CopyBuffer(Source.of(this), myViewDesc.getCopyDesc(),
      myViewModel.copy(ViewPanels.selectedModelRowsOf(this), true));
  List<CopyBuffer> singleCopyBuffer = List.of(copyBuffer);
  Global.cbList = singleCopyBuffer;
  return singleCopyBuffer;
 }

 // ----------------------------------------------------------------------------

 @Override
 public final void copy()
 {
  Action copyAction = getAction(StdFunc.ActionType.COPY);
  if (copyAction != null)
  {
   copyAction.actionPerformed(null);
  }
 }

    private final class ConfigTableAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ConfigTableAction() {
            super(Labels.configTableLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doConfigTable();
        }
    }

    private final class ConfigFilterAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ConfigFilterAction() {
            super(Labels.configFilterLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doConfigFilter();
        }
    }

    private final class ConfigMaskAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ConfigMaskAction() {
            super(Labels.configMaskLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doConfigMask();
        }
    }

    private final class ConfigSelectAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ConfigSelectAction() {
            super(Labels.configSelectLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doConfigSelect();
        }
    }

	private final class SortAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SortAction() {
			super(Labels.orderByLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Ctrl reverts the sort instead of opening the dialog.
			boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			doOrderBy(diff);
		}
	}

	private final class SelectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SelectAction() {
			super(getSelectActionName());
		}

		/**
		 * Öffnen Selektionsmaske anzeigen.
		 *
		 * @param actionEvent das ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			doSelect();
		}
	}

	private final class ExportAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ExportAction() {
			super(Labels.exportLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			if (checkForSave(true) == Viewlet.SaveType.CANCEL) {
				return;
			}

			doExport();
		}
	}

    /**
     * <b>Import:</b>
     * Bei gedrückter Strg-Taste wird mit Vergleich importiert.
     */
    private final class ImportAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ImportAction() {
            super(Labels.importLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Ctrl imports with comparison in a diff panel.
            boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
            doImport(diff);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("Name", getValue("Name"))
                    .add("viewName", getViewName())
                    .toString();
        }
    }

    /**
     * Diese Action ermöglicht es, für mehrere Zeilen den Wert von bestimmten Spalten über einen Dialog
     * zu ändern.
     */
    private final class ChangeAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ChangeAction() {
            super(Labels.multipleEditLabel());
            this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK, false));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doClusteredChange();
        }
    }

    private final class ShowAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ShowAction() {
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK, false));
        }

        @Override
        public void actionPerformed(final ActionEvent evt) {
            doName();
        }
    }

    @Override
    public void doPaste(List<CopyBuffer> copyBuffers, boolean noRowSelection, boolean bypassAccCtrl) {
        doPaste(copyBuffers, noRowSelection, bypassAccCtrl, false);
    }

    /**
     * Holt die CopyDesc, wenn die PASTE-Aktion ausgeführt werden soll.
     */
    private Optional<CopyDesc> makeOptionalCopyDesc() {
        // A blank or missing paste description gives an empty Optional, which disables doPaste.
        final String trimmedPasteDesc = com.google.common.base.Strings.nullToEmpty(myViewDesc.getPasteDesc()).trim();
        if (trimmedPasteDesc.isEmpty()) {
            return Optional.empty();
        }
        final CopyDesc copyDesc = new CopyDesc(getViewContext());
        copyDesc.parseParams(trimmedPasteDesc);
        return Optional.of(copyDesc);
    }

    /**
     * Fügt Daten in Tabelle ein
     */
    private boolean doPaste(List<CopyBuffer> copyBuffers, boolean noRowSelection, boolean bypassAccCtrl, boolean ctrl) {
        // Returns true when nothing was pasted: no buffers, no paste description, or every paste
        // failed. An empty buffer throws. Unless noRowSelection, the earlier selection goes to
        // paste and the new rows at the end are selected: 10 rows after pasting 3 selects rows 7
        // to 9.
        if ((copyBuffers == null) || copyBuffers.isEmpty() || optionalCopyDescSupllier.get().isEmpty()) {
            return true;
        }

        CopyDesc copyDesc = optionalCopyDescSupllier.get().get();
        boolean failed = true;

        for (CopyBuffer copyBuffer : copyBuffers) {
            if (copyBuffer.isEmpty()) {
                throw new IllegalArgumentException();
            }

            int[] selected = ViewPanels.selectedModelRowsOf(this);
            if (!noRowSelection) {
                saveSelection();
                clearSelection();
            }

            JTable table = getOptionalJTable().orElseThrow();

            boolean failure = copyDesc.paste(table,
                    selected,
                    copyBuffer.getTag(),
                    copyBuffer.getModel(),
                    myViewModel,
                    noRowSelection,
                    bypassAccCtrl,
                    ctrl);

            int pastedRows = copyDesc.getPastedRows();
            int rows = myViewModel.getRowCount();
            if (!noRowSelection && rows > 0 && pastedRows > 0) {
                // Die eingefügten Zeilen am Ende selektieren und sichtbar machen
                table.addRowSelectionInterval(rows - pastedRows, rows - 1);
                scrollPane.getViewport().scrollRectToVisible(table.getCellRect(rows - 1, 0, true));
            }

            if (failed && !failure) {
                failed = false;
            }
        }

        return failed;
    }

    private final Action newChangeAction() {
        return new ChangeAction();
    }

    /**
     * Needs at least two selected rows. The dialog is at least 550 by 350: a view 400 wide with
     * heights 300 and 200 opens at 550 by 350.
     */
    protected void doClusteredChange() {

        if (ViewPanels.getSelectedRowCount(this) <= 1) {
            return;
        }

        // Mindestgröße des Dialogs: 550 x 350
        int width = Math.max(myViewDesc.getXWidth(), 550);
        int height = Math.max(350, Math.max(myViewDesc.getYBottom(), myViewDesc.getYTop()));
        JDialog dialog = new MultipleEditDialog(this, myCnfView,
                Labels.multipleEditLabel(), new Dimension(width, height));
        Utilities.centerDialogToReference(dialog, this);

        try {
            dialog.setVisible(true);

        } finally {
            dialog.dispose();
        }
    }

    /**
     * Zeigt den kompletten View-Namen in einem TextField an, das kopierbar ist.
     */
    private Action makeShowAction() {
        return new ShowAction();
    }

    private Action makeCompareAction() {
        return new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent evt) {
                doCompare();
            }
        };
    }

    /**
     * A read-only field lets the user copy the view name.
     */
    private void doName() {
        JTextField nameLabel = new JTextField(myViewDesc.getViewName());
        nameLabel.setEditable(false);
        nameLabel.setBorder(null);
        nameLabel.setForeground(UIManager.getColor("Label.foreground"));
        nameLabel.setFont(UIManager.getFont("Label.font"));
        JOptionPane.showMessageDialog(this.getComponent(),
                nameLabel,
                "View-Name",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Compares the first global copy buffer, tagged for this view, with a copy of the selected
     * rows in a dialog, then refreshes while keeping the selection.
     */
    private void doCompare() {
        if ((Global.cbList == null) || Global.cbList.isEmpty()) {
            return;
        }

        CopyBuffer cb = Global.cbList.get(0);
        CopyBuffer copyBuffer = cb.copyWithTag(myViewDesc.getCopyDesc());
        ViewModel srcModel = (ViewModel) copyBuffer.getModel();

        int[] selRows = ViewPanels.selectedModelRowsOf(this);
        ViewModel dstModel = getViewModel().copy(selRows, true);
        CmpView cmpView = new CmpView(getViewContext(), srcModel, dstModel);
        cmpView.setForDialog();

        ViewPanel viewPanel = cmpView.compare();
        ViewDialog viewDialog = ViewDialogGenerator
                .generator(viewPanel.getViewContext())
                .viewPanel(viewPanel)
                .makeViewDialog(ViewPanels.getOwnerOf(this));

        viewPanel.start();
        viewDialog.setVisible(true);
        saveSelection();
        doRefresh(true);
        restoreSelection();
    }

    private void doColumns(boolean withHeader) {
        cnfDataTable.optSize(withHeader);
    }

    /**
     * menuActions is rebuilt on every build. The actions added before the loop below are
     * registered with the handler under flag 16; CONFIG_TABLE and later actions are registered one
     * by one with their own flags, or not at all.
     */
    protected void makeActions(ViewDesc viewDesc) {

        actionHandler = new ActionHandler(this);
        actionHandler.setSaved(true);
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().setMasterSaved(true);
        }

        menuActions.clear();

        if (StdFunc.hasAction(viewDesc, ActionType.CONFIG_FILTER)) {
            menuActions.put(ActionType.CONFIG_FILTER, new ConfigFilterAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.CONFIG_MASK)) {
            menuActions.put(ActionType.CONFIG_MASK, new ConfigMaskAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.CONFIG_SELECT)) {
            menuActions.put(ActionType.CONFIG_SELECT, new ConfigSelectAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.SORT)) {
            menuActions.put(ActionType.SORT, new SortAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.SELECT)) {
            menuActions.put(ActionType.SELECT, new SelectAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.EXPORT)) {
            if (viewDesc.hasExportRight()) {
                menuActions.put(ActionType.EXPORT, new ExportAction());
                // The sheet name is the short title, or the window title when there is none.
                menuActions.put(ActionType.XLSX_EXPORT,
                        new XlsxAction(Objects.requireNonNullElseGet(
                                getViewDesc().getShortTitle(), this::getTitle)));
            }
        }

        for (Action action : menuActions.values()) {
            actionHandler.add(action, 16);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.CONFIG_TABLE)) {
            menuActions.put(ActionType.CONFIG_TABLE, new ConfigTableAction());
        }

        if (viewDesc.getImportAction() != null) {
            if (viewDesc.hasImportRight() && viewDesc.isEditable()) {
                menuActions.put(ActionType.IMPORT, new ImportAction());
            }
        }

        if (StdFunc.hasAction(viewDesc, ActionType.UP)) {
            menuActions.put(ActionType.UP, new UpAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.DOWN)) {
            menuActions.put(ActionType.DOWN, new DownAction());
        }

        for (ExpertLevel.Level level : ExpertLevel.Level.values()) {
            if (StdFunc.hasAction(viewDesc, level.getActionType())) {
                menuActions.put(level.getActionType(), new ExpertAction(level));
            }
        }

        if (StdFunc.hasAction(viewDesc, ActionType.COPY)) {
            Action copyAction = new CopyAction();
            menuActions.put(ActionType.COPY, copyAction);
            actionHandler.add(copyAction, 64);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.PASTE)) {
            menuActions.put(ActionType.PASTE, new PasteAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.EXPAND_REDUCE)) {
            menuActions.put(ActionType.EXPAND_REDUCE, new ExpandReduceAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.INSERT)) {
            // A creator from the view description is made only when none was set with setCreator.
            if (myViewDesc.getCreator() != null && creator == null) {
                creator = DefaultCreator.makeCreator(getViewContext(), myViewDesc.getCreator());
            }

            Action insertAction = new InsertAction();
            menuActions.put(ActionType.INSERT, insertAction);
            if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.FORCE_SAVE_ON_ROW_CHANGE)) {
                actionHandler.add(insertAction, 16);
            }
        }

        if (StdFunc.hasAction(viewDesc, ActionType.INSERT_COPY)) {
            Action insertCopyAction = new InsertCopyAction();
            menuActions.put(ActionType.INSERT_COPY, insertCopyAction);
            actionHandler.add(insertCopyAction, 16);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.DELETE)) {
            menuActions.put(ActionType.DELETE, new DeleteAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.MULTIPLE_EDIT)) {
            if (!viewDesc.hasProperty(ViewProperties.ViewPropertyKey.DISABLE_MULTIPLE_EDIT)) {
                Action changeAction = newChangeAction();
                // Multiple edit starts disabled; the action handler switches it on and off later.
                changeAction.setEnabled(false);
                menuActions.put(ActionType.MULTIPLE_EDIT, changeAction);
                actionHandler.add(changeAction, 2048);
            }
        }

        if (hasHistory()) {
            AbstractAction historyAction = new HistoryAction();
            actionHandler.add(historyAction, 80);
            menuActions.put(ActionType.HISTORY, historyAction);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.CROSS_TABLE)) {
            menuActions.put(ActionType.CROSS_TABLE, CrossTable.getAction("Kreuztabelle", getViewModel()));
        }

        if (StdFunc.hasAction(viewDesc, ActionType.SAVE)) {
            menuActions.put(ActionType.SAVE, new SaveAction());
            editable |= 2;
        }

        if (StdFunc.hasAction(viewDesc, ActionType.COLUMNS_OPTIMAL)) {
            Action columnsAction = new AbstractAction(Labels.columnsLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    doColumns((event.getModifiers() & ActionEvent.CTRL_MASK) == 0);
                }
            };
            actionHandler.add(columnsAction, 512);
            menuActions.put(ActionType.COLUMNS_OPTIMAL, columnsAction);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.SAVE_LAYOUT)) {
            Action saveLayoutAction = new SaveLayoutAction();
            menuActions.put(ActionType.SAVE_LAYOUT, saveLayoutAction);
            actionHandler.add(saveLayoutAction, 16);

            // Opens a modal profile picker whose command panel is replaced by
            // ProfileSelectionCmdPanel. Cancel loads nothing, and no selected row loads profile 0.
            Action loadLayoutAction = new AbstractAction(Labels.loadDefaultLayoutLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    final ViewDialog profileSelectionDialog = ViewDialogGenerator.generator(getViewContext())
                            .viewName("XLayoutProfile")
                            .viewModifier((viewContext, viewDesc) -> viewDesc.setCmdPanelType(ProfileSelectionCmdPanel.class.getName()))
                            .makeViewDialog(ViewPanels.findWindow(SimpleViewPanel.this),
                                    Dialog.ModalityType.APPLICATION_MODAL,
                                    true);
                    profileSelectionDialog.getViewPanel().getOptionalJTable().ifPresent(t -> t.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION));

                    Utilities.centerDialogToReference(profileSelectionDialog, SimpleViewPanel.this);
                    profileSelectionDialog.setVisible(true);

                    final Optional<Integer> selectedLayout = ((ProfileSelectionCmdPanel) profileSelectionDialog.getViewPanel().getCmdPanel()).getResult();
                    if (selectedLayout.isEmpty()) {
                        return;
                    }

                    doLoadLayout(selectedLayout.get().toString());
                }
            };
            menuActions.put(ActionType.LOAD_LAYOUT, loadLayoutAction);

            Action deleteLayoutAction = new AbstractAction(Labels.deleteUserLayoutLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
                            SimpleViewPanel.this,
                            "Wollen Sie das persönliche Layout wirklich löschen?",
                            Labels.deleteUserLayoutLabel(),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE)) {
                        return;
                    }

                    try {
                        doDeleteLayout();

                        doLoadLayout("0"); // Standard-Layout neu laden!

                    } catch (Exception failure) {
                        Global.err(getViewContext(), failure);
                    }
                }
            };
            deleteLayoutAction.putValue(Action.SHORT_DESCRIPTION, Labels.deleteUserLayoutTooltip());
            menuActions.put(ActionType.DELETE_LAYOUT, deleteLayoutAction);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.REFRESH)) {
            menuActions.put(ActionType.REFRESH, new RefreshAction());

            /*
             * Auswahl beim Aktualisieren beibehalten
             */
            refreshAction = new AbstractAction(Labels.refreshLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    saveSelection();
                    doRefresh(true);
                    restoreSelection();
                }
            };
        } else {
            refreshAction = null;
        }

        if (StdFunc.hasAction(viewDesc, ActionType.VALIDATE)) {
            menuActions.put(ActionType.VALIDATE, new ValidateAction());
            Validator validator = getViewModel().getValidator();
            if (validator != null && validator.fullValidation()) {
                menuActions.put(ActionType.VALIDATE_FULL, new ValidateFullAction());
            }
        }

        // The help address comes from a view property, with properties expanded. A load failure is
        // only logged, and the view then has no help action.
        if (StdFunc.hasAction(viewDesc, ActionType.HELP)) {
            try {
                String helpProperty = ViewProperties.loadProperty(getViewContext().getDataSource(),
                        viewDesc.getViewName(),
                        ViewProperties.ViewPropertyKey.HELP);
                if (helpProperty != null) {
                    URI helpUri = Utilities.mangleURI(ViewContexts.expandProperty(getViewContext(), helpProperty));
                    if (helpUri != null) {
                        menuActions.put(ActionType.HELP, new HelpAction(helpUri));
                    }
                }
            } catch (SQLException failure) {
                logger.error("Failed to load help property for view '" + viewDesc.getViewName() + "'.",
                        failure);
            }
        }
    }


    /**
     * Decides whether a key-triggered insert or delete belongs to this panel when nested views
     * share a window. It walks down from the top panel through the current vertical tab, then
     * through horizontal tabs. This panel accepts when it is the current embedded panel and can
     * insert or delete, or when it is the top panel. Without a view frame or dialog it accepts.
     */
    private boolean isActionKeyPanel(boolean insert) {
        var topPanel = getTopPanel();
        if (topPanel == null) {
            return true;
        }
        while (topPanel.getVerticalTabbedPane() != null) {
            final var viewPanel = topPanel.getVerticalTabbedPane().getCurrentViewPanel();
            if (viewPanel == topPanel) {
                break;
            }
            topPanel = viewPanel;
        }
        var xtp = topPanel.getHorizontalTabbedPane();
        while (xtp != null) {
            final var emb = xtp.getCurrentPanel(this);
            if (emb != null) {
                if (emb == this) {
                    var insDel = insert ? getViewModel().canInsert(true)
                            : getViewModel().canDelete(ViewPanels.selectedModelRowOf(emb));
                    if (insDel) {
                        return true;
                    }
                }
                xtp = emb.getHorizontalTabbedPane();
            } else {
                xtp = null;
            }
        }
        return topPanel == this;
    }

    /**
     * The first enclosing ViewFrame or ViewDialog decides; null when neither encloses this panel.
     */
    private ViewPanel getTopPanel() {
        var parent = getParent();
        while (parent != null) {
            if (parent instanceof ViewFrame parentViewFrame) {
                return parentViewFrame.getViewPanel();
            }
            if (parent instanceof ViewDialog parentViewDialog) {
                return parentViewDialog.getViewPanel();
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Erneuere die Anzeige des Titels.
     */
    private void refreshContextMenuTitle() {
        if (contextMenuTitel != null) {
            contextMenuTitel.setText("<html><b>" + StringUtils.defaultIfEmpty(getTitle(), getViewName()) + "</b></html>");
        }
    }

    /**
     * Erzeugt das Kontextmenu explizit unter Berücksichtigung der konfigurierten
     * Menü-Einträge
     *
     * @return das neue {@link JPopupMenu}
     */
    protected JPopupMenu buildContextMenu() {
        // Title label and separator come first; the configured entries are added after them.
        final var newContextMenu = new JPopupMenu("Standard-Kommandos");

        contextMenuTitel = new JLabel("", null, SwingConstants.CENTER);
        refreshContextMenuTitle();
        newContextMenu.add(contextMenuTitel);
        newContextMenu.addSeparator();

        return ConfigurableContextMenuBuilder
                .newBuilder(XCNFSettings.getInstance().getContextMenuEntries())
                .buildContextMenu(newContextMenu, new ViewPanelActionProvider(this));
    }

    /**
     * Erweitert das übergebene Kontextmenü um die in der Views-Property Tabelle für
     * die View eingetragenen Menü-Einträge.
     *
     * @param contextMenuToExtend
     *            das zu erweiternde Menü
     * @return das übergebene, ergänzte Menü, dasselbe, unverändert, wenn für die
     *         View keine View-Property "menu" vorgesehen ist.
     * @throws IllegalStateException
     *             wenn bei der Ausführung ein Fehler aufgetreten ist.
     */
    protected final JPopupMenu extendContextMenu(JPopupMenu contextMenuToExtend) {
        // Returns the menu unchanged without a MENU property. A null value or a load failure ends
        // in IllegalStateException.
        final var viewDesc = getViewDesc();
        if (!viewDesc.hasProperty(ViewProperties.ViewPropertyKey.MENU)) {
            return contextMenuToExtend;
        }
        try {
            final var xml = ViewProperties.loadProperty(getViewContext().getDataSource(), viewDesc.getViewName(), ViewProperties.ViewPropertyKey.MENU);
            if (xml == null) {
                throw new IllegalArgumentException("Value of view property menu is null");
            }

            AbstractMenuEntryFactory.extendMenu(xml, contextMenuToExtend, this);

            return contextMenuToExtend;

        } catch (SQLException | InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
            throw new IllegalStateException(exc);
        }
    }

	/**
	 * Die Ergebnisse der Historisierung.
	 *
	 * @param processedRows die Anzahl der historisierten Zeilen
	 * @param histNr die Historie Nr.
	 */
	record HistoryResult(int processedRows, Long histNr) {

	}

    /** {@inheritDoc} */
    @Override
    public final int doHistory(String remark) {
        return doHistoryInternal(remark).processedRows();
    }

    /**
     * Internal helper, executing a history.
     * @param remark the history remark; no history entry is written if it is null
     * @return the number of rows processed and the history entry id.
     */
    final HistoryResult doHistoryInternal(String remark) {
        // -1 rows without history, 0 without selection. Params starting with ':' name a link whose
        // panel is historised instead. A '{Type}' prefix picks the history class:
        // '{MyHistory}rest' gives MyHistory and params 'rest'. A null remark counts rows but
        // writes nothing; an empty remark is stored as null.
        if (!hasHistory()) {
            return new HistoryResult(-1, null);
        }
        if (ViewPanels.isSelectionEmpty(this)) {
            return new HistoryResult(0, null);
        }
        int[] selectedRows = ViewPanels.selectedModelRowsOf(this);
        String params;
        var viewDesc = getViewDesc();
        // für alle anderen Views gibt es HistoryViewPanel
        if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.HISTORY)) {
            try {
                params = ViewProperties.loadProperty(getViewContext().getDataSource(), viewDesc.getViewName(),
                        ViewProperties.ViewPropertyKey.HISTORY);
            } catch (SQLException exc) {
                Loggers.logHandledThrowable(logger, exc);
                params = null;
            }
        } else {
            // hasHistory guarantees that a view without the HISTORY property is a
            // HistoryViewPanel, so the cast holds.
            params = ((HistoryViewPanel) this).getHistoryParams();
        }
        if (params != null && params.startsWith(":")) {
            try {
                saveSelection();
                return otherHistory(remark, params.substring(1));
            } finally {
                clearSelection();
                restoreSelection();
            }
        }
        Long histNr = null;
        if (remark != null) {
            try {
                var type = SimpleSnapshotHistory.class.getName();
                if (params != null && params.startsWith("{")) {
                    var pos = params.indexOf('}');
                    if (pos != -1) {
                        type = params.substring(1, pos);
                        params = params.substring(pos + 1);
                    }
                }
                var historyType = type;
                var historyParams=params;
                histNr = ViewContexts.applyInTransaction(getViewContext(), dataSource -> {
                    var ctx=dataSource.getViewContext();
                    var emptyRemarkAsNull = com.google.common.base.Strings.emptyToNull(remark);
                    var snapshotHistory = ViewContexts.newInstanceOf(ctx, historyType, SnapshotHistory.class);
                    snapshotHistory.setHistBemerkung(emptyRemarkAsNull);
                    var currentDate = Calendar.getInstance().getTime();
                    var benutzerNr = ViewContexts.getUserIdFor(ctx);
                    snapshotHistory.hist(this, selectedRows, historyParams, currentDate,
                            benutzerNr, new HashSet<>(), false);
                    afterHist(snapshotHistory, currentDate, benutzerNr, emptyRemarkAsNull);
                    return snapshotHistory.getHistNr();
                });
            } catch (Exception failure) {
                throw new IllegalStateException(failure);
            }
        }
        return new HistoryResult(selectedRows.length, histNr);
    }

    /**
     * Builds the linked panel, loads its rows for the current master rows, selects them all and
     * historises them.
     */
    private HistoryResult otherHistory(String remark, String linkName) {
        try {
            var other = ViewPanelGenerators.generateLinkedViewPanel(this, linkName);
            other.init();
            var otherViewModel = other.getViewModel();
            otherViewModel.setMasterRows();
            otherViewModel.refresh();
            other.getOptionalJTable().ifPresent(JTable::selectAll);
            return other instanceof SimpleViewPanel simpleOther ?
                    simpleOther.doHistoryInternal(remark) : new HistoryResult(other.doHistory(remark), null);
        } catch (IOException exc) {
            Global.err(getViewContext(), "can't make history", exc);
            return new HistoryResult(-1, null);
        }
    }

    /**
     * Hook called inside the history transaction after the snapshot was written.
     */
    protected void afterHist(SnapshotHistory snapshotHistory, Date currentDate,
                             Integer benutzerNr, String bemerkung) throws SQLException {
    }

    /**
     * Ein Menu mit Entwickler-Funktionen: View-Name anzeigen, Maske konfigurieren
     *
     * @return Das erzeugte Menü
     */
    protected final JPopupMenu makeDeveloperMenu() {
        // Mask configuration appears only for views with a CONFIG_MASK action.
        final var developerMenu = new JPopupMenu("Developer-Kommandos");

        Action getViewNameAction = new AbstractAction("View Name") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                doName();

                // ViewName ist zusätzlich im Zwischenspeicher
                writeToClipboard(getViewDesc().getViewName());
            }

        };
        developerMenu.add(getViewNameAction);

        final Action cnfMaskAction = new AbstractAction("Configure Mask") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    final var configureMask = new ConfigureMask();
                    configureMask.open(SimpleViewPanel.this);
                } catch (IOException exc) {
                    Global.err(getViewContext(), "MaskBuilder konnte nicht geöffnet werden", exc);
                }
            }
        };
        if (StdFunc.hasAction(this.getViewDesc(), StdFunc.ActionType.CONFIG_MASK)) {
            developerMenu.add(cnfMaskAction);
        }

        developerMenu.pack();

        return developerMenu;
    }

    /**
     * Schreibt den gewünschten String in den Betriebssystem-Zwischenspeicher.
     *
     * @param text der zu kopierende String
     *
     */
    private void writeToClipboard(String text) {
        // The string is also the clipboard owner, as StringSelection implements ClipboardOwner.
        final var clipboard = this.getToolkit().getSystemClipboard();
        final var str = new StringSelection(text);
        // Set the clipboard contents to the text in the string
        clipboard.setContents(str, str);
    }

    /**
     * @return {@code true} if this panel has some valid history information.
     */
    protected boolean hasHistory() {
        return this instanceof HistoryViewPanel
                || getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.HISTORY);
    }

    /** {@inheritDoc} */
    @Override
    public final JPopupMenu getContextMenu() {
        return this.contextMenu;
    }

    /** {@inheritDoc} */
    @Override
    public final JScrollPane getScrollPane() {
        return this.scrollPane;
    }

    /** {@inheritDoc} */
    @Override
    public final void setInner() {
        this.inner = true;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isInner() {
        return inner;
    }

    /**
     * Checks every index between the lowest and highest selected index, gaps included. Sources
     * that are not selection models fall back to checking all rows.
     */
    private boolean isAnyNewSelected(ListSelectionEvent selectionEvent) {
        // called by valueChanged()
        if (selectionEvent.getSource() instanceof ListSelectionModel selectionModel) {
            return selectionModel.getMinSelectionIndex() >= 0 && isAnyNew(
                    IntStream.rangeClosed(selectionModel.getMinSelectionIndex(), selectionModel.getMaxSelectionIndex())
                            .toArray());
        }
        return isAnyNew();
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // If the editor cannot stop, the selection goes back to the editing row. If that works,
        // the method goes on with the event.
        isValueChanging = true;
        if (!EditorControl.stopEditing()) {
            isValueChanging = false;
            var row = EditorControl.getEditingRow();
            if (!ViewPanels.selectModelRowOf(this, row)) {
                return;
            }
            // else: Die Zeile ist geändert, aber das Event wg. Umselektieren soll
            // sowieso ignoriert werden, denn die neue Selektierung löst gleich wieder
            // ein valueChanged aus, über das die Daten dann abgespeichert werden können.
        }
        isValueChanging = false;
        // Adjusting events are skipped; only the final one counts.
        if (event.getValueIsAdjusting()) {
            // we ignore this event
            return;
        }
        int[] selected = ViewPanels.selectedModelRowsOf(this);
        setSelCount(selected.length);
        // With FORCE_SAVE_ON_ROW_CHANGE, a move away from unmodified rows without new rows asks
        // about saving. CANCEL goes back to the previous row; NONE (No, data reloaded) reselects
        // the same rows. abortedChange keeps the reselection from asking again.
        if (!abortedChange) {
            // prüfe auf RowForceSaveOnRowChange und Änderung und Abbruch
            if (selected.length != 0
                    && myViewDesc.hasProperty(
                            ViewProperties.ViewPropertyKey.FORCE_SAVE_ON_ROW_CHANGE)
                    && (selected.length != 1 || !myViewModel.isModified(selected[0]))
                    && !isAnyNewSelected(event)) {
                int[] previousRowBeforeCheck = {previousRow};
                Viewlet.SaveType saveType = checkForSaveData(true);
                if (saveType == Viewlet.SaveType.CANCEL
                        || saveType == Viewlet.SaveType.NONE) {
                    abortedChange = true;
                    ViewPanels.selectModelRowsOf(this, saveType == Viewlet.SaveType.CANCEL
                            ? previousRowBeforeCheck : selected);
                    abortedChange = false;
                    return;
                }
            }
            // für das Kaskadierende Tabellen-Element: prüfe auf Änderung und Abbruch
            if (previousRow != -1
                    && (ViewPanels.selectedModelRowOf(this) != previousRow || selected.length > 1)
                    && checkHorizontalTabbedPaneForSave(true) == Viewlet.SaveType.CANCEL) {
                // A cancelled save question for the detail mask after a row change moves the
                // selection back to the previous row.
                abortedChange = true;
                ViewPanels.selectModelRowOf(this, previousRow);
                abortedChange = false;
                return;
            }
        }
        if (getVerticalTabbedPane() != null && !abortedChange) {
            getVerticalTabbedPane().reset();
        }
        fillMaskPane(MaskPane.FillReason.SELECTION_CHANGED);
        // Several selected rows also switch the action handler to multi-selection mode.
        switch (selected.length) {

            case 0 -> notifySetSelected(false);
            case 1 -> notifySetSelected(true);
            default -> {
                notifySetSelected(true);
                actionHandler.setMSelected();
            }
        }
        notifyCmdPanel(selected);
        // Only a single selection is remembered; none or several store -1.
        final var n = (selected.length == 1 ? selected[0] : -1);
        previousRow = n;
    }

    /**
     * Setzt die Actions der übergebenen Aktionstypen auf enabled.
     *
     * @param enabled
     *            Die Actions werden auf diesen boolish Wert gesetzt
     * @param functionTypes
     *            Die zu setzenden Actions
     *
     */
    protected final void setActionsEnabled(boolean enabled, StdFunc.ActionType... functionTypes) {
        // Action types without an action are skipped.
        for (final var functionType : functionTypes) {
            final var action = menuActions.get(functionType);
            if (action != null) {
                action.setEnabled(enabled);
                logger.debug("{} set {} to {}", this, functionType, enabled);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void updateButtonAndActionStatus() {
        // Skipped during tableChanged, whose finally block runs it once.
        if (isTableChanging) {
            // machen wir später, nicht so oft
            return;
        }
        updateSelectButton();
        checkSetButtons();
        controlButtonStatus();
    }

    /**
     * Enables or disables the up/down, delete, insert copy and export actions
     * depending on the selected rows.
     */
    private void controlButtonStatus() {
        // Delete needs every selected row mapped to a value row and deletable. Insert copy needs
        // one row, insert rights, an unmodified model and a non-zero editable value. Export needs
        // a selection; up and down need a sortable, non-empty model and a selection.
        boolean deleteEnabled = false;
        boolean insertCopyEnabled = false;
        boolean exportEnabled = false;
        boolean upDownEnabled = false;
        var optionalTable = getOptionalJTable();
        if (optionalTable.isPresent()) {
            final var selectedRows = JTables.selectedModelRowsOf(optionalTable.get());
            deleteEnabled = selectedRows.length > 0 && checkDeleteEnable(selectedRows)
                    && IntStream.of(selectedRows).allMatch(selectedRow ->
                        ViewModels.isMappedToValue(myViewModel, selectedRow) &&
                                myViewModel.canDelete(selectedRow));
            insertCopyEnabled = selectedRows.length == 1 && myViewModel.canInsert(true) && !myViewModel.isModified()
                    && this.editable != 0;
            exportEnabled = selectedRows.length != 0;
            upDownEnabled = isSortEnabled() && selectedRows.length != 0;
        }
        // View-Spezifische Buttons schalten
        setActionsEnabled(upDownEnabled, StdFunc.ActionType.UP, StdFunc.ActionType.DOWN);
        setActionsEnabled(deleteEnabled, StdFunc.ActionType.DELETE);
        setActionsEnabled(insertCopyEnabled, StdFunc.ActionType.INSERT_COPY);
        setActionsEnabled(exportEnabled, StdFunc.ActionType.EXPORT);
    }

    /**
     * Enables or disables the Insert buttons.
     */
    protected void checkSetButtons() {
        // Import, paste and insert follow the model's insert right.
        final var canInsert = myViewModel.canInsert(true);
        setActionsEnabled(canInsert, StdFunc.ActionType.IMPORT, StdFunc.ActionType.PASTE);
        final var enableInsert = canInsert;
        setActionsEnabled(enableInsert, StdFunc.ActionType.INSERT);
    }

    /**
     * Finds out if the Up and Down buttons should be enabled or disabled.
     *
     * @return a boolean.
     */
    protected boolean isSortEnabled() {
        return myViewModel.canSort() && myViewModel.getRowCount() > 0;
    }

    /**
     * Delete is blocked only when cascade copy is on, a deep copy/delete is pending and a new row
     * is selected.
     */
    private boolean checkDeleteEnable(int[] selected) {
        return !cascadeCopy || deepCopyDelete == null || !isAnyNew(selected);
    }

    private boolean isAnyNew() {
        return isAnyNew(IntStream.range(0, myViewModel.getRowCount()).toArray());
    }

    private boolean isAnyNew(int[] selected) {
        return IntStream.of(selected).anyMatch(myViewModel::isNew);
    }

    /**
     * Structure changes tear the panel down with closeForInit and return. Otherwise modified state
     * and row count are updated with button updates held until finally. The mask is refilled by
     * kind of change unless the selection is changing or the event is a ViewTableModelEvent.
     * Deletes or an empty table clear the selection.
     */
    @Override
    public void tableChanged(TableModelEvent event) {
        if (TableModelEvents.isStructureChangeEvent(event)) {
            closeForInit();
            return;
        }
        isTableChanging = true;
        try {
            updateModifiedState();
            // A shrinking row count clears the selection. A cancelled load also updates the count
            // and the handler.
            if (myViewModel.getRowCount() != rowCount || this.isDbiCancelled()) {
                if (myViewModel.getRowCount() < rowCount) {
                    getOptionalJTable().ifPresent(JTable::clearSelection);
                }
                rowCount = myViewModel.getRowCount();
                actionHandler.setFilled(rowCount);
            }
            updateRowCountLabel();
        } finally {
            isTableChanging = false;
            updateButtonAndActionStatus();
        }
        if (event.getType() != TableModelEvent.DELETE && rowCount != 0) {
            if (isValueChanging || event instanceof ViewTableModelEvent) {
                // the mask pane is not filled while the selection changes or for a ViewTableModelEvent
            } else if (TableModelEvents.isStructureChangeEvent(event)) {
                fillMaskPane(MaskPane.FillReason.TABLE_STRUCTURE_CHANGED);
            } else if (TableModelEvents.isTableDataChangeEvent(event)) {
                fillMaskPane(MaskPane.FillReason.TABLE_DATA_CHANGED);
            } else if (event.getType() == TableModelEvent.INSERT) {
                fillMaskPane(MaskPane.FillReason.TABLE_ROW_INSERTED);
            } else if (TableModelEvents.isCurrentRowUpdated(event, myViewModel)) {
                fillMaskPane(MaskPane.FillReason.TABLE_CURRENT_ROW_UPDATED);
            } else if (TableModelEvents.isTableRowUpdateEventForAllRows(event, myViewModel)) {
                fillMaskPane(MaskPane.FillReason.TABLE_ALL_ROWS_UPDATED);
            } else {
                fillMaskPane(MaskPane.FillReason.OTHER_TABLE_CHANGES);
            }

        } else {
            getOptionalJTable().ifPresent(JTable::clearSelection);
        }
    }

    /**
     * @return {@code true} if the model last operation was canceled.
     */
    private boolean isDbiCancelled() {
        var dbi = getViewModel().getDbi();
        return dbi != null && dbi.getState().filter(state -> state == Dbi.State.CANCELLED).isPresent();
    }

    /**
     * The current modified state of this view is reused from the current state of
     * the model. Renews the "modified" display and causes a call to updateFrameTitle()
     * for the InternalFrame.
     */
    private void updateModifiedState() {
        // Flips the flag only when the model's state differs, then updates handler, vertical pane,
        // label and title.
        if (myViewModel.isModified() == modified) {
            return;
        }
        setModified(!modified);
        actionHandler.setSaved(!modified);
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().setMasterSaved(!modified);
        }

        modifiedLabel.setText(modified ? Labels.modifiedLabel() : "");

        updateFrameTitle();
    }

    /** {@inheritDoc} */
    @Override
    public final void viewModelCleared(ViewModelEvent event) {
        getOptionalJTable().ifPresent(JTable::clearSelection);
        updateModifiedState();
        updateButtonAndActionStatus();
    }

    /** {@inheritDoc} */
    @Override
    public void viewModelRefreshStarted(ViewModelEvent event) {
        // Just for override.
    }

    /** {@inheritDoc} */
    @Override
    public void viewModelRefreshEnded(ViewModelEvent event) {
        // Just for override.
    }

    /** {@inheritDoc} */
    @Override
    public void viewModelLoaded(ViewModelEvent event) {
        // A closed frame is rebuilt unless it is a ViewFrame closed only temporarily.
        myViewDesc.setSelectFirst(false);
        if (parentFrame != null) {
            if (parentFrame.isClosed() && (!(parentFrame instanceof ViewFrame parentViewFrame)
                    || !parentViewFrame.isTemporaryClose())) {
                // das geschlossene Frame wird wieder aufgebaut
                build(false);
            }
            parentFrame.setVisible(true);
        }
        sortOnLoad();
        enableRefereshButton();
    }

    /**
     * <p>
     * Add an additional linked panel.
     * </p>
     *
     * @param viewPanel a {@link xcnf.core.view.panel.ViewPanel} object.
     */
    void addLinkedPanel(ViewPanel viewPanel) {
        additionalLinkedPanels.add(viewPanel);
    }

    /**
     * redraw title (and modified).
     */
    private void updateFrameTitle() {
        final var parentInternalFrame = Utilities.getParentJInternalFrame(this);
        if (parentInternalFrame != null && !Utilities.isEmbedded(this)) {
            parentInternalFrame.setTitle(myViewModel.getCurrentTitle());
        }
    }

    /**
     * Updates the row count displayed in the status bar.
     */
    private void updateRowCountLabel() {
        // Shows 'n von m' when the linked base count differs: 20 of 150 gives '20 von 150'.
        var rowCountInfo = new StringBuilder();
        rowCountInfo.append(rowCount);
        var baseRows = myViewModel.getLinkedBaseRowCount();
        if (baseRows > 0 && baseRows != rowCount) {
            rowCountInfo.append(" von ").append(baseRows);
        }
        rowCountLabel.setText(rowCountInfo.toString());
        annotateRowCountLabel();
    }

	/**
	 * Cancelled, incomplete, limited and constrained loads get a '*' and a tooltip.
	 */
	private void annotateRowCountLabel() {
		Dbi dbi = getViewModel().getDbi();
		if (dbi == null || dbi.getState().isEmpty()) {
			return;
		}

		Dbi.State dbiState = dbi.getState().get();
		switch (dbiState) {
			case CANCELLED, INCOMPLETE, LIMITED, CONSTRAINED -> rowCountLabel.setText(rowCountLabel.getText() + '*');
		}

		switch (dbiState) {
			case CANCELLED -> rowCountLabel.setToolTipText("Selektion wurde abgebrochen.");
			case INCOMPLETE -> rowCountLabel.setToolTipText("Selektion wurde nach Einlesen von " + rowCount + " Datensätzen abgebrochen.");
			case LIMITED, CONSTRAINED -> rowCountLabel.setToolTipText("<html>Die max. Anzahl von " + rowCount + " wurde erreicht.<br>Wahrscheinlich ist die Selektion unvollständig!</html>");
		}
	}

	/**
	 * More than one selected row appends ' : n', so '20' becomes '20 : 3', and a later call
	 * replaces the number. One or no row cuts the text before the space before the colon, giving
	 * '20' again.
	 */
	private void setSelCount(int sel) {
		String currentText = rowCountLabel.getText();
		int pos = currentText.indexOf(':');

		if (sel > 1) {
			rowCountLabel.setText(pos != -1 ? currentText.substring(0, pos + 2) + sel : currentText + " : " + sel);
		} else if (pos != -1) {
			rowCountLabel.setText(currentText.substring(0, pos - 1));
		}
	}

	@Override
	public final boolean showPanel(ViewPanel viewPanel) {
		if (getHorizontalTabbedPane() != null && getHorizontalTabbedPane().showPanel(viewPanel)) {
			return true;
		}

		if (getVerticalTabbedPane() != null) {
			return getVerticalTabbedPane().showPanel(viewPanel);
		}

		return false;
	}

	/**
	 * Zeigt dieses Panel an, indem es schrittweise in den Reitern der übergeordneten Master-Panels ausgewählt wird.
	 */
	protected final void showPanel() {
		// Walks up the master chain and at each level selects the tab that holds the panel below,
		// horizontal tabs first. Stops where neither pane shows it.
		ViewPanel master = getMaster();
		ViewPanel currentPanel = this;

		while (master != null) {
			XTabbedPane xtp = master.getHorizontalTabbedPane();
			if (xtp != null && xtp.showPanel(currentPanel)) {
				currentPanel = master;
				master = currentPanel.getMaster();
				continue;
			}

			TabbedViewPanel tvp = master.getVerticalTabbedPane();
			if (tvp != null && tvp.showPanel(currentPanel)) {
				currentPanel = master;
				master = currentPanel.getMaster();
				continue;
			}

			master = null;
		}
	}

	@Override
	public final MaskPane showColumn(String name) {
		return getHorizontalTabbedPane() == null ? null : getHorizontalTabbedPane().showColumn(name);
	}

	@Override
	public int getMaskType() {
		return 1;
	}

	/**
	 * CANCEL, CLOSE and SAVE come from overridable getters; all other types come from menuActions.
	 */
	@Override
	public Action getAction(StdFunc.ActionType type) {
		return switch (type) {
			case CANCEL -> getCancelAction();
			case CLOSE -> getCloseAction();
			case SAVE -> getSaveAction();
			default -> menuActions.get(type);
		};
	}

	protected Action getSaveAction() {
		return menuActions.get(StdFunc.ActionType.SAVE);
	}

	/**
	 * Made once on first request. It closes the parent frame, so it needs one.
	 */
	protected Action getCloseAction() {
		if (closeAction == null) {
			closeAction = new AbstractAction("Schließen") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					try {
						parentFrame.setClosed(true);
					} catch (PropertyVetoException ignored) {
						Loggers.logIgnoredThrowable(logger, ignored);
					}
				}
			};
		}
		return closeAction;
	}

	protected Action getCancelAction() {
		if (cancelAction == null) {
			cancelAction = new AbstractAction(Labels.cancelLabel()) {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					parentFrame.dispose();
				}
			};
		}
		return cancelAction;
	}

	protected String getSelectActionName() {
		return Labels.searchLabel();
	}

	/**
	 * Vertical tabs are searched first. Otherwise the horizontal pane is asked, which must exist.
	 */
	@Override
	public final ViewPanel getDetailPanel(String linkName) {
		TabbedViewPanel tabbedViewPanel = getVerticalTabbedPane();
		if (tabbedViewPanel != null) {
			int index = tabbedViewPanel.getIndex(linkName);
			if (index != -1) {
				return tabbedViewPanel.getPanel(index);
			}
		}

		return getHorizontalTabbedPane().getDetailPanel(linkName);
	}

	@Override
	public final DeepCopyDelete getDcd() {
		return deepCopyDelete;
	}

	@Override
	public final void preventDefaultLink() {
		this.preventDefaultLink = true;
	}

	/**
	 * The model's editable flag changes first. Disabling turns off every editing action; enabling
	 * turns on save and multiple edit, and the status update decides the rest.
	 */
	@Override
	public void setEditable(boolean editable) {
		ViewModel viewModel = getViewModel();
		if (viewModel != null) {
			viewModel.setEditable(editable);
		}

		if (editable) {
			setActionsEnabled(true, StdFunc.ActionType.SAVE, StdFunc.ActionType.MULTIPLE_EDIT);
		} else {
			setActionsEnabled(false, StdFunc.ActionType.UP, StdFunc.ActionType.DOWN, StdFunc.ActionType.IMPORT, StdFunc.ActionType.PASTE, StdFunc.ActionType.INSERT,
					StdFunc.ActionType.INSERT_COPY, StdFunc.ActionType.DELETE, StdFunc.ActionType.SAVE, StdFunc.ActionType.MULTIPLE_EDIT);
		}
		updateButtonAndActionStatus();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this) //
				.add("viewName", getViewName()) //
				.add("viewDesc", myViewDesc) //
				.add("hashCode", Integer.toHexString(hashCode())) //
				.toString();
	}

	/**
	 * True for the key bindings that init puts on this panel, since that panel is their event
	 * source; buttons and menu items are other sources.
	 */
	private boolean actionWasTriggereFromPanel(ActionEvent event) {
		return this.equals(event.getSource());
	}

	private final class XlsxAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final String sheetName;

		public XlsxAction(String sheetName) {
			super("Excel-Export (*.xlsx)");
			this.sheetName = sheetName;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
				doExcel(diff, sheetName);
			} catch (IOException | UserErrorException | SQLException exc) {
				Global.err(getViewContext(), "Der Excel-Export ist fehlgeschlagen", exc);
			}
		}
	}

	private final class UpAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public UpAction() {
			super(Labels.upLabel(), XCNFSettings.getInstance().getUpIcon());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doUp(event);
		}
	}

	private final class DownAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public DownAction() {
			super(Labels.downLabel(), XCNFSettings.getInstance().getDownIcon());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doDown(event);
		}
	}

	private final class CopyAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CopyAction() {
			super(Labels.copyLabel());
			this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Delegates to Swing's standard copy action with an event built for the table.
			Action copyAction = TransferHandler.getCopyAction();
			copyAction.actionPerformed(new ActionEvent(getCnfTable(), ActionEvent.ACTION_PERFORMED, (String) copyAction.getValue(Action.NAME), EventQueue.getMostRecentEventTime(), 0));
		}
	}

	private final class PasteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public PasteAction() {
			super(Labels.pasteLabel());
			this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Ctrl is passed to the paste description.
			boolean ctrl = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			doPaste(Global.cbList, false, false, ctrl);
		}
	}

	/**
	 * Erweitert oder reduziert die Ansicht und stellt danach die Selektion wieder her.
	 */
	private final class ExpandReduceAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			saveSelection();
			if (myViewModel.isExpanded()) {
				doReduce();
			} else {
				doExpand();
			}

			restoreSelection();
		}
	}

	private final class InsertAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public InsertAction() {
			super(Labels.insertLabel());
			this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// A key-triggered insert is ignored when another nested panel owns the key.
			if (actionWasTriggereFromPanel(event) && !isActionKeyPanel(true)) {
				return;
			}

			boolean ctrl = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			creatorInsert(ctrl);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this) //
					.add("Name", getValue(Action.NAME)) //
					.add("viewName", getViewName()) //
					.toString();
		}
	}

	private final class InsertCopyAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public InsertCopyAction() {
			super(Labels.insertCopyLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			if (actionWasTriggereFromPanel(event) && !isActionKeyPanel(true)) {
				return;
			}

			doInsertCopy();
		}
	}

	private final class DeleteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public DeleteAction() {
			super(Labels.deleteLabel());
			this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// The saved selection is restored when the delete failed or deleted rows stay visible.
			if (!EditorControl.stopEditing()) {
				return;
			}

			if (actionWasTriggereFromPanel(event) && !isActionKeyPanel(false)) {
				return;
			}

			if (doDelete(true) == -1 || getViewModel().isShowDeletedRows()) {
				restoreSelection();
			}
		}
	}

	private final class SaveLayoutAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SaveLayoutAction() {
			super(Labels.saveLayoutLabel());
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			doSaveLayout();
		}
	}

	private final class RefreshAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public RefreshAction() {
			super(Labels.refreshLabel());
			this.putValue(Action.SHORT_DESCRIPTION, Labels.refreshTooltip());
			this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			saveSelection();

			// Ctrl refreshes only the selected rows.
			boolean ctrl = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			if (ctrl) {
				refreshSelected();
			} else {
				doRefresh(true);
			}

			restoreSelection();
			getOptionalJTable().ifPresent(JComponent::requestFocusInWindow);
		}
	}

	private final class ValidateAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ValidateAction() {
			super(Labels.validateLabel());
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			doValidate();
		}
	}

	private final class ValidateFullAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ValidateFullAction() {
			super(Labels.validateFullLabel());
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			doValidateFull();
		}
	}

	private final class HelpAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final URI helpUri;

		public HelpAction(URI helpUri) {
			super("Hilfe");
			this.helpUri = helpUri;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				Desktop.getDesktop().browse(helpUri);
			} catch (IOException exc) {
				Global.err(getViewContext(), "Die URI '" + helpUri + "' kann nicht im Browser angezeigt werden.", exc);
			}
		}
	}

	private final class HistoryAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public HistoryAction() {
			super(Labels.historyLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			if (!EditorControl.stopEditing()) {
				return;
			}

			// Asks for a remark, then historises in a SwingWorker while an indeterminate progress
			// dialog shows. done() writes the result or a failure marker into it.
			String remark = AreaDialog.open(getComponent(), "Historie Bemerkung", 6, 40);
			Cursors.setWaitCursor(getComponent());
			ProgressDialog<Void> processDialog = new ProgressDialog<>(getTitle() + " Historisierung");
			processDialog.getProgressBar().setIndeterminate(true);
			new HistoryActionWorker(processDialog, remark).execute();

			Utilities.centerDialogToReference(processDialog, getComponent());
			processDialog.setVisible(true);
		}

		/**
		 * Führt {@link SimpleViewPanel#doHistoryInternal(String)} im Hintergrund aus und zeigt das Ergebnis im Fortschrittsdialog an.
		 */
		private final class HistoryActionWorker extends SwingWorker<HistoryResult, Object> {

			private final ProgressDialog<Void> processDialog;
			private final String remark;

			protected HistoryActionWorker(ProgressDialog<Void> processDialog, String remark) {
				this.processDialog = processDialog;
				this.remark = remark;
			}

			@Override
			protected HistoryResult doInBackground() {
				return doHistoryInternal(remark);
			}

			@Override
			protected void done() {
				// get() rethrows worker failures as ExecutionException. The bar then turns into an
				// error marker that shows the message when clicked. finally always fills the bar
				// and enables OK.
				try {
					HistoryResult historyResult = get();

					int processedRows = historyResult.processedRows();
					if (processedRows > 0) {
						String msg = processedRows + " Objekt" + (processedRows > 1 ? "e" : "") + " historisiert.";
						processDialog.getTaskOutput().append(msg);
					}
					if (historyResult.histNr() != null) {
						// %n in formatted puts a line separator before the number.
						processDialog.getTaskOutput().append("%nHistorie-Nr. %d".formatted(historyResult.histNr()));
					}
				} catch (InterruptedException ignored) {
					Loggers.logIgnoredThrowable(logger, ignored);
				} catch (ExecutionException exc) {
					String msg = "Die Historisierung ist fehlgeschlagen!";
					logger.error(msg, exc);
					processDialog.getTaskOutput().append(msg);
					processDialog.getProgressBar().setUI(new BasicProgressBarUI() {

						@Override
						protected Color getSelectionBackground() {
							return Color.BLACK;
						}

						@Override
						protected Color getSelectionForeground() {
							return Color.BLACK;
						}
					});
					processDialog.getProgressBar().setIndeterminate(false);
					processDialog.getProgressBar().setStringPainted(true);
					processDialog.getProgressBar().setForeground(Color.PINK);
					processDialog.getProgressBar().setString(processDialog.getTitle() + " fehlgeschlagen!");
					processDialog.getProgressBar().addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent event) {
							JOptionPanes.showErrorDialog(processDialog, exc.getMessage(), "Achtung", exc);
						}
					});
				} finally {
					processDialog.getProgressBar().setIndeterminate(false);
					processDialog.getProgressBar().setValue(processDialog.getProgressBar().getMaximum());
					processDialog.getOkAction().setEnabled(true);
					Cursors.setDefaultCursor(getComponent());
				}
			}
		}
	}


    private final class ExpertAction extends AbstractAction {

        private static final long serialVersionUID = 1L;
        private final ExpertLevel.Level expertLevel;

        public ExpertAction(final ExpertLevel.Level expertLevel) {
            super(expertLevel.getLabel());
            this.expertLevel = expertLevel;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Stores the level's bit mask. When started from a submenu item, the submenu gets the
            // new level's text.
            if (!EditorControl.stopEditing()) {
                return;
            }
            getViewDesc().setExpertLevel(expertLevel.getBitMask());
            if (event.getSource() instanceof JMenuItem) {
                final JMenuItem menuItem = (JMenuItem) event.getSource();
                if (menuItem.getParent() instanceof JPopupMenu) {
                    final JPopupMenu parentMenu = (JPopupMenu) menuItem.getParent();
                    if (parentMenu.getInvoker() instanceof JMenu) {
                        final JMenu menuInvoker = (JMenu) parentMenu.getInvoker();
                        ViewPanels.setMenuText(menuInvoker, ExpertLevel.Level.forBitMask(getViewDesc().getExpertLevel()));
                    }
                }
            }
        }
    }


    private final class LinkButtonAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public LinkButtonAction(final String label) {
            super(label);
            // Links start disabled on views that are not editable.
            boolean accessDenied = !getViewDesc().isEditable();
            setEnabled(!accessDenied);
        }

        @Override
        public void setEnabled(final boolean enabled) {
            logger.atTrace()
                    .setMessage("About to {} {}.")
                    .addArgument(() -> enabled ? "enable" : "disable")
                    .addArgument(this)
                    .log();
            super.setEnabled(enabled);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // The second event of a double click is ignored. The command is usually the link
            // index. A non-numeric command, such as a label, opens every link whose button label
            // equals it, without Ctrl.
            boolean controlDown = false;
            if (event.getSource() instanceof CtrlButton) {
                final CtrlButton button = (CtrlButton) event.getSource();
                if (button.isDoubleClick()) {
                    // Ignore the second action event of a double click.
                    return;
                }
                controlDown = button.isControlDown();
            }
            try {
                int detailIndex = Integer.parseInt(event.getActionCommand());
                final LinkDesc detailLinkDesc = myLinkDesc[detailIndex];
                openDialog(detailLinkDesc, controlDown);
            } catch (NumberFormatException exc) {
                Loggers.logHandledThrowable(logger, exc);
                if (myLinkDesc == null) {
                    return;
                }
                final String cmd = event.getActionCommand();
                for (LinkDesc linkDesc : myLinkDesc) {
                    if (Objects.equals(cmd, linkDesc.buttonLabel)) {
                        openDialog(linkDesc, false);
                    }
                }
            }
        }

        void openDialog(LinkDesc linkDesc, boolean controlDown) {
            // Type 0 opens a custom controller, types 6, 8 and 10 a link dialog, and all other
            // types a detail frame.
            switch (linkDesc.linkType) {
                case 0:
                    openCustomLinkDialog(linkDesc);
                    break;
                case 6:
                case 8:
                case 10:
                    openLinkDialog(linkDesc);
                    break;
                default:
                    detailButtonAction(linkDesc, controlDown, null);
                    break;
            }
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("name", getValue("Name"))
                    .toString();
        }
    }


    private final class SaveAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public SaveAction() {

            super(Labels.saveLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // A refused editor stop shows an error and saves nothing.
            if (!EditorControl.stopEditing()) {
                JOptionPane.showMessageDialog(
                        getComponent(),
                        "Die Daten konnten nicht gespeichert werden!\nBitte Eingabe korrigieren.",
                        "Daten nicht gespeichert",
                        JOptionPane.ERROR_MESSAGE
                );
                return;
            }
            // Focus moves to the table, or up the focus cycle without one, before the commit.
            getOptionalJTable()
                    .ifPresentOrElse(
                            JComponent::requestFocusInWindow,
                            SimpleViewPanel.this::transferFocusUpCycle
                    );
            try {
                doCommitOnTopPanel();
            } catch (CommitCanceledException exc) {
                Loggers.logIgnoredThrowable(logger, exc);
            }
        }
    }

    /**
     * Commits the outermost view panel of the same frame or dialog, so nested details are stored
     * with it. Without one this panel commits.
     */
    private void doCommitOnTopPanel() {
        ViewPanel topPanel = getTopPanel();
        doCommitOnPanel(topPanel == null ? this : topPanel);
    }

    private static void doCommitOnPanel(ViewPanel panelToSave) {
        panelToSave.doCommit();
    }
}
