package de.priletia.uis.xfw.gui.window;

import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalterChangeEvent;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalterChangeListener;
import de.priletia.uis.xfw.gui.go.DefaultGeschaeftsobjektViewController;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektViewController;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektViewControllerFactory;
import de.priletia.uis.xfw.gui.go.bdo.BdoBrowser;

import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse zum Verwalten der internen Fenster.
 */
public class InternalFrameManager extends InternalFrameAdapter implements BenutzerobjektVerwalterChangeListener
{
  private static final Logger logger = LoggerFactory.getLogger( InternalFrameManager.class);

  // Instanz
  private static final InternalFrameManager instance_ = Environment.getInstance().instantiate( InternalFrameManager.class); 

  // Tabelle der offenen internen Fenster
  private final Hashtable<Object,MyInternalFrame> internalFrameTable_ = new Hashtable<Object,MyInternalFrame>();
  // JDesktopPane und Fokus
  private JDesktopPane desktop_;
  private Object focusedObject_;
  private MyInternalFrame focusedFrame_;
  // BdoBrowser
  private JInternalFrame bdoBrowserFrame_;
  private BdoBrowser bdoBrowser_;

  private JInternalFrame mNextFrame;

  private WindowsListManager mWindowsListManager;

  /**
   * Konstruktor
   */
  public InternalFrameManager()
  {
    // Registered once for the global instance so open frames can follow removals from the
    // Verwalter.
    BenutzerobjektVerwalter.getInstance().addBenutzerobjektVerwalterChangeListener( this);
  }

  /**
   * Liefert die globale Instanz.
   * 
   */
  public static InternalFrameManager getInstance() { return instance_; }

  public static void init( JDesktopPane d)
  {
    InternalFrameManager m = getInstance();
    m.desktop_ = d;
  }

  public JDesktopPane getDesktop()
  {
    return desktop_;
  }

  public void setWindowsListManager( WindowsListManager m)
  {
    mWindowsListManager = m;
  }

  public WindowsListManager getWindowsListManager()
  {
    return mWindowsListManager;
  }

  /**
   * Setzt das Objekt, das jetzt den Fokus hat und aktiv ist.
   * 
   * @param focusedObject Das Objekt, das jetzt den Fokus hat und aktiv ist.
   */
  private final void setFocusedObject( Object focusedObject) { focusedObject_ = focusedObject; }

  /**
   * Liefert das Objekt, das zur Zeit den Fokus hat.
   * 
   * @return Das aktive Objekt, ist keines aktiv, dann <code>null</code>.
   */
  public final Object getFocusedObject() { return focusedObject_; }

  /**
   * Setzt das interne Fenster, das jetzt den Fokus hat und aktiv ist.
   * 
   * @param focusedFrame Das interne Fenster, das den Fokus hat und aktiv ist.
   */
  private final void setFocusedFrame( MyInternalFrame focusedFrame) { focusedFrame_ = focusedFrame; }

  /**
   * Liefert das interne Fenster, das zur Zeit den Fokus hat.
   * 
   * @return Das aktive interne Fenster, ist keines aktiv, dann <code>null</code>.
   */
  public final MyInternalFrame getFocusedFrame() { return focusedFrame_; }

  public final JInternalFrame[] getAllFrames()
  {
    return desktop_ == null ? new JInternalFrame[0] : desktop_.getAllFrames();
  }

  /**
   * Liefert das nutzerdefinierte Objekt, das zur Zeit den Fokus hat.
   * 
   * @return Das aktive nutzerdefinierte Objekt, ist keines aktiv, dann <code>null</code>.
   */
  public final Benutzerobjekt getFocusedUserDefinedObject()
  {
    return focusedObject_ instanceof Benutzerobjekt ? (Benutzerobjekt) focusedObject_ : null;
  }

  /**
   * Liefert ein <code>boolean</code>, ob ein nutzerdefiniertes Objekt den Fokus hat.
   * 
   * @return <code>true</code>, wenn ein nutzerdefiniertes Objekt den Fokus hat, sonst <code>false</code>.
   */
  public final boolean hasFocusedUserDefinedObject()
  {
    return focusedObject_ != null && focusedObject_ instanceof Benutzerobjekt;
  }

  /**
   * Liefert das <code>MyInternalFrame</code>, das das Objekt <code>id</code> enthält, oder <code>null</code>, wenn es nicht in einem <code>MyInternalFrame</code> enthalten ist.
   * 
   */
  public final MyInternalFrame getContainerFrame( Object id)
  {
    return internalFrameTable_.get( id);
  }

  /**
   * Liefert das BDO-Browser-frame.
   * 
   */
  public JInternalFrame getBdoBrowserFrame()
  {
    return bdoBrowserFrame_;
  }

  public JInternalFrame getSelectedFrame()
  {
    return desktop_ == null ? null : desktop_.getSelectedFrame();
  }

  /**
   * Liefert den BDO-Browser, wenn er den Fokus hat (sonst null)
   */
  public BdoBrowser getFocusedBdoBrowser()
  {
    JInternalFrame frame = getSelectedFrame();
    return bdoBrowserFrame_ != null && frame != null && frame.equals( bdoBrowserFrame_) ? bdoBrowser_ : null;
  }

  /**
   * Zeigt das Fenster (mit Inhalt) zu <code>bo</code> an.
   * Ist das Fenster nicht vorhanden, wird es mit dem Inhalt von {@link #getVCFactory()} erzeugt.
   * Wenn der Factory <code>null</code> liefert, wird nichts gemacht.
   * 
   * @param bo Ein Benutzerobjekt.
   */
  public final void show( Benutzerobjekt bo)
  {
    MyInternalFrame f = getContainerFrame( bo);

    if (f == null) {
      // Objekt ist noch nicht angezeigt
      GeschaeftsobjektViewController<?> gvc = getVCFactory().createGeschaeftsobjektViewController( bo, true);
      if (gvc == null) {
	// Kein ViewController, daher nichts anzeigen.
	return;
      }
      gvc.setPreferredContainerSize( getPreferredInternalFrameSize());
      f = MyInternalFrame.acquire().init( bo, gvc);
      f.setFrameIcon( new ImageIcon( AppMainBarCreator.getInstance().getImageIcon( "project").getImage()));
      f.addInternalFrameListener( this);
      desktop_.add( f);
      // The frame is registered under the object itself, so a later show(bo) with an equal object
      // reuses this frame instead of opening a second one.
      internalFrameTable_.put( bo, f);
      // Registering as client and with the BenutzerobjektVerwalter ties the object's lifetime to
      // the window; internalFrameClosed undoes both, dropping it from the Verwalter only when it
      // is not persistent.
      bo.addClient( this);
      BenutzerobjektVerwalter.getInstance().addBenutzerobjekt( bo);
    }
    show( f);
  }

  /**
   * Zeigt das Fenster zu <code>o</code> an.
   * Ist das Fenster nicht vorhanden, wird ein neues Fenster angelegt mit <code>c</code> als Inhalt.
   *
   * @param o Ein beliebiges Objekt (i.a. ein {@link Geschaeftsobjekt}).
   * @param c Der Inhalt des Fensters.
   * @deprecated Stattdessen einen {@link GeschaeftsobjektViewController} übergeben.
   */
  @Deprecated
  public final void show( Object o, JComponent c)
  {
    show( o, o, c);
  }

  /**
   * Zeigt das Fenster zu <code>o</code> an.
   * Ist das Fenster nicht vorhanden, wird ein neues Fenster angelegt mit <code>gvc</code> als Inhalt.
   *
   * @param o Ein beliebiges Objekt (i.a. ein {@link Geschaeftsobjekt}).
   * @param gvc Der ViewController zu <code>o</code>.
   */
  public final void show( Object o, GeschaeftsobjektViewController<?> gvc)
  {
    show( o, o, gvc);
  }

  /**
   * Zeigt das Fenster zu <code>o</code> an.
   * Ist das Fenster nicht vorhanden, wird ein neues Fenster angelegt mit <code>c</code> als Inhalt.
   *
   * @param id Beliebiges Objekt zum eindeutigen Identifizieren des Inhaltsobjekts.
   * @param o Ein beliebiges Objekt (i.a. ein {@link Geschaeftsobjekt}).
   * @param c Der Inhalt des Fensters.
   * @deprecated Stattdessen einen {@link GeschaeftsobjektViewController} übergeben.
   */
  @Deprecated
  public final void show( Object id, Object o, JComponent c)
  {
    show( id, o, new DefaultGeschaeftsobjektViewController( c));
  }

  /**
   * Zeigt das Fenster zu <code>o</code> an.
   * Ist das Fenster nicht vorhanden, wird ein neues Fenster angelegt mit <code>gvc</code> als Inhalt.
   *
   * @param id Beliebiges Objekt zum eindeutigen Identifizieren des Inhaltsobjekts.
   * @param o Ein beliebiges Objekt, für das das Fenster angezeigt werden soll.
   * @param gvc Der ViewController zu <code>o</code>.
   */
  public final void show( Object id, Object o, GeschaeftsobjektViewController<?> gvc)
  {
    // The lookup is by id, not by o, so one frame can show different content objects over time as
    // long as the id stays the same.
    MyInternalFrame f = getContainerFrame( id);
    if (f == null) {
      // Objekt ist noch nicht angezeigt
      gvc.setPreferredContainerSize( getPreferredInternalFrameSize());
      f = MyInternalFrame.acquire().init( id, o, gvc);
      f.setFrameIcon( new ImageIcon( AppMainBarCreator.getInstance().getImageIcon( "project").getImage()));
      f.addInternalFrameListener( this);
      desktop_.add( f);
      internalFrameTable_.put( id, f);
    } else {
      // Objekt ist schon angezeigt, lediglich aktuelles Inhaltsobjekt auswechseln.
      Dimension currentSize = f.getSize();  // Ausgangsgröße
      f.setContentObjectView( o, gvc);  // GUI-Elemente verändern sich daher die Größe.
      if (currentSize != null && currentSize.height > 0 && currentSize.width > 0) {
        f.setSize( currentSize);  // Alte Größe behalten
      }
    }
    show( f);
  }

  /**
   * Liefert das BDO-Browser-Objekt.
   * 
   */
  public synchronized BdoBrowser getBdoBrowser()
  {
    if (bdoBrowser_ == null) { bdoBrowser_ = BdoBrowser.getInstance(); }
    return bdoBrowser_;
  }

  /**
   * Zeigt das BDO-Browser-frame im Vordergrund.
   * Es wird erzeugt, wenn es noch nicht existiert.
   */
  public synchronized void showBdoBrowser()
  {
    if (bdoBrowserFrame_ == null) {
      bdoBrowserFrame_ = createBdoBrowserFrame();
    }
    show( bdoBrowserFrame_);
  }

  /**
   * Makes a frame visible.
   * 
   * @param frame A frame which must be attached to <code>desktop_</code>
   */
  public void show( JInternalFrame frame)
  {
    // Only frames already added to this desktop are shown; a frame on another desktop, or any
    // frame before init has been called, is silently ignored.
    if (frame != null && desktop_ != null && desktop_.equals( frame.getDesktopPane())) {
      try {
        // De-iconify before selecting, then bring to front; a vetoed change leaves the frame in
        // whatever state it reached.
        frame.setIcon( false);
        frame.setSelected( true);
        frame.setVisible( true);
        desktop_.moveToFront( frame);
      } catch (PropertyVetoException e) {
        // Veto wird ignoriert
      }
    }
  }

  /**
   * Erzeugt das Unter-Fenster, in dem der BDO-Browser dargestellt werden soll.
   * 
   */
  private JInternalFrame createBdoBrowserFrame()
  {
    JInternalFrame frame = new JInternalFrame( "Objekt-Browser", true, false, true, true);

    ImageIcon explore = new ImageIcon( AppMainBarCreator.getInstance().getImageIcon( "explore").getImage());
    frame.setFrameIcon( explore);

    JComponent c = (JComponent) frame.getContentPane();
    c.add( getBdoBrowser());

    // Diverse Eigenschaften setzen
    Dimension prefBrowserSize = frame.getPreferredSize();
    Dimension prefFrameSize = getPreferredBdoBrowserFrameSize();
    if (prefFrameSize != null && prefBrowserSize != null) {
      // The browser frame grows to the larger of its own preferred size and the desktop-derived
      // size in each dimension, never smaller.
      int height = Math.max( prefFrameSize.height, prefBrowserSize.height);
      int width = Math.max( prefFrameSize.width, prefBrowserSize.width);
      if (height != prefBrowserSize.height || width != prefBrowserSize.width) {
	prefBrowserSize = new Dimension( width, height);
	frame.setPreferredSize( prefBrowserSize);
      }
    }
    frame.pack();
    frame.addInternalFrameListener( this);
    // The browser frame is created once and kept; it is not a MyInternalFrame and so is never
    // entered in internalFrameTable_.
    desktop_.add( frame);

    return frame;
  }

  // Liefert die bevorzugte Größe der InternalFrames.
  protected Dimension getPreferredInternalFrameSize()
  {
    Dimension desktopSize = desktop_ == null ? null : desktop_.getSize();
    // For example, a 1000x800 desktop gives 660x600.
    return desktopSize == null ? null : new Dimension( (int) ((double) desktopSize.width * 0.66), (int) ((double) desktopSize.height * 0.75));
  }

  // Liefert die bevorzugte Größe des BDO-Browser-Fensters.
  protected Dimension getPreferredBdoBrowserFrameSize()
  {
    Dimension desktopSize = desktop_ == null ? null : desktop_.getSize();
    // For example, a 1000x800 desktop gives 660x700; a desktop under 100 pixels high gives a
    // negative height.
    return desktopSize == null ? null : new Dimension( (int) ((double) desktopSize.width * 0.66), desktopSize.height - 100);
  }

  /**
   * Liefert den Factory, der je nach Applikation den passenden ViewController liefert.<p>
   * Diese Methode sollte in Subklassen überschrieben werden.
   * 
   */
  protected GeschaeftsobjektViewControllerFactory<Geschaeftsobjekt> getVCFactory()
  {
    // Als default Dummy-Factory
    return new DummyVCFactory();
  }

  /**
   * Klasse <code>InternalFrameListener</code> Interface Implementation. Die Methoden updaten das Wissen über das aktive Objekt.
   */
  @Override
  public void internalFrameActivated( InternalFrameEvent e)
  {
    JInternalFrame frame = (JInternalFrame) e.getSource();
    if (frame == null) { return; }

    logger.trace( "\n*** activated: {}", frame);

    if (frame instanceof MyInternalFrame) {
      MyInternalFrame myframe = (MyInternalFrame) frame;
      setFocusedFrame( myframe);
      setFocusedObject( focusedFrame_.getContentObject());
    }
  }

  @Override
  public void internalFrameClosing( InternalFrameEvent e)
  {
    JInternalFrame frame = (JInternalFrame) e.getSource();
    if (frame == null) { return; }

    // Das Fenster merken, das danach aktiviert werden soll.
    mNextFrame = getTopFrame( frame);
  }

  /**
   * Klasse <code>InternalFrameListener</code> Interface Implementation. Diese Methoden müssen nur etwas machen, wenn ein Benutzerobjekt geschlossen wird.
   */
  @Override
  public void internalFrameClosed( InternalFrameEvent e)
  {
    JInternalFrame frame = (JInternalFrame) e.getSource();
    if (frame == null) { return; }

    logger.trace( "\n*** close: {}", frame);

    if (frame instanceof MyInternalFrame) {
      MyInternalFrame f = (MyInternalFrame) frame;
      Object contentID = f.getContentID();
      if (contentID != null) {
	internalFrameTable_.remove( contentID);  // Es wird nicht mehr angezeigt
	Object contentObject = f.getContentObject();
	if (contentObject instanceof Benutzerobjekt) {
	  Benutzerobjekt bo = (Benutzerobjekt) contentObject;
	  bo.removeClient( this);
	  if (! bo.isPersistent()) {
	    BenutzerobjektVerwalter.getInstance().removeBenutzerobjekt( bo);
	  }
	}
	// contentObject is dereferenced without a null check, so a frame registered with a non-null id
	// but a null content object fails here.
	if (contentObject.equals( focusedObject_)) {
	  setFocusedObject( null);
	  setFocusedFrame( null);
	}
      }
    }
    // Detaching the manager per frame keeps closed frames from reporting further events to it.
    frame.removeInternalFrameListener( this);

    // Nächstes Fenster aktivieren
    if (mNextFrame != null) {
      // Fenster, das aktiviert werden soll, muss noch offen und nicht als icon dargestellt sein.
      if (! mNextFrame.isClosed() && ! mNextFrame.isIcon()) {
        activateFrame( mNextFrame);
      }
    }
  }
  
  @Override
  public void internalFrameDeactivated( InternalFrameEvent e)
  {
    // Any deactivation clears focus; internalFrameActivated sets it again when the next frame
    // becomes active.
    setFocusedFrame( null);
    setFocusedObject( null);
  }


  /**
   * Aktiviert das Fenster, das nach dem Schließen eines anderen Fensters den Fokus bekommen soll.
   * 
   * @param frame Das zu aktivierende Fenster
   */
  private static void activateFrame( JInternalFrame frame)
  {
    logger.trace( "*** Next: {}", frame);
    try {
      frame.setSelected( true);
    } catch (PropertyVetoException e) {
      // Veto wird ignoriert
    }
  }

  /**
   * Liefert das oberste Fenster auf dem Desktop, das ungleich <code>prevFrame</code> und nicht geschlossen oder icon-isiert ist.
   * 
   */
  private JInternalFrame getTopFrame( JInternalFrame prevFrame)
  {
    if (desktop_ == null) { return null; }

    JInternalFrame[] allFrames = desktop_.getAllFrames();
    JInternalFrame topFrame = null;
    // Lower JDesktopPane positions lie further in front, so the smallest position found among
    // eligible frames is the topmost; -1 marks that none has been seen yet.
    int min = -1;
    for (JInternalFrame frame : allFrames) {
      if (! frame.equals( prevFrame) && ! frame.isClosed() && ! frame.isIcon()) { 
	int pos = desktop_.getPosition( frame);
	if (min < 0 || pos < min) {
	  min = pos;
          topFrame = frame;
        }
      }
    }
    return topFrame;
  }

  /**
   * Realisiert die Methode aus <code>BenutzerobjektVerwalterChangeListener</code>.
   */
  @Override
  public void benutzerobjektVerwalterChange( BenutzerobjektVerwalterChangeEvent evt)
  {
    // Only removals and changes can make an open object vanish from the Verwalter; additions are
    // ignored.
    if(!( evt.isRemoved() || evt.isChanged())) { return; }

    BenutzerobjektVerwalter verwalter = BenutzerobjektVerwalter.getInstance();
    // Über eine Kopie iterieren, da das Schließen Einträge aus der Tabelle entfernt.
    for (Object obj : new ArrayList<Object>( internalFrameTable_.keySet())) {
      if (obj instanceof Benutzerobjekt) {
	Benutzerobjekt bdo = (Benutzerobjekt) obj;
	// Frames whose object was changed stay open so unsaved edits are not lost; the rest are closed
	// without asking.
	if (! bdo.hasChanged() && ! verwalter.contains( bdo)) {
	  MyInternalFrame frame = getContainerFrame( bdo);
	  if (frame != null) {
	    frame.close();
	  }
	}
      }
    }
  }

  /**
   * Dummy-Factory-Implementation.
   * 
   */
  private static class DummyVCFactory implements GeschaeftsobjektViewControllerFactory<Geschaeftsobjekt>
  {
    @Override
    public GeschaeftsobjektViewController<?> createGeschaeftsobjektViewController( Geschaeftsobjekt c, boolean editable)
    {
      return null;
    }
  }

}
