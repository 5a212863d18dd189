package de.priletia.uis.xfw.gui.action.admin;

import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * <b>Kennwortgeschuetzter Bereich</b>. <p> Schuetzt Verwaltungs-Aktionen durch
 * ein Kennwort. Das Kennwort wird entweder in einem Dialog abgefragt (enter)
 * oder durch stilles Eintippen an der fokussierten Komponente erkannt
 * (enterSilent). Nach dem ersten erfolgreichen Betreten wird nicht mehr
 * nachgefragt.
 */
public class AdminZone
{
  /**
   * Listener fuer das stille Eintippen des Kennworts
   */
  private final KeyChecker mKeyChecker = new KeyChecker();
  
  /**
   * Name der Zone; Titel des Kennwort-Dialogs
   */
  private final String mZoneName;
  
  /**
   * Kennwort der Zone
   */
  private final String mPassword;
 
  /**
   * true, solange die Zone noch nicht erfolgreich betreten wurde
   */
  private boolean mFirstTime = true;

  /**
   * AdminZone - Defaultwert "Verwaltung".
   */
  public AdminZone()
  {
    this("Verwaltung");
  }
  
  /**
   * AdminZone.
   * @param zoneName - Anzeige.
   */
  public AdminZone(final String zoneName)
  {
    this(zoneName, "schutzgebiet");
  }
  
  public AdminZone(final String zoneName, final String password)
  {
    mPassword = password;
    mZoneName = zoneName;
  }
  
  /**
   * enter soll vor dem Ausfuehren aufgerufen werden.
   * @param caller Component Aufrufende Komponente; fuer Fenster-Positionierung
   * @return boolean true = weiter machen, false = nichts tun
   */
  public synchronized boolean enter(final Component caller)
  {
    // A null or empty password leaves the zone open, and after the first successful entry no
    // further prompt is shown.
    if (mFirstTime && mPassword != null && !mPassword.isEmpty())
    {
      try
      {
        // A wrong or cancelled entry leaves mFirstTime set, so the next call prompts again.
        if (!checkPassword(caller))
        {
          return false;
        }
        mFirstTime = false;
        return true;
      }
      catch (final Throwable t)
      {
        // Any error while prompting counts as a refusal: it is reported and false is returned.
        ErrorHandler.handle(t, Functions.getWindow(caller));
      }
      return false;
    }
    return true;
  }

  /**
   * enterSilent soll aufgerufen werden, um die Zone durch stilles Eintippen des Kennworts zu betreten.
   * @param caller Component Aufrufende Komponente (nicht verwendet)
   * @param onSuccess Runnable wird nur bei korrektem Kennwort ausgefuehrt
   */
  public synchronized void enterSilent(final Component caller, final Runnable onSuccess)
  {
    if (mFirstTime && mPassword != null && !mPassword.isEmpty())
    {
      // The callback runs later from a key event, not during this call; mFirstTime is only cleared
      // once the full password has been typed.
      mKeyChecker.start(() ->
      {
        mFirstTime = false;
        onSuccess.run();
      });
    }
    else
    {
      // With an open or already entered zone, onSuccess runs at once on the calling thread.
      onSuccess.run();
    }
  }

  private boolean checkPassword(final Component caller)
  {
    final Dialog d = new Dialog(Functions.getFrame(caller));
    d.setVisible(true);
    final String input = d.getPassword();
    // A null input means the dialog was closed without OK.
    return input != null && input.equals(mPassword);
  }
  
  /**
   * Listener um die Gehemnskombination lesen.
   */
  private final class KeyChecker extends KeyAdapter
  {
    private final StringBuilder input = new StringBuilder();
    private Component focusOwner;
    private Runnable onSuccess;

    public void start(final Runnable onSuccess)
    {
      this.onSuccess = onSuccess;
      final Component mainComp = Functions.getMainComponent();
      if (mainComp != null)
      {
        mainComp.requestFocusInWindow();
      }
      // Deferred so the focus request above can take effect before the focus owner is read.
      SwingUtilities.invokeLater(this::startListen);
    }
    
    private void startListen()
    {
      input.setLength(0);
      this.focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      if (this.focusOwner != null)
      {
        // Removing first keeps the listener registered only once; a double registration would
        // append every typed character twice.
        this.focusOwner.removeKeyListener(this);
        this.focusOwner.addKeyListener(this);
      }
    }
    
    private void endListen()
    {
      this.focusOwner.removeKeyListener(this);
      this.onSuccess = null;
    }
    
    private void handleSuccess()
    {
      // Taken before endListen, which clears onSuccess.
      final Runnable toRun = onSuccess;
      endListen();
      if (toRun != null)
      {
        toRun.run();
      }
    }
    
    private void handleFailure()
    {
      endListen();
    }
    
    @Override
    public void keyTyped(final KeyEvent event)
    {
      final char c = event.getKeyChar();
      input.append(c);
      final String test = input.toString();
      // Matching is by prefix. With password "abc", "a" and "ab" keep listening, "abc" succeeds,
      // and "ax" stops listening at once. A further attempt needs a new start call.
      if (mPassword.equals(test))
      {
        handleSuccess();
      }
      else if (!mPassword.startsWith(test))
      {
        handleFailure();
      }
    }
  }
  
  /**
   * Dialogfenster.
   */
  private final class Dialog
  extends DefaultDialog
  {
    /** Serial UID */
    private static final long serialVersionUID = 3487429875378357233L;
    
    /**
     * Eingabefeld fuer das Kennwort
     */
    private final JPasswordField mCmdField = new JPasswordField();

    /**
     * String mPassword - das eingegebene Kennwort; null, wenn nicht bestaetigt
     */
    private String mPassword;

    /**
     * Erzeugt das Fenster.
     * @param owner Frame Elternfenster
     */
    public Dialog(final Frame owner)
    {
      // The dialog is modal, so setVisible(true) in checkPassword blocks until it is closed, and
      // getPassword is read afterwards.
      super(owner, mZoneName, true, (byte) 3, true);
      final JPanel inputPanel = new JPanel(new BorderLayout());
      final JLabel title = new JLabel();
      title.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      title.setText("Bitte geben Sie das Kennwort ein.");
      inputPanel.add(title, BorderLayout.NORTH);
      inputPanel.add(mCmdField, BorderLayout.SOUTH);
      setContent(inputPanel);
      
      getRootPane().setDefaultButton(getOkButton());
      setResizable(true);
      
      pack();
      
      setLocationRelativeTo(owner);
    }

    /**
     * getPassword
     * @return String das eingegebene Kennwort
     */
    public String getPassword()
    {
      return mPassword;
    }
    
    /**
     * okClicked - uebernimmt das Kennwort und schliesst das Fenster
     */
    public void okClicked()
    {
      final Component caller = getOkButton();

      try
      {
        // Set only on OK, so closing the dialog any other way leaves it null.
        mPassword = new String(mCmdField.getPassword());
        setVisible(false);
        dispose();
      }
      catch (final Throwable t)
      {
        ErrorHandler.handle(t, Functions.getWindow(caller));
      }
    }

    /**
     * SetVisible - setzt beim Anzeigen den Fokus auf das Kennwortfeld
     * @param v boolean
     */
    @Override
    public void setVisible(final boolean v)
    {
      super.setVisible(v);
      if (v)
      {
        // Focus is requested after showing, so typing goes straight into the password field.
        mCmdField.requestFocus();
      }
    }
  }
}
