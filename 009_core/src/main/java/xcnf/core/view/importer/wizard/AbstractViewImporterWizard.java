/*
 * Runs an import into a view through a modal import wizard dialog. doImport parses an option
 * string, creates fresh properties, builds the dialog with a default profile, target metadata and
 * an output format factory, and blocks until the dialog closes. It then calls doAfterFinished on a
 * finished status, remembers the chosen file name for the next run and stores a Result whose
 * properties getImportIndex later turns into column assignments. The anonymous dialog subclass
 * selects and saves profiles through generated view dialogs and loads dictionaries, caching them
 * per dialog, with their maps built lazily on first use.
 */
package xcnf.core.view.importer.wizard;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import ixrevel.io.DataObjectMetaData;
import ixrevel.ui.importwizard.AbstractImportWizardPanel;
import ixrevel.ui.importwizard.Dictionary;
import ixrevel.ui.importwizard.ImportWizardDialog;
import ixrevel.ui.importwizard.Profile;
import ixrevel.ui.importwizard.ProfileChooserWizardPanel;
import ixrevel.util.map.MatchMap;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.Configurables;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.SwingUtilities;
import xcnf.core.util.QueryMap;
import xcnf.core.util.ViewMap;
import xcnf.core.view.CompoundViewDescModifier;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.OkCancelCmdPanel;

/**
 * Abstract import wizard.
 */
public abstract class AbstractViewImporterWizard implements Importer, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractViewImporterWizard.class);

    /**
     * Per-thread copy of the configured double format.
     */
    static final ThreadLocal<NumberFormat> THREAD_LOCAL_NUMBER_FORMAT = ThreadLocal.withInitial(() -> (NumberFormat) XCNFSettings.getInstance().createDoubleFormat().clone());

    /**
     * DateFormat instances are not thread-safe, so each thread gets its own default date-time
     * format.
     */
    static final ThreadLocal<DateFormat> THREAD_LOCAL_DATE_FORMAT = ThreadLocal.withInitial(DateFormat::getDateTimeInstance);

    /**
     * Created anew by every doImport and handed to the wizard dialog; after the dialog closes, the
     * "file.name" and "mappings<n>" entries are read back from it.
     */
    private Properties properties;

    /**
     * Last non-blank file name from a previous import; it seeds "file.name" of the next import so
     * the dialog can start from it.
     */
    private String recentImportFile;

    /**
     * Set to a Result at the end of every doImport; until then getImportIndex throws.
     */
    protected Object importResult;

    /**
     * Replaced by the panel passed to doImport, so it refers to the latest import's panel from
     * then on.
     */
    private ViewPanel viewPanel;

    /**
     * Passed to the dialog as the multi-field-assignment switch; the "-multi" option sets it to
     * true, and doImport never sets it back to false.
     */
    @ConfigurableField(editor = EditorBoolean.class,
            optional = true, jsonField = "multi",
            label = "Mehrfach-Import: ", description = "Zusätzliche Feldzuordnungsprofile für Mehrfach-Import."
    )
    @EditorBoolean.EdOptsBool
    private boolean multi;

    /**
     * When null, doImport uses a newly created default profile instead of reading a stored one.
     */
    @ConfigurableField(editor = EditorString.class,
            optional = true, jsonField = "importProfileName",
            label = "Import Profil: ", description = "Voreingestelltes Import Profil."
    )
    @EditorString.EdOptsString(dfltIsNull = true)
    private String importProfileName;

    /**
     * When null, the layout profile of the target view context is used (see
     * layoutProfileIdForImport).
     */
    @ConfigurableField(editor = EditorString.class,
            optional = true, jsonField = "layoutProfileId",
            label = "Layout Profil Id: ", description = "Layout Profil Id für vorgebenes Import Profil, sofern abweichend vom Benutzer Layout Profil."
    )
    @EditorString.EdOptsString(dfltIsNull = true)
    private String layoutProfileId;

    protected AbstractViewImporterWizard(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    /**
     * @return source view panel to import from
     */
    public final ViewPanel getViewPanel() {
        return this.viewPanel;
    }

    /**
     * @return target view panel to import into
     */
    public ViewPanel getTargetViewPanel() {
        // Every target lookup in doImport and in the dialog goes through this method, so
        // overriding it redirects the import; the profile chooser still filters by the source
        // panel's view name.
        return getViewPanel();
    }

    /**
     * Called once per doImport with the target view model; the factory is handed to the wizard
     * dialog.
     */
    protected abstract ViewOutputDataFormatFactory makeViewOutputDataFormatFactory(ViewModel viewModel);

    /**
     * Invoked only when the dialog reports status 1; other outcomes skip it.
     */
    protected abstract void doAfterFinished(ViewModel viewModel);

    /**
     * Returns a copy so callers cannot alter the properties shared with the dialog and the Result;
     * properties is only set once doImport has run.
     */
    protected final Properties getProperties() {
        return (Properties) properties.clone();
    }

    @Override
    public void doImport(@Deprecated(since = "11.1", forRemoval = true) ViewPanel viewPanel,
            @Deprecated(since = "11.1", forRemoval = true) String params) {
        // The passed panel replaces the stored one for this and every later call.
        this.viewPanel = viewPanel;
        // Splits on a single whitespace character only when an even number of double quotes
        // follows it, i.e. outside quotes. Example: -profile "A B" -multi gives -profile, "A B"
        // (quotes kept) and -multi; runs of blanks produce empty tokens, which are dropped, and
        // null params yields no options.
        var splittedParams = Splitter.onPattern("[ \\t\\n\\f\\r\\v](?=([^\"]*\"[^\"]*\")*[^\"]*$)").omitEmptyStrings().split(Strings.nullToEmpty(params)).iterator();
        while (splittedParams.hasNext()) {
            var option = splittedParams.next();
            // Options that take a value consume the next token; if it is missing, an
            // IllegalArgumentException is thrown before any dialog is built. Unknown options are
            // only logged.
            switch (option) {
                case "-multi":
                    this.multi = true;
                    break;
                case "-profile":
                    if (!splittedParams.hasNext()) {
                        throw new IllegalArgumentException("missing profile name");
                    }
                    this.importProfileName = splittedParams.next();
                    break;
                case "-layout-profile-id":
                    if (!splittedParams.hasNext()) {
                        throw new IllegalArgumentException("missing layout profile id");
                    }
                    this.layoutProfileId = splittedParams.next();
                    break;
                default:
                    LOG.warn("unsupported import option encountered: {}", option);
            }
        }
        // Fresh properties per run, so only the remembered file name carries over from one import
        // to the next.
        this.properties = new Properties();
        if (this.recentImportFile != null) {
            this.properties.setProperty("file.name", this.recentImportFile);
        }
        // owner may be null; createImportWizardDialog then falls back to the main frame.
        var owner = SwingUtilities.getWindow(getTargetViewPanel().getComponent());
        var wizardDialog = createImportWizardDialog(owner);
        // Placeholders in strings the dialog resolves are expanded against the target view
        // context.
        wizardDialog.setPropertyResolver(stringToReplace -> ViewContexts.expandProperty(getTargetViewPanel().getViewContext(), stringToReplace));
        var defaultProfile = importProfileName == null ? ImportProfiles.newDefaultImportProfile() : ImportProfiles.readImportProfile(getTargetViewPanel().getViewContext(), getTargetViewPanel().getViewName(), importProfileName, layoutProfileIdForImport());
        wizardDialog.setDefaultProfile(defaultProfile);
        var targetMetaData = makeTargetMetaData(getTargetViewPanel().getViewModel());
        wizardDialog.setTargetMetaData(targetMetaData);
        var outDataFormatFactory = makeViewOutputDataFormatFactory(getTargetViewPanel().getViewModel());
        wizardDialog.setOutputDataFormatFactory(outDataFormatFactory);
        xcnf.core.util.Utilities.centerDialogToReference(wizardDialog, getTargetViewPanel().getComponent());
        // The dialog is document-modal, so this call blocks until the user closes the wizard.
        wizardDialog.setVisible(true);
        wizardDialog.dispose();
        // Whatever the status, the file name and Result are still recorded below.
        if (wizardDialog.getStatus() == 1) {
            doAfterFinished(getTargetViewPanel().getViewModel());
        }
        // getProperty with a default never yields null; a blank name keeps the previously
        // remembered file.
        var importFile = properties.getProperty("file.name", "");
        if (importFile != null && !importFile.isBlank()) {
            this.recentImportFile = importFile;
        }
        // The Result keeps the same properties object the dialog filled, not a copy.
        this.importResult = new Result(targetMetaData, this.properties);
    }

    private String layoutProfileIdForImport() {
        return this.layoutProfileId == null ? ViewContexts.getLayoutProfileFor(getTargetViewPanel().getViewContext()) : this.layoutProfileId;
    }

    /**
     * Creates a import wizard dialog by specifying start panel class.
     *
     * @param owner import wizard dialog owner
     * @return import wizard dialog
     */
    protected ImportWizardDialog createImportWizardDialog(Window owner) {
        // this.properties is passed to the dialog constructor, so it must already be assigned, as
        // doImport does beforehand.
        return new ImportWizardDialog(owner == null ? Global.getMainFrame() : owner, Dialog.ModalityType.DOCUMENT_MODAL,
                this.properties, getImportWizardDialogStartPanelClass()) {

            private static final long serialVersionUID = 1L;
            private static final String DICT_VIEW_NAME = "XCNF_DICT";
            // Dictionaries by id string, kept only for the lifetime of this dialog instance; both
            // selection and loading consult it first.
            private final Map<String, Dictionary> dictCache = new HashMap<>();

            {
                // Instance initializer runs after the superclass constructor, applying the
                // configured multi flag to the new dialog.
                setMultiFieldAssignmentEnabled(AbstractViewImporterWizard.this.multi);
            }

            @Override
            protected DateFormat getDateFormat() {
                return THREAD_LOCAL_DATE_FORMAT.get();
            }

            @Override
            protected NumberFormat getNumberFormat() {
                return THREAD_LOCAL_NUMBER_FORMAT.get();
            }

            // Shows the profile view restricted to the source view's name, with an OK/Cancel
            // command panel and an import action for profiles; returns the profile restored from
            // the selected row on OK (option 1), otherwise null.
            @Override
            protected final Profile showSelectProfileDialog(Component parentComponent) {
                var generator = ViewDialogGenerator.generator(getTargetViewPanel().getViewContext());
                generator.viewName("XCNF_GENERIC_IMPORT_PROFILE");
                generator.andWhere("PARAM.VIEW_NAME='" + AbstractViewImporterWizard.this.viewPanel.getViewName() + "'");
                generator.setCmdPanel(OkCancelCmdPanel.class, "");
                generator.setPanelType(XcnfGenericImportProfileViewPanel.class.getName(), AbstractViewImporterWizard.this.viewPanel.getViewName());
                generator.viewModifier(CompoundViewDescModifier.of(
                        new SimpleViewDescModifier("insertButton %d importButton %d exportButton %d".formatted(0, 3, 3)),
                        (viewContext, viewDesc) -> viewDesc.setImportAction(Configurables.defaultSpecificationOf(XcnfGenericImportProfileImporter.class))
                ));
                var viewDialog = generator.makeViewDialog(SwingUtilities.getWindow(parentComponent), true, false);
                var dialogPanel = viewDialog.getViewPanel();
                dialogPanel.start();
                xcnf.core.util.Utilities.centerDialogToReference(viewDialog, parentComponent);
                viewDialog.setVisible(true);
                viewDialog.dispose();
                // The cast holds because the command panel class was set to OkCancelCmdPanel when
                // the dialog was generated.
                var cmdPanel = (OkCancelCmdPanel) dialogPanel.getCmdPanel();
                if (cmdPanel.getOption() == 1) {
                    return XcnfGenericImportProfiles.restoreProfileFromSelectedRowOf(dialogPanel);
                }
                return null;
            }

            @Override
            protected boolean doSaveProfile(Profile profile) {
                // Profiles are stored under the target view's context and name; the boolean result
                // is passed straight back to the dialog.
                return XcnfGenericImportProfiles.saveProfile(getTargetViewPanel().getViewContext(), getTargetViewPanel().getViewName(), profile);
            }

            // Lets the user pick one dictionary row in single-selection mode; on OK with a
            // selected row it returns the cached dictionary for that row's DICT_NR or builds and
            // caches a new one, otherwise null.
            @Override
            protected Dictionary showSelectDictionaryDialog(Component parentComponent) {
                Dictionary result = null;
                var generator = ViewDialogGenerator.generator(getTargetViewPanel().getViewContext());
                generator.viewName(DICT_VIEW_NAME);
                generator.setCmdPanel(OkCancelCmdPanel.class, "");
                var viewDialog = generator.makeViewDialog(SwingUtilities.getWindow(parentComponent), true, false);
                var dialogPanel = viewDialog.getViewPanel();
                dialogPanel.getOptionalJTable().ifPresent(table -> table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION));
                dialogPanel.start();
                viewDialog.setVisible(true);
                viewDialog.dispose();
                var cmdPanel = (OkCancelCmdPanel) dialogPanel.getCmdPanel();
                if (cmdPanel.getOption() == 1) {
                    int selectedRow = ViewPanels.selectedModelRowOf(dialogPanel);
                    // selectedModelRowOf gives -1 when no row is selected, and the method then
                    // returns null.
                    if (selectedRow != -1) {
                        var viewModel = dialogPanel.getViewModel();
                        var dictNr = ViewModels.getValueAt(viewModel, selectedRow, "DICT_NR");
                        result = this.dictCache.get(String.valueOf(dictNr));
                        if (null == result) {
                            result = makeDictionary(viewModel, selectedRow);
                            this.dictCache.put(dictNr.toString(), result);
                        }
                    }
                }
                return result;
            }

            // Loads a dictionary by id, reusing the cache keyed by the id exactly as given; the
            // database is queried only on a cache miss.
            @Override
            public Dictionary doLoadDictionary(String id) {
                Dictionary result = this.dictCache.get(id);
                if (null == result) {
                    // The id is normalised to a plain number before it goes into the where clause,
                    // e.g. " 1E+2 " becomes "100"; a null or non-numeric id yields null after a
                    // warning.
                    var dictNrLiteral = dictNrLiteralOf(id);
                    if (dictNrLiteral == null) {
                        LOG.warn("invalid dictionary id encountered: {}", id);
                        return null;
                    }
                    var viewModel = ViewModelGenerator.generator(getTargetViewPanel().getViewContext())
                            .viewName(DICT_VIEW_NAME)
                            .where("DICT_NR=" + dictNrLiteral)
                            .generateViewModel();
                    // Zero or several matching rows return null and cache nothing, so the next
                    // call queries again.
                    if (viewModel.getRowCount() == 1) {
                        result = makeDictionary(viewModel, 0);
                        this.dictCache.put(id, result);
                    }
                }
                return result;
            }

            private String dictNrLiteralOf(String id) {
                if (id == null) {
                    return null;
                }
                try {
                    return new BigDecimal(id.strip()).toPlainString();
                } catch (NumberFormatException e) {
                    return null;
                }
            }

            // Reads the row's settings once; the map itself is built on the first getMap call and
            // then reused through the memoizing supplier.
            private Dictionary<Object, Object> makeDictionary(ViewModel viewModel, int rowIndex) {
                var dictionaryId = ViewModels.getValueAt(viewModel, rowIndex, "DICT_NR");
                var title = ViewModels.getValueAt(viewModel, rowIndex, "NAME", String.class);
                var regex = ViewModels.getValueAt(viewModel, rowIndex, "REGEX", Boolean.class);
                var cached = ViewModels.getValueAt(viewModel, rowIndex, "CACHED", Boolean.class);
                var lazy = ViewModels.getValueAt(viewModel, rowIndex, "LAZY", Boolean.class);
                var query = ViewModels.<String>getValueAt(viewModel, rowIndex, "QUERY", String.class);
                return new Dictionary<>() {
                    private final Supplier<Map<Object, Object>> mapSupplier = Suppliers.memoize(() -> {
                        Map<Object, Object> mapValue;
                        // Regex dictionaries get a MatchMap as backing map, cached ones a HashMap,
                        // and the rest no backing map at all.
                        if (regex) {
                            mapValue = new MatchMap();
                        } else if (cached) {
                            mapValue = new HashMap<>();
                        } else {
                            mapValue = null;
                        }
                        Map<Object, Object> resultMap;
                        // Without a query, entries come from XCNF_DICT_ITEM rows of this
                        // dictionary, keyed by IKEY with values from IVAL; otherwise the stored
                        // query supplies them.
                        if (null == query) {
                            var dictItemViewName = "XCNF_DICT_ITEM";
                            var whereClause = "DICT_NR=" + dictionaryId;
                            var viewMap = new ViewMap(mapValue, getTargetViewPanel().getViewContext(), dictItemViewName, whereClause, "IKEY", "IVAL");
                            // Regex dictionaries always load eagerly: further down, the wrapper is
                            // dropped and the backing map itself is returned, so no later lookup
                            // could load entries through the wrapper.
                            if (!lazy || regex) {
                                viewMap.loadAll();
                            }
                            resultMap = viewMap;
                        } else {
                            var queryMap = new QueryMap(getTargetViewPanel().getViewContext(), mapValue, query);
                            if (!lazy || regex) {
                                queryMap.loadAll();
                            }
                            resultMap = queryMap;
                        }
                        if (regex) {
                            resultMap = mapValue;
                        }
                        // Callers get a read-only view of whichever map was chosen.
                        return Collections.unmodifiableMap(resultMap);
                    });

                    @Override
                    public String getID() {
                        // Objects.toString turns a null DICT_NR into "null".
                        return Objects.toString(dictionaryId);
                    }

                    @Override
                    public String getTitle() {
                        return title;
                    }

                    @Override
                    public Map<Object, Object> getMap() {
                        return mapSupplier.get();
                    }

                };
            }

        };
    }

    /**
     * Subclasses can override this to start the wizard on another panel; the default begins with
     * profile selection.
     */
    protected Class<? extends AbstractImportWizardPanel> getImportWizardDialogStartPanelClass() {
        return ProfileChooserWizardPanel.class;
    }

    /**
     * loadAssignments interprets only this metadata type; any other type makes it yield empty
     * assignment arrays.
     */
    protected DataObjectMetaData makeTargetMetaData(ViewModel invokerViewModel) {
        return new SimpleViewModelDataObjectMetaData(invokerViewModel);
    }

    /**
     * Parses "mappings" plus suffix as comma-separated name:index tokens and collects the target
     * column of each name whose index is not -1, in token order. Example: "A:0,B:-1,C:2" gives
     * [findColumn(A), findColumn(C)]. A missing key gives an empty Optional; a token without a
     * colon or with a non-integer index throws.
     */
    static Optional<int[]> loadAssignments(Properties props, String suffix, DataObjectMetaData targetMetaData) {
        var mappings = props.getProperty("mappings" + (suffix == null ? "" : suffix));
        if (mappings == null) {
            return Optional.empty();
        }
        if (targetMetaData instanceof SimpleViewModelDataObjectMetaData viewModelDataObjectMetaData) {
            var targetModel = viewModelDataObjectMetaData.getViewModel();
            var ind = new ArrayList<Integer>();
            var splittedMappings = Splitter.on(',').split(mappings);
            for (var token : splittedMappings) {
                var delimx = token.indexOf(':');
                var targetAttributeName = token.substring(0, delimx);
                var index = Integer.parseInt(token.substring(delimx + 1));
                if (index != -1) {
                    ind.add(targetModel.findColumn(targetAttributeName));
                }
            }
            return Optional.of(ind.stream().mapToInt(Integer::intValue).toArray());
        }
        return Optional.of(new int[0]);
    }

    /**
     * Reads "mappings1", "mappings2" and so on until the first missing suffix, one array per
     * profile. Example: with mappings1 and mappings2 present and mappings3 absent, two rows
     * result, and a mappings4 after that gap is never read; a plain "mappings" key is ignored
     * here.
     */
    static int[][] loadAssignments(Properties props, DataObjectMetaData targetMetaData) {
        var list = new ArrayList<int[]>();
        int count = 1;
        while (true) {
            var assignments = loadAssignments(props, String.valueOf(count), targetMetaData);
            if (assignments.isEmpty()) {
                break;
            }
            list.add(assignments.get());
            ++count;
        }
        return list.toArray(int[][]::new);
    }

    /**
     * Only valid after doImport; before that importResult is not a Result and an
     * IllegalArgumentException is thrown.
     */
    @Override
    public int[][] getImportIndex() {
        if (this.importResult instanceof Result result) {
            return loadAssignments(result.props, result.dataObjectMetaData);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Falls back to matching on every column when the model defines no key; e.g. a three-column
     * model without keys gives [0, 1, 2].
     */
    @Override
    public int[] getMatchKey(ViewModel viewModel) {
        var matchKey = viewModel.getKeyIndizes();
        if (matchKey == null || matchKey.length == 0) {
            matchKey = new int[viewModel.getColumnCount()];
            for (int k = 0; k < matchKey.length; ++k) {
                matchKey[k] = k;
            }
        }
        return matchKey;
    }

    /**
     * Pairs the target metadata with the properties filled by the dialog, so column assignments
     * can be derived after the dialog is gone.
     */
    static class Result {

        DataObjectMetaData dataObjectMetaData;

        Properties props;

        Result(DataObjectMetaData dataObjectMetaData, Properties props) {
            this.dataObjectMetaData = dataObjectMetaData;
            this.props = props;
        }

    }

}
