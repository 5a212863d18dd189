/*
 * Runs a two-page wizard that lets the user choose user objects (Benutzerobjekt) and write them to
 * an XML file through a BDOEncDec encoder. The first page, PreviewPanel, lists the candidates with
 * check marks. Leaving it forward does not change pages: it runs doExport, which collects every
 * object transitively referenced by the marked ones. If any of those are undefined in the preview,
 * BdoRefDialog takes the wizard's place before the file is written. The export itself runs as a
 * modal BdoExportAktivitaet, whose collected encoder errors become a protocol text that enables
 * the "Fehler anzeigen" button. A context-menu action uses BdoSelectDialog to add objects that
 * depend on the selected ones.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.AbstractWizzardDialog;
import de.priletia.uis.fw.gui.ActionListSelectionAdapter;
import de.priletia.uis.fw.gui.AlignedLayout;
import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.DefaultWizzardPanelStateModel;
import de.priletia.uis.fw.gui.FWFileChooserUtil;
import de.priletia.uis.fw.gui.FWTextField;
import de.priletia.uis.fw.gui.WizzardPanelStateChangeAdapter;
import de.priletia.uis.fw.gui.WizzardPanelStateChangeEvent;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.BdoArtNameComparator;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.go.impl.DefaultGeschaeftsobjektSet;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.gui.action.StandardActionListener;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;
import de.priletia.uis.xfw.gui.aktivitaet.StandardAktivitaet;
import de.priletia.uis.xfw.util.DocumentViewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class BdoExportDialog extends AbstractWizzardDialog
{
  private static final long serialVersionUID = 742049749990301796L;
  
  
  /**
   * Encoder shared by filterSupported and the export activity; when null, filterSupported keeps
   * every object.
   */
  private BDOEncDec mEncDec;
  private PreviewPanel mPreviewPanel;
  private JButton mShowProtokollButton;
  /**
   * Error text of the last export; null or empty both mean no protocol and leave the show button
   * disabled.
   */
  private String mProtokoll;
  private String mProtTitle;
  
  
  public BdoExportDialog(Frame owner)
      throws FWException
  {
    super(owner, "Export von Benutzerobjekten", false, (byte) 2, true);
    
    setResizable(true);
    
    buildGui();
    
    // The default buttons are replaced: the protocol button on the left, then glue pushing forward
    // and cancel to the right; no back button is added. buildGui must run first because it creates
    // mShowProtokollButton.
    ButtonPane bp = getButtonPane();
    bp.removeAll();
    
    bp.addButton(mShowProtokollButton);
    bp.add(Box.createHorizontalGlue());
    bp.addButton(forwardButton);
    bp.addButton(getCancelButton());
    
    // Packing happens after the button pane is rebuilt so its preferred size includes the new
    // buttons.
    pack();
    setLocationRelativeTo(getParent());
  }
  
  
  public void setEncDec(BDOEncDec encDec)
  {
    mEncDec = encDec;
  }
  
  
  /**
   * The given list is sorted in place by PreviewPanel.initBDOList, and every entry starts marked.
   */
  public void initBDOList(List<Benutzerobjekt> bdoList)
  {
    mPreviewPanel.initBDOList(bdoList);
  }
  
  
  /**
   * Keeps input order and drops objects the encoder rejects. The warning appears only when
   * something was passed in and nothing survived: three unsupported objects give an empty list
   * plus the message, while an empty input gives an empty list and no message.
   */
  public List<Benutzerobjekt> filterSupported(List<? extends Benutzerobjekt> bdoList, Component caller)
  {
    List<Benutzerobjekt> result = new ArrayList<Benutzerobjekt>(bdoList.size());
    for (Benutzerobjekt bdo : bdoList)
    {
      if (mEncDec != null  &&  !mEncDec.isSupported(bdo))
        continue;
      result.add(bdo);
    }
    
    if (!bdoList.isEmpty()  &&  result.isEmpty())
      Functions.showMessageDialogC(
          Functions.getWindow(caller),
          "Für die ausgewählten Objekte wird der Export nicht unterstützt.",
          2);
    
    return result;
  }
  
  
  /**
   * Called from close after the dialog is hidden; it is null-safe in case the preview panel was
   * never built.
   */
  public void detach()
  {
    if (mPreviewPanel != null)
      mPreviewPanel.saveSettings();
  }
  
  
  /**
   * The second pane is an empty panel that gives the first pane a forward step. Its listener
   * always vetoes the page change, so forward means "export" and the wizard stays on the preview
   * page.
   */
  private void buildGui()
  {
    int panelCount = 0;
    
    mPreviewPanel = new PreviewPanel();
    ++panelCount;
    addPane(mPreviewPanel);
    DefaultWizzardPanelStateModel stateModel = getStateModel(panelCount);
    
    stateModel.addWizzardPanelStateChangeListener(new WizzardPanelStateChangeAdapter()
    {
      @Override
      public boolean willLeaveForward(WizzardPanelStateChangeEvent e)
      {
        // An empty marking shows a message inside check and keeps the user on the page.
        if (!mPreviewPanel.check())
          return false;
        
        try
        {
          doExport();
        }
        catch (Throwable t)
        {
          // Any failure during export, including runtime errors, is reported against the panel's
          // window, and the dialog stays open.
          ErrorHandler.handle(t, Functions.getWindow(mPreviewPanel));
        }
        return false;
      }
    });
    
    ++panelCount;
    addPane(new JPanel());
    
    mShowProtokollButton = new JButton("Fehler anzeigen");
    // The button itself is passed as the parent for the messages dialog.
    mShowProtokollButton.addActionListener(StandardActionListener.of(event -> showProtokoll(mShowProtokollButton)));
    // Stays disabled until setProtokoll receives non-empty text.
    mShowProtokollButton.setEnabled(false);
  }
  
  
  public void cancelClicked()
  {
    close();
  }
  
  
  /**
   * Hides, then saves the preview settings, then releases the window resources.
   */
  private void close()
  {
    setVisible(false);
    detach();
    dispose();
  }
  
  
  /**
   * Keeps the button's enabled state in step with the stored text on every update.
   */
  private void setProtokoll(String protokoll, String title)
  {
    mProtokoll = protokoll;
    mProtTitle = title;
    mShowProtokollButton.setEnabled(haveProtokoll());
  }
  
  
  private void clearProtokoll()
  {
    setProtokoll(null, null);
  }
  
  
  private boolean haveProtokoll()
  {
    return mProtokoll != null  &&  mProtokoll.length() > 0;
  }
  
  
  private void showProtokoll(Component caller)
  {
    if (haveProtokoll())
      BdoImportDialog.showDefaultMessagesDialog(caller, mProtTitle, mProtokoll);
  }
  
  
  /**
   * The wait cursor is reset in the finally block even when the reference dialog branch returns
   * early or an exception escapes. Example: marked A references B, and B references C;
   * getAllReferencedBDOs yields [C, B]. If B already has a state in the preview and C does not,
   * only C is offered in the reference dialog.
   */
  private void doExport()
  {
    Component comp = this;
    Functions.mouseWait(comp);
    try
    {
      List<Benutzerobjekt> bdoList = mPreviewPanel.mBdoComp.getMarkiert();
      List<Benutzerobjekt> referenced = getAllReferencedBDOs(bdoList);
      List<Benutzerobjekt> relevant = new ArrayList<Benutzerobjekt>(referenced.size());
      
      for (Benutzerobjekt bdo : referenced)
      {
        Boolean state = mPreviewPanel.mBdoComp.getState(bdo);
        if (state == null)
          // undefiniert -> hinzufügen
          relevant.add(bdo);
      }
      referenced = relevant;
      
      // With nothing new to ask about, the marked list is exported directly without an
      // intermediate dialog.
      if (referenced.isEmpty())
      {
        doExport(bdoList);
        return;
      }
      
      Collections.sort(referenced, new BdoArtNameComparator());
      // The reference dialog drives the rest of the flow through its okClicked, cancelClicked and
      // backClicked methods.
      BdoRefDialog dialog = new BdoRefDialog((Frame)getOwner(), referenced);
      showRef(dialog);
    }
    finally
    {
      Functions.mouseDefault(comp);
    }
  }
  
  
  /**
   * Copies the title and bounds so the swap looks like the same window. The new dialog is shown
   * before the wizard is hidden.
   */
  private void showRef(BdoRefDialog dialog)
  {
    dialog.setTitle(getTitle());
    dialog.setBounds(getBounds());
    dialog.setVisible(true);
    setVisible(false);
  }
  
  
  /**
   * The reverse of showRef: it adopts the reference dialog's bounds, so a resize there carries
   * over to the wizard.
   */
  private void closeRef(BdoRefDialog dialog)
  {
    setBounds(dialog.getBounds());
    setVisible(true);
    dialog.setVisible(false);
    dialog.dispose();
  }
  
  
  /**
   * Returns silently when the file chooser is cancelled. Otherwise the activity is configured and
   * run modally, and its outcome is reported.
   */
  private void doExport(List<Benutzerobjekt> exportSet)
  {
    Component comp = this;
    File file = selectFile(comp);
    if (file == null)
      return;
    
    BdoExportAktivitaet exportAkt = new BdoExportAktivitaet();
    exportAkt.setEncDec(mEncDec);
    exportAkt.setFile(file);
    exportAkt.setBdoList(exportSet);
    
    // Prüfen, ob Geschäftslogik-Verbindung aufgebaut werden kann.
    AppInstance.getInstance().prepareAccess();
    
    // Aktivität modal zur Ausführung bringen.
    AktivitaetenVerwalter.getInstance().startModal(exportAkt, Functions.getWindow(comp));
    
    // Each run replaces the previous protocol. Reporting order: errors win, then the abort notice,
    // then the success dialog. The success dialog shows the absolute path in a read-only field and
    // receives the file's parent folder.
    String protokoll = exportAkt.getProtokoll();
    setProtokoll(protokoll, "Fehler beim Export");
    if (haveProtokoll())
      showProtokoll(comp);
    else if (exportAkt.wasAborted())
    {
      Object msg = "Der Export wurde abgebrochen.";
      Functions.showMessageDialogC(
          Functions.getWindow(comp), msg,
          1);
    }
    else if (exportAkt.wasSuccessful())
    {
      FWTextField pathTF = new FWTextField(40);
      pathTF.setEditable(false);
      pathTF.setText(file.getAbsolutePath());

      Object msg = new Object[] {"Der Export wurde erfolgreich beendet.\n", " ", "Datei:", pathTF};
      DocumentViewer.showExportFinishDialog(
          Functions.getWindow(comp), msg,
          1, file.getParentFile());
    }
    
    // Only a successful run without errors closes the wizard; with errors it stays open so the
    // protocol can be reopened.
    if (exportAkt.wasSuccessful()  &&  !haveProtokoll())
      close();
  }
  
  
  /**
   * Works on the preview's selected objects rather than its marked ones and gathers their
   * transitive dependents. Objects whose mark the user clears in the pick dialog are also unmarked
   * in the preview if they are already there.
   */
  private void showDependencies()
      throws FWException
  {
    List<Benutzerobjekt> bdoList = mPreviewPanel.mBdoComp.getSelected();
    List<Benutzerobjekt> bdos = getAllDependentBDOs(bdoList);
    if (bdos.isEmpty())
    {
      Functions.showMessageDialogC(
          this,
          "Es gibt keine Benutzerobjekte, die auf den selektierten Objekten aufbauen.",
          2);
      return;
    }
    
    Collections.sort(bdos, new BdoArtNameComparator());
    BdoSelectDialog dialog = new BdoSelectDialog(
        this,
        bdos,
        new String[] {
            "Folgende Benutzerobjekte bauen auf den selektierten Objekten auf.",
            "Markieren Sie die Objekte, die zusätzlich exportiert werden sollen."},
        null)
    {
      private static final long serialVersionUID = -1806440618506884356L;

      @Override
      public void okClicked()
      {
        // The pick dialog is closed before the preview is changed. addBDOs sorts the list returned
        // by getMarkiert in place.
        closeDialog();
        mPreviewPanel.addBDOs(mBdoComp.getMarkiert());
        for (Benutzerobjekt bdo : mBdoComp.getAll())
          if (!mBdoComp.isMarkiert(bdo))
            mPreviewPanel.mBdoComp.setMarkiert(bdo, false);
      }
    };
    dialog.setTitle("Benutzerobjekte hinzunehmen");
    
    // Pre-marks each dependent the same way it is marked in the preview, so repeated use reflects
    // earlier choices.
    for (Benutzerobjekt bdo : bdos)
      dialog.mBdoComp.setMarkiert(bdo, mPreviewPanel.mBdoComp.isMarkiert(bdo));
    dialog.setVisible(true);
  }
  
  
  /**
   * Returns null when the chooser is not approved or has no selection. The directory is stored
   * only after approval, and the xml extension is ensured before the subclass hook may rename the
   * file.
   */
  private File selectFile(Component caller)
  {
    Window window = Functions.getWindow(caller);
    JFileChooser chooser = FWFileChooserUtil.getFileChooser("Exportieren unter...", "Exportieren", FWFileChooserUtil.XML_FILE_FILTER);

    int returnVal = chooser.showOpenDialog(window);
    if (returnVal != JFileChooser.APPROVE_OPTION)
      return null;

    FWFileChooserUtil.saveDir(chooser);
    File file = chooser.getSelectedFile();
    if (file == null)
      return null;
    
    return constructExportFileName(FWFileChooserUtil.ensureExtension(file, "xml"));
  }
  
  
  /**
   * Hook für abgeleitete Klassen, um den Export-Dateinamen abzuändern.
   * Zum Beispiel kann der Dateiname um einen Zeitstempel ergänzt werden.
   * 
   * @param   selectedFile  Datei, die per FileChooser ausgewählt wurde.
   * 
   * @return  Datei, in die letztendlich exportiert werden soll.
   */
  protected File constructExportFileName(File selectedFile)
  {
    return selectedFile;
  }
  
  
  /**
   * Level-by-level closure over references. The map acts as a visited set seeded with the start
   * objects, so start objects and duplicates never appear in the result and cycles end. Each new
   * level is placed in front, so the deepest level comes first: A→B→C gives [C, B].
   */
  private List<Benutzerobjekt> getAllReferencedBDOs(List<Benutzerobjekt> bdoList)
  {
    Map<Benutzerobjekt, Object> map = new HashMap<Benutzerobjekt, Object>();
    for (Benutzerobjekt bdo : bdoList)
      map.put(bdo, null);
    List<Benutzerobjekt> all = new ArrayList<Benutzerobjekt>();
    
    for (List<Benutzerobjekt> next = getReferencedBDOs(bdoList, map)
        ; !next.isEmpty()
        ; next = getReferencedBDOs(next, map))
    {
      List<Benutzerobjekt> union = new ArrayList<Benutzerobjekt>(next.size() + all.size());
      union.addAll(next);
      union.addAll(all);
      all = union;
    }
    
    return all;
  }
  
  
  /**
   * Finds one level. Found objects go into the map immediately, so an object referenced twice
   * within the same level is added once.
   */
  private List<Benutzerobjekt> getReferencedBDOs(List<Benutzerobjekt> current, Map<Benutzerobjekt, Object> map)
  {
    List<Benutzerobjekt> result = new ArrayList<Benutzerobjekt>();
    for (Benutzerobjekt bdo : current)
    {
      for (Benutzerobjekt ref : bdo.getReferencedBDOs())
      {
        if (!map.containsKey(ref))
        {
          result.add(ref);
          map.put(ref, null);
        }
      }
    }
    return result;
  }
  
  
  /**
   * Same closure as getAllReferencedBDOs but follows findDependencies of the object manager; an
   * FWException from the lookup aborts the whole search.
   */
  private List<Benutzerobjekt> getAllDependentBDOs(List<Benutzerobjekt> bdoList)
      throws FWException
  {
    Map<Benutzerobjekt, Object> map = new HashMap<Benutzerobjekt, Object>();
    for (Benutzerobjekt bdo : bdoList)
      map.put(bdo, null);
    List<Benutzerobjekt> all = new ArrayList<Benutzerobjekt>();
    
    for (List<Benutzerobjekt> next = getDependentBDOs(bdoList, map)
        ; !next.isEmpty()
        ; next = getDependentBDOs(next, map))
    {
      List<Benutzerobjekt> union = new ArrayList<Benutzerobjekt>(next.size() + all.size());
      union.addAll(next);
      union.addAll(all);
      all = union;
    }
    
    return all;
  }
  
  
  private List<Benutzerobjekt> getDependentBDOs(List<Benutzerobjekt> current, Map<Benutzerobjekt, Object> map)
      throws FWException
  {
    BenutzerobjektVerwalter verwalter = BenutzerobjektVerwalter.getInstance();
    List<Benutzerobjekt> result = new ArrayList<Benutzerobjekt>();
    for (Benutzerobjekt bdo : current)
    {
      for (Benutzerobjekt ref : verwalter.findDependencies(bdo))
      {
        if (!map.containsKey(ref))
        {
          result.add(ref);
          map.put(ref, null);
        }
      }
    }
    return result;
  }
  
  
  /**
   * First wizard page. Its mBdoComp is read directly by the outer dialog and by BdoRefDialog to
   * get the marked and selected objects.
   */
  private class PreviewPanel extends JPanel
  {
    private static final long serialVersionUID = -2940568123630582445L;
    
    
    public final BdoSetCheckComponent mBdoComp;
    
    
    public PreviewPanel()
    {
      super(new BorderLayout());

      // Info-Box erzeugen für vorgegebene Objekte
      JPanel upperPanel = new JPanel(new AlignedLayout());
      upperPanel.add(Box.createVerticalStrut(10));
      upperPanel.add(new JLabel("Folgende Benutzerobjekte wurden bisher ausgewählt."));
      upperPanel.add(new JLabel("Markieren Sie die Objekte, die exportiert werden sollen."));
      upperPanel.add(new JLabel(" "));
      
      upperPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
      
      // The anonymous subclass adds the dependency action to the context menu and registers it for
      // multiple selections. It also routes filtering to the outer filterSupported, with the
      // display component as parent for any warning.
      mBdoComp = new BdoSetCheckComponent()
      {
        @Override
        protected Action initKontextMenu(JPopupMenu menu, ActionListSelectionAdapter adapter)
        {
          Action defact = super.initKontextMenu(menu, adapter);
          menu.addSeparator();
          
          Action act = StandardAction.of(
              event -> showDependencies(),
              "darauf aufbauende Objekte hinzunehmen...");
          menu.add(act);
          adapter.addMultipleSelectionAction(act);
          
          return defact;
        }

        @Override
        public List<Benutzerobjekt> filterSupported(List<? extends Benutzerobjekt> bdoList)
        {
          // mBdoComp is read when filtering runs, after the field has been assigned.
          return BdoExportDialog.this.filterSupported(bdoList, PreviewPanel.this.mBdoComp.getDisplayComponent());
        }
      };
      mBdoComp.setModifySetActions(true);
      mBdoComp.addModifySetHint(upperPanel);
      mBdoComp.setDefaultTransferHandler();
      JComponent bdoDisplayComp = mBdoComp.getDisplayComponent();
      
      upperPanel.add(Box.createVerticalStrut(5));
      
      add(upperPanel, BorderLayout.NORTH);
      add(bdoDisplayComp);
    }
    
    
    public boolean check()
    {
      if (!mBdoComp.isAnyMarkiert())
      {
        Functions.showMessageDialogC(
            Functions.getWindow(this),
            "Es wurden keine Benutzerobjekte für den Export ausgewählt.",
            2);
        return false;
      }
      return true;
    }
    
    
    public void saveSettings()
    {
    }
    
    
    /**
     * Sorts the caller's list in place, replaces the whole model, and marks every object.
     */
    public void initBDOList(List<Benutzerobjekt> bdoList)
    {
      Collections.sort(bdoList, new BdoArtNameComparator());
      mBdoComp.setModel(new DefaultGeschaeftsobjektSet<Benutzerobjekt>(bdoList));
      mBdoComp.setAllMarkiert(true);
    }
    
    
    /**
     * Sorts the given list in place before adding it to the existing set.
     */
    public void addBDOs(List<Benutzerobjekt> bdoList)
    {
      Collections.sort(bdoList, new BdoArtNameComparator());
      mBdoComp.addObjects(bdoList, true);
    }
  }
  
  
  /**
   * Export activity started through AktivitaetenVerwalter.startModal. The setters must be called
   * before it starts because body reads the fields directly.
   */
  private static class BdoExportAktivitaet extends StandardAktivitaet
  {
    private File mFile;
    private List<Benutzerobjekt> mBdoList;
    private BDOEncDec mEncDec;
    
    /**
     * Encoder errors from the last run; it is cleared at the start of each body call.
     */
    private final List<BDOEncDec.EncDecException> mExList = new ArrayList<BDOEncDec.EncDecException>();
    
    
    public BdoExportAktivitaet()
    {
      super("Benutzerobjekte exportieren");
    }


    public void setFile(File file)
    {
      mFile = file;
    }
    
    
    public void setBdoList(List<Benutzerobjekt> bdoList)
    {
      mBdoList = bdoList;
    }
    
    
    public void setEncDec(BDOEncDec encDec)
    {
      mEncDec = encDec;
    }
    
    
    /**
     * Returns null when no error was collected, which makes haveProtokoll false in the dialog.
     */
    public String getProtokoll()
    {
      if (mExList.isEmpty())
        return null;
      
      StringBuilder prot = new StringBuilder();
      prot.append("Beim Export sind Fehler aufgetreten.");
      BdoImportDialog.log(prot, mExList);
      return prot.toString();
    }
    
    
    /**
     * Registers itself with the encoder for the run and always deregisters in finally, even when
     * encode throws. Encoder errors are copied only after encode returns normally. Because body
     * still returns true, errors are reported through the protocol rather than as a failed
     * activity.
     */
    @Override
    protected boolean body()
        throws Exception
    {
      mEncDec.setAktivitaet(this);
      
      mExList.clear();
      try
      {
        mEncDec.encode(mBdoList, mFile);
        mExList.addAll(mEncDec.getExceptionList());
        return true;
      }
      finally
      {
        mEncDec.setAktivitaet(null);
      }
    }
  }
  
  
  /**
   * Check-list dialog used by showDependencies. The two constructors accept a Dialog or a Frame
   * owner and share internalInit.
   */
  private class BdoSelectDialog extends DefaultDialog
  {
    private static final long serialVersionUID = -5480215735023312403L;

    
    public BdoSetCheckComponent mBdoComp;
    
    
    public BdoSelectDialog(Dialog owner, List<Benutzerobjekt> bdoList, String[] message, Icon icon)
    {
      super(owner, "Benutzerobjekte auswählen", false, (byte) 3, true);
      internalInit(owner, bdoList, message, icon);
    }
    
    
    public BdoSelectDialog(Frame owner, List<Benutzerobjekt> bdoList, String[] message, Icon icon)
    {
      super(owner, "Benutzerobjekte auswählen", false, (byte) 3, true);
      internalInit(owner, bdoList, message, icon);
    }


    /**
     * One label is created per message line. With an icon, the icon sits to the west and the text
     * is indented 20 pixels; without one, the message panel is used directly.
     */
    private void internalInit(Component owner, List<Benutzerobjekt> bdoList, String[] message, Icon icon)
    {
      JPanel upperPanel;
      {
        JPanel messagePanel = new JPanel(new AlignedLayout());
        messagePanel.add(Box.createVerticalStrut(10));
        for (String msg : message)
          messagePanel.add(new JLabel(msg));
        messagePanel.add(Box.createVerticalStrut(5));
        
        if (icon == null)
          upperPanel = messagePanel;
        else
        {
          upperPanel = new JPanel(new BorderLayout());
          upperPanel.add(messagePanel, BorderLayout.CENTER);
          upperPanel.add(new JLabel(icon), BorderLayout.WEST);
          messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        }
        
        upperPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
      }
      
      mBdoComp = new BdoSetCheckComponent(new DefaultGeschaeftsobjektSet<Benutzerobjekt>(bdoList));
      
      JPanel configPanel = new JPanel(new BorderLayout());
      configPanel.add(upperPanel, BorderLayout.NORTH);
      configPanel.add(mBdoComp.getDisplayComponent());
      
      setContent(configPanel);
      setResizable(true);
      pack();
      
      setLocationRelativeTo(owner);
    }
    
    
    @Override
    public JButton getOkButton()
    {
      return super.getOkButton();
    }
    
    
    @Override
    public JButton getCancelButton()
    {
      return super.getCancelButton();
    }
  }
  
  
  /**
   * Stands in for the wizard while referenced objects are confirmed. It reuses the wizard's
   * forward and back button texts, and all offered objects start marked.
   */
  private class BdoRefDialog extends DefaultDialog
  {
    private static final long serialVersionUID = 8305372927034642942L;

    
    public BdoSetCheckComponent mBdoComp;
    
    
    public BdoRefDialog(Frame owner, List<Benutzerobjekt> bdoList)
    {
      super(owner, "Benutzerobjekte auswählen", false, (byte) 3, false);
      internalInit(owner, bdoList);
    }


    private void internalInit(Component owner, List<Benutzerobjekt> bdoList)
    {
      // The OK button is relabelled before the buttons are added, so the back, OK and cancel order
      // holds.
      getOkButton().setText(BdoExportDialog.this.forwardButton.getText());
      JButton backBut = new JButton(BdoExportDialog.this.backwardButton.getText());
      addButton(backBut);
      addButton(getOkButton());
      addButton(getCancelButton());
      backBut.addActionListener(event -> backClicked());
      
      String[] message = new String[]
      {
          "Folgende weitere Benutzerobjekte werden von den bisher markierten Objekten verwendet.",
          " ",
          "Diese Objekte werden standardmäßig ebenfalls exportiert.",
          "Entfernen Sie die Markierung, falls Objekte nicht exportiert werden sollen."
      };
      
      JPanel upperPanel;
      {
        JPanel messagePanel = new JPanel(new AlignedLayout());
        messagePanel.add(Box.createVerticalStrut(10));
        JLabel header = new JLabel("Abhängigkeiten zu weiteren Benutzerobjekten");
        header.setFont(header.getFont().deriveFont(Font.BOLD));
        messagePanel.add(header);
        messagePanel.add(Box.createVerticalStrut(10));
        for (String msg : message)
          messagePanel.add(new JLabel(msg));
        messagePanel.add(Box.createVerticalStrut(5));
        
        // The look and feel may supply no warning icon, in which case the plain message panel is
        // used.
        Icon icon = UIManager.getIcon("OptionPane.warningIcon");
        if (icon == null)
          upperPanel = messagePanel;
        else
        {
          upperPanel = new JPanel(new BorderLayout());
          upperPanel.add(messagePanel, BorderLayout.CENTER);
          upperPanel.add(new JLabel(icon), BorderLayout.WEST);
          messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        }
        
        upperPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
      }
      
      mBdoComp = new BdoSetCheckComponent(new DefaultGeschaeftsobjektSet<Benutzerobjekt>(bdoList));
      mBdoComp.setAllMarkiert(true);
      
      JPanel configPanel = new JPanel(new BorderLayout());
      configPanel.add(upperPanel, BorderLayout.NORTH);
      configPanel.add(mBdoComp.getDisplayComponent());
      
      setContent(configPanel);
      setResizable(true);
      pack();
      
      setLocationRelativeTo(owner);
    }
    
    
    /**
     * Unmarked reference objects are not added, so they are not exported. Adding before doExport
     * lets the preview's full marked list include the confirmed references, and the wizard is
     * restored first so export messages have a visible parent.
     */
    @Override
    public void okClicked()
    {
      BdoExportDialog.this.mPreviewPanel.addBDOs(mBdoComp.getMarkiert());
      BdoExportDialog.this.closeRef(this);
      
      List<Benutzerobjekt> bdoList = BdoExportDialog.this.mPreviewPanel.mBdoComp.getMarkiert();
      BdoExportDialog.this.doExport(bdoList);
    }
    
    
    /**
     * Restores the wizard and then closes it too, ending the whole export.
     */
    @Override
    public void cancelClicked()
    {
      BdoExportDialog.this.closeRef(this);
      BdoExportDialog.this.cancelClicked();
    }
    
    
    /**
     * Returns to the preview page without exporting or adding anything.
     */
    protected void backClicked()
    {
      BdoExportDialog.this.closeRef(this);
    }
  }
}
