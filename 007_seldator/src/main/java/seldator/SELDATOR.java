/*
 * Runs the editor as one application instance. At start it unpacks or keeps the embedded database,
 * logs in and configures the context menus; after the UI is built, postBuild wires the desktop and
 * postOpen offers to reopen earlier work. Opening a file or starting a new dataset routes by
 * Category: overlapping data is cleared or merged inside cancellable background transactions, then
 * one or two view frames are shown whose file-based panels hold file, category, a file lock and an
 * export-required flag. Saving exports the selected panel's model to its file in the background.
 * saveState mirrors file path and pending-export category into context variables, which
 * openRecentFile reads back at the next start.
 */
package seldator;

import de.priletia.uis.gwdb.xcnfext.editor.EditorTransfer;
import de.priletia.uis.gwdb.xcnfext.editor.EditorTransfer.Category;
import de.priletia.uis.gwdb.xcnfext.editor.EditorTransferProperties;
import de.priletia.uis.gwdb.xcnfext.editor.EditorXDEImporter;
import de.priletia.uis.gwdb.xcnfext.editor.FileBasedViewPanel;
import de.priletia.uis.gwdb.xcnfext.editor.SeldatorEnvironment;
import de.priletia.uis.gwdb.xcnfext.editor.NegativeKeyValueGenerator;
import de.priletia.uis.gwdb.xcnfext.editor.XCNFSaveAction;
import de.priletia.uis.gwdb.xcnfext.editor.XDEExportConfig;
import de.priletia.uis.seldator.h2.H2DatabaseResources;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.util.FileUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.function.Function;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XApplicationModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFProperties;
import xcnf.core.swing.Cancellable;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.export.ExportFileDialog;
import xcnf.core.view.export.ExportOpenFileDialog;
import xcnf.core.view.export.ExportSaveFileDialog;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.menu.ActionEntry;
import xcnf.core.view.panel.menu.ContextMenuEntry;
import xcnf.core.view.panel.menu.CrossTableMenu;
import xcnf.core.view.panel.menu.ExpertMenu;
import xcnf.core.view.panel.menu.LinkEntries;
import xcnf.core.view.panel.menu.Separator;
import xcnf.core.view.panel.menu.SubMenuEntry;
import xcnf.core.xml.XMLElementHandler;

import alriren.app.ApplicationException;
import alriren.build.Builder;
import alriren.swing.WindowsListManager;

/**
 * Fields are filled in stages: context by init, and mainframe, windowsListManager and the real
 * title by postBuild. Most instance methods therefore assume both have run.
 */
public final class SELDATOR extends XApplicationModel {
  private static final Logger LOGGER = LoggerFactory.getLogger(SELDATOR.class);
  /**
   * Built during class loading, so the constructor runs before main; the steps that can fail are
   * deferred to init, called from start.
   */
  private static final SELDATOR SINGLETON = new SELDATOR();

  /**
   * Parent id under which createViewFrame asks the generator for view frames.
   */
  private static final String VIEW_PARENT_ID = "SELDATOR";
  private static final String VIEW_NAME_MST = "GW_MST_GESAMT";
  private static final String VIEW_NAME_EWS = "GW_MO_EWS";
  private static final String VIEW_NAME_MW = "GW_MO";
  private static final String VIEW_NAME_PARAM = "GW_PARAMLISTE_EDITOR";
  private static final String VARIABLE_RECENT_FILE = "SELDATOR_RECENT_FILE";
  private static final String VARIABLE_RECENT_PAR_FILE = "SELDATOR_RECENT_PAR_FILE";
  private static final String VARIABLE_RECENT_CATEGORY = "SELDATOR_RECENT_CATEGORY";
  private static final String VARIABLE_RECENT_PAR_CATEGORY = "SELDATOR_RECENT_PAR_CATEGORY";

  /**
   * saveState creates any of these variables that are missing before writing. The PAR pair is used
   * for the PARAM category and the other pair for every other category.
   */
  private static final String[] VARIABLES = {
      VARIABLE_RECENT_FILE,
      VARIABLE_RECENT_PAR_FILE,
      VARIABLE_RECENT_CATEGORY,
      VARIABLE_RECENT_PAR_CATEGORY};

  /**
   * Only panels showing one of these views can be saved, locked or exported; supportsSave tests
   * membership in this list.
   */
  private static final List<String> VIEWS_FOR_SAVE = Arrays.asList(
      VIEW_NAME_MST,
      VIEW_NAME_EWS,
      VIEW_NAME_MW,
      VIEW_NAME_PARAM);

  /**
   * Set by a successful login in init and never null afterwards, because init throws when the
   * login returns null.
   */
  private ViewContext context;
  /**
   * Null until postBuild assigns the builder's application frame; the constructor's initXFW call
   * passes this null value.
   */
  private JFrame mainframe;
  /**
   * Replaced in postBuild by the builder's title property; the AppInstance created in initXFW
   * reads this field on every call.
   */
  private String title = "GWDB-Editor";
  private WindowsListManager windowsListManager;
  /**
   * Created lazily by the first non-PARAM isExportAllowed call and reused for later checks, which
   * only refresh it.
   */
  private ViewDialog exportProblemsDialog;
  /**
   * Last failure recorded by exportData. close resets it before closing frames and reads it
   * afterwards to offer quitting anyway.
   */
  private Throwable exportDataError;
  /**
   * saveData uses this action to commit pending edits on the panel's visible tab before exporting.
   */
  private final XCNFSaveAction mSaveAction = new XCNFSaveAction();
  /**
   * Build date of the embedded database resources, read in init. exportData writes it into the
   * export properties when it is present.
   */
  private Optional<Date> mDBResourceBuilddate = Optional.empty();
  /**
   * True only while initNew runs. During that time isExportAllowed allows the first save even when
   * the user picks OK in the problems dialog instead of continuing.
   */
  private boolean mIgnoreExportErrors;

  /**
   * Constructor for main application class.
   * <p>
   * This class is instantiated once as the static singleton. At this point UI 
   * elements are not ready yet. The {@link #init()} method with further 
   * initialization actions is invoked later when the application is started 
   * by the static {@link #main} method.
   */
  private SELDATOR() {
    // Registers the app instance before any UI exists. postBuild calls initXFW again once the main
    // frame and the real title are known.
    initXFW();
    
    final Package pkg = this.getClass().getPackage();
    String implementationVersion = pkg.getImplementationVersion();
    // getImplementationVersion returns null when the package manifest carries no version, so
    // SNAPSHOT is published instead.
    System.setProperty("implementation.version", implementationVersion == null ? "SNAPSHOT" : implementationVersion);
  }
  
  private void initXFW() {
    // On the first call from the constructor, mainframe is still null and title still holds its
    // default.
    Functions.init(mainframe, title);
    AppInstance.setInstance(new AppInstance() {
      @Override
      public String getTitle() {
        // Reads the field at call time, so the title set later in postBuild is returned.
        return SELDATOR.this.title;
      }
    });
  }

  /**
   * Application initialization method.
   * <p>
   * This method is invoked at the start of the application, before the UI 
   * elements are created.
   * @return An instance of the main application class.
   * @throws ApplicationException if the database cannot be prepared or the login fails.
   */
  private SELDATOR init() throws ApplicationException {
    try {
      // Runs before the login below, so the xcnf.jdbc.url system property already points at the
      // prepared database directory.
      prepareDatabase(true);
      mDBResourceBuilddate = H2DatabaseResources.getBuilddate();
      // Formats the date with SimpleDateFormat's default locale pattern; an empty string is
      // published when no build date is known.
      System.setProperty("seldator.db.builddate", mDBResourceBuilddate.isPresent() ? 
          new SimpleDateFormat().format(mDBResourceBuilddate.get()) : ""
      );
    } catch (IOException exc) {
      throw new ApplicationException(exc);
    }
    // UI defaults are set here, before the builder creates any Swing components.
    UIManager.put("swing.boldMetal", Boolean.FALSE);
    UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
    final XCNFSettingsConfigurator configurator = XCNFSettings.configurator()
      .fullScreen(false)
      .wildcard(XCNFSettingsConfigurator.Wildcard.ASTERIKS)
      .crossTable(false);
    // Entries appear in this order; each Separator splits groups, and the settings actions are
    // gathered in one submenu.
    final ContextMenuEntry[] contextMenuEntries = {
      ActionEntry.of(ActionType.INSERT),
      ActionEntry.of(ActionType.DELETE),
      ActionEntry.of(ActionType.VALIDATE),
      ActionEntry.of(ActionType.REFRESH),
      Separator.of(),
      ActionEntry.of(ActionType.COPY),
      ActionEntry.of(ActionType.PASTE),
      ActionEntry.of(ActionType.INSERT_COPY),
      ActionEntry.of(ActionType.MULTIPLE_EDIT),
      Separator.of(),
      ActionEntry.of(ActionType.SORT),
      ActionEntry.of(ActionType.UP),
      ActionEntry.of(ActionType.DOWN),
      ActionEntry.of(ActionType.SELECT),
      Separator.of(),
      ActionEntry.of(ActionType.EXPORT),
      ActionEntry.of(ActionType.XLSX_EXPORT),
      ActionEntry.of(ActionType.IMPORT),
      CrossTableMenu.of(),
      Separator.of(),
      SubMenuEntry.of("Einstellungen",
        ActionEntry.of(ActionType.CONFIG_TABLE),
        ActionEntry.of(ActionType.CONFIG_FILTER),
        ActionEntry.of(ActionType.CONFIG_MASK),
        ActionEntry.of(ActionType.CONFIG_SELECT),
        ActionEntry.of(ActionType.COLUMNS_OPTIMAL),
        ActionEntry.of(ActionType.SAVE_LAYOUT),
        ActionEntry.of(ActionType.LOAD_LAYOUT),
        ActionEntry.of(ActionType.DELETE_LAYOUT)),
      Separator.of(),
      LinkEntries.of(),
      Separator.of(),
      ActionEntry.of(ActionType.HELP),
      ActionEntry.of(ActionType.OPEN),
      ActionEntry.of(ActionType.RENAME),
      ExpertMenu.of(),
      ActionEntry.of(ActionType.VALIDATE_FULL),
      ActionEntry.of(ActionType.HISTORY)
    };

    configurator.contextMenuEntries(contextMenuEntries).configure();

    // Login parameters come from system properties with fallbacks. A non-numeric xcnf.application
    // throws NumberFormatException, which start reports as a startup failure.
    int application = Integer.parseInt(System.getProperty("xcnf.application", "0"));
    final String user = System.getProperty("xcnf.user", "seldator");
    final String password = System.getProperty("xcnf.password", "PASSWORD_PLACEHOLDER");

    context = XLogin.doLogin(application, user, password);
    
    // A null context means the login failed, so startup is aborted here before any properties are
    // set.
    if (context == null) {
      throw new ApplicationException("Login failed");
    }
    
    // Integer.getInteger yields -1 when xcnf.dienststelle is missing or not a number. The value is
    // stored as text under the property dstid.
    int dienststelle = Integer.getInteger("xcnf.dienststelle", -1);
    XCNFProperties xcnfProperties = context.getInstance(XCNFProperties.class);
    xcnfProperties.setProperty("dstid", Integer.toString(dienststelle));
    // The three release properties are all set to the expression (1=1).
    xcnfProperties.setProperty("gwdb.mst_freigegeben", "(1=1)");
    xcnfProperties.setProperty("gwdb.bdo_freigegeben", "(1=1)");
    xcnfProperties.setProperty("gwdb.dep_freigegeben", "(1=1)");

    return this;
  }

  public static void main(String[] args) {
    SINGLETON.start();
  }

  /**
   * Any Throwable from init or open is shown together with a hint that another instance may
   * already be running, and the process then exits with FAULT.
   */
  private void start() {
    try {
      init();
      open();
    } catch (Throwable failure) {
      String msg = "Es ist ein schwerwiegender Fehler beim Start aufgetreten.";
      msg += "\nBitte stellen Sie auch sicher, dass dieses Programm nicht bereits gestartet ist.";
      SELDATORErrorHandler.handle(msg, failure);
      exit(Global.ExitType.FAULT);
    }
  }

  public static SELDATOR getSingleton() {
    return SINGLETON;
  }

  @Override
  protected ViewContext getViewContext() {
    return context;
  }

  @Override
  public URL getUI() {
    // Resolved relative to the seldator package; a missing resource fails fast with
    // IllegalArgumentException instead of returning null.
    final String resource = "seldator.xml";
    final URL url = SELDATOR.class.getResource(resource);
    if (null == url) {
      throw new IllegalArgumentException("No resource with name " + resource + " found for class " + SELDATOR.class.getName());
    }
    return url;
  }

  @Override
  public void postBuild(Builder builder) throws Exception {
    // Installed before any frames are generated, so models generated afterwards use this modifier.
    ViewModelGenerator.systemModifier = new SELDATORModifier();
    // The widget ids desktop and windowsmenu must exist in the UI description; the casts fail with
    // ClassCastException on other widget types.
    final JDesktopPane desktop = (JDesktopPane) builder.widgetAt("desktop");
    setWorkspaceManager(new DesktopWorkspaceManager(desktop));
    final JMenu windowsmenu = (JMenu) builder.widgetAt("windowsmenu");
    this.windowsListManager = new WindowsListManager(desktop, windowsmenu).init();
    mainframe = (JFrame) builder().getAppFrame();
    Global.setMainFrame(mainframe);
    XcnfInternalFrame.setDesktop(desktop);
    // Title and main frame are only known now, so initXFW is called again to hand both to
    // Functions and to the app instance.
    title = builder.getProperty("title");
    SeldatorEnvironment.getInstance().registerSeldatorApplication(this);
    initXFW();
    showInfoFrame();
  }

  @Override
  public void postOpen(Builder builder) {
    // Each recovery check has its own try, so a failure in the general check still lets the
    // parameter list check run.
    try {
      openRecentFile(VARIABLE_RECENT_CATEGORY, VARIABLE_RECENT_FILE);
    } catch (Exception exc) {
      SELDATORErrorHandler.handle(exc);
    }
    try {
      // When the parameter list was not reopened, its remembered file and category are cleared;
      // the general pair is not cleared here.
      if (!openRecentFile(VARIABLE_RECENT_PAR_CATEGORY, VARIABLE_RECENT_PAR_FILE)) {
        clearRecentFile(VARIABLE_RECENT_PAR_CATEGORY, VARIABLE_RECENT_PAR_FILE);
      }
    } catch (Exception exc) {
      SELDATORErrorHandler.handle(exc);
    }
  }

  /**
   * Closes frames in desktop order and returns false at the first vetoed close, leaving the rest
   * open. An exception from one frame is reported and the loop goes on.
   */
  public boolean closeAll() {
    LOGGER.info("closeAll");
    JInternalFrame[] frames = this.getWorkspaceManager().getDesktop().getAllFrames();
    for (JInternalFrame frame : frames) {
      try {
        if (!closeFrame(frame)) {
          return false;
        }
      } catch (Throwable discontinue) {
        SELDATORErrorHandler.handle(discontinue);
      }
    }
    return true;
  }

  /**
   * Returns true when nothing is selected or the close succeeded, and false only on a veto. An
   * exception is reported and also counts as true.
   */
  public boolean closeSelected() {
    try {
      JInternalFrame frame = XcnfInternalFrame.getDesktop().getSelectedFrame();
      if (frame == null) {
        return true;
      }
      if (closeFrame(frame)) {
        return true;
      }
      return false;
    } catch (Throwable discontinue) {
      SELDATORErrorHandler.handle(discontinue);
      return true;
    }
  }

  /**
   * Non-closable frames count as closed. The frame is de-iconified and raised before setClosed; a
   * PropertyVetoException from either setIcon or setClosed yields false.
   */
  private boolean closeFrame(JInternalFrame frame) {
    if (frame.isClosable()) {
      try {
        frame.setIcon(false);
        frame.toFront();
        frame.setClosed(true);
      } catch (PropertyVetoException discontinue) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void close() {
    // Reset so that only export errors raised while closing the frames below are seen afterwards.
    exportDataError = null;
    int option = JOptionPane.showConfirmDialog(mainframe,
            "Möchten Sie die Anwendung wirklich beenden?",
            title,
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE);
    if (option == JOptionPane.YES_OPTION) {
      boolean success = this.closeAll();
      if (success) {
        exit(Global.ExitType.NORMAL);
      }
      // Reached when some frame refused to close. If an export failed during closing, the user can
      // still choose to quit without the data.
      if (exportDataError != null) {
        String message = "Die Daten konnten möglicherweise nicht in die Datei geschrieben werden.";
        message += "\nMöchten Sie die Anwendung trotzdem beenden?";
        option = JOptionPane.showConfirmDialog(mainframe,
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        if (option == JOptionPane.YES_OPTION) {
          exit(Global.ExitType.NORMAL);
        }
      }
    }
  }

  /**
   * Delegates to the manager created in postBuild; calling it before postBuild throws
   * NullPointerException.
   */
  public void arrange() {
    this.windowsListManager.doArrange();
  }

  public void doNewGeothermie() {
    doNew(EditorTransfer.Category.EWS);
  }

  public void doNew() {
    doNew(EditorTransfer.Category.MST);
  }

  public void doNewParamlist() {
    doNew(EditorTransfer.Category.PARAM);
  }

  /**
   * The save-as dialog is queued with invokeLater only when data was prepared, so it runs after
   * the current event finishes opening the frames.
   */
  private void doNew(EditorTransfer.Category cat) {
    try {
      if (prepareAndOpenData(Optional.empty(), cat)) {
        SwingUtilities.invokeLater(this::initNew);
      }
    } catch (Exception exc) {
      SELDATORErrorHandler.handle(exc);
    }
  }

  private void initNew() {
    initNew(Optional.empty());
  }

  /**
   * Asks for a target file for the new dataset. If the user cancels or the save fails, the
   * selected frame is closed again; the finally block always resets mIgnoreExportErrors.
   */
  private void initNew(Optional<File> intialSelectedFile) {
    mIgnoreExportErrors = true;
    try {
      if (!doSaveUnder(intialSelectedFile)) {
        closeSelected();
      }
    } catch (Exception exc) {
      SELDATORErrorHandler.handle(exc);
    } finally {
      mIgnoreExportErrors = false;
    }
  }

  /**
   * Offers only XDE files; a null path means the user cancelled the dialog, and nothing is opened.
   */
  public void doOpen() {
    try {
      ExportOpenFileDialog fileDialog = new ExportOpenFileDialog(context);
      fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
      fileDialog.addChoosableFileFilter(ExportFileDialog.XDE_FILE_FILTER);

      String importFileName = fileDialog.getImportFilePath();

      if (importFileName == null) {
        return;
      }

      File importFile = new File(importFileName);
      checkAndOpenFile(importFile);
    } catch (Exception exc) {
      SELDATORErrorHandler.handle(exc);
    }
  }

  /**
   * checkFile determines the category from the file contents. An invalid file is reported with its
   * own message and nothing is opened.
   */
  private void checkAndOpenFile(File file) throws Exception {
    EditorTransfer.Category cat;

    try {
      cat = EditorTransfer.fromApplication().checkFile(file);
    } catch (Exception ex) {
      SELDATORErrorHandler.handle("Die Datei ist ungültig.", ex);
      return;
    }
    prepareAndOpenData(Optional.of(file), cat);
  }

  /**
   * PARAM goes to the merging parameter list path, MW_AUFTRAG and MW to the order path, and every
   * other category to the default path.
   */
  private boolean prepareAndOpenData(Optional<File> importFile, Category cat) throws Exception {
    if (cat == Category.PARAM) {
      return prepareAndOpenParamlist(importFile, cat);
    }
    if (cat == Category.MW_AUFTRAG || cat == Category.MW) {
      return prepareAndOpenMWAuftrag(importFile, cat);
    }
    return prepareAndOpenDataDefault(importFile, cat);
  }

  /**
   * Closes each frame whose category overlaps the new one; frames of the same category are kept
   * only when their view cannot be saved. A veto returns false before any data is touched.
   */
  private boolean prepareAndOpenDataDefault(Optional<File> importFile, Category cat) throws Exception {
    for (JInternalFrame frame : this.getWorkspaceManager().getDesktop().getAllFrames()) {
      if (frame instanceof ViewFrame) {
        FileBasedViewPanel panel = FileBasedViewPanel.findBase(((ViewFrame) frame).getViewPanel());
        Category otherCat = panel == null ? null : panel.getCategory();
        if (otherCat != null && (cat != otherCat || supportsSave(panel.getViewName())) && cat.overlaps(otherCat)) {
          frame.setIcon(false);
          frame.setSelected(true);
          frame.toFront();
          if (!closeFrame(frame)) {
            return false;
          }
        }
      }
    }
    // One transactional task: cleanData removes the category's existing data, then an importer
    // tuned for empty data loads the file. Without a file only the cleanup runs.
    ViewContexts.CancellableTransactionalTask<Void> transactionalTask = (dataSource, cancellable) -> {
      EditorTransfer transfer = EditorTransfer.fromApplication();
      ViewContext context = getViewContext();
      transfer.cleanData(context, cat);
      if (importFile.isPresent()) {
        EditorXDEImporter importer = new EditorXDEImporter(context);
        transfer.setXDEImporter(importer.optimizeForEmptyData(true));
        transfer.importFile(context, importFile.get());
      }
      return null;
    };
    try {
      // The call returns after the background task ends. A cancellation skips openData and yields
      // false; exportRequired is false because the data matches the file.
      SwingWorkers.doInBackgroundCancellable(ViewContexts.newCancellableTransactionalFunctionOf(getViewContext(), transactionalTask));
      openData(cat, importFile, false);
      return true;
    } catch (CancellationException exc) {
      LOGGER.debug("import canceled", exc);
    }
    return false;
  }

  /**
   * Looks for the first frame already showing PARAM data; if there is none, the default path opens
   * it.
   */
  private boolean prepareAndOpenParamlist(Optional<File> importFile, Category cat) throws Exception {
    ViewFrame foundFrame = null;
    FileBasedViewPanel foundPanel = null;
    for (JInternalFrame frame : this.getWorkspaceManager().getDesktop().getAllFrames()) {
      if ((frame instanceof ViewFrame viewFrame)) {
        FileBasedViewPanel panel = FileBasedViewPanel.findBase(viewFrame.getViewPanel());
        Category otherCat = panel == null ? null : panel.getCategory();
        if (otherCat == cat) {
          foundFrame = viewFrame;
          foundPanel = panel;
          break;
        }
      }
    }
    if (foundFrame == null) {
      return prepareAndOpenDataDefault(importFile, cat);
    }

    foundFrame.setIcon(false);
    foundFrame.setSelected(true);
    foundFrame.toFront();
    // With no file, a parameter list view is already open, so the user decides whether to replace
    // it with an empty one.
    if (!importFile.isPresent()) {
      String message = "Es ist bereits eine Parameterlisten-Ansicht geöffnet, in der Sie neue Parameterlisten erfassen können.";
      message += "\nSoll diese geschlossen und eine neue Parameterlisten-Ansicht geöffnet werden?";
      int res = JOptionPane.showConfirmDialog(mainframe,
              message,
              title,
              JOptionPane.YES_NO_OPTION);
      if (res != JOptionPane.YES_OPTION) {
        return false;
      }

      return res == JOptionPane.YES_OPTION ? prepareAndOpenDataDefault(importFile, cat) : false;
    }

    // The file is read before the frame is closed, so the merged data can be bound to the same
    // file again.
    File currentFile = foundPanel.getFile();
    Object[] message = {
        "Sollen die bereits geladenen Parameterlisten mit dem Inhalt der ausgewählten Datei",
        "    " + importFile.get().getName(),
        "ergänzt werden?"};
    int res = JOptionPane.showConfirmDialog(mainframe,
            message,
            title,
            JOptionPane.YES_NO_CANCEL_OPTION);
    // NO replaces the loaded lists with the file, CANCEL or a vetoed close aborts, and only YES
    // continues to the merge.
    if (res == JOptionPane.NO_OPTION) {
      return prepareAndOpenDataDefault(importFile, cat);
    }
    if (res != JOptionPane.YES_OPTION || !closeFrame(foundFrame)) {
      return false;
    }

    EditorTransfer transfer = EditorTransfer.fromApplication();
    ViewContext context = getViewContext();
    EditorXDEImporter importer = new EditorXDEImporter(context);
    // No cleanup runs here, so the import adds to the loaded data; the importer tolerates columns
    // that are missing in the file.
    transfer.setXDEImporter(importer.setIgnoreMissingColumns(true));
    ViewContexts.CancellableTransactionalTask<Void> importTask = (dataSource, cancellable) -> {
      transfer.importFile(context, importFile.get());
      return null;
    };
    try {
      SwingWorkers.doInBackgroundCancellable(ViewContexts.newCancellableTransactionalFunctionOf(getViewContext(), importTask));
      Optional<File> resultingFile = Optional.ofNullable(currentFile);
      // Reopened with the previous file and exportRequired true, so the merged lists are marked
      // for writing back to that file.
      openData(cat, resultingFile, true);
      final Object[] resultMsg = {
          "Die Parameterlisten wurden ergänzt.",
          "Die Änderungen werden in der bereits geladenen Datei gespeichert.",
          "Um die Datei unverändert zu lassen, verwenden Sie \"Speichern unter\" aus dem Menü."
      };
      // Deferred with invokeLater, so the message is shown after the current event has finished.
      SwingUtilities.invokeLater(() -> {
        JOptionPane.showMessageDialog(mainframe,
            resultMsg,
            title,
            JOptionPane.INFORMATION_MESSAGE);
      });
      return true;
    } catch (CancellationException exc) {
      LOGGER.debug("import canceled", exc);
    }
    return false;
  }

  /**
   * Without a file there is nothing to merge, so the default path opens a new dataset.
   */
  private boolean prepareAndOpenMWAuftrag(Optional<File> importFile, Category cat) throws Exception {
    if (!importFile.isPresent()) {
      return prepareAndOpenDataDefault(importFile, cat);
    }
    // Only changes the messages shown below; cleanup and import run the same way for both MW
    // categories.
    final boolean considerAuftraege = cat == Category.MW_AUFTRAG;

    ViewFrame foundFrame = null;
    FileBasedViewPanel foundPanel = null;
    for (JInternalFrame frame : this.getWorkspaceManager().getDesktop().getAllFrames()) {
      if ((frame instanceof ViewFrame viewFrame)) {
        FileBasedViewPanel panel = FileBasedViewPanel.findBase(viewFrame.getViewPanel());
        Category otherCat = panel == null ? null : panel.getCategory();
        if (otherCat == cat) {
          foundFrame = viewFrame;
          foundPanel = panel;
          break;
        }
      }
    }
    if (foundFrame == null) {
      return prepareAndOpenDataDefault(importFile, cat);
    }
    foundFrame.setIcon(false);
    foundFrame.setSelected(true);
    foundFrame.toFront();

    String detailMsg = "Bereits erfasste Messwerte und Dokumente bleiben erhalten.";
    if (considerAuftraege) {
      detailMsg = "Die beauftragten Parameter werden ersetzt.\n" + detailMsg;
    }
    File currentFile = foundPanel.getFile();
    Object[] message = {
        "Sollen die bereits geladenen Daten mit dem Inhalt der ausgewählten Datei",
        "    " + importFile.get().getName(),
        "ergänzt werden?",
        " ",
        detailMsg};
    int res = JOptionPane.showConfirmDialog(mainframe,
            message,
            title,
            JOptionPane.YES_NO_CANCEL_OPTION);
    if (res == JOptionPane.NO_OPTION) {
      return prepareAndOpenDataDefault(importFile, cat);
    }
    if (res != JOptionPane.YES_OPTION || !closeFrame(foundFrame)) {
      return false;
    }

    EditorTransfer transfer = EditorTransfer.fromApplication();
    ViewContext context = getViewContext();
    // The cleanup gets the import file and runs as its own transaction before the import.
    ViewContexts.CancellableTransactionalTask<Void> cleanTask = (dataSource, cancellable) -> {
      transfer.cleanAuftragsData(context, importFile.get());
      return null;
    };
    // Before each row of view EXP_GW_AUFTRAG is filled in, a non-null AUFTRAG_NR is replaced by
    // the next value of NegativeKeyValueGenerator. Rows of other views and null ids pass through
    // unchanged.
    EditorXDEImporter importer = new EditorXDEImporter(context) {
      @Override
      protected void fillDataIntoModel(Map<String, Object> dataMap) throws XMLElementHandler.XMLHandlingException, IOException {
        if ("EXP_GW_AUFTRAG".equals(modelToFill.getViewDesc().getViewName())) {
          Object id = dataMap.get("AUFTRAG_NR");
          if (id != null) {
            Long mappedID = NegativeKeyValueGenerator.nextValue();
            dataMap.put("AUFTRAG_NR", mappedID);
          }
        }
        super.fillDataIntoModel(dataMap);
      }
    };
    transfer.setXDEImporter(importer);
    ViewContexts.CancellableTransactionalTask<Void> importTask = (dataSource, cancellable) -> {
      transfer.importFile(context, importFile.get());
      return null;
    };
    try {
      // Cleanup and import run one after the other. A cancellation of either throws
      // CancellationException, which skips reopening and the message and returns false.
      SwingWorkers.doInBackgroundCancellable(ViewContexts.newCancellableTransactionalFunctionOf(getViewContext(), cleanTask));
      SwingWorkers.doInBackgroundCancellable(ViewContexts.newCancellableTransactionalFunctionOf(getViewContext(), importTask));
      Optional<File> resultingFile = Optional.ofNullable(currentFile);
      openData(cat, resultingFile, true);
      if (considerAuftraege) {
        detailMsg = "Die Auftragsänderungen wurden übernommen.\nDie beauftragten Parameter wurden ersetzt.";
      } else {
        detailMsg = "Die Daten wurden ergänzt.";
      }
      final Object[] resultMsg = {
          detailMsg,
          "Die Änderungen werden in der bereits geladenen Datei gespeichert.",
          "Um die Datei unverändert zu lassen, verwenden Sie \"Speichern unter\" aus dem Menü."
      };
      SwingUtilities.invokeLater(() -> {
        JOptionPane.showMessageDialog(mainframe,
            resultMsg,
            title,
            JOptionPane.INFORMATION_MESSAGE);
      });
      return true;
    } catch (CancellationException exc) {
      LOGGER.debug("import canceled", exc);
    }
    return false;
  }

  /**
   * Without a file the save-as flow takes over. The file lock is released for the write and taken
   * again in finally, even when saving throws.
   */
  public void doSave() {
    FileBasedViewPanel viewPanel = getPanelToSave();
    if (viewPanel == null) {
      return;
    }
    File file = viewPanel.getFile();
    if (file == null) {
      doSaveUnder();
      return;
    }
    viewPanel.unlockFile();
    try {
      saveData(file, viewPanel);
    } catch (Exception exc) {
      SELDATORErrorHandler.handle(exc);
    } finally {
      viewPanel.lockFile();
    }
  }

  /**
   * Offers the panel's current file, if any, as the preselected name.
   */
  public boolean doSaveUnder() {
    FileBasedViewPanel viewPanel = getPanelToSave();
    if (viewPanel == null) {
      return false;
    }
    return doSaveUnder(Optional.ofNullable(viewPanel.getFile()));
  }

  /**
   * Only after a successful save is the panel bound to the new file and its state recorded. A
   * failed or refused save leaves the old file binding and returns false.
   */
  private boolean doSaveUnder(Optional<File> intialSelectedFile) {
    FileBasedViewPanel viewPanel = getPanelToSave();
    if (viewPanel == null) {
      return false;
    }
    File exportFile = selectExportFile(intialSelectedFile);
    if (exportFile == null) {
      return false;
    }
    viewPanel.unlockFile();
    try {
      if (saveData(exportFile, viewPanel)) {
        viewPanel.setFile(exportFile);
        saveState(viewPanel);
        return true;
      }
    } catch (Exception exc) {
      SELDATORErrorHandler.handle(exc);
    } finally {
      viewPanel.lockFile();
    }
    return false;
  }

  private static boolean supportsSave(String viewName) {
    return VIEWS_FOR_SAVE.contains(viewName);
  }

  /**
   * Loops until the user picks a new file or confirms overwriting. Declining the overwrite reopens
   * the dialog with that file preselected; cancelling returns null.
   */
  private File selectExportFile(Optional<File> intialSelectedFile) {
    File fileToSelect = intialSelectedFile.orElse(null);
    while (true) {
      ExportFileDialog fileDialog = new ExportSaveFileDialog(context);
      fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
      fileDialog.addChoosableFileFilter(ExportFileDialog.XDE_FILE_FILTER);

      if (fileToSelect != null) {
        fileDialog.setSelectedFile(fileToSelect);
      }

      String exportFileName = fileDialog.getExportFilePath();

      if (exportFileName == null) {
        return null;
      }

      File exportFile = new File(exportFileName);
      if (exportFile.exists()) {
        int res = JOptionPane.showConfirmDialog(mainframe,
                "Die Datei " + exportFile + " existiert bereits.\nSoll sie überschrieben werden?",
                "Datei speichern unter",
                JOptionPane.YES_NO_OPTION);
        if (res != JOptionPane.YES_OPTION) {
          fileToSelect = exportFile;
          continue;
        }
      }
      return exportFile;
    }
  }

  /**
   * Warns the user and returns null when no frame is selected or its panel cannot be saved; every
   * caller then stops.
   */
  private FileBasedViewPanel getPanelToSave() {
    JInternalFrame selectedFrame = XcnfInternalFrame.getDesktop().getSelectedFrame();
    if (selectedFrame == null) {
      JOptionPane.showMessageDialog(mainframe,
              "Bitte wählen Sie zuerst ein Fenster aus.",
              title,
              JOptionPane.WARNING_MESSAGE);
      return null;
    }
    FileBasedViewPanel viewPanel = FileBasedViewPanel.findBase(selectedFrame);
    if (viewPanel == null || !supportsSave(viewPanel.getViewName())) {
      JOptionPane.showMessageDialog(mainframe,
              "Die Operation ist für das ausgewählte Fenster nicht möglich.",
              title,
              JOptionPane.WARNING_MESSAGE);
      return null;
    }

    return viewPanel;
  }

  /**
   * The additional frame, if the category has one, is shown before the display frame, so the
   * display frame ends up selected and in front. Every file-based panel gets file and category;
   * save-capable panels also get the flag and the lock, and then their state is stored.
   */
  private void openData(Category cat, Optional<File> file, boolean exportRequired) throws Exception {
    List<ViewFrame> result = new ArrayList<>();
    ViewFrame mainFrame = createViewFrame(cat.getDisplayViewName());

    Optional<String> additionalViewName = cat.getAdditionalViewName();
    if (additionalViewName.isPresent()) {
      ViewFrame viewFrame = createViewFrame(additionalViewName.get());
      showViewFrame(viewFrame);
      result.add(viewFrame);
    }
    showViewFrame(mainFrame);
    result.add(mainFrame);

    for (ViewFrame viewFrame : result) {
      FileBasedViewPanel panel = FileBasedViewPanel.findBase(viewFrame.getViewPanel());
      if (panel != null) {
        panel.setFile(file.orElse(null));
        panel.setCategory(cat);
        if (supportsSave(panel.getViewName())) {
          panel.setExportRequired(exportRequired);
          panel.lockFile();
        }
        saveState(panel);
      }
    }
  }

  private ViewFrame createViewFrame(String viewName) {
    final ViewFrameGenerator vfg = ViewFrameGenerator.generator(getViewContext());
    vfg.viewName(viewName);

    return vfg.findMakeViewFrame(VIEW_PARENT_ID, false);
  }

  /**
   * An already visible frame is refreshed first, so a view that is reused shows the data as it is
   * now.
   */
  private static void showViewFrame(ViewFrame viewFrame) throws Exception {
    if (viewFrame.isVisible()) {
      viewFrame.getViewPanel().refresh();
    }
    viewFrame.setIcon(false);
    viewFrame.setSelected(true);
    viewFrame.setVisible(true);
    viewFrame.toFront();
  }

  /**
   * Builds a dialog for a view; the caller chooses the owner and whether it is modal.
   */
  private ViewDialog createDialog(JFrame owner, String viewName, boolean modal) {
    final ViewDialogGenerator vfg = ViewDialogGenerator.generator(getViewContext());
    vfg.viewName(viewName);
    return vfg.makeViewDialog(owner, modal, true);
  }

  /**
   * Commits edits on the visible tab first. If the panel still reports modifications afterwards,
   * nothing is exported and false is returned.
   */
  private boolean saveData(File exportFile, FileBasedViewPanel viewPanel) {
    mSaveAction.executeOnVisibleTab(viewPanel);
    if (viewPanel.isModifiedRecursive()) {
      return false;
    }
    JInternalFrame parentFrame = viewPanel.getParentFrame();
    // The original title is read before the export and set back afterwards on the event thread.
    String title = parentFrame == null ? null : viewPanel.getOriginalTitle(parentFrame);
    boolean result = exportData(exportFile, viewPanel, false);
    if (title != null) {
      SwingUtilities.invokeLater(() -> parentFrame.setTitle(title));
    }
    return result;
  }

  /**
   * Panels without a category or without a save-capable view count as success. isExportAllowed
   * runs before the onlyIfRequired test, so the problems dialog can appear even when no export is
   * needed.
   */
  public boolean exportData(File exportFile, FileBasedViewPanel viewPanel, boolean onlyIfRequired) {
    final Category category = viewPanel.getCategory();
    if (category != null && supportsSave(viewPanel.getViewName())) {
      if (!isExportAllowed(category)) {
        return false;
      }
      if (onlyIfRequired && !viewPanel.isExportRequired()) {
        return true;
      }
      // The task returns the exception instead of throwing it, because a Function cannot throw
      // checked exceptions such as IOException; it is rethrown below and sorted by type.
      final Function<Cancellable,Exception> task = cancellable -> {
        final EditorTransfer transfer = EditorTransfer.fromEditor();
        XDEExportConfig config = transfer.createExportConfig(category);
        Properties props = EditorTransferProperties.createProperties();
        if (mDBResourceBuilddate.isPresent()) {
          EditorTransferProperties.setDBBuilddate(props, mDBResourceBuilddate.get());
        }
        config.setProperties(props);
        final ViewModel model = ViewModelGenerators.generateViewModel(
                viewPanel.getViewContext(),
                config.getConfig().getName());
        try {
          transfer.exportFile(exportFile, model, config);
          // Cleared and stored only after a successful write, so the next start no longer offers
          // recovery for this panel.
          viewPanel.setExportRequired(false);
          saveState(viewPanel);
          return null;
        } catch (Exception exc) {
          return exc;
        }
      };
      try {
        Exception exc = SwingWorkers.doInBackgroundCancellable(task);
        if (exc != null) {
          throw exc;
        }
        return true;
      } catch (CancellationException exc) {
        LOGGER.debug("export canceled", exc);
        return false;
      } catch (IOException exc) {
        this.exportDataError = exc;
        handleIOException(exportFile, exc);
        return false;
      } catch (Throwable err) {
        this.exportDataError = err;
        SELDATORErrorHandler.handle(err);
        return false;
      }
    }
    return true;
  }

  /**
   * PARAM skips the check. For other categories the problems dialog is shown only when its view
   * has rows. The second option hides it and allows the export; OK or closing the dialog (result
   * -1) returns mIgnoreExportErrors.
   */
  private boolean isExportAllowed(Category category) {
    if (category == Category.PARAM) {
      return true;
    }
    if (exportProblemsDialog == null) {
      ViewDialog dialog = createDialog(mainframe, "GW_MESSORT_PROBEN_OHNE_MW", false);
      Rectangle bounds = mainframe.getBounds();
      // Places the dialog at the main frame's top right: bounds x=100 and width 1200 give maxX
      // 1300, so a 400-wide dialog starts at x=900, 50 pixels below the frame's top.
      dialog.setLocation((int) (bounds.getMaxX() - dialog.getWidth()), (int) (bounds.getMinY() + 50));
      exportProblemsDialog = dialog;
    } else {
      exportProblemsDialog.getViewPanel().refresh();
    }
    boolean haveProblems = exportProblemsDialog.getViewPanel().getViewModel().getRowCount() > 0;
    exportProblemsDialog.setVisible(haveProblems);
    if (haveProblems) {
      String message =
          "Es sind Proben ohne Messwerte vorhanden.\nBitte ergänzen Sie die Proben bei diesen Messstellen.";
      Object[] options = {"OK", "Später korrigieren"};
      int okOption = 0;
      int continueOption = 1;
      int selected = JOptionPane.showOptionDialog(exportProblemsDialog, message, title, JOptionPane.DEFAULT_OPTION,
              JOptionPane.WARNING_MESSAGE, null, options, options[okOption]);
      if (selected != continueOption) {
        return mIgnoreExportErrors;
      }
      exportProblemsDialog.setVisible(false);
    }
    return true;
  }

  /**
   * Reports the failure with the affected file path in the message.
   */
  private void handleIOException(File file, IOException exc) {
    String message = "Fehler bei Zugriff auf Datei:\n" + file;
    SELDATORErrorHandler.handle(message, exc);
  }

  /**
   * Example: a PARAM panel bound to p.xde with exportRequired true stores the absolute path of
   * p.xde in SELDATOR_RECENT_PAR_FILE and PARAM in SELDATOR_RECENT_PAR_CATEGORY. After a
   * successful export the category is stored as empty.
   */
  public void saveState(FileBasedViewPanel panel) throws SQLException {
    final Category category = panel.getCategory();
    if (category == null || !supportsSave(panel.getViewName())) {
      return;
    }
    VariableManager variables = getViewContext().getInstance(VariableManager.class);
    for (String variable : VARIABLES) {
      if (!variables.containsVariable(variable)) {
        variables.createVariable(variable);
      }
    }
    File file = panel.getFile();
    String varName = category == Category.PARAM ? VARIABLE_RECENT_PAR_FILE : VARIABLE_RECENT_FILE;
    variables.setValue(varName, file == null ? "" : file.getAbsolutePath());
    varName = category == Category.PARAM ? VARIABLE_RECENT_PAR_CATEGORY : VARIABLE_RECENT_CATEGORY;
    variables.setValue(varName, panel.isExportRequired() ? category.name() : "");
  }

  /**
   * A stored category means changes were not written back. YES reopens that data without importing
   * the file again; otherwise the remembered file may be offered. A missing file is forgotten, an
   * unknown category name throws IllegalArgumentException, and true is returned only when
   * something was opened.
   */
  private boolean openRecentFile(String varRecentCat, String varRecentFile) throws Exception {
    VariableManager variables = getViewContext().getInstance(VariableManager.class);
    String catName = variables.getValue(varRecentCat);
    String filePath = variables.getValue(varRecentFile);
    File file = (filePath == null || filePath.isEmpty()) ? null : new File(filePath);
    Category cat = (catName == null || catName.isEmpty()) ? null : Category.valueOf(catName);
    if (cat != null) {
      String message
          = "Bei der vorherigen Programmausführung konnten die Änderungen nicht zurück in die Datei\n" + file;
      message += "\ngeschrieben werden.\n\nSollen die geänderten Daten erneut geöffnet werden?";
      int res = JOptionPane.showConfirmDialog(mainframe,
              message,
              title,
              JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE);
      if (res == JOptionPane.YES_OPTION) {
        openData(cat, Optional.ofNullable(file), true);
        return true;
      }
    }
    if (file != null) {
      if (!file.exists()) {
        variables.setValue(varRecentFile, "");
      } else {
        String message = "Soll die zuletzt geöffnete Datei wieder geöffnet werden?\n";
        int res = JOptionPane.showConfirmDialog(mainframe,
                "Soll die zuletzt geöffnete Datei wieder geöffnet werden?\n" + file,
                title,
                JOptionPane.YES_NO_OPTION);
        if (res == JOptionPane.YES_OPTION) {
          checkAndOpenFile(file);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only variables that already exist are reset to empty, so nothing is created here.
   */
  private void clearRecentFile(String varRecentCat, String varRecentFile) throws Exception {
    VariableManager variables = getViewContext().getInstance(VariableManager.class);
    if (variables.containsVariable(varRecentCat)) {
      variables.setValue(varRecentCat, "");
    }
    if (variables.containsVariable(varRecentFile)) {
      variables.setValue(varRecentFile, "");
    }
  }

  /**
   * Prepare the database in the runtime directory given by a system property.
   * <p>
   * If the build dates are not checked or do not match, the directory is 
   * cleared and the database is unpacked from the embedded resources.
   * @param checkBuilddate whether an existing database with matching build dates may be kept
   * @throws IOException if the runtime directory is unknown or cannot be prepared
   */
  private void prepareDatabase(boolean checkBuilddate) throws IOException {
    final String propName = "seldator.db.rundir";
    String path = System.getProperty(propName);
    if (path == null || path.isEmpty()) {
      throw new IOException("DB-Laufzeitverzeichnis unbekannt. System-Property nicht gesetzt: " + propName);
    }
    File dstDir = new File(path);
    // The canonical form gives the URL placeholder an absolute, normalized directory.
    dstDir = dstDir.getCanonicalFile();
    Path dstPath = dstDir.toPath();
    // init passes true, so a database whose build dates match is kept. Otherwise the directory is
    // emptied, created if needed and filled again from the resources.
    if (!checkBuilddate || !H2DatabaseResources.checkBuilddates(dstPath)) {
      FileUtils.removeDirContents(dstDir);
      dstDir.mkdirs();
      H2DatabaseResources.unpackToDir(dstPath);
    }
    // replace the DB directory placeholder in the jdbc-url
    String url = System.getProperty("xcnf.jdbc.url");
    // xcnf.jdbc.url must be set; otherwise url is null and replace throws. Example:
    // jdbc:h2:@DBDIR@/db with directory /run becomes jdbc:h2:/run/db.
    String resolvedUrl = url.replace("@DBDIR@", dstPath.toString());
    System.setProperty("xcnf.jdbc.url", resolvedUrl);
  }

  /**
   * The hint window is resizable, closable and maximizable but not iconifiable, and uses the main
   * frame's icon when one is set. Its preferred width grows by 20 pixels before pack.
   */
  private void showInfoFrame() {
    JComponent infoPanel = createInfoPanel();
    JInternalFrame infoFrame = new JInternalFrame("Hinweis", true, true, true, false);
    Image icon = mainframe.getIconImage();
    infoFrame.setFrameIcon(icon == null ? null : new ImageIcon(icon));
    infoFrame.setContentPane(infoPanel);
    Dimension prefSize = infoPanel.getPreferredSize();
    prefSize.width += 20;
    infoPanel.setPreferredSize(prefSize);
    infoFrame.pack();
    this.getWorkspaceManager().getDesktop().add(infoFrame);
    infoFrame.setVisible(true);
  }
  
  private JComponent createInfoPanel() {
    Object[] message = {
        "<html><b>Hinweis zum Einlesen von Dateien mit Auftragsänderungen:</b></html>",
        " ",
        "Öffnen Sie zuerst die Datei mit den ursprünglichen Aufträgen.",
        "Lassen Sie die Datei offen und öffnen Sie die Datei mit den Auftragsänderungen.",
        "Die Änderungen werden dann in die zuerst geladene Datei übernommen.",
        "Bereits erfasste Messwerte bleiben erhalten."
  };
    // An empty options array makes the pane show only the message lines, without any buttons.
    JOptionPane infoPane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[0]);
    return infoPane;
  }
  
}
