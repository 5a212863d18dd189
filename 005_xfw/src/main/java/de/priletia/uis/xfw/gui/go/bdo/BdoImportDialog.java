/*
 * Wizard dialog for importing Benutzerobjekte from XML files. The preview page lets the user pick
 * files, decodes them in advance with the BDOEncDec passed to initEncDec, and lists the objects
 * found so the user can mark them. An optional config page sets a name prefix and suffix and can
 * request a test import. The import then runs as a modal activity: it finishes decoding through a
 * BdoImportCtrl that asks how to treat objects that already exist, and saves each object after the
 * objects it references. Errors from opening and importing are collected into one shared log that
 * the "Fehler anzeigen" button shows, while the prefix and suffix are kept in static fields across
 * dialog instances.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.AbstractWizzardDialog;
import de.priletia.uis.fw.gui.AlignedLayout;
import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.DefaultWizzardPanelStateModel;
import de.priletia.uis.fw.gui.FWFileChooserUtil;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.fw.gui.WizzardPanelStateChangeAdapter;
import de.priletia.uis.fw.gui.WizzardPanelStateChangeEvent;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.go.bdo.BDODecCtrl;
import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.BdoArtNameComparator;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.impl.DefaultGeschaeftsobjektSet;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.GuiUtility;
import de.priletia.uis.xfw.gui.action.StandardActionListener;
import de.priletia.uis.xfw.gui.action.TextToClipboardAction;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;
import de.priletia.uis.xfw.gui.aktivitaet.StandardAktivitaet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.filechooser.FileFilter;

public class BdoImportDialog extends AbstractWizzardDialog
{
  private static final long                        serialVersionUID       = 1745020231764983680L;

  /**
   * Enables multiple selection in the import file chooser and picks the plural wording in messages
   * and log titles.
   */
  private static final boolean                     MULTIPLE_IMPORT_FILES  = true;

  private static final String                      IMPORT_LABEL           = "Import starten";
  private static final String                      CHOOSE_LABEL           = "Wählen";
  private static final String                      IMPORT_FILE_LABEL      = "Import-Datei(en)";
  
  /**
   * Shared by every dialog instance: ConfigPanel.saveSettings writes it on detach, and the next
   * ConfigPanel uses it as the initial prefix text; mSavedSuffix starts out null.
   */
  private static       String                      mSavedPraefix          = "";
  private static       String                      mSavedSuffix;

  private              BDOEncDec                   mEncDec;
  private              PreviewPanel                mPreviewPanel;
  private              ConfigPanel                 mConfigPanel;
  
  private              String                      mDefaultForwardLabel;
  private              JButton                     mShowProtokollButton;
  
  /**
   * Current error log text with its dialog title; the show-log button is enabled only while this
   * is non-null and non-empty.
   */
  private              String                      mProtokoll;
  private              String                      mProtTitle;
  
  /**
   * True when the last import run was a test import; cancelClicked then asks for confirmation, and
   * opening files or starting a real import from the config page resets it.
   */
  private              boolean                     mTestImportPerformed;


  public BdoImportDialog(Frame owner) throws FWException
  {
    super(owner, "Import von Benutzerobjekten", false, (byte) 2, true);
    setResizable(true);
    // buildGui must run before the button pane is rebuilt, because it creates
    // mShowProtokollButton.
    buildGui();
    
    ButtonPane bp = getButtonPane();
    // Replaces the base class buttons: the log button goes on the left and the glue pushes cancel,
    // back and forward to the right.
    bp.removeAll();
    bp.addButton(mShowProtokollButton);
    bp.add(Box.createHorizontalGlue());
    bp.addButton(getCancelButton());
    bp.addButton(backwardButton);
    bp.addButton(forwardButton);
    
    pack();
    setLocationRelativeTo(getParent());
  }

  
  /**
   * The same encoder/decoder serves preview decoding in the panel and the final decode and save in
   * doImport.
   */
  public void initEncDec(BDOEncDec encDec)
  {
    mEncDec = encDec;
    
    mPreviewPanel.initEncDec(encDec);
  }
  
  
  /**
   * Opens the file chooser by clicking the preview panel's choose button in code.
   */
  public void showImportFileSelection()
  {
    mPreviewPanel.showImportFileSelection();
  }
  
  
  /**
   * Fixes the import to one file and opens it at once, hiding the choose button.
   */
  public void setFixImportFile(File file, String[] msg)
  {
    mPreviewPanel.setFixImportFile(file, msg);
  }


  protected String getDefaultPraefix()
  {
    return mSavedPraefix;
  }
  

  protected void setDefaultPraefix(String praefix)
  {
    mSavedPraefix = praefix;
  }
  
  
  /**
   * Derived classes may override this if no ConfigPanel is needed.
   * @return  whether ConfigPanel should be created (and shown) (default: true)
   */
  protected boolean wantConfigPanel()
  {
    return true;
  }
  
  
  /**
   * Persists the panel settings; called both after a successful import and on cancel, so prefix
   * and suffix are kept in either case.
   */
  public void detach()
  {
    if (mPreviewPanel != null)
      mPreviewPanel.saveSettings();
    
    if (mConfigPanel != null)
      mConfigPanel.saveSettings();
  }


  private void buildGui()
  {
    // Copied to a local variable so the anonymous listener below can read it.
    boolean wantConfigPanel = wantConfigPanel();
    
    int panelCount = 0; // index of last (meaning next) panel
    
    mPreviewPanel = new PreviewPanel();
    ++panelCount;
    addPane(mPreviewPanel);
    // panelCount has just been raised to 1, so this fetches the state model for the preview page.
    DefaultWizzardPanelStateModel stateModel = getStateModel(panelCount);
    // Without a config page the preview page is the last step, so its forward button starts the
    // import.
    if (!wantConfigPanel)
      stateModel.setForwardButtonLabel(IMPORT_LABEL);
    
    stateModel.addWizzardPanelStateChangeListener(new WizzardPanelStateChangeAdapter()
    {
      @Override
      public boolean willLeaveForward(WizzardPanelStateChangeEvent e)
      {
        // Returning false keeps the wizard on the preview page, for example when no file is chosen
        // or no object is marked.
        if (!mPreviewPanel.check())
          return false;
        
        if (wantConfigPanel)
        {
          // Deferred so the focus request runs after the wizard has processed the page switch.
          SwingUtilities.invokeLater( mConfigPanel::onEnter );
          
          return true;
        }
        
        // ! wantConfigPanel: Config-steps are missing, import right now.
        
        return doImportAndClose();
      }
    });

    if (wantConfigPanel)
    {
      mConfigPanel = new ConfigPanel();
      ++panelCount;
      addPane(mConfigPanel);
      
      // panelCount is now 2, so the config page gets the import label and import listener.
      stateModel = getStateModel(panelCount);
      stateModel.setForwardButtonLabel(IMPORT_LABEL);
      
      stateModel.addWizzardPanelStateChangeListener(new WizzardPanelStateChangeAdapter()
      {
        @Override
        public boolean willLeaveForward(WizzardPanelStateChangeEvent e)
        {
          if (!mConfigPanel.check())
            return false;
          
          // Cleared before the run; doImport sets it again in its finally block from the test
          // checkbox.
          mTestImportPerformed = false;
          
          return doImportAndClose();
        }
      });
    }
    
    ++panelCount;
    addPane(new JPanel()); // placeholder after the last real panel
    
    mShowProtokollButton = new JButton("Fehler anzeigen");
    // The button passes itself as caller, so the log dialog is placed on this dialog's frame.
    mShowProtokollButton.addActionListener(StandardActionListener.of(event -> showProtokoll(mShowProtokollButton)));
    mShowProtokollButton.setEnabled(false);
    
    mDefaultForwardLabel = forwardButton.getText();
    
    if (mConfigPanel != null)
    {
      Dimension d = mConfigPanel.getPreferredSize();
      // Enforces a minimum preferred width of 600 pixels, keeping the height; a preferred size of
      // 420x180 becomes 600x180.
      if (d.width < 600)
      {
        d.setSize(600, d.height);
        mConfigPanel.setPreferredSize(d);
      }
    }
  }


  /**
   * Closes and disposes the dialog only when doImport reports a complete real import; on false the
   * dialog and the current page stay open.
   */
  private boolean doImportAndClose()
  {
    if (doImport())
    {
      setVisible(false);
      detach();
      
      dispose();
      
      return true;
    }
    
    return false;
  }
  

  /**
   * When only a test import has been run, the user must confirm; anything but OK leaves the dialog
   * open.
   */
  public void cancelClicked()
  {
    if (mTestImportPerformed)
    {
      int n = JOptionPane.showConfirmDialog(Functions.getWindow(this), "Es wurde bisher nur ein Test-Import durchgeführt.", Functions.getTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
      
      if (n != JOptionPane.OK_OPTION)
        return;
    }
    
    setVisible(false);
    detach();
    
    dispose();
  }
  

  private void setProtokoll(String protokoll, String title)
  {
    mProtokoll = protokoll;
    mProtTitle = title;
    
    // Any null or empty log disables the button, so clearProtokoll also disables it.
    mShowProtokollButton.setEnabled(haveProtokoll());
  }
  

  private void clearProtokoll()
  {
    setProtokoll(null, null);
  }
  

  private boolean haveProtokoll()
  {
    return mProtokoll != null && mProtokoll.length() > 0;
  }
  

  private void showProtokoll(Component caller)
  {
    if (haveProtokoll())
      showDefaultMessagesDialog(caller, mProtTitle, mProtokoll);
  }
  

  /**
   * Returns true only for a successful, non-test import with no logged errors; any exception goes
   * to ErrorHandler and yields false.
   */
  protected boolean doImport()
  {
    try
    {
      List<Benutzerobjekt> bdoList = mPreviewPanel.getBdoList();
      
      boolean testImport;
      final BdoImportCtrl ctrl;
      if (mConfigPanel != null)
      {
        testImport = mConfigPanel.mTestImportCB.isSelected();
        if (testImport)
        {
          // Declining the test import warning returns false, so the wizard stays on the config
          // page.
          int n = JOptionPane.showConfirmDialog(Functions.getWindow(this), "Es wird ein Test-Import durchgeführt.\nDabei werden die Benutzerobjekte nicht gespeichert.", Functions.getTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
          
          if (n != JOptionPane.OK_OPTION)
            return false;
        }
        
        ctrl = mConfigPanel.getCtrl();
      }
      else
      {
        testImport = false;
        
        // Without a config page the control gets no prefix or suffix set.
        ctrl = new BdoImportCtrl();
      }
      
      BdoImportAktivitaet importAkt = new BdoImportAktivitaet();
      importAkt.setEncDec(mEncDec);
      // The link goes both ways: the control uses the activity for its dialog owner and for abort,
      // and the activity passes the control to finishDecode.
      ctrl.setAktivitaet(importAkt); // for queries from ctrl
      importAkt.setCtrl(ctrl);
      importAkt.setBdoList(bdoList);
      importAkt.setTestImport(testImport);
      
      // Called before the activity runs, as openFile also does before decoding.
      AppInstance.getInstance().prepareAccess();
      try
      {
        AktivitaetenVerwalter.getInstance().startModal(importAkt, Functions.getWindow(this));
      }
      finally
      {
        // In finally, so that a test run that throws still makes cancel ask for confirmation.
        mTestImportPerformed = testImport;
      }
      
      String what = testImport ? "Test-Import" : "Import";
      
      String protokoll = importAkt.getProtokoll();
      setProtokoll(protokoll, "Fehler beim " +what+ " von Benutzerobjekten");
      
      // A log takes priority over the messages; then abort, then success; otherwise no message
      // appears. A clean test import shows the success text but returns false, so the user can
      // still run the real import.
      String msg = null;
      if (haveProtokoll())
        showProtokoll(this);
      else
      if (importAkt.wasAborted())
        msg = "Der " +what+ " wurde abgebrochen.";
      else
      if (importAkt.wasSuccessful())
        msg = "Der " +what+ " wurde erfolgreich beendet.";
          
      if (msg != null)
        Functions.showMessageDialogC(Functions.getWindow(this), msg, JOptionPane.INFORMATION_MESSAGE);
      
      return importAkt.wasSuccessful() && !testImport && !haveProtokoll();
    }
    catch (Throwable t)
    {
      ErrorHandler.handle(t, Functions.getWindow(this));
    }
    
    return false;
  }
  

  /**
   * First wizard page: chooses import files, decodes them in advance and shows the found objects
   * with check marks.
   */
  private class PreviewPanel extends JPanel
  {
    private static final long          serialVersionUID = -8610375016791635761L;

    private final JPanel               mUpperPanel;
    private final JTextField           mImportFileTF;
    private final BdoSetCheckComponent mBdoComp;

    // don't use directly, use checkFiles()!
    private       File[]               mFiles;
    
    private final JButton              mChooseImportFileBut;
    /**
     * Set through initEncDec; openFile and the opening of single objects use it.
     */
    private       BDOEncDec            mEncDec;
    
    
    public PreviewPanel()
    {
      super(new BorderLayout());
      
      mImportFileTF = new JTextField();
      mImportFileTF.setEditable(false);
      // Shows the path in the DialogInput font from getInputFont.
      Font font = getInputFont();
      mImportFileTF.setFont(font);
      final JTextField importFileTF = mImportFileTF;
      
      String fileChooserTitle = "Benutzerobjekte: Import-Datei(en) wählen";
      final FileFilter fileFilter = FWFileChooserUtil.XML_FILE_FILTER;
      mChooseImportFileBut = createChooseFileButton(importFileTF, fileChooserTitle, fileFilter);
      
      JPanel innerPanel = new JPanel(new LabeledPairLayout());
      innerPanel.add(new JLabel(IMPORT_FILE_LABEL), "label");
      JPanel help = createChooseButtonPanel(mChooseImportFileBut, importFileTF);
      innerPanel.add(help, "field");
      
      String inputSpec = MULTIPLE_IMPORT_FILES ? "den Dateien" : "der Datei";
      JPanel upperPanel = new JPanel(new AlignedLayout());
      upperPanel.add(innerPanel);
      upperPanel.add(Box.createVerticalStrut(10));
      upperPanel.add(new JLabel("Folgende Benutzerobjekte wurden in "+inputSpec+" gefunden."));
      upperPanel.add(new JLabel("Markieren Sie die Objekte, die importiert werden sollen."));
      upperPanel.add(Box.createVerticalStrut(5));
      upperPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
      
      // Loads the object with the current encoder/decoder before opening it, then turns that
      // decoder's exception list into the log, or clears the log when it is empty.
      mBdoComp = new BdoSetCheckComponent()
      {
        // open bdo and show errors from possible decoding
        @Override
        protected void openObject(Component comp, Benutzerobjekt obj, boolean wantEdit)
        {
          // make sure to use the current encDec
          mEncDec.load(obj);
          
          super.openObject(comp, obj, wantEdit);
          
          List<BDOEncDec.EncDecException> exList = mEncDec.getExceptionList();
          if (!exList.isEmpty())
          {
            StringBuilder prot = new StringBuilder("Beim Öffnen der Benutzerobjekte sind Fehler aufgetreten:");
            
            log(prot, exList);
            
            setProtokoll(prot.toString(), "Fehler beim Öffnen von Benutzerobjekten");
            
            showProtokoll(comp);
          }
          else
            clearProtokoll();
        }
      };
      // The list shows a description field and each object's Dienststelle.
      mBdoComp.setWantDescriptionField(true, false);
      mBdoComp.setShowBdoDienststelle(true);
      
      mUpperPanel = upperPanel;
      
      final PreviewPanel configPanel = this;
      configPanel.add(mUpperPanel, BorderLayout.NORTH);
      configPanel.add(mBdoComp.getDisplayComponent());
    }

    
    public void initEncDec(BDOEncDec encDec)
    {
      mEncDec = encDec;
    }


    /**
     * A relative path is made absolute before it is shown and stored as the only file.
     */
    public void setFixImportFile(File file, String[] msg)
    {
      if (!file.isAbsolute())
        file = file.getAbsoluteFile();
      
      mImportFileTF.setText(file.getPath());

      mFiles = new File[] { file };
      mChooseImportFileBut.setVisible(false);
      
      // Rebuilds the upper area with the file field, the caller's optional message lines and the
      // marking hint; validate then lays out the new children.
      mUpperPanel.removeAll();
      mUpperPanel.add(mImportFileTF);
      mUpperPanel.add(Box.createVerticalStrut(10));
      if (msg != null)
      {
        for (String s : msg)
          mUpperPanel.add(new JLabel(s));
      }
      mUpperPanel.add(new JLabel("Markieren Sie die Objekte, die importiert werden sollen."));
      mUpperPanel.add(Box.createVerticalStrut(5));
      mUpperPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
          
      validate();
      
      // Decodes the fixed file at once, so the list is filled without user action.
      openFile(mImportFileTF);
    }

    
    /**
     * Only the marked objects are imported.
     */
    public List<Benutzerobjekt> getBdoList()
    {
      return mBdoComp.getMarkiert();
    }

    
    /**
     * Returns false after showing a warning when the files are missing or no object is marked.
     */
    public boolean check()
    {
      File[] files = checkFiles();
      if (files == null)
        return false;

      if (!mBdoComp.isAnyMarkiert())
      {
        Functions.showMessageDialogC(Functions.getWindow(this), "Es wurden keine Benutzerobjekte für den Import ausgewählt.", JOptionPane.WARNING_MESSAGE);
        
        return false;
      }
      
      return true;
    }


    /**
     * Returns null after a warning when no file is set or any file no longer exists; with three
     * files where the second was deleted, the result is null.
     */
    private File[] checkFiles()
    {
      File[] files = mFiles;

      boolean ok = files != null && files.length > 0;
      
      if (ok)
      {
        for (File f : files)
          if (!f.exists())
          {
            ok = false;
            break;
          }
      }
      
      if (!ok)
      {
        showFileSelectionRequired(IMPORT_FILE_LABEL, mImportFileTF);
        
        return null;
      }

      return files;
    }
    
    
    /**
     * Nothing to keep; present so detach can treat both panels alike.
     */
    public void saveSettings()
    {
    }
    
    
    
    public void showImportFileSelection()
    {
      mChooseImportFileBut.doClick();
    }

    
    /**
     * Creates a button that opens a file chooser and puts the selection into tf.
     */
    private JButton createChooseFileButton(final JTextField tf, final String title, final FileFilter filter)
    {
      // Multiple selection is enabled only for the import file field; after approval the files are
      // stored, summarized in the field and decoded.
      JButton but = new JButton(CHOOSE_LABEL);
      but.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          Component comp = Functions.getComponent(e);
          
          JFileChooser chooser = FWFileChooserUtil.getFileChooser(title, CHOOSE_LABEL, filter);
          if (MULTIPLE_IMPORT_FILES)
          {
            if (tf == mImportFileTF)
              chooser.setMultiSelectionEnabled(MULTIPLE_IMPORT_FILES);
          }
          int returnVal = chooser.showOpenDialog(Functions.getWindow(comp));
          // Stores the chooser directory even when the user cancels.
          FWFileChooserUtil.saveDir(chooser);

          if (returnVal != JFileChooser.APPROVE_OPTION)
            return;
          
          if (tf == mImportFileTF)
          {
            File[] files;
            if (chooser.isMultiSelectionEnabled())
              files = chooser.getSelectedFiles();
            else
              files = new File[] { chooser.getSelectedFile() };
            
            // One file shows its full path; several show their names joined by commas until the
            // text passes 40 characters. With 15-character names the text reaches 15, then 32,
            // then 49, so three names are shown followed by " ...".
            if (files.length == 1)
              tf.setText(files[0].toString());
            else
            if (files.length > 1)
            {
              StringBuilder sb = new StringBuilder(files[0].getName());
              for (int i=1; i < files.length; ++i)
              {
                if (sb.length() > 40)
                {
                  sb.append(" ...");
                  
                  break;
                }
                
                sb.append(", ").append(files[i].getName());
              }
              
              tf.setText(sb.toString());
            }
            else
              tf.setText(null);

            // Replaces the file set before decoding, so checkFiles in openFile validates the new
            // selection.
            mFiles = files;
            
            openFile(tf);
          }
          else
          {
            // Any other field takes only the single selected file path.
            File file = chooser.getSelectedFile();
            
            tf.setText(file.toString());
          }
        }
      });
      
      return but;
    }
    
    
    /**
     * Validates the files, resets the log and the test flag, decodes in advance, and fills the
     * list. The wait cursor is reset on every exit, including the no-object case and exceptions.
     */
    private void openFile(Component caller)
    {
      File[] files = checkFiles();
      if (files == null)
        return;
      
      clearProtokoll();
      mTestImportPerformed = false;
      
      final Component comp = caller;
      try
      {
        Functions.mouseWait(comp);
        
        AppInstance.getInstance().prepareAccess();

        List<Benutzerobjekt> bdoList = mEncDec.preDecode(files);
        
        // An empty result clears the list model so no stale objects from earlier files remain
        // markable.
        if (bdoList == null || bdoList.isEmpty())
        {
          mBdoComp.setModel(new DefaultGeschaeftsobjektSet<Benutzerobjekt>());
          
          String inputSpec;
          // The wording depends on the selection: several files, one directory, or one file.
          if (MULTIPLE_IMPORT_FILES && files.length > 1)
            inputSpec = "in den Dateien";
          else
          if (files[0].isDirectory())
            inputSpec = "im Verzeichnis";
          else
            inputSpec = "in der Datei";
          
          // The cursor is reset before the modal warning so the wait cursor does not stay during
          // the dialog.
          Functions.mouseDefault(comp);
          
          Functions.showMessageDialogC(Functions.getWindow(this), "Es wurden keine Benutzerobjekte "+inputSpec+" gefunden.", JOptionPane.WARNING_MESSAGE);
          
          return;
        }
        
        // Sorted with BdoArtNameComparator, the same order the import activity and the log use.
        Collections.sort(bdoList, new BdoArtNameComparator());
        
        for (Benutzerobjekt bdo : bdoList)
          bdo.setTemporary();
        
        mBdoComp.setModel(new DefaultGeschaeftsobjektSet<Benutzerobjekt>(bdoList));

        // All found objects start marked, so the user unmarks the ones to skip.
        mBdoComp.setAllMarkiert(true);
        
        List<BDOEncDec.EncDecException> exList = mEncDec.getExceptionList();
        if (!exList.isEmpty())
        {
          StringBuilder prot = new StringBuilder();
          String title;
          // Since MULTIPLE_IMPORT_FILES is true, the directory wording applies only to a single
          // selected directory; otherwise one file gets "Datei" and several get "Dateien".
          if (!MULTIPLE_IMPORT_FILES || files.length == 1 && files[0].isDirectory())
          {
            prot.append("Beim Öffnen des Verzeichnisses sind Fehler aufgetreten:");
            title = "Fehler beim Öffnen des Verzeichnisses";
          }
          else
          {
            String what = MULTIPLE_IMPORT_FILES && files.length == 1 ? "Datei" : "Dateien";
            prot.append("Beim Öffnen der " +what+ " sind Fehler aufgetreten:");
            title = "Fehler beim Öffnen der " +what;
          }
          
          log(prot, exList);
          
          setProtokoll(prot.toString(), title);
          
          showProtokoll(comp);
        }
        
        Functions.mouseDefault(comp);
      }
      catch (Throwable t)
      {
        Functions.mouseDefault(comp);
        
        ErrorHandler.handle(t, Functions.getFrame(comp));
      }
    }

    
    /**
     * The text field takes the remaining width and the button sits at its right.
     */
    private JPanel createChooseButtonPanel(final JButton but, final JTextField tf)
    {
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(tf, BorderLayout.CENTER);
      panel.add(but, BorderLayout.EAST);
      
      return panel;
    }
  }

  
  /**
   * Optional second page: a name prefix and suffix for the imported objects and the test import
   * checkbox.
   */
  private class ConfigPanel extends JPanel
  {
    private static final long serialVersionUID = -6200128325820644187L;

    private final JCheckBox   mTestImportCB    = new JCheckBox("Test-Import durchführen (ohne persistente Speicherung)", false);
    private final JTextField  mPraefixTF;
    private final JTextField  mSuffixTF;
    
    
    public ConfigPanel()
    {
      super(new AlignedLayout());
      // The prefix comes through the overridable getDefaultPraefix; the suffix comes straight from
      // the static field.
      mPraefixTF = new JTextField(getDefaultPraefix());
      mSuffixTF  = new JTextField(mSavedSuffix);

      JPanel namePanel = new JPanel(new LabeledPairLayout());
      namePanel.add(new JLabel("Präfix voranstellen"), "label");
      namePanel.add(mPraefixTF, "field");
      namePanel.add(new JLabel("Suffix anfügen"), "label");
      namePanel.add(mSuffixTF, "field");
      
      JPanel configPanel = this;
      configPanel.add(new JLabel("Namen der importierten Benutzerobjekte anpassen:"));
      configPanel.add(Box.createVerticalStrut(7));
      configPanel.add(createIndent(40, namePanel));
      configPanel.add(createSeparator(20, 20));
      configPanel.add(mTestImportCB);

      configPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
    }
    
    
    public void onEnter()
    {
      mPraefixTF.requestFocus();
    }
    
    
    /**
     * A new control for each import, so the radio choices and the ask-again state start fresh
     * every run.
     */
    public BdoImportCtrl getCtrl()
    {
      BdoImportCtrl ctrl = new BdoImportCtrl();
      ctrl.setPrefix(mPraefixTF.getText());
      ctrl.setSuffix(mSuffixTF.getText());
      
      return ctrl;
    }
    
    
    /**
     * An empty label whose compound border adds vertical margin around a lowered bevel line; 20
     * and 20 give 20 pixels above and below.
     */
    private JComponent createSeparator(int above, int below)
    {
      Border margin  = BorderFactory.createEmptyBorder(above, 0, below, 0);
      Border loweredbevel = BorderFactory.createLoweredBevelBorder();

      JLabel dummy = new JLabel();
      dummy.setBorder(new CompoundBorder(margin, loweredbevel));
      
      return dummy;
    }

    
    /**
     * A horizontal strut on the west side shifts comp right by left pixels.
     */
    private JComponent createIndent(int left, JComponent comp)
    {
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(comp);
      panel.add(Box.createHorizontalStrut(left), BorderLayout.WEST);
      
      return panel;
    }


    public boolean check()
    {
      return true;
    }
    

    /**
     * Written to statics, so the next dialog instance starts with these values.
     */
    public void saveSettings()
    {
      setDefaultPraefix(mPraefixTF.getText());
      mSavedSuffix = mSuffixTF.getText();
    }
  }

  
  /**
   * Decode control used during the import: when an imported object already exists, it asks whether
   * to keep the existing one, overwrite it, or create a new one. The choice is kept in radio
   * buttons reused across conflicts.
   */
  private static class BdoImportCtrl extends BDODecCtrl
  {
    private final JRadioButton mReuseRB;
    private final JRadioButton mOverwriteRB;
    private final JRadioButton mCreateNewRB;
        
    private final JPanel       mPanel;
    
    /**
     * Set false by "OK für alle weiteren"; later conflicts then reuse the current radio choice
     * without showing the dialog.
     */
    private       boolean      mAsk = true;
    
    /**
     * Supplies the dialog owner and abort state; set by doImport before the run.
     */
    private       Aktivitaet   mAktivitaet;
    
    
    public BdoImportCtrl()
    {
      mReuseRB      = new JRadioButton("nicht überschreiben", true);
      mOverwriteRB  = new JRadioButton("überschreiben", false);
      mCreateNewRB  = new JRadioButton("neues Benutzerobjekt mit diesem Namen anlegen", false);
      
      ButtonGroup bg1 = new ButtonGroup();
      bg1.add(mReuseRB);
      bg1.add(mOverwriteRB);
      bg1.add(mCreateNewRB);
      
      mPanel = new JPanel(new AlignedLayout());
      mPanel.add(mReuseRB);
      mPanel.add(mOverwriteRB);
      mPanel.add(mCreateNewRB);
    }
    
    
    public void setAktivitaet(Aktivitaet akt)
    {
      mAktivitaet = akt;
    }
    
    
    @Override
    public boolean checkExisting(Benutzerobjekt bdo)
    {
      // always true; the actual handling is done in handleExisting
      return true;
    }
    

    @Override
    public int handleExisting(Benutzerobjekt bdo)
    {
      // The owner check ignores case; with no logged-in user, no object counts as the user's own.
      String me    = AppUserAuth.getInstance().getUser();
      String owner = bdo.getBenutzer();
      
      boolean isMyBDO = me != null && me.equalsIgnoreCase(owner);
      
      // Switching away from overwrite also turns asking back on, so the user sees the changed
      // choice even after "OK für alle weiteren".
      if (!isMyBDO && mOverwriteRB.isSelected()) // overwriting not allowed for objects of other users
      {
        mReuseRB.setSelected(true);
        mOverwriteRB.setSelected(false);
        
        mAsk = true;
      }
      
      // Overwrite stays selectable only for the user's own objects.
      mOverwriteRB.setEnabled(isMyBDO);
      
      ask(bdo, isMyBDO);
      
      // 3: abort, 1: reuse, 2: overwrite, 0: create new
      if (mAktivitaet.wasAborted())
        return 3;

      if      (mReuseRB.isSelected())
        return 1;
      else
      if (mOverwriteRB.isSelected())
        return 2;
      else
      if (mCreateNewRB.isSelected())
        return 0;
      
      // Reached only when no radio button is selected; treated as abort.
      return 3;
    }
    

    /**
     * Runs doAsk through GuiUtility.invokeAndWait only while mAsk is true, so handleExisting reads
     * the radio state after the answer.
     */
    private void ask(final Benutzerobjekt bdo, final boolean isMyBDO)
    {
      if (mAsk)
        GuiUtility.invokeAndWait(() -> doAsk(bdo, isMyBDO));
    }
    
    
    /**
     * Shows the bold object name, the conflict text, an owner note for foreign objects and the
     * radio panel, with three buttons.
     */
    private void doAsk(Benutzerobjekt bdo, boolean isMyBDO)
    {
      Object[] options =
      { 
        "OK", 
        "OK für alle weiteren", 
        "Abbrechen" 
      };
      
      JLabel name = new JLabel(bdo.getArtAndName());
      name.setFont(name.getFont().deriveFont(Font.BOLD));
      
      List<Object> message = new ArrayList<>();
      message.add(name);
      message.add(" ");
      message.add("Ein Objekt mit diesem Namen ist bereits mit gleichem Anlagedatum/-uhrzeit vorhanden.");
      if (!isMyBDO)
        message.add("Das vorhandene Objekt gehört Benutzer "+ bdo.getBenutzer()+".");
      message.add(mPanel);
      message.add(" ");
      
      int option = JOptionPane.showOptionDialog(
          mAktivitaet.getCaller(), 
          message.toArray(), 
          Functions.getTitle(),
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.WARNING_MESSAGE,
          null, options, options[0]);
      
      // The result is the button index, so index 1 equals NO_OPTION and stops further questions.
      // Index 2, or closing the dialog (CLOSED_OPTION, -1), aborts the activity.
      if      (option ==  JOptionPane.NO_OPTION) // idx=1
        mAsk = false;
      else
      if (option != JOptionPane.YES_OPTION) // idx=0
        mAktivitaet.abort();
    }

  }
  
  
  /**
   * Modal activity that finishes decoding the marked objects with the control, then saves them, or
   * in a test run restores them, collecting all errors.
   */
  private static class BdoImportAktivitaet extends StandardAktivitaet
  {
    private       List<Benutzerobjekt>  mBdoList;
    private       BDOEncDec             mEncDec;
    private       BDODecCtrl            mCtrl;
    private       boolean               mTestImport;
    
    /**
     * Keys are the objects of this import run; a null value means not yet handled, and the object
     * itself marks it as visited.
     */
    private final HashMap<Benutzerobjekt,Object> mHandled = new HashMap<>();
    
    /**
     * Errors from finishDecode and from saving, turned into text by getProtokoll.
     */
    private final List<BDOEncDec.EncDecException> mExList  = new ArrayList<>();
    
    
    public BdoImportAktivitaet()
    {
      super("Benutzerobjekte importieren");
    }
    
    
    public void setBdoList(List<Benutzerobjekt> bdoList)
    {
      mBdoList = bdoList;
    }
    
    
    public void setCtrl(BDODecCtrl ctrl)
    {
      mCtrl = ctrl;
    }
    
    
    public void setEncDec(BDOEncDec encDec)
    {
      mEncDec = encDec;
    }
    
    
    public void setTestImport(boolean testImport)
    {
      mTestImport = testImport;
    }
    
    
    // returns null if no errors occured
    // returns protocoll string if errors occured
    public String getProtokoll()
    {
      if (mExList.isEmpty())
        return null;
      
      // The log has a header, a note on incomplete storage for real imports only, then the grouped
      // entries from log.
      StringBuilder prot = new StringBuilder();
      String what = mTestImport ? "Test-Import" : "Import";
      prot.append("Beim " +what+ " sind Fehler aufgetreten.");
      if (!mTestImport)
        prot.append("\nDie Objekte wurden evtl. nicht vollständig abgespeichert.");
      
      log(prot, mExList);
      
      return prot.toString();
    }


    @Override
    protected boolean body() throws Exception
    {
      List<Benutzerobjekt> bdoList;
      
      // Gives the decoder access to this activity during the run; the finally block detaches it
      // again even on exceptions.
      mEncDec.setAktivitaet(this);
      
      mExList.clear();
      
      try
      {
        setStatus("Objekte laden...");
        Collections.sort(mBdoList, new BdoArtNameComparator());
        
        bdoList = mEncDec.finishDecode(mBdoList, mCtrl, false);
        
        // Decode errors are kept even when the run then stops because of an abort or a null
        // result.
        mExList.addAll(mEncDec.getExceptionList());
        if (wasAborted() || bdoList == null)
          return false;
        
        // Every decoded object starts unhandled, so save can tell referenced objects of this
        // import from outside ones.
        mHandled.clear();
        for (Benutzerobjekt bdo : bdoList)
          mHandled.put(bdo, null);
        
        setStatus("Objekte speichern...");
        // One progress step per object; save may store referenced objects early, and those are
        // skipped when their turn comes.
        setNumberOfSteps(bdoList.size());
        
        for (Benutzerobjekt bdo : bdoList)
        {
          if (wasAborted())
            return false;
          
          save(bdo);
          
          step();
        }
        
        return true;
      }
      finally
      {
        mEncDec.setAktivitaet(null);
      }
    }
    
    
    private void save(Benutzerobjekt bdo)
    {
      // Skips objects already visited, whether by the main loop or by recursion.
      if (mHandled.get(bdo) != null)
        return;
      
      // Marked before recursing, so reference cycles end. If A references B and B references A,
      // save(A) marks A, save(B) skips A, stores B, then A.
      mHandled.put(bdo, bdo);
      
      // Only references that are part of this import are saved first; all others are ignored here.
      for (Benutzerobjekt ref : bdo.getReferencedBDOs())
        if (mHandled.containsKey(ref))
          save(ref);
      
      // Persistent objects with no changes are not written again.
      if (bdo.isPersistent() && !bdo.hasChanged())
        return;
      
      try
      {
        if (!mTestImport)
          bdo.saveAndCommit();
        else
        {
          // Don't save but load for the remaining steps of the test
          bdo.restore();
        }
      }
      catch (Throwable t)
      {
        String msg;
        if (mTestImport)
          msg = "Fehler beim Laden.";
        else
          msg = "Fehler beim Speichern.";
        
        // A failing object is logged and the loop goes on with the next one.
        mExList.add(new BDOEncDec.EncDecException(bdo, msg, t));
      }
    }
  }
  
  

  /**
   * Groups the messages by object, with blank lines between messages of one object and details on
   * the next line. Entries with no object come first under "Fehler:", then the objects in art/name
   * order, each with indented text.
   */
  public static void log(StringBuilder buffer, List<BDOEncDec.EncDecException> exList)
  {
    HashMap<Benutzerobjekt,StringBuilder> map = new HashMap<>();

    ArrayList<Benutzerobjekt> bdoList = new ArrayList<>();
    
    for (BDOEncDec.EncDecException ex : exList)
    {
      Benutzerobjekt bdo = ex.getBDO();
      String msg = ex.getMessage();
      
      StringBuilder sb = map.get(bdo);
      if (sb == null)
      {
        sb = new StringBuilder(msg);
        map.put(bdo, sb);
        // The null key stays in the map for the general entry but is kept out of the list, which
        // is sorted and dereferenced.
        if (bdo != null) // dont add null
          bdoList.add(bdo);
      }
      else
        sb.append("\n\n").append(msg);
      
      String details = ex.getDetails();
      if (details != null)
        sb.append("\n").append(details);
    }
    
    // Messages not tied to an object were collected under the null key.
    StringBuilder internal = map.get(null);
    if (internal != null)
    {
      // append info which is not related to a Benutzerobjekt
      // as the very first log-entry:

      int indent = INDENT;
      
      buffer.append("\n\n- ").append("Fehler: ").append("\n\n");

      log(buffer, internal.toString(), indent);
    }
    
    Collections.sort(bdoList, new BdoArtNameComparator());
    for (Benutzerobjekt bdo : bdoList)
      log(buffer, bdo, map.get(bdo).toString());
  }
  
  
  private static void log(StringBuilder buffer, Benutzerobjekt bdo, String message)
  {
    int indent = INDENT;
    
    // Each object entry starts with a blank line, a dash and its type and name.
    buffer.append("\n\n- ").append(bdo.getArtAndName()).append("\n\n");
    
    log(buffer, message, indent);
  }
  
  
  private static void log(StringBuilder buffer, String s, int indent)
  {
    // Prefixes every line with indent spaces. With indent 4, "a\nb" becomes "    a\n    b", and a
    // trailing newline adds no indented empty line; an empty string appends nothing.
    for (int from=0, len=s.length(); from < len; )
    {
      for (int i=0; i < indent; ++i)
        buffer.append(' ');
      
      // '\012' is the octal escape for the newline character; pos is advanced past it so the
      // newline stays on the current line.
      int pos = s.indexOf('\012', from);
      if (pos < 0)
      {
        buffer.append(s.substring(from));
        from = len;
      }
      else
      {
        ++pos;
        
        buffer.append(s.substring(from, pos));
        from = pos;
      }
    }
  }
  

  /**
   * Shows the text in a 650x400 scroll pane with a copy-to-clipboard button and a close button,
   * placed relative to the caller's frame.
   */
  public static void showDefaultMessagesDialog(Component caller, String title, String text)
  {
    JTextArea area = new JTextArea(text);
    JScrollPane scrollPane = new JScrollPane(area);
    scrollPane.setPreferredSize(new Dimension(650, 400));
    
    Frame frame = Functions.getFrame(caller);
    DefaultDialog dialog = new DefaultDialog(frame, title, false);
    JButton copyButton = new JButton( new TextToClipboardAction(area) );

    ButtonPane buttons = dialog.getButtonPane();
    buttons.removeAll();
    buttons.addButton(copyButton);
    buttons.addSpace();
    buttons.addButton(dialog.getCloseButton());

    dialog.setContent(scrollPane);
    dialog.setResizable(true);
    
    dialog.pack();
    dialog.setLocationRelativeTo(dialog.getOwner());
    
    dialog.setVisible(true);
  }
  
  
  /**
   * Number of spaces before each log line.
   */
  private static final int INDENT = 4;
  
  
  private static Font getBoldFont()
  {
    JLabel label = new JLabel("help");
    Font font = label.getFont();
    return new Font(font.getName(), Font.BOLD, font.getSize());
  }
  
  
  /**
   * Uses the DialogInput logical font one point larger than a default text field, so a 12-point
   * default gives 13 points.
   */
  private static Font getInputFont()
  {
    JTextField tf = new JTextField();
    Font font = tf.getFont();
    return new Font("DialogInput", Font.PLAIN, font.getSize()+1);
  }
  
  
  private static void showFileSelectionRequired(String what, Component comp)
  {
    // what names the field; with IMPORT_FILE_LABEL the warning starts with "Import-Datei(en):".
    String msg = what +": Bitte wählen Sie eine existierende Datei aus.";
    
    Functions.showMessageDialogC(Functions.getWindow(comp), msg, JOptionPane.WARNING_MESSAGE);
  }
}
