package de.priletia.uis.xfw.gui.action.admin;

import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * <b>Fuehrt ein Betriebssystem-Kommando aus</b>. <p>
 * Zeigt einen Dialog mit einem editierbaren Eingabefeld fuer die Befehlszeile,<br>
 * vorbelegt mit dem zuletzt eingegebenen Kommando.<br><br>
 * <i>cmd /c explorer</i> - oeffnet den Explorer<br>
 * <i>cmd /c start cmd</i> - oeffnet eine Eingabeaufforderung<br>
 * @see Runtime
 */
public class ExecCmdAction
extends AbstractAction
{
  /**
   * Serial UID
   */
  private static final long serialVersionUID = 8716182158429409631L;
  
  /**
   * Kommando zum Oeffnen des Explorers
   */
  private static final String CMD_EXPLORE = "cmd /c explorer";

  /**
   * Kommando zum Oeffnen einer Eingabeaufforderung
   */
  private static final String CMD_COMMAND = "cmd /c start cmd";
  
  /**
   * Zuletzt eingegebenes Kommando
   */
  private static String mPrevCommand = "cmd /c explorer";
  
  /**
   * Erzeugt die Aktion mit dem Standardnamen.
   */
  public ExecCmdAction()
  {
    super("Kommando ausf\u00fchren");
  }

  /**
   * Optional Name der Aktion.
   * @param title String Name
   */
  public ExecCmdAction(final String title)
  {
    super(title);
  }
  
  /**
   * actionPerformed
   * @param event ActionEvent
   */
  @Override
  public void actionPerformed(final ActionEvent event)
  {
    final Component comp = Functions.getComponent(event);
    try
    {
      new Dialog(Functions.getFrame(comp)).setVisible(true);
    }
    catch (final Throwable t)
    {
      ErrorHandler.handle(t, Functions.getWindow(comp));
    }
  }
  
  /**
   * Dialog-Fenster.
   */
  private final class Dialog
  extends DefaultDialog
  {
    /**
     * Serial UID
     */
    private static final long serialVersionUID = 7256550646148976934L;
    
    /**
     * The two entries are offered as presets; the field is made editable below, so any command
     * line can be typed.
     */
    private final JComboBox<String> mCmdField = new JComboBox<String>(new String[]{CMD_EXPLORE, CMD_COMMAND});

    /**
     * Erzeugt das Fenster.
     *
     * @param owner Fenster 
     */
    public Dialog(final Frame owner)
    {
      // Non-modal, so actionPerformed returns while the dialog is still open.
      super(owner, "Kommandoeingabe", false, (byte) 3, true);
      mCmdField.setEditable(true);
      // mPrevCommand is static and shared by all instances, so every dialog starts with the last
      // command given in any of them.
      mCmdField.setSelectedItem(mPrevCommand);

      final JPanel inputPanel = new JPanel(new BorderLayout());
      inputPanel.add(mCmdField, BorderLayout.NORTH);
      setContent(inputPanel);
      
      getRootPane().setDefaultButton(getOkButton());
      setResizable(true);
      
      pack();
      
      // Positionierung
      setLocationRelativeTo(owner);
    }
    
    /**
     * okClicked - Ruft bei Bestätigung den Befehl auf
     */
    public void okClicked()
    {
      final Component caller = getOkButton();
      try
      {
        // On an editable combo box the selected item is the typed text as well as a chosen preset;
        // surrounding blank space is removed.
        final String cmd = mCmdField.getSelectedItem().toString().trim();
        // Stored even when empty, so the next dialog then opens with an empty field.
        mPrevCommand = cmd;
        if (cmd.length() > 0)
        {
          // Runtime.exec(String) splits the line at blank space and starts the program directly
          // without a shell, which is why the presets call cmd /c for shell commands.
          Runtime.getRuntime().exec(cmd);
        }
        setVisible(false);
        dispose();
      }
      catch (final Throwable t)
      {
        // On failure the dialog is not hidden, so the command can be corrected and confirmed
        // again.
        ErrorHandler.handle(t, Functions.getWindow(caller));
      }

    }

    /**
     * setVisible - Setzt den Fokus auf das Befehlsfeld
     * @param v boolean - Sichtbarkeit
     */
    @Override
    public void setVisible(final boolean v)
    {
      super.setVisible(v);
      if (v)
      {
        mCmdField.requestFocus();
      }
    }
  }
}
