/*
 * Provides a single Swing internal frame for browsing object assignments, built on the assignment
 * service from OZService and placed on the application desktop. getInstance creates it lazily
 * through the Environment and, once the frame has been closed, resets it and adds it to the
 * desktop again. The constructor adds any processors from the addProcessors hook, adds a toolbar
 * button for the ShowBsAction when one exists, and registers the frame on the desktop. Closing
 * does nothing by default, so doExit is what hides or re-internalizes the frame.
 */
package de.priletia.uis.xfw.service.objektzuordnung;

import de.priletia.uis.fw.FWFachObjektProcessor;
import de.priletia.uis.fw.dienste.objektzuordnung.gui.OZBrowserInternalFrame;
import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.gui.action.bs.ShowBsAction;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class ExtOZBrowserInternalFrame extends OZBrowserInternalFrame {

  private static final long serialVersionUID = -6340542699558799756L;

  /**
   * Holds the shared instance, which is reused across close and reopen rather than rebuilt.
   */
  private static ExtOZBrowserInternalFrame mSingleton;
  
  /**
   * Remembered so that getInstance can add the frame back after reset; stays null when no desktop
   * was available at construction.
   */
  private final JDesktopPane mDesktop;

  public static synchronized ExtOZBrowserInternalFrame getInstance() {
    if (mSingleton == null) {
      mSingleton = Environment.getInstance().instantiate(ExtOZBrowserInternalFrame.class);
    } else if (mSingleton.isClosed()) {
      mSingleton.reset();
      if (mSingleton.mDesktop != null) { // nach internalFrame.reset ist das Fenster nicht mehr in der Desktop-PlattForm!!
        mSingleton.mDesktop.add(mSingleton);
      }
    }
    return mSingleton;
  }
  
  public ExtOZBrowserInternalFrame() {
    super(OZService.getInstance().getDienst());
    getZuordnungenView().addFachObjektProcessors(addProcessors());
    setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
    Action act = AppMainBarCreator.getInstance().getAction(ShowBsAction.class);
    if (act != null) {
      final JButton button = new JButton(act);
      // The text is cleared so that the button shows only what the action supplies apart from its
      // name.
      button.setText(null);
      String tip = AppMainBarCreator.getInstance().getTooltip("showSDS");
      if (tip != null) {
        button.setToolTipText(tip);
      }
      getToolbar().add(button, 0);
    }
    setSize(new Dimension(706, 424));
    mDesktop = InternalFrameManager.getInstance().getDesktop();
    if (mDesktop != null) {
      mDesktop.add(this);
    }
  }

  /**
   * Returns an empty list here; subclasses can override it to contribute processors, which the
   * constructor hands to the assignments view.
   */
  protected Collection<FWFachObjektProcessor> addProcessors() {
    List<FWFachObjektProcessor> processors = new ArrayList<>();
    return processors;
  }

  /**
   * An externalized frame is brought back inside; otherwise it is only hidden, so the frame and
   * its state survive for the next getInstance.
   */
  public void doExit() {
    if (isExternalized()) {
      internalize();
    } else {
      setVisible(false);
    }
  }

}
