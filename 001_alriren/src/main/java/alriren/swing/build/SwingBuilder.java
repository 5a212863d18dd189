/*
 * Builds a Swing user interface by walking a loaded UI description tree. Each visit method creates
 * the matching Swing component and attaches it to the parent passed in as the data argument.
 * buildUI sets the primary view name and the top-level flag, then runs the model's preBuild hook,
 * the traversal and the postBuild hook in that order. Named components go into a widgets map and
 * bound actions into an actions map, so an action node must be visited before any button or menu
 * item that looks it up by name; otherwise that control is disabled. In top-level mode the primary
 * view configures a single lazily created JFrame, and open later wires window closing to the
 * model, centers the frame and shows it.
 */
package alriren.swing.build;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import alriren.app.ApplicationModel;
import alriren.build.AbstractBuilder;
import alriren.build.BuildException;
import alriren.build.LayoutType;
import alriren.build.MenubarType;
import alriren.build.Util;
import alriren.build.VisitableAction;
import alriren.build.VisitableBlip;
import alriren.build.VisitableBorder;
import alriren.build.VisitableButton;
import alriren.build.VisitableConstraints;
import alriren.build.VisitableDesktop;
import alriren.build.VisitableItem;
import alriren.build.VisitableLabel;
import alriren.build.VisitableLayout;
import alriren.build.VisitableMenu;
import alriren.build.VisitableMenubar;
import alriren.build.VisitableSeparator;
import alriren.build.VisitableToolbar;
import alriren.build.VisitableUi;
import alriren.build.VisitableView;
import alriren.swing.widgets.Blip;
import alriren.swing.widgets.CtrlMenuItem;
import alriren.swing.widgets.ManagedDesktopPane;

/*******************************************************************************
 * This class is the Swing toolkit implementation of the {@code Builder} interface.
 * It builds the UI on an associated {@code JFrame}.
 *******************************************************************************/
public final class SwingBuilder
    extends AbstractBuilder
{
    /**
     * Actions by name, filled by the action visitor and read through getAction by buttons and menu
     * items; a later action with the same name replaces the earlier one.
     */
    private final Map<String,Action> actions = new HashMap<String,Action>();
    /**
     * Components by name, served by widgetAt; a duplicate name overwrites, so the primary view's
     * name ends up mapped to the frame rather than its panel.
     */
    private final Map<String,Component> widgets = new HashMap<String,Component>();
    /**
     * True while building the primary view into the frame; the view visitor clears it while
     * visiting nested content and restores it afterwards.
     */
    private boolean topLevel;
    /**
     * Created on first request by buildOrGetAppFrame and shared by the view visitor, getAppFrame
     * and open.
     */
    private JFrame appFrame;
    /**
     * In top-level mode this is the only view name that gets built.
     */
    private String viewName;

    public SwingBuilder(ApplicationModel base)
    {
        super(base);
    }

    private void setTopLevel(boolean topLevel)
    {
        this.topLevel = topLevel;
    }

    private boolean isTopLevel()
    {
        return topLevel;
    }

            /**
             * Return an {@code Object} representing the app's UI frame.
             * In the Swing implementation, return the application frame.
             * @return An {@code Object} that is or represents the app's frame.
             */
    @Override
    public Object getAppFrame()
    {
        // Creates the frame if no build step has created it yet.
        return buildOrGetAppFrame();
    }

    /**
     * Return a image icon from the specified resource name.
     * @param name The image resource name.
     * @return The image icon, or {@code null} if it could not be found.
     */
    @Override
    public ImageIcon getImageIcon(String name)
    {
        return createImageIcon(name);
    }

            /**
             * Return the application's main window.
             * If one is not defined, create it.
             * @return The main window (JFrame).
             */
    public JFrame buildOrGetAppFrame()
    {
        // Lazy creation lets the top-level view visitor and callers of getAppFrame share one frame
        // whichever runs first.
        if(null == appFrame)
        {
            // Create the main app frame, hidden until opened.
            appFrame = new JFrame();
            appFrame.setVisible(false);
        }
        return appFrame;
    }

            /**
             * Set the name of the primary view.
             * @param viewName The primary view name to set.
             */
    private final void setViewName(String viewName)
    {
        this.viewName = viewName;
    }

            /**
             * Return the name of the primary view.
             * @return The primary view name.
             */
    private final String getViewName()
    {
        return viewName;
    }

    /**
     * The name must not be null because the top-level view check calls equals on it; any exception
     * from the hooks or the traversal is rethrown as a BuildException.
     */
    @Override
    public void buildUI(String name, boolean toplevel, boolean internal)
        throws BuildException
    {
        if(null == name)
        {
            throw new IllegalArgumentException("Unexpected null argument for 'name'.");
        }
        setViewName(name);
        setTopLevel(toplevel);

        try
        {
            getBase().preBuild(this);
            // The UI description supplied by the model is loaded and its root is visited with no
            // parent, which dispatches into the visit methods below.
            Util.loadUI(getBase().getUI()).accept(this, null);
            getBase().postBuild(this);
        }
        catch(Exception exc)
        {
            throw new BuildException("Failed to build UI.", exc);
        }
    }

    /**
     * Does nothing when no frame was ever created; each call adds another closing listener, so
     * calling it once per frame keeps a single close notification.
     */
    @Override
    public void open()
        throws Exception
    {
        if(appFrame != null)
        {
            // With do-nothing-on-close the window only closes if the model's close handler closes
            // it.
            appFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            appFrame.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent event)
                {
                    getBase().close();
                }
            });

            // Centering uses the size the view visitor set with setBounds, so it must run before
            // the frame is shown.
            centerFrame(appFrame);
            appFrame.setVisible(true);
            getBase().postOpen(this);
        }
    }

    /**
     * The look and feel and the popup factory are global, so they are only set when building the
     * top-level UI; child nodes are then visited with no parent.
     */
    @Override
    public Object visit(VisitableUi visitable, Object data)
        throws Exception
    {
        if(isTopLevel())
        {
            String lafFromConfig = ensure(visitable.getLookandfeel());
            if(null != lafFromConfig)
            {
                // Short names map to full class names, for example "Metal" becomes the Metal
                // look-and-feel class; any other value is used as a class name as given.
                String lafToSet = switch(lafFromConfig)
                {
                    case "Mac" ->
                        "com.sun.java.swing.plaf.mac.MacLookAndFeel";
                    case "Motif" ->
                        "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
                    case "Windows" ->
                        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
                    case "Metal" ->
                        "javax.swing.plaf.metal.MetalLookAndFeel";
                    default ->
                        lafFromConfig;
                };

                // A class that cannot be loaded or used is logged and ignored, leaving the current
                // look and feel in place.
                setLookAndFeel(lafToSet);
            }

            // Installs a new default PopupFactory as the shared instance used by all popups
            // created afterwards.
            PopupFactory.setSharedInstance(new PopupFactory());
        }
        
        super.visit(visitable, null);

        return null;
    }

    /**
     * Binds an action in one of two ways: a method name is resolved by reflection on the
     * application model, or else a class name is instantiated as an Action. The result is stored
     * under the node's name.
     */
    @Override
    public Object visit(VisitableAction visitable, Object data)
        throws Exception
    {
        Action action = null;

        String name = ensure(visitable.getMethod());
        if(null != name)
        {
            String args = ensure(visitable.getArgs());
            ArrayList<String> arglist = null;
            Class<?>[] parameterTypes = null;
            Object[] parameters = null;
            // The comma is returned as a token so that empty fields survive: "a,,b" yields a, "",
            // b, and "a," yields a, "".
            if(null != args)
            {
                boolean gotarg = false;
                String sep = ",";
                StringTokenizer tokenizer = new StringTokenizer(args, sep, true);
                arglist = new ArrayList<String>();
                while(tokenizer.hasMoreTokens())
                {
                    String token = tokenizer.nextToken();
                    if(sep.equals(token))
                    {
                        // A comma that follows another comma or starts the string stands for an
                        // empty argument; after an argument it only resets the flag.
                        if(!gotarg)
                        {
                            arglist.add("");
                        }
                        else
                        {
                            gotarg = false;
                        }
                    }
                    else
                    {
                        String arg = ensure(token);
                        arglist.add(arg);
                        gotarg = true;
                    }
                }
                // A trailing comma leaves gotarg false, so one empty argument is added for the
                // field after it.
                if(!gotarg)
                {
                    arglist.add("");
                }

                // Every parsed argument is passed as a String, so "x,y" requires a method taking
                // (String, String).
                int count = arglist.size();
                parameterTypes = new Class<?>[count];
                Arrays.fill(parameterTypes, String.class);
                parameters = arglist.toArray(String[]::new);
            }

            // The alternative signature prepends ActionEvent, so "x,y" also matches (ActionEvent,
            // String, String); slot 0 of the argument array stays empty until an event arrives.
            Class<?>[] parameterTypes2 = new Class<?>[1 + (parameterTypes == null ? 0 : parameterTypes.length)];
            parameterTypes2[0] = ActionEvent.class;
            Object[] parameters2 = new Object[1 + (parameters == null ? 0 : parameters.length)];
            if(parameterTypes != null)
            {
                System.arraycopy(parameterTypes, 0, parameterTypes2, 1, parameterTypes.length);
            }
            if(parameters != null)
            {
                System.arraycopy(parameters, 0, parameters2, 1, parameters.length);
            }

            final Object base = getBase();

            // Walk up the class hierarchy of the base looking for a declared method with the string arguments only.
            Method m = null;
            // Declared methods are searched from the model's class up through its superclasses, so
            // methods inherited from a superclass are found; the String-only signature takes
            // precedence.
            for(Class<?> clazz = base.getClass(); clazz != null; clazz = clazz.getSuperclass())
            {
                try
                {
                    m = clazz.getDeclaredMethod(name, parameterTypes);
                    break;
                }
                catch(NoSuchMethodException ignored)
                {
                    logIgnoredException(ignored);
                }
            }

            // Only when no String-only method exists is the ActionEvent form tried; the array swap
            // marks this case for the identity check below.
            if(null == m)
            {
                // Look for a method that supports passing of the ActionEvent as the first parameter.
                for(Class<?> clazz = base.getClass(); clazz != null; clazz = clazz.getSuperclass())
                {
                    try
                    {
                        m = clazz.getDeclaredMethod(name, parameterTypes2);
                        parameterTypes = parameterTypes2;
                        parameters = parameters2;
                        break;
                    }
                    catch(NoSuchMethodException ignored)
                    {
                        logIgnoredException(ignored);
                    }
                }
            }

            if(null == m)
            {
                // There is no such method.
                LOGGER.warn("Missing action method '{}' - ignored.", name);
            }
            else
            {
                final Method method = m;

                final Object[] arguments = parameters;

                // The reference comparison is true only when the ActionEvent signature was
                // selected and its arrays were swapped in.
                final boolean actionEventSupported = ((parameters == parameters2) ? true : false);

                // Given a method that can be invoked on the base, we can bind one to an action.
                // Here we define a concrete inline action class that has the real method as a callback.
                action = new AbstractAction()
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void actionPerformed(ActionEvent event)
                    {
                        try
                        {
                            // Control-key and double-click state from a CtrlMenuItem is exposed to
                            // the model only for the duration of the call.
                            if(event.getSource() instanceof CtrlMenuItem ctrlMenuItem)
                            {
                                getBase().setControlDown(ctrlMenuItem.isControlDown());
                                getBase().setDoubleClick(ctrlMenuItem.isDoubleClick());
                            }

                            if(actionEventSupported)
                            {
                                // Slot 0 is overwritten with the current event on every
                                // invocation, since the array is shared.
                                arguments[0] = event;
                            }

                            method.invoke(base, arguments);
                        }
                        catch(Exception exc)
                        {
                            // actionPerformed cannot throw checked exceptions, so reflection
                            // failures and exceptions from the target method are rethrown
                            // unchecked.
                            throw new IllegalStateException("Action runtime failure", exc);
                        }
                        finally
                        {
                            // The flags are reset even when the call fails, so a later action from
                            // a plain button never sees stale values.
                            getBase().setControlDown(false);
                            getBase().setDoubleClick(false);
                        }
                    }
                };
            }
        }
        else if(null != (name = ensure(visitable.getClazz())))
        {
            try
            {
                Class<?> clazz = getClass().getClassLoader().loadClass(name);
                Constructor<?> constructor = clazz.getConstructor();
                action = (Action)constructor.newInstance();
            }
            catch(ClassNotFoundException classNotFound)
            {
                // There is no such class.
                LOGGER.warn("Missing action class '"+name+"' - ignored.", classNotFound);
            }
        }
        // Nothing is registered when neither branch produced an action, so later lookups by this
        // name disable their controls.
        if(null != action)
        {
            addAction(ensure(visitable.getName()), action);
        }

        return null;
    }

    /**
     * In top-level mode only the view whose name matches the requested one is built and the others
     * return null; outside it, every view is built as a panel inside its parent.
     */
    @Override
    public Object visit(VisitableView visitable, Object data)
        throws Exception
    {
        JPanel panel = null;
        String name = ensure(visitable.getName());

        // Check that only one top-level view should be built.
        if(!isTopLevel() || getViewName().equals(name))
        {
            // Constraints come from the constraints visitor; for a border node this is a
            // BorderLayout region name.
            Object constraints = visit((VisitableConstraints)visitable.getConstraints(), null);

            LayoutType layout = visitable.getLayout();
            // Any layout node yields a BorderLayout; without one the panel keeps JPanel's default
            // FlowLayout.
            panel = (null == layout) ? new JPanel() : new JPanel((LayoutManager)visit((VisitableLayout)layout, data));

            // Add the view by name.
            if(null != name)
            {
                addWidget(name, panel);
            }

            // The primary view becomes the frame's content pane instead of being added to a parent
            // container.
            if(isTopLevel())
            {
                JFrame frame = buildOrGetAppFrame();

                frame.setContentPane(panel);

                String title = ensure(visitable.getTitle());
                if(null != title)
                {
                    frame.setTitle(title);
                }

                // Each size stays -1 if its parse fails; the width is parsed first, so a valid
                // width survives a missing height, which then falls back to the default below.
                int width = -1;
                int height = -1;
                try
                {
                    width = Integer.parseInt(ensure(visitable.getWidth()));
                    height = Integer.parseInt(ensure(visitable.getHeight()));
                }
                catch(NumberFormatException ignored)
                {
                    logIgnoredException(ignored);
                }

                // Fall back to a default size when the requested one is missing, negative or larger than the screen.
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                // For example, on a 1920x1080 screen a width of 3000 is replaced by 4*1920/5 =
                // 1536.
                if(0 > width || width > screen.width)
                {
                    width = getDefaultMonitorWidth();
                }
                if(0 > height || height > screen.height)
                {
                    height = getDefaultMonitorHeight();
                }

                // The frame is placed at the origin here; open recenters it before showing it.
                frame.setBounds(0, 0, width, height);

                // Only "true" in any letter case makes the frame resizable; a missing value gives
                // a fixed-size frame.
                boolean resizable = Boolean.parseBoolean(ensure(visitable.getResizable()));
                frame.setResizable(resizable);

                ImageIcon imageIcon = createImageIcon(ensure(visitable.getIcon()));
                if(null != imageIcon)
                {
                    frame.setIconImage(imageIcon.getImage());
                }

                MenubarType menubar = visitable.getMenubar();
                if(menubar instanceof VisitableMenubar)
                {
                    frame.setJMenuBar((JMenuBar)visit((VisitableMenubar)menubar, null));
                }

                // Replaces the panel registered above under the same name, so widgetAt returns the
                // frame for the primary view.
                addWidget(name, frame);
            }
            else
            {
                // A nested view is added to its parent container with its constraints; without a
                // container parent it is built but not attached.
                if(data instanceof Container container)
                {
                    addLayoutComponent(container, panel, constraints);
                }
            }

            // Avoid building any inner top-level views.
            boolean wasTopLevel = isTopLevel();
            setTopLevel(false);
            super.visit(visitable, panel);
            setTopLevel(wasTopLevel);
        }

        return panel;
    }

    /**
     * Every layout node produces a BorderLayout; the node's attributes are not read.
     */
    @Override
    public Object visit(VisitableLayout visitable, Object data)
    {
        return new BorderLayout();
    }

    /**
     * Child menus are visited with the menu bar as parent and add themselves to it.
     */
    @Override
    public Object visit(VisitableMenubar visitable, Object data)
        throws Exception
    {
        JMenuBar menubar = new JMenuBar();

        String name = ensure(visitable.getName());
        if(null != name)
        {
            addWidget(name, menubar);
        }

        super.visit(visitable, menubar);
        return menubar;
    }

    /**
     * Children are visited before the menu is attached, and the parent rather than the new menu is
     * returned.
     */
    @Override
    public Object visit(VisitableMenu visitable, Object parent)
        throws Exception
    {
        JMenu menu = new JMenu();

        String name = ensure(visitable.getName());
        if(null != name)
        {
            addWidget(name, menu);
        }

        String text = ensure(visitable.getText());
        if(null != text)
        {
            menu.setText(text);
        }

        // Sets the keyboard mnemonic on the current menu item.
        String mnemonic = ensure(visitable.getMnemonic());
        if(null != mnemonic)
        {
            // Only the first character of the mnemonic text is used.
            menu.setMnemonic(mnemonic.charAt(0));
        }

        // Sets the accelerator key for this menu item.
        String accel = ensure(visitable.getAccelerator());
        if(null != accel)
        {
            // KeyStroke.getKeyStroke returns null for text it cannot parse, such as an empty or
            // misspelled key name, and that case is skipped.
            KeyStroke ks = KeyStroke.getKeyStroke(accel);
            if(ks != null)
            {
                menu.setAccelerator(ks);
            }
        }

        super.visit(visitable, menu);

        // Only a top-level menu goes into a menu bar; a submenu gets its icon and is added to its
        // parent menu.
        if(parent instanceof JMenuBar menuBar)
        {
            menuBar.add(menu);
        }
        else if(parent instanceof JMenu parentMenu)
        {
            // Add the menu icon from the icon attribute.
            setMenuItemIcon(menu, ensure(visitable.getIcon()));
            parentMenu.add(menu);
        }

        return parent;
    }

    /**
     * Menu items are CtrlMenuItems so that bound actions can read control-key and double-click
     * state.
     */
    @Override
    public Object visit(VisitableItem visitable, Object parent)
        throws Exception
    {
        CtrlMenuItem menuItem = new CtrlMenuItem();

        // Add the item by name.
        String name = ensure(visitable.getName());
        if(null != name)
        {
            addWidget(name, menuItem);
        }

        name = ensure(visitable.getAction());
        // setAction copies the action's properties onto the item, so the icon and text set
        // afterwards override the action's values; a missing action disables the item.
        setMenuItemAction(menuItem, name);

        // Add the item icon from the icon attribute.
        setMenuItemIcon(menuItem, ensure(visitable.getIcon()));

        String text = ensure(visitable.getText());
        if(null != text)
        {
            menuItem.setText(text);
        }

        // Sets the keyboard mnemonic on the current menu item.
        String mnemonic = ensure(visitable.getMnemonic());
        if(null != mnemonic)
        {
            // Only the first character of the mnemonic text is used.
            menuItem.setMnemonic(mnemonic.charAt(0));
        }

        // Sets the accelerator key for this menu item.
        String accel = ensure(visitable.getAccelerator());
        if(null != accel)
        {
            KeyStroke ks = KeyStroke.getKeyStroke(accel);
            if(null != ks)
            {
                menuItem.setAccelerator(ks);
            }
        }

        // The item is attached only when its parent is a JMenu; it is registered by name either
        // way.
        if(parent instanceof JMenu menu)
        {
            menu.add(menuItem);
        }

        return null;
    }

    /**
     * The toolbar is built only under a Container parent; it uses rollover buttons, cannot be
     * dragged off, and is added to its parent after its children are visited.
     */
    @Override
    public Object visit(VisitableToolbar visitable, Object parent)
        throws Exception
    {
        if(parent instanceof Container parentContainer)
        {
            JToolBar toolbar = new JToolBar();

            String name = ensure(visitable.getName());
            if(null != name)
            {
                addWidget(name, toolbar);
            }

            toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
            toolbar.setFloatable(false);

            // Runs on every property change, which includes orientation changes, and turns
            // separators across the toolbar: vertical and 2 pixels wide in a horizontal bar,
            // horizontal and 2 pixels high in a vertical one.
            toolbar.addPropertyChangeListener(evt ->
            {
                // Resize the separators within the toolbar when dragging from  tool area
                // between H and V modes.
                JToolBar toolBar = (JToolBar)evt.getSource();
                Component[] components = toolBar.getComponents();
                for(Component component : components)
                {
                    if(component instanceof JSeparator separator)
                    {
                        if(toolBar.getOrientation() == SwingConstants.HORIZONTAL)
                        {
                            separator.setOrientation(JSeparator.VERTICAL);
                            Dimension dimension1 = new Dimension(2, toolBar.getPreferredSize().width);
                            separator.setMaximumSize(dimension1);
                        }
                        else
                        {
                            separator.setOrientation(JSeparator.HORIZONTAL);
                            Dimension dimension2 = new Dimension(toolBar.getPreferredSize().height, 2);
                            separator.setMaximumSize(dimension2);
                        }
                    }
                }
            });

            Object constraints = visit((VisitableConstraints)visitable.getConstraints(), null);

            super.visit(visitable, toolbar);

            addLayoutComponent(parentContainer, toolbar, constraints);
        }

        return null;
    }

    /**
     * The desktop pane, drawn with outline dragging and an optional named background color, is
     * wrapped in a BorderLayout panel with a lowered bevel border; the panel goes into the parent
     * while the desktop itself is registered by name.
     */
    @Override
    public Object visit(VisitableDesktop visitable, Object parent)
        throws Exception
    {
        if(parent instanceof Container parentContainer)
        {
            JDesktopPane desktop = new ManagedDesktopPane();
            desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);

            String name = ensure(visitable.getName());
            if(null != name)
            {
                addWidget(name, desktop);
            }

            String bkgnd = ensure(visitable.getBackground());
            Color bkgndColor = colorForName(bkgnd);
            if(null != bkgndColor)
            {
                desktop.setBackground(bkgndColor);
            }

            Object constraints = visit((VisitableConstraints)visitable.getConstraints(), null);

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(desktop, BorderLayout.CENTER);

            panel.setBorder(BorderFactory.createLoweredBevelBorder());

            addLayoutComponent(parentContainer, panel, constraints);
        }

        return null;
    }

    /**
     * A 16x16 opaque indicator whose foreground falls back to RGB 153,153,204 when the color name
     * is missing or not recognized.
     */
    @Override
    public Object visit(VisitableBlip visitable, Object data)
        throws Exception
    {
        if(data instanceof Container container)
        {
            Blip blip = new Blip();
            blip.setPreferredSize(new Dimension(16, 16));
            blip.setOpaque(true);

            String name = ensure(visitable.getName());
            if(null != name)
            {
                addWidget(name, blip);
            }

            String val = ensure(visitable.getTooltip());
            if(null != val)
            {
                blip.setToolTipText(val);
            }

            String foreground = ensure(visitable.getForeground());
            Color foregroundColor = colorForName(foreground);
            if(null == foregroundColor)
            {
                foregroundColor = new Color(153, 153, 204);
            }
            blip.setForeground(foregroundColor);

            Object constraints = visit((VisitableConstraints)visitable.getConstraints(), null);
            addLayoutComponent(container, blip, constraints);
        }

        return null;
    }

    /**
     * A flat button whose border is painted only while the pointer is over it, toggled by a change
     * listener on the button model's rollover state.
     */
    @Override
    public Object visit(VisitableButton visitable, Object parent)
        throws Exception
    {
        if(parent instanceof Container parentContainer)
        {
            JButton button = new JButton();
            button.setFocusPainted(false);
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.setMargin(new Insets(0,0,0,0));
            button.setRolloverEnabled(true);
            button.addChangeListener(event ->
            {
                JButton source = (JButton)event.getSource();
                source.setBorderPainted(source.getModel().isRollover());
            });

            String name = ensure(visitable.getName());
            if(null != name)
            {
                addWidget(name, button);
            }

            // A missing or unregistered action leaves the button disabled; when present, setAction
            // also copies the action's properties before the explicit attributes below apply.
            Action action = getAction(ensure(visitable.getAction()));
            if(null != action)
            {
                button.setAction(action);
            }
            else
            {
                button.setEnabled(false);
            }

            String val = ensure(visitable.getIcon());
            if(null != val)
            {
                // A resource that cannot be found yields a null icon, which leaves the button
                // without one.
                button.setIcon(createImageIcon(val));
            }

            val = ensure(visitable.getRolloverIcon());
            if(null != val)
            {
                // Associate an explicit rollover icon to avoid creating the derived one. 
                ImageIcon icon = createImageIcon(val);
                button.setPressedIcon(icon);
                button.setRolloverIcon(icon);
            }

            val = ensure(visitable.getText());
            if(null != val)
            {
                button.setText(val);
                button.setHorizontalTextPosition(SwingConstants.RIGHT);
                button.setVerticalTextPosition(SwingConstants.CENTER);
            }

            val = ensure(visitable.getTooltip());
            if(null != val)
            {
                button.setToolTipText(val);
            }

            Object constraints = visit((VisitableConstraints)visitable.getConstraints(), null);
            addLayoutComponent(parentContainer, button, constraints);
        }

        return null;
    }

    /**
     * Labels are added to any container parent; under a JMenu they are restyled to match menu
     * items first.
     */
    @Override
    public Object visit(VisitableLabel visitable, Object parent)
        throws Exception
    {
        if(parent instanceof Container parentContainer)
        {
            JLabel label = new JLabel();

            String name = ensure(visitable.getName());
            if(null != name)
            {
                addWidget(name, label);
            }

            String val = ensure(visitable.getText());
            if(null != val)
            {
                label.setText(val);
            }

            val = ensure(visitable.getIcon());
            if(null != val)
            {
                label.setIcon(createImageIcon(val));
            }

            Object constraints = visit((VisitableConstraints)visitable.getConstraints(), null);

            // If the parent is a menu, apply common label style adjustments.
            if(parent instanceof JMenu)
            {
                alterStyleToMenuLabel(label);
            }

            addLayoutComponent(parentContainer, label, constraints);
        }

        return null;
    }

    /**
     * Pads the label vertically to the height of a default menu item. For example, an item height
     * of 21 and a label height of 15 give ceil(6/2.0) = 3, so the border is 3 top and bottom and 1
     * on the left; a label taller than the item gets no padding.
     */
    private static void alterStyleToMenuLabel(JLabel label)
    {
        // Given the font metrics, compute required margins to adjust the height to match the menu items.
        // Ensure there is no margin padding making the item appear unnatural.
        Dimension standardMenuItemSize = new JMenuItem().getPreferredSize();
        Dimension labelSize = label.getPreferredSize();
        int padPixels = Math.max(0, (int)Math.ceil((standardMenuItemSize.height-labelSize.height)/2.0));

        JMenu sampleMenu = new JMenu();
        // Opacity, font and background are taken from a fresh JMenu so the label blends with the
        // current look and feel.
        label.setOpaque(sampleMenu.isOpaque());
        label.setFont(sampleMenu.getFont());
        label.setBackground(sampleMenu.getBackground());
        label.setBorder(BorderFactory.createEmptyBorder(padPixels, padPixels/2, padPixels, 0));
    }

    /**
     * Toolbars get an unnamed separator, menus and popup menus name the separator they just
     * appended, and any other container gets a plain JSeparator added without constraints.
     */
    @Override
    public Object visit(VisitableSeparator visitable, Object parent)
        throws Exception
    {
        Component separator = null;

        if(parent instanceof JToolBar toolbar)
        {
            toolbar.addSeparator();
        }
        else if(parent instanceof JMenu menu)
        {
            menu.addSeparator();
            // addSeparator appends at the end, so the last menu component is the separator just
            // created.
            separator = menu.getMenuComponent(menu.getMenuComponentCount()-1);
        }
        else if(parent instanceof JPopupMenu popupMenu)
        {
            popupMenu.addSeparator();
            separator = popupMenu.getComponent(popupMenu.getComponentCount()-1);
        }
        else if(parent instanceof Container parentContainer)
        {
            separator = new JSeparator();
            parentContainer.add(separator);
        }

        if(null != separator)
        {
            String name = ensure(visitable.getName());
            if(null != name)
            {
                addWidget(name, separator);
            }
        }

        return null;
    }

    /**
     * Region names are compared with BorderLayout's own constants; anything else, including null,
     * places the component in the center.
     */
    @Override
    public Object visit(VisitableBorder visitable, Object data)
        throws Exception
    {
        String region = visitable.getRegion();
        if(BorderLayout.EAST.equals(region))
        {
            return BorderLayout.EAST;
        }

        if(BorderLayout.NORTH.equals(region))
        {
            return BorderLayout.NORTH;
        }

        if(BorderLayout.SOUTH.equals(region))
        {
            return BorderLayout.SOUTH;
        }

        if(BorderLayout.WEST.equals(region))
        {
            return BorderLayout.WEST;
        }

        return BorderLayout.CENTER;
    }

    /**
     * With null constraints the container's default add is used, which for BorderLayout means the
     * center.
     */
    private static void addLayoutComponent(Container container, Component component, Object constraints)
    {
        if(constraints != null)
        {
            container.add(component, constraints);
        }
        else
        {
            container.add(component);
        }
    }

    /**
     * Names are matched case-insensitively, so "DarkGray" gives Color.darkGray; unknown names and
     * null return null so that callers keep their defaults.
     */
    private static Color colorForName(String name)
    {
        if(name == null)
        {
            return null;
        }

        Color color = switch (name.toLowerCase())
        {
            case "black" ->
                Color.black;
            case "blue" ->
                Color.blue;
            case "cyan" ->
                Color.cyan;
            case "darkgray" ->
                Color.darkGray;
            case "gray" ->
                Color.gray;
            case "green" ->
                Color.green;
            case "lightgray" ->
                Color.lightGray;
            case "magenta" ->
                Color.magenta;
            case "orange" ->
                Color.orange;
            case "pink" ->
                Color.pink;
            case "red" ->
                Color.red;
            case "white" ->
                Color.white;
            case "yellow" ->
                Color.yellow;
            default ->
                null;
        };
        return color;
    }

    /**
     * Failures are logged and ignored, keeping the current look and feel.
     */
    public static void setLookAndFeel(String laf)
    {
        try
        {
            UIManager.setLookAndFeel(laf);
        }
        catch(ClassNotFoundException | InstantiationException |
                IllegalAccessException | UnsupportedLookAndFeelException ignored)
        {
            logIgnoredException(ignored);
        }
    }

    /**
     * Besides switching the look and feel, refreshes the given component tree so components
     * already built adopt it; on failure neither step takes effect.
     */
    public static void updateLookAndFeel(String laf, Component component)
    {
        try
        {
            UIManager.setLookAndFeel(laf);
            SwingUtilities.updateComponentTreeUI(component);
        }
        catch(ClassNotFoundException | InstantiationException |
              IllegalAccessException | UnsupportedLookAndFeelException ignored)
        {
            logIgnoredException(ignored);
        }
    }

    /**
     * A missing action disables the item instead of leaving it active with no behavior.
     */
    private void setMenuItemAction(JMenuItem menuItem, String name)
    {
        Action action = getAction(name);
        if(null != action)
        {
            menuItem.setAction(action);
        }
        else
        {
            menuItem.setEnabled(false);
        }
    }

    private void setMenuItemIcon(JMenuItem menuItem, String name)
    {
        // A missing icon name yields a null icon, which clears the item's icon.
        menuItem.setIcon(createImageIcon(name));
    }

    /**
     * Duplicate names overwrite the previous widget.
     */
    void addWidget(String name, Component widget)
    {
        widgets.put(name, widget);
    }

            /**
             * Get the widget with the specified name.
             * @param name The name of the widget.
             * @return The widget.
             */
    @Override
    public Object widgetAt(String name)
    {
        return widgets.get(name);
    }

    void addAction(String name, Action action)
    {
        actions.put(name, action);
    }

    /**
     * A null or unknown name logs a warning and returns null; callers treat null as disabling
     * their control.
     */
    public Action getAction(String name)
    {
        Action action = (null == name) ? null : actions.get(name);
        if(null == action)
        {
            LOGGER.warn("Missing action '{}' - ignored.", name);
        }
        return action;
    }

    /** Returns an ImageIcon, or null if the path was invalid. */
    public static ImageIcon createImageIcon(String name, Class<?> clazz)
    {
        // Class.getResource resolves the name relative to the class's package unless it starts
        // with "/"; a missing resource or a failed ImageIcon construction yields null.
        if(null == name)
        {
            // Treat as missing image.
            return null;
        }

        URL url = clazz.getResource(name);
        if(null != url)
        {
            try
            {
                return new ImageIcon(url);
            }
            catch(Exception ignored)
            {
                logIgnoredException(ignored);
            }
        }

        return null;
    }

    /**
     * Icons resolve against the application model's class, so resource paths are relative to its
     * package.
     */
    public ImageIcon createImageIcon(String name)
    {
        return createImageIcon(name, getBase().getClass());
    }

    /**
     * Centers using the current frame size: a 1536x864 frame on a 1920x1080 screen goes to (192,
     * 108).
     */
    private static void centerFrame(JFrame frame)
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension comp = frame.getSize();
        frame.setLocation((screen.width-comp.width)/2, (screen.height-comp.height)/2);
    }

    /**
     * Falls back to 800 when the screen size cannot be read, for example in a headless
     * environment.
     */
    private static int getScreenWidth()
    {
	try
        {
            return Toolkit.getDefaultToolkit().getScreenSize().width;
	}
	catch(Throwable throwable)
        {
            // Just return a default.
            LOGGER.debug("", throwable);
            return 800;
        }
    }

    /**
     * Falls back to 600 when the screen size cannot be read.
     */
    private static int getScreenHeight()
    {
	try
        {
            return Toolkit.getDefaultToolkit().getScreenSize().height;
	}
	catch(Throwable throwable)
        {
            // Just return a default.
            LOGGER.debug("", throwable);
            return 600;
        }
    }

    /**
     * Four fifths of the screen width, using integer arithmetic: 1920 gives 1536, the 800 fallback
     * gives 640.
     */
    private static int getDefaultMonitorWidth()
    {
        return 4 * getScreenWidth() / 5;
    }

    /**
     * Four fifths of the screen height: 1080 gives 864, the 600 fallback gives 480.
     */
    private static int getDefaultMonitorHeight()
    {
        return 4 * getScreenHeight() / 5;
    }
}
