/*
 * Main application frame. The constructor stores the app instance and the bar creator, and init
 * must then be called to build and show the window. init loads the toolbar and menubar under the
 * names chosen by setStandard or setBase. It lays out a desktop pane inside a layered pane, with
 * an optional info panel in the bottom-right corner, binds hidden keyboard shortcuts and fills the
 * status bar. If task state is wanted, it follows the task server connection through a property
 * listener, and window closing is handed to the app instance.
 */
package de.priletia.uis.xfw.gui.window;

import de.priletia.uis.fw.gui.BarCreator2;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.task.client.TaskClientVerwalter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class AppMainFrame extends JFrame 
{
    
    private static final long serialVersionUID = -2142183379332309067L;
    
    /**
     * Pixels kept free below the default frame height, so the frame stays shorter than the screen.
     */
    private static final int INSET = 25;
    /**
     * Lower bounds for the default frame size; the screen size still caps them.
     */
    private static final int PREF_MIN_WIDTH = 850;
    private static final int PREF_MIN_HEIGHT = 725;
    private static final String MENUBAR = "menubar";
    private static final String TOOLBAR = "toolbar";
    /**
     * Appended by setBase to both bar names, giving for example "menubarBase".
     */
    private static final String SUFFIX_BASE = "Base";
       
    /**
     * Created by createStatusBar: the left label shows version and office, the right label shows
     * the task server state. Later code checks both for null, so an overriding createStatusBar may
     * leave them out.
     */
    protected JLabel mLeftStatusLabel;
    protected JLabel mRightStatusLabel;
    /**
     * Created in init and null before, so showInfoPanel only stores a panel until init runs.
     */
    private JLayeredPane mLayeredPane;
    private JPanel mInfoPanel;
    private final AppInstance mAppInstance;
    private final BarCreator2 mBarCreator;
    private TaskClientVerwalter mTaskClientVerwalter;
    /**
     * Kept in a field so the same listener instance is the one registered with
     * TaskClientVerwalter.
     */
    private final MyPropertyChangeListener mPropertyChangeListener;
    private String mMenubarName;
    private String mToolbarName;
    /**
     * Decides whether init fetches and shows the Bdo browser; setStandard and setBase overwrite
     * it.
     */
    protected boolean mShowBdoBrowser;
    /**
     * When true, init subscribes to TaskClientVerwalter so that the right status label follows the
     * server state.
     */
    protected boolean mWantTaskState;
        
    /**
     * setStandard runs last, so a subclass or caller that wants the Base bars must call setBase
     * after construction and before init.
     */
    public AppMainFrame(AppInstance app)
    {
        super(app.getTitle());
        mBarCreator = AppMainBarCreator.getInstance();
        mPropertyChangeListener = new MyPropertyChangeListener();
        
        mShowBdoBrowser = true;
        mWantTaskState = true;
        
        setIconImage(AppMainBarCreator.getInstance().getTitleImage().getImage()); 
        mAppInstance = app;
        setStandard();
    }
    
    public final AppInstance getAppInstance()
    {
        return mAppInstance;
    }
    
    /**
     * Picks the default bar names and turns the browser on; it only has an effect if called before
     * init.
     */
    public void setStandard()
    {
        mMenubarName = MENUBAR;
        mToolbarName = TOOLBAR;
        mShowBdoBrowser = true;
    }
    
    /**
     * Picks the bar names with the Base suffix and turns the browser off.
     */
    public void setBase()
    {
        mMenubarName = MENUBAR + SUFFIX_BASE;
        mToolbarName = TOOLBAR + SUFFIX_BASE;
        mShowBdoBrowser = false;
    }
                             
    public void init()
    {       
        mAppInstance.splashShowStatus("Lade Menüs ...");     
        
        JToolBar toolbar = createToolbar();
        // A missing toolbar only produces an error dialog; init goes on and the layout leaves the
        // toolbar out.
        if (toolbar == null)
        {
            Functions.showMessageDialogC(
                            Functions.getWindow(Functions.getMainComponent()),
                            "Beim Laden der Toolbar-Leiste ist ein Fehler aufgetreten.\n"+
                            "Bitte benachrichtigen Sie Ihren System Administrator.",
                            "Toolbar-Leiste nicht geladen",
                            JOptionPane.ERROR_MESSAGE);
        }
        JMenuBar menubar = createMenubar();
        if (menubar == null)
        {
            Functions.showMessageDialogC(
                            Functions.getWindow(Functions.getMainComponent()),
                            "Beim Laden der Menüleiste ist ein Fehler aufgetreten.\n"+
                            "Bitte benachrichtigen Sie Ihren System Administrator.",
                            "Menüleiste nicht geladen",
                            JOptionPane.ERROR_MESSAGE);
        }
        
        mAppInstance.splashShowStatus("Initialisiere ...");
        
        // Size first, then centre, because centerFrame reads the current frame size.
        setBounds(0, 0, getDefaultFrameWidth(), getDefaultFrameHeight());
        centerFrame(this); 
        // Closing does nothing by itself; the listener passes the decision to closeGUI along with
        // this frame.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e) 
            {
                mAppInstance.closeGUI(true,AppMainFrame.this);
            }        
        });
                          
        JDesktopPane desktop = new JDesktopPane();
        // Outline drag mode draws only an outline while internal frames are dragged.
        desktop.putClientProperty("JDesktopPane.dragMode", "outline");
        desktop.setBackground(Color.gray);
        
        JPanel desktopPanel = new JPanel(new BorderLayout());
        desktopPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        desktopPanel.add(desktop,BorderLayout.CENTER);
        
        // The windows list and the browser below go through this manager, so it must be
        // initialised with the desktop first.
        InternalFrameManager.init(desktop);
        // The windows list is attached only if the menubar loaded and has a top-level menu whose
        // text equals the label for "windows".
        if (menubar != null)
        {
            String windowsMenuText = mBarCreator.getLabel("windows");
            JMenu windowsMenu = null;
            if (windowsMenuText != null)
            {
                windowsMenu = findMenu(menubar,windowsMenuText);
            }
            if (windowsMenu != null)
            {
                WindowsListManager wlm = new WindowsListManager(desktop,windowsMenu);
                wlm.init();
                InternalFrameManager.getInstance().setWindowsListManager(wlm);  
            }
        }
        Dimension minimumSize = new Dimension(100, 50);        
        desktop.setMinimumSize(minimumSize);
                    
        JPanel toolbarPane = new JPanel(new BorderLayout());
        if (toolbar != null)
        {
            toolbarPane.add(toolbar,BorderLayout.CENTER);
            toolbarPane.add(new JSeparator(),BorderLayout.SOUTH);
        }
        
        JPanel buttomPane = new JPanel(new BorderLayout());                    
        // This class returns null; a subclass that supplies a bar gets a separator below it.
        JComponent buttonBar = createButtomToolbar();
        if (buttonBar != null)
        {
            buttomPane.add(buttonBar,BorderLayout.NORTH);
            buttomPane.add(new JSeparator(),BorderLayout.CENTER);
        }
        JComponent statusBar = createStatusBar();
        buttomPane.add(statusBar,BorderLayout.SOUTH);
        
        // Bound on the shown menubar with WHEN_IN_FOCUSED_WINDOW, so the accelerators from
        // "menubarHidden" work anywhere in the window although that menubar is never displayed; a
        // null menubar skips this.
        createHiddenActions(menubar, MENUBAR + "Hidden", JComponent.WHEN_IN_FOCUSED_WINDOW);
                    
        if (mLeftStatusLabel != null)
        {
            // A Ctrl-click makes the left label focusable and focuses it, which enables the
            // "menubarSecret" shortcuts bound below with WHEN_FOCUSED.
            mLeftStatusLabel.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.isControlDown())
                    {
                        mLeftStatusLabel.setFocusable(true);
                        mLeftStatusLabel.requestFocusInWindow();
                    }
                }
            });
            createHiddenActions(mLeftStatusLabel, MENUBAR + "Secret", JComponent.WHEN_FOCUSED);
        }
            
        // The desktop panel fills the whole pane, and a visible info panel sits at its preferred
        // size in the bottom-right corner. Example: a 1000x700 pane with a 200x50 panel places the
        // panel at 800,650.
        mLayeredPane = new JLayeredPane()
        {
            private static final long serialVersionUID = 1L;
            public void doLayout()
            {                
                int width = mLayeredPane.getWidth();
                int height = mLayeredPane.getHeight();                
                desktopPanel.setBounds(0,0,width,height);
                if (mInfoPanel != null && mInfoPanel.isVisible())
                {
                    Dimension d = mInfoPanel.getPreferredSize();                
                    mInfoPanel.setBounds(0,0,d.width,d.height);
                    mInfoPanel.setLocation(width-mInfoPanel.getWidth(), height-mInfoPanel.getHeight());
                }
            }            
        };         
        mLayeredPane.add(desktopPanel, JLayeredPane.DEFAULT_LAYER);
                      
        // Adds a panel that showInfoPanel stored before the layered pane existed.
        if (mInfoPanel != null)
        {
            showInfoPanel(mInfoPanel);
        }
                                                        
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(toolbarPane,BorderLayout.NORTH);
        contentPane.add(mLayeredPane,BorderLayout.CENTER);
        contentPane.add(buttomPane,BorderLayout.SOUTH);
                    
        setContentPane(contentPane);            
                    
        if (menubar != null)
        {
            setJMenuBar(menubar);
        }
                
        // eigenes Fenster und Bdoliste
        if (mShowBdoBrowser)
        {
            InternalFrameManager.getInstance().getBdoBrowser();
        }
        
        // Runs after the status bar exists because it writes both the title and the left label.
        initStatusInfo();
        
        if (mWantTaskState)
        {        
            mTaskClientVerwalter = TaskClientVerwalter.getInstance();
            // Fills the label once before subscribing, so it shows a state even if no change event
            // ever arrives.
            updateServerState();
            mTaskClientVerwalter.addPropertyChangeListener(mPropertyChangeListener);
        }                
        // Restores the frame from iconified, raises it and shows it; the browser is shown only
        // after the frame is visible.
        setState(Frame.NORMAL);
        toFront(); 
        setVisible(true);
        if (mShowBdoBrowser)
        {
            InternalFrameManager.getInstance().showBdoBrowser();
        }
    }
    
    /**
     * Before init this only stores the panel; afterwards it also adds the panel on the palette
     * layer above the desktop, where doLayout positions it.
     */
    public void showInfoPanel(JPanel panel)
    {
        mInfoPanel = panel;
        if (mLayeredPane != null)
        {            
            mLayeredPane.add(panel,JLayeredPane.PALETTE_LAYER);
            mLayeredPane.validate();
        }
    }
    
    /**
     * The field is cleared first, so doLayout stops positioning the panel even before it is
     * removed.
     */
    public void hideInfoPanel()
    {
        JPanel infoPanel = mInfoPanel;
        mInfoPanel = null;
        if (mLayeredPane != null && infoPanel != null)
        {
            infoPanel.setVisible(false);
            mLayeredPane.remove(infoPanel);
            mLayeredPane.validate();
        }
    }
    
    /**
     * Any failure in the office lookup leaves the name empty instead of stopping init. The title
     * gets " - [user@db]" when either value exists; for example user "admin" with no database
     * gives " - [admin]".
     */
    protected void initStatusInfo()
    {        
        AppSettings settings = AppSettings.getInstance();
        
        String dienststelleName;
        try
        {
            dienststelleName = settings.getEigeneDienststelle().getLangname();
        }
        catch(Throwable err)
        {
            dienststelleName = "";
        }        
        String db = settings.getDatabase();
        String user = AppUserAuth.getInstance().getUser();        
        if (db != null || user != null)
        {
            String userName = user == null ? "" : user;
            String dbName = db == null ? "" : "@" + db;
            setTitle(getTitle() + " - [" + userName + dbName + "]");
        }
        
        if (mLeftStatusLabel != null)
        {
            mLeftStatusLabel.setText("<html><b> " + mAppInstance.getTitleVersion() +
                                  "</b> - " + dienststelleName + " </html>");   
            
        }
    }
       
    private void makeDisplayable()
    {
        JDialog d = new JDialog(this);
        d.pack();
    }
            
    /**
     * The standard toolbar is always loaded first and is replaced when mToolbarName differs, for
     * example by "toolbarBase" after setBase.
     */
    protected JToolBar createToolbar()
    {        
        JToolBar toolbar = mBarCreator.getToolbar(TOOLBAR);
        if (!TOOLBAR.equals(mToolbarName))
        {
            toolbar = mBarCreator.getToolbar(mToolbarName);
        }
        return toolbar;
    }
    
    /**
     * Same rule as createToolbar, applied to the menubar names.
     */
    protected JMenuBar createMenubar()
    {
        JMenuBar menubar = mBarCreator.getMenubar(MENUBAR);
        if (!MENUBAR.equals(mMenubarName))
        {
            menubar = mBarCreator.getMenubar(mMenubarName);
        }        
        return menubar;
    }
    
    /**
     * Each accelerator of a menu item in the named menubar becomes a binding on inputComp that
     * clicks that item. If the menubar is missing, the component is null or loading throws,
     * nothing is bound.
     */
    protected void createHiddenActions(JComponent inputComp, String name, int condition)
    {
        JMenuBar hiddenMenubar;
        try
        {
            hiddenMenubar = mBarCreator.getMenubar(name);
            if (hiddenMenubar == null || inputComp == null)
            {
                return;
            }
        }
        catch(Exception ex)
        {
            return;
        }
        HashMap<KeyStroke, Action> actionMap = new HashMap<KeyStroke, Action>();
        int menus = hiddenMenubar.getMenuCount();
        for (int i=0; i < menus; i++)
        {
           JMenu m = hiddenMenubar.getMenu(i); 
           // Only the direct children of each top-level menu are checked; items inside submenus
           // are not reached.
           for (Component comp : m.getMenuComponents())
           {
               if (comp instanceof JMenuItem)
               {
                   JMenuItem mi = (JMenuItem)comp;
                   KeyStroke accelerator = mi.getAccelerator();
                   if (accelerator != null)
                   {
                       // doClick fires the item's own listeners, so the shortcut acts exactly like
                       // choosing the menu item.
                       Action act = StandardAction.of((ActionEvent e) -> mi.doClick(), mi.getText());
                       // If two items share an accelerator, the one found later replaces the
                       // earlier one.
                       actionMap.put(accelerator, act);
                   }
               }
           }        
        }             
        addActionsToUI(inputComp, actionMap, condition);        
    }
    
    /**
     * Each Action object serves as its own ActionMap key, which links the input map entry to it.
     */
    private void addActionsToUI(JComponent inputComp, Map<KeyStroke, Action> map, int condition)
    {
        InputMap inputMap = inputComp.getInputMap(condition);
        ActionMap actionMap = inputComp.getActionMap();
        if (inputMap != null && actionMap != null)
        {
            for (Map.Entry<KeyStroke, Action> entry : map.entrySet())
            {
                final Action act = entry.getValue();
                inputMap.put(entry.getKey(), act);
                actionMap.put(act, act);
            }
        }
    }
    
    /**
     * The left label goes to the west and the right label to the east of a single panel.
     */
    protected JComponent createStatusBar()
    {    
        mLeftStatusLabel = new JLabel();
        mRightStatusLabel = new JLabel();
              
        JPanel lower = new JPanel(new BorderLayout());       
                
        lower.add(mRightStatusLabel,BorderLayout.EAST);
        lower.add(mLeftStatusLabel,BorderLayout.WEST);
            
        return lower;
    }
    
    protected JComponent createButtomToolbar()
    {
        return null;
    }

    /**
     * Builds text such as "verbunden mit Title@host"; a null or empty host leaves only the title.
     * A null task manager switches the text to "nicht verbunden mit".
     */
    private void updateServerState()
    {
        String host = mTaskClientVerwalter.getServerHost();
        String server = mTaskClientVerwalter.getServerTitle();
        if (host != null && host.length() > 0)
        {
            server += "@" + host;
        }    
        String serverState = "verbunden mit ";
        if (mTaskClientVerwalter.getTaskManager() == null)
        {
            serverState = " nicht verbunden mit ";
        }
        if (mRightStatusLabel != null)
        {
            mRightStatusLabel.setText(serverState + server);
        }
    }
           
    /**
     * Refreshes the server text when TaskClientVerwalter fires a "TaskManager" change or an event
     * with no property name; events from other sources are ignored.
     */
    private class MyPropertyChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt) 
        {
            String prop = evt.getPropertyName();
            Object source = evt.getSource();
            if (source != null && source.equals(mTaskClientVerwalter))
            {
                if (prop == null || prop.equals("TaskManager"))
                {
                   updateServerState();  
                }  
            }
        }        
    }
    
    /**
     * Returns the first top-level menu whose text equals text, or null if none matches. getMenu
     * gives null for components that are not menus, and those are skipped.
     */
    private static JMenu findMenu(JMenuBar menubar, String text)
    {
        int menubarSize = menubar.getComponentCount();
        for (int i=0; i < menubarSize; i++)
        {
            JMenu menu = menubar.getMenu(i);
            if (menu != null)
            {
                if (text.equals(menu.getText()))
                {
                    return menu;
                }
            }
        }
        return null;
    }
          
    /**
     * Returns 800 when the screen size cannot be read, for example in a headless environment.
     */
    protected static int getScreenWidth()
    {
        try
        {
          return Toolkit.getDefaultToolkit().getScreenSize().width;
        }
        catch(Throwable t)
        {
          return 800;
        }
    }
    
    /**
     * Returns 600 when the screen size cannot be read.
     */
    protected static int getScreenHeight()
    {
        try
        {
          return Toolkit.getDefaultToolkit().getScreenSize().height;
        }
        catch(Throwable t)
        {
          return 600;
        }
    }
    
    /**
     * Three quarters of the screen width, at least PREF_MIN_WIDTH, never wider than the screen:
     * 1920 gives 1440, 1024 gives 850 and 800 gives 800.
     */
    protected int getDefaultFrameWidth()
    {
        int width;
        int screenWidth = getScreenWidth();
        if ((width = 3 * screenWidth / 4) < PREF_MIN_WIDTH)
          width = PREF_MIN_WIDTH;
        return Math.min(width,screenWidth);
    }
    
    /**
     * Same rule for the height, but capped at the screen height minus INSET: 1080 gives 810, 768
     * gives 725 and 600 gives 575.
     */
    protected int getDefaultFrameHeight()
    {
        int height;
        int screenHeight = getScreenHeight();
        if ((height = 3 * screenHeight / 4) < PREF_MIN_HEIGHT)
            height = PREF_MIN_HEIGHT;        
        return Math.min(height,screenHeight-INSET);
    }
    
    /**
     * Centres the frame horizontally. Vertically it centres only when at least 50 pixels are left
     * over, otherwise the top is set to 0; a 725-pixel frame on a 768-pixel screen leaves 43, so y
     * is 0.
     */
    protected static void centerFrame(JFrame frame)
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension comp = frame.getSize();

        int deltaHeight = screen.height - comp.height;
        int x = (screen.width - comp.width)/2;
        int y;
        if (deltaHeight < 50)
        {
            y = 0;
        }
        else
        {
          y = deltaHeight/2;          
        }        
        frame.setLocation(x,y);        
    }    
}
