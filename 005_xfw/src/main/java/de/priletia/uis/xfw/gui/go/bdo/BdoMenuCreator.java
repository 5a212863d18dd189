/*
 * Builds the context menus for user objects (Benutzerobjekt). It adds shared actions to a popup
 * menu and registers each one with an ActionListSelectionAdapter as a single- or
 * multiple-selection action. The public extendMenu and extendClassMenu first let an overridable
 * ...Intern hook fill the menu, then pad icons so the item labels line up. Subclasses pick the
 * object class through getBdoClass, which decides which optional entries extendMenuCommon adds,
 * and they may add class-level entries such as a new-folder action. Every menu action is a
 * WrappedAction around an action looked up by class in the AppMainBarCreator singleton, so that
 * singleton must be available before any instance is created.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.gui.ActionListSelectionAdapter;
import de.priletia.uis.fw.gui.ResourceCreator2;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.BdoOrdnerContents;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.WrappedAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;
import de.priletia.uis.xfw.gui.action.bdo.BdoAddToOrdnerAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoDependencyAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoDescribeAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoExportAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoKopierenAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoLoeschenAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoNameAendernAction;
import de.priletia.uis.xfw.gui.action.bdo.BdoRemoveFromOrdnerAction;
import de.priletia.uis.xfw.gui.action.bdo.NewBdoOrdnerAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class BdoMenuCreator
{
    /**
     * Placeholder icon that alignMenu gives to items without one. It stays null when the resource
     * cannot be found, and those items then remain without an icon.
     */
    private static final ImageIcon mDefaultIcon;
    static
    {
        ResourceCreator2 c = AppMainBarCreator.getInstance();
        URL iconURL = c.getResourceByName("resources/void.gif");
        mDefaultIcon = (iconURL == null) ? null : new ImageIcon(iconURL);
    }

    /**
     * Opens every object that the executer reports as current for the component that fired the
     * event, with one bearbeiten call per object. An empty list does nothing.
     */
    private final Action mActOeffnen = new AbstractAction("Öffnen") {
        private static final long serialVersionUID = 8308667966264503986L;

        @Override
        public void actionPerformed(ActionEvent e)
        {
            Component comp = Functions.getComponent(e);
            BdoActionExecuter executer = BdoActionExecuter.getInstance();
            List<Benutzerobjekt> bdoList = executer.getCurrentBDOs(comp);
            for (Benutzerobjekt bdo : bdoList)
                executer.bearbeiten(bdo, comp);
        }
    };
    /**
     * These fields are set per instance through the static createAction, so each creator holds its
     * own wrappers around the shared actions looked up by class.
     */
    protected final Action mActSubobjects = createAction(BdoDependencyAction.class);
    protected final Action mActNameAendern = createAction(BdoNameAendernAction.class);
    protected final Action mActDescribe = createAction(BdoDescribeAction.class);
    protected final Action mActKopieren = createAction(BdoKopierenAction.class);
    protected final Action mActLoeschen = createAction(BdoLoeschenAction.class);
    protected final Action mActExport = createAction(BdoExportAction.class);
    protected final Action mActAddToOrdner = createAction(BdoAddToOrdnerAction.class);
    protected final Action mActRemoveFromOrdner = createAction(BdoRemoveFromOrdnerAction.class);

    /**
     * Menu for the selected objects: the hook fills the menu, then alignMenu pads the icons. A
     * subclass that overrides extendMenuIntern replaces the common entries but still gets the
     * alignment.
     */
    public void extendMenu(JPopupMenu menu, ActionListSelectionAdapter selection)
    {
        extendMenuIntern(menu, selection);
        alignMenu(menu);
    }

    protected void extendMenuIntern(JPopupMenu menu, ActionListSelectionAdapter selection)
    {
        extendMenuCommon(menu, selection);
    }

    /**
     * Menu for the object class as a whole. The base hook adds nothing, so only subclasses that
     * override extendClassMenuIntern put entries into it.
     */
    public void extendClassMenu(JPopupMenu menu, ActionListSelectionAdapter selection)
    {
        extendClassMenuIntern(menu, selection);
        alignMenu(menu);
    }

    @SuppressWarnings("unused")
    protected void extendClassMenuIntern(JPopupMenu menu, ActionListSelectionAdapter selection)
    {
    }

    /**
     * The base returns null, which makes extendMenuCommon register Öffnen as a multiple-selection
     * action and skip the dependency and export entries.
     */
    @SuppressWarnings("unused")
    protected Class<? extends Benutzerobjekt> getBdoClass()
    {
        return null;
    }

    private static Action getAction(Class< ? extends Action> actionClass)
    {
        return AppMainBarCreator.getInstance().getAction(actionClass);
    }

    private static JPopupMenu getPopupMenu(String menuId)
    {
        return AppMainBarCreator.getInstance().getPopupMenu(menuId);
    }

    /**
     * Builds a JMenu whose items copy those of the shared popup registered under menuId, then sets
     * action as the menu's own action, which supplies the menu's text and icon.
     */
    protected static JMenu createMenu(Action action, String menuId)
    {
        JPopupMenu popup = getPopupMenu(menuId);
        JMenu menu = createMenu(popup);
        menu.setAction(action);
        return menu;
    }

    /**
     * Copies a container's components into a new menu. Submenus are copied recursively with their
     * text, items get a fresh wrapper around their action, items without an action are dropped,
     * and separators are replaced by new ones. Because comps is a snapshot array, the loop is not
     * disturbed when adding another component moves it out of the source container, since a Swing
     * component has only one parent.
     */
    protected static JMenu createMenu(Container container)
    {
        JMenu menu = new JMenu();
        Component[] comps = container.getComponents();
        int count = comps.length;
        for (int i = 0; i < count; ++i)
        {
            Component c = comps[i];
            if (c instanceof JMenu)
            {
                JMenu srcMenu = (JMenu) c;
                JMenu submenu = createMenu(srcMenu.getPopupMenu());
                submenu.setText(srcMenu.getText());
                menu.add(submenu);
            }
            else if (c instanceof JMenuItem)
            {
                Action act = ((JMenuItem) c).getAction();
                if (act != null)
                    menu.add(createAction(act));
            }
            else if (c instanceof JSeparator)
                menu.addSeparator();
            else
                menu.add(c);
        }
        return menu;
    }

    /**
     * If at least one button in the container has an icon, every other button gets the placeholder
     * so that all labels start in the same column. With no icons at all, nothing changes. JMenu is
     * an AbstractButton, so submenus count both for the check and for the padding.
     */
    private static void alignMenu(Container container)
    {
        int count = container.getComponentCount();
        boolean hasIcon = false;
        for (int i = 0; i < count; ++i)
        {
            Component c = container.getComponent(i);
            if (c instanceof JMenu)
                alignMenu((JMenu) c);
            if (c instanceof AbstractButton)
            {
                if (((AbstractButton) c).getIcon() != null)
                    hasIcon = true;
            }
        }
        // For example, if Öffnen has no icon and Löschen has one, hasIcon becomes true and Öffnen
        // receives mDefaultIcon.
        if (!hasIcon)
            return;
        for (int i = 0; i < count; ++i)
        {
            Component c = container.getComponent(i);
            if (c instanceof AbstractButton)
            {
                AbstractButton b = (AbstractButton) c;
                if (b.getIcon() == null)
                    b.setIcon(mDefaultIcon);
            }
        }
    }

    /**
     * Created from a name alone, with no shared action looked up.
     */
    protected static Action emptyAction(String name)
    {
        return new WrappedAction(name);
    }

    /**
     * Looks up the shared action by class and wraps it under the given name, for example "Neues
     * Thema" for NewBdoOrdnerAction.
     */
    protected static Action createAction(String name, Class< ? extends Action> actionClass)
    {
        return new WrappedAction(name, getAction(actionClass));
    }

    protected static Action createAction(Class< ? extends Action> actionClass)
    {
        return new WrappedAction(getAction(actionClass));
    }

    private static Action createAction(Action action)
    {
        return new WrappedAction(action);
    }

    /**
     * Entry order is Öffnen, a separator, then rename, describe, copy and delete. The optional
     * entries follow: add-to-folder when the manager supports folders, remove-from-folder only for
     * BdoOrdnerContents, and then, each after its own separator, the dependency and export
     * entries, which both need a non-null class.
     */
    private void extendMenuCommon(JPopupMenu menu, ActionListSelectionAdapter selection)
    {
        Class< ? extends Benutzerobjekt> bdoClass = getBdoClass();

        // Folders open one at a time: for BdoOrdner, Öffnen is a single-selection action, and for
        // every other class, including null, it is a multiple-selection action.
        if (BdoOrdner.class == bdoClass)
            selection.addSingleSelectionAction(mActOeffnen);
        else
            selection.addMultipleSelectionAction(mActOeffnen);
        menu.add(mActOeffnen);

        menu.addSeparator();

        selection.addMultipleSelectionAction(mActNameAendern);
        menu.add(mActNameAendern);
        selection.addMultipleSelectionAction(mActDescribe);
        menu.add(mActDescribe);
        selection.addMultipleSelectionAction(mActKopieren);
        menu.add(mActKopieren);
        selection.addMultipleSelectionAction(mActLoeschen);
        menu.add(mActLoeschen);
        if (BenutzerobjektVerwalter.getInstance().supportsBdoOrdner())
        {
            selection.addMultipleSelectionAction(mActAddToOrdner);
            menu.add(mActAddToOrdner);
        }
        if (BdoOrdnerContents.class == bdoClass)
        {
            menu.add(mActRemoveFromOrdner);
            selection.addMultipleSelectionAction(mActRemoveFromOrdner);
        }
        if (bdoClass != null && BenutzerobjektVerwalter.getInstance().canHaveDependencies(bdoClass))
        {
            menu.addSeparator();
            selection.addMultipleSelectionAction(mActSubobjects);
            menu.add(mActSubobjects);
        }
        // A new encoder/decoder is created on each call. Export appears only when one exists and
        // it supports the class.
        BDOEncDec encDec = BenutzerobjektVerwalter.getInstance().createEncDec();
        if (bdoClass != null && encDec != null && encDec.isSupported(bdoClass))
        {
            menu.addSeparator();
            selection.addMultipleSelectionAction(mActExport);
            menu.add(mActExport);
        }
    }

    /**
     * Folder menu creator: the common entries with Öffnen as a single-selection action, plus a
     * class-menu entry that creates a new folder.
     */
    public static class BdoOrdnerMC extends BdoMenuCreator
    {
        protected final Action mActNeu = createAction("Neues Thema", NewBdoOrdnerAction.class);
        
        @Override
        protected Class< ? extends Benutzerobjekt> getBdoClass()
        {
            return BdoOrdner.class;
        }
        
        @Override
        protected void extendClassMenuIntern(JPopupMenu menu, ActionListSelectionAdapter selection)
        {
            super.extendClassMenuIntern(menu, selection);

            menu.add(mActNeu);
        }
    }

    /**
     * Tree variant that keeps the folder behaviour unchanged.
     */
    public static class BdoOrdnerMCTree extends BdoMenuCreator.BdoOrdnerMC
    {
    }
    
    /**
     * Creator for folder contents: the common menu also offers remove-from-folder, and the class
     * menu offers a new folder.
     */
    public static class BdoOrdnerContentsMC extends BdoMenuCreator
    {
        protected final Action mActNeu = createAction("Neues Thema", NewBdoOrdnerAction.class);

        @Override
        protected Class< ? extends Benutzerobjekt> getBdoClass()
        {
            return BdoOrdnerContents.class;
        }

        @Override
        protected void extendClassMenuIntern(JPopupMenu menu, ActionListSelectionAdapter selection)
        {
            super.extendClassMenuIntern(menu, selection);

            menu.add(mActNeu);
        }
    }

    /**
     * Tree variant for folder contents that replaces the common menu. It has no Öffnen, export or
     * dependency entries and registers every action as single-selection. It adds the add-to-folder
     * entry without checking supportsBdoOrdner, and puts "Neues Thema" after a separator.
     */
    public static class BdoOrdnerContentsMCTree extends BdoMenuCreator.BdoOrdnerContentsMC
    {
        @Override
        protected void extendMenuIntern(JPopupMenu menu, ActionListSelectionAdapter selection)
        {
            selection.addSingleSelectionAction(mActNameAendern);
            menu.add(mActNameAendern);
            selection.addSingleSelectionAction(mActDescribe);
            menu.add(mActDescribe);
            selection.addSingleSelectionAction(mActKopieren);
            menu.add(mActKopieren);
            selection.addSingleSelectionAction(mActLoeschen);
            menu.add(mActLoeschen);
            selection.addSingleSelectionAction(mActAddToOrdner);
            menu.add(mActAddToOrdner);

            menu.addSeparator();

            selection.addSingleSelectionAction(mActNeu);
            menu.add(mActNeu);
        }

    }
}
