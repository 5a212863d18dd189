package de.priletia.uis.xfw.gui.window;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Ein einfacher SplashScreen für alle möglichen Projekte.
 */
public class SplashScreen extends Window 






{
  private static final long serialVersionUID = 6357469864398753280L;
  // Attributes
  private JLabel statusBar;
  private final String title;
  private final JProgressBar mProgressBar;
  private final int mProgressMax;
  private int mProgressValue = -1;

  // Methods
  /**
   * Konstruktor
   */
  public SplashScreen( ImageIcon CoolPicture, String title)
  {
    // A hidden owner Frame is needed because Window requires an owner.
    super( new Frame());
    this.title = title;
    JPanel PanelForBorder = new JPanel( new BorderLayout());
    PanelForBorder.setLayout( new BorderLayout());
    PanelForBorder.add( new JLabel( CoolPicture), BorderLayout.CENTER);
    mProgressBar = new JProgressBar();
    // Captured once so progress fractions map onto the bar's own range, 0 to 100 by default.
    mProgressMax = mProgressBar.getMaximum();
    mProgressBar.setIndeterminate( true);
    JPanel lower = new JPanel( new BorderLayout());
    lower.add( statusBar = new JLabel( "", JLabel.LEFT), BorderLayout.CENTER);
    lower.add( mProgressBar, BorderLayout.EAST);
    PanelForBorder.add( lower, BorderLayout.SOUTH);
    PanelForBorder.setBorder( new BevelBorder( BevelBorder.RAISED));
    add( PanelForBorder);
    pack();
    setLocationRelativeTo( null);
    setVisible( true);
    toFront();
  }

  /**
   * Setzt den Text der Statusleiste.
   * 
   * @param CurrentStatus Beschreiber der Tätigkeit, die die Anwendung gerade ausführt
   */
  public void showStatus( String CurrentStatus)
  {
    try {
      SwingUtilities.invokeLater( new UpdateStatus( CurrentStatus));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Aktualisiert den Fortschrittsbalken auf einen eingegebenen Wert. Negative Werte setzen den Balken in den
   * animierten Modus ("hampelmann")
   * 
   * @param val Prozentsatz des Ladens zwischen 0 und 1. Negative Werte erlaubt.
   */
  public void setProgressValue( float val)
  {
    // For example, 0.42 becomes 42 with the default maximum; any negative value becomes -1, which
    // selects indeterminate mode.
    int newVal = val < 0 ? -1 : (int) (val * mProgressMax);
    // Repeated values are dropped so the event queue is not flooded with identical updates.
    if (newVal == mProgressValue) { return; }
    mProgressValue = newVal;
    SwingUtilities.invokeLater( new ProgressSetter( newVal));
  }

  /**
   * Schließt den SplashScreen.
   */
  public void close()
  {
    try {
      SwingUtilities.invokeLater( new CloseSplashScreen());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes a new text into the status bar on the event dispatch thread.
   */
  private class UpdateStatus implements Runnable






  {
    private final String newStatus;

    public UpdateStatus( String status)
    {
      newStatus = status;
    }

    @Override
    public void run()
    {
      // The status text goes into HTML unescaped, so markup characters in it are rendered as
      // markup.
      statusBar.setText( "<html><b> " + title + "</b>: " + newStatus + " </html>");
    }
  }

  /**
   * Setzt den Wert des Fortschrittsbalkens im Event-Dispatch-Thread.
   */
  private class ProgressSetter implements Runnable






  {
    public int mValue;

    public ProgressSetter( int value)
    {
      mValue = value;
    }

    @Override
    public void run()
    {
      if (mValue >= 0) {
	mProgressBar.setIndeterminate( false);
	mProgressBar.setValue( mValue);
      } else {
	mProgressBar.setIndeterminate( true);  // Hampelmann
      }
    }
  }

  /**
   * Schließt den SplashScreen im Event-Dispatch-Thread.
   */
  private class CloseSplashScreen implements Runnable






  {
    @Override
    public void run()
    {
      setVisible( false);
      dispose();
    }
  }

}
