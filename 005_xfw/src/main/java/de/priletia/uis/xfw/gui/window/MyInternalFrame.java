package de.priletia.uis.xfw.gui.window;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektEvent;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektListener;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektViewController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Implementation eines {@link JInternalFrame} als Container eines {@link Benutzerobjekt} und dessen
 * Inhalt.<p>
 * <ul>
 * <li>Reagiert auf das Schließen des Fensters.
 * </ul>
 * <p>
 * Die Klasse stellt Mechanismen bereit, die Kaskadierung der Fenster zu verwalten: {@link #acquire()}
 * muss also zum Erzeugen aufgerufen werden; beim Schließen wird {@link #release(MyInternalFrame)}
 * automatisch aufgerufen.
 * <p>
 * Ist man nicht sicher, ob und wie das Fenster schon angezeigt wird, dann sollte
 * {@link InternalFrameManager} verwendet werden.
 */
public class MyInternalFrame extends JInternalFrame




{
  private static final long serialVersionUID = 3155065169755449152L;
  
  //---------------------------------------------------------------------------------------
  // Events in einem MyInternalFrame
  // Das dient nur dazu, die von MyInternalFrame implementierte Standardaktionen zu realisieren
  //---------------------------------------------------------------------------------------

  private static final InternalFrameAdapter internalFrameEventListener_ = new InternalFrameAdapter()
  {
    /**
     * Event to identify the closing of the associated business object
     * releases the MyInternalFrame out of the current open object list
     * 
     * @param e   Event that holds the current InternalFrame
     */
    @Override
    public void internalFrameClosed( InternalFrameEvent e)
    {
      release( (MyInternalFrame) e.getSource());
    }
   };

  private static final VetoableChangeListener vetoableChangeListener_ = new VetoableChangeListener()
  {
    /**
     * Gets called every time a MyInternalFrame window is about to be closed.
     * If the associated object was changed, the user is asked whether the changes should be saved,
     * otherwise all changes will be rolled back.
     *
     * @exception PropertyVetoException Thrown when a user cancels the closing operation.
     */


    @Override
    public void vetoableChange( PropertyChangeEvent pce)
	throws PropertyVetoException
    {
      // Only the transition from open to closed is handled; reopening and other properties pass
      // through unchanged.
      if (pce.getPropertyName().equals( "closed")) {
	if (pce.getOldValue().equals(Boolean.FALSE) && pce.getNewValue().equals(Boolean.TRUE)) {
	  int option;
	                        // Es wird tatsächlich geschlossen.

	  MyInternalFrame f = (MyInternalFrame) pce.getSource();
	  Object obj = f.getContentObject();
	                        // Das Objekt, das das Fenster repräsentiert.
	  if (! (obj instanceof Benutzerobjekt)) {
	                        // Es ist kein Benutzerobjekt, es wird also nicht gespeichert.
	    f.removeGeschaeftsobjektViewController();
	                        // Daher den etwa vorhandenen ViewController entfernen.
	    return;
	  }
	  Benutzerobjekt o = (Benutzerobjekt) obj;

	  // Temporary or unchanged objects, or a close started with askForSave false as by close(),
	  // are rolled back without any dialog.
	  if (o.isTemporary() || ! o.hasChanged() || ! f.askForSaveOnClose()) {
	    f.removeGeschaeftsobjektViewController();  
	                        // Keine Nachfrage, Änderungen werden verworfen.
	    f.doCancel( o);
	  } else {
	    // Objekt wurde verändert, also wird gefragt, was passieren soll.

	    boolean haveSavePermission = false;
	    String noSavePermMsg = null;
	    try {
	      BenutzerobjektVerwalter.getInstance().checkSavePermission( o);
	      haveSavePermission = true;
	    } catch (FWException ex) {
	      noSavePermMsg = ex.getMessage();
	    }

	    if (! haveSavePermission) {
	      option = JOptionPane.showConfirmDialog( Functions.getFrame( f),
		  noSavePermMsg + "\n\nDie Änderungen werden zurückgesetzt.",
		  Functions.getTitle(),
		  JOptionPane.OK_CANCEL_OPTION,
		  JOptionPane.WARNING_MESSAGE);
                        // Soll das Fenster geschlossen werden oder nicht?
	      if (option == JOptionPane.OK_OPTION) { option = JOptionPane.NO_OPTION; }
	    } else {
	      // Nachfragen, ob gespeichert werden soll.
	      String saveWarnings;
	      try {
		BenutzerobjektVerwalter.getInstance().checkSaveWarnings( o);
		saveWarnings = "";
	      } catch (FWException ex) {
		saveWarnings = ex.getMessage() + "\n";
	      }
	      option = JOptionPane.showConfirmDialog( Functions.getFrame( f),
		  saveWarnings + "Möchten Sie Änderungen in " + o.getArtAndName() + " speichern?",
		  Functions.getTitle(),
		  JOptionPane.YES_NO_CANCEL_OPTION,
		  JOptionPane.WARNING_MESSAGE);
                        // Soll das Fenster geschlossen werden?
	    }

	    if (option == JOptionPane.YES_OPTION) {
	      // Speichern
	      f.saveGeschaeftsobjektViewController(); 

	      if (!BdoActionExecuter.getInstance().askForNameIfRequired( o, f)) {
	        throw new PropertyVetoException("Cancelled", null);
	      }
	      // The controller is detached before doSave so the save does not run against a live view.
	      f.removeGeschaeftsobjektViewController();
	      f.doSave( o);
	    } else if (option == JOptionPane.NO_OPTION) {
	      f.removeGeschaeftsobjektViewController();
	      f.doCancel( o);
	    } else {
	      // Abgebrochen: Schließen verhindern.
	      throw new PropertyVetoException( "Cancelled", null);
	    }
	  }
	}
      }
    }
  };

  private static final  int X_OFFSET = 20;
  // X_OFFSET pro neueröffnetem Fenster
  private static final  int Y_OFFSET = 20;
  // Y_OFFSET pro neueröffnetem Fenster

  private static int openFrameCount_ = 0; // Anzahl der offenen Fenster zur einhaltung des Offset

  private Object contentObject_;
  // Das zum Fenster aktuell gehörige Objekt.
  private Object contentID_;
  // Das zum Fenster aktuell gehörige (Identifikations-) Objekt.
  private JComponent contentView_;
  // Das Layout dazu
  private GeschaeftsobjektViewController<?> vc_;
  // Falls es einen ViewController gibt, der das Speichern übernimmt.
  private boolean askForSave_ = true;
  // Soll gefragt werden, ob gespeichert werden soll?
  private BenutzerobjektListener boListener_;

  /**
   * Konstruktor. Erzeugen von <code>MyInternalFrame</code> erfolgt mit {@link #acquire()} und
   * {@link #init(Object, Object, GeschaeftsobjektViewController)}.
   */
  private MyInternalFrame()
  {
    super( null, true, true, true, true);  // allocation of all required JInternalFrame features
    setDefaultCloseOperation( DISPOSE_ON_CLOSE);
    // These shared listeners are attached to every frame, so every frame reaching closed goes
    // through the save prompt and decrements the cascade counter.
    addInternalFrameListener( internalFrameEventListener_);
    addVetoableChangeListener( vetoableChangeListener_);
  }

  /**
   * Erzeugt ein neues <code>MyInternalFrame</code>, das entsprechend der Anzahl offener Fenster versetzt
   * positioniert wird. Es wird aber in keiner Weise initialisiert, daher sollte es nur zusammen mit
   * {@link #init(Object, Object, GeschaeftsobjektViewController)} angefordert werden.
   * 
   * @return   MyInternalFrame at new location
   */
  public static MyInternalFrame acquire()
  {
    MyInternalFrame f = new MyInternalFrame();
    // Each new frame is offset by a further 20 pixels in x and y; the third open frame starts at
    // (60, 60). The counter falls on every close, so positions may repeat.
    openFrameCount_++;
    f.setLocation( X_OFFSET * openFrameCount_, Y_OFFSET * openFrameCount_);
    return f;
  }

  /**
   * Gibt das <code>MyInternalFrame</code> wieder frei.
   * 
   * @param f Das freizugebende <code>MyInternalFrame</code>
   */
  private static void release( MyInternalFrame f)
  {
    // Decremented on every close, independent of f.
    openFrameCount_--;
  }

  /**
   * Initialisiert das <code>MyInternalFrame</code>. Dadurch wird der Inhalt des Fensters auf
   * die Komponente des ViewControllers gesetzt, der Titel aktualisiert und das Fenster gepackt.
   * 
   * @param contentID Ein beliebiges Objekt, das beim Wiederfinden verwendet wird. In der Regel die
   *          Referenz zum Objekt, das angezeigt werden soll.
   * @param contentObject Das Objekt, das das Fenster repräsentiert. Es kann das gleiche Objekt sein wie
   *          <code>contentID</code>, wenn die Objekt-Identifikation wiedergefunden werden soll.
   * @param gvc Der VC für das Geschäftsobjekt.
   * @return   The MyInternalFrame just initialized
   */
  public MyInternalFrame init( Object contentID, Object contentObject, GeschaeftsobjektViewController<?> gvc)
  {
    contentObject_ = contentObject;
    contentID_ = contentID;
    contentView_ = gvc.getDisplayComponent();
    vc_ = gvc;
    getContentPane().add( contentView_);
    revalidateTitle();
    pack();
    return this;
  }

  /**
   * Initialisiert das <code>MyInternalFrame</code> mit einem Benutzerobjekt, das zugleich als
   * Identifikations-Objekt dient. Der Fenster-Titel wird bei Änderungen des Objekts aktualisiert.
   *
   * @param bo Das Objekt, das das Fenster repräsentiert und als Identifikations-Objekt dient.
   * @param gvc Der VC für das Geschäftsobjekt.
   * @return   The MyInternalFrame just initialized
   */
  public MyInternalFrame init( Benutzerobjekt bo, GeschaeftsobjektViewController<?> gvc)
  {
    init( bo, bo, gvc);
    // Der Fenster-Titel soll angepasst werden, wenn das Objekt geändert wird.
    boListener_ = new BenutzerobjektListener()
    {
      @Override
      public void benutzerobjektChanged( BenutzerobjektEvent e)
      {
	revalidateTitle();
      }
    };
    bo.addBenutzerobjektListener( boListener_);
    // Listener removal is deferred to close so the title follows object changes for the frame's
    // whole lifetime.
    addInternalFrameListener( new InternalFrameAdapter()
    {
      @Override
      public void internalFrameClosed( InternalFrameEvent e)
      {
	removeGeschaeftsobjektViewController();
	bo.removeBenutzerobjektListener( boListener_);
	removeInternalFrameListener( this);
      }
    });
    return this;
  }

  /**
   * Trennt den ViewController (detach) und lässt ihn dann los.
   *
   */
  private void removeGeschaeftsobjektViewController()
  {
    if (vc_ != null) {
      vc_.detach();
      vc_ = null;
    }
  }

  private void saveGeschaeftsobjektViewController()
  {
    if (vc_ != null) {
      vc_.save();
    }
  }

  /**
   * Liefert das Objekt, das das Fenster repräsentiert.
   *
   */
  public final Object getContentObject() { return contentObject_; }

  /**
   * Liefert das Identifikations-Objekt, das das Fenster identifiziert.
   *
   */
  public final Object getContentID() { return contentID_; }

  private boolean askForSaveOnClose()
  {
    return askForSave_;
  }

  /*
   * Setzt den Fenstertitel
   */
  private void setTitle()
  {
    String title;
    if (contentObject_ instanceof Benutzerobjekt) {
      Benutzerobjekt bo = (Benutzerobjekt) contentObject_;
      title = bo.getObjektArt() + " - " + bo.getName();
      if (! bo.isTemporary() && bo.hasChanged()) {
	title += " (verändert)"; 
      }
    } else {
      // A non-Benutzerobjekt content object must not be null, since toString is called on it.
      title = contentObject_.toString();
    }
    setTitle( title);
  }

  /**
   * Liest den Fenster-Titel neu ein. Dieser Aufruf zieht
   * {@link #repaint() repaint()} mit sich.
   */
  public void revalidateTitle()
  {
    setTitle();
    repaint();
  }

  /**
   * Ändert den Inhalt des Fensters. Dieser Aufruf zieht {@link #revalidateTitle()
   * revalidateTitle()} und {@link #pack() pack()} mit sich.
   *
   * @param contentObject Das nun zum Fenster gehörige Objekt.
   * @param gvc Der VC für das Geschäftsobjekt.
   */
  public void setContentObjectView( Object contentObject, GeschaeftsobjektViewController<?> gvc)
  {
    // Passing the same controller keeps it attached; only a different one detaches the old.
    if (gvc != vc_) {
      removeGeschaeftsobjektViewController();
      vc_ = gvc;
    }
    contentObject_ = contentObject;
    JComponent frontView = contentView_;
    if (frontView != null) {
      getContentPane().remove( frontView);
    }
    contentView_ = gvc.getDisplayComponent();
    frontView = contentView_;
    getContentPane().add( frontView);
    revalidateTitle();
    pack();
  }

  /**
   * Setzt das Fenster auf den geschlossenen Zustand und schließt das Fenster.
   * 
   * @param wantClose If <code>true</code> then the window becomes closed, else it is reopened.
   * @param askForSave If <code>true</code> and a {@link Benutzerobjekt} was modified,
   *        then it asks for saving changes before closing.
   * @exception PropertyVetoException Thrown when closing is vetoed.
   */
  public synchronized void setClosed( boolean wantClose, boolean askForSave)
      throws PropertyVetoException
  {
    // The flag is set just for this one close so the vetoable listener sees it, then restored in
    // finally even when the close is vetoed.
    boolean askForSaveReminder = askForSave_;
    askForSave_ = askForSave;
    try {
      setClosed( wantClose);  // vetoableChangeListener_ wird informiert.
    } finally {
      askForSave_ = askForSaveReminder;
    }
  }

  /**
   * Schließt das Inter-Frame, im Ggs. zu {@link #setClosed(boolean, boolean)} ohne Exception und ohne Nachfrage 
   */
  public void close()
  {
    // Closes without a prompt; since askForSave is false, unsaved changes are rolled back.
    try {
      setClosed( true, false);
    } catch (PropertyVetoException e) {
      // Veto wird ignoriert
    }
  }

  /**
   * Liefert den View-Controller, der dieses Objekt behandelt.
   * 
   */
  public final GeschaeftsobjektViewController<?> getGeschaeftsobjektViewController() { return vc_; }

  /**
   * Speichert die in <code>o</code> vorgenommen Änderungen.
   * 
   * @param o Das zu speichernde Objekt.
   */
  private void doSave( Benutzerobjekt o)
  {
    try {
      BdoActionExecuter.getInstance().save( o, this);
    } catch (Throwable t) {
      ErrorHandler.handle( "Beim Speichern ist ein Fehler aufgetreten.\n", t, Functions.getWindow( this));
    }
  }

  /**
   * Bricht Änderungen an <code>o</code> ab. Es werden Änderungen verworfen und das Original-Objekt wird wiederhergestellt.
   * 
   * @param o Das Objekt, dessen Änderungen verworfen werden sollen.
   */
  private void doCancel( Benutzerobjekt o)
  {
    try {
      o.restore();
    } catch (Throwable t) {
      ErrorHandler.handle( "Das Objekt konnte nicht wiederhergestellt werden.\n", t, Functions.getWindow( this));
    }
  }

}
