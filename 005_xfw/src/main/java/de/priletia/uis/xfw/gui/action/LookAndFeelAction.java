/*
 * Swing action that builds a list of look-and-feel entries, shows it in a confirmation dialog with
 * the current one preselected, and installs the chosen one. Entries are added in this order: the
 * default recorded at first construction, extra class names that load, the look and feels
 * installed in UIManager, then the current one if it is still missing. Duplicates are dropped by
 * comparing class names through Entry.equals. After installation every open window's component
 * tree is refreshed, and errors from any step go to ErrorHandler.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.gui.FWList;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LookAndFeelAction extends AbstractAction
{
    private static final long serialVersionUID = 3508434950317242328L;
    /**
     * Static, so the first instance constructed captures it and every later instance shows that
     * same look and feel as the default.
     */
    private static LookAndFeel defaultLaF;
    /**
     * Class names tried in addition to the installed ones; a name whose class cannot be loaded is
     * skipped.
     */
    private static String[] ADDITIONAL_LAF = new String[] {
        //Nach Bedarf
        "net.disy.lib.swing.look.DisyLookAndFeel",
    };

    public LookAndFeelAction()
    {
        super("LookAndFeel wählen");
        // Only the first construction records the default, so later instances don't overwrite it
        // with a look and feel chosen since then.
        if (defaultLaF==null)
        {
            defaultLaF = UIManager.getLookAndFeel();
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        Component caller = Functions.getComponent(event);

        try
        {
            List<Entry> entries = new ArrayList<Entry>();
            if (defaultLaF!=null)
            {
                entries.add(new Entry("Default ("+defaultLaF.getName()+")", defaultLaF.getClass().getName()));
            }
            //Zusaetzliche LaF
            for (String className : ADDITIONAL_LAF)
            {
                try
                {
                    Class<?> laf = Class.forName(className);
                    Entry entry = createEntryFor(laf);
                    // Entry.equals compares class names only, so a class already listed under
                    // another display name is not added twice.
                    if (!entries.contains(entry))
                    {
                        entries.add(entry);
                    }
                }
                catch(Exception ex)
                {
                }
            }
            //Standard
            UIManager.LookAndFeelInfo[] ls = UIManager.getInstalledLookAndFeels();
            for (int i=0; i<ls.length; i++)
            {
                UIManager.LookAndFeelInfo info = ls[i];
                Entry entry = createEntryFor(info);
                if (!entries.contains(entry))
                {
                    entries.add(entry);
                }
            }
            //Aktuell
            int indexOfCurrent = -1;
            LookAndFeel currentLaF = UIManager.getLookAndFeel();
            if (currentLaF!=null)
            {
                Entry entry = createEntryFor(currentLaF);
                if (!entries.contains(entry))
                {
                    entries.add(entry);
                }
                // indexOf uses Entry.equals, so it finds the existing entry even when the current
                // look and feel was listed earlier under a different name.
                indexOfCurrent = entries.indexOf(entry);
            }

            FWList<?> listField = new FWList<Object>(entries.toArray());
            listField.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            if (indexOfCurrent >= 0)
            {
                listField.setSelectedIndex(indexOfCurrent);
            }

            Object message[] = new Object[] {
                "Bitte wählen Sie ein LookAndFeel aus:\n", " ", new JScrollPane(listField),
            };
            String title = "LookAndFeel-Auwahl";
            int n = JOptionPane.showConfirmDialog(Functions.getWindow(caller), message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            int selected = listField.getSelectedIndex();
            // OK_OPTION and YES_OPTION share the value 0, so this test accepts OK. Cancel, closing
            // the dialog, or no selection leaves the look and feel unchanged.
            if (n != JOptionPane.YES_OPTION || selected < 0)
            {
                return;
            }
            setLookAndFeel(((Entry)entries.get(selected)).className);
        }
        catch(Throwable t)
        {
            ErrorHandler.handle(t, Functions.getWindow(caller));
        }
    }

    private void setLookAndFeel(String className) throws Exception
    {
        UIManager.setLookAndFeel(className);
        // Setting the look and feel does not restyle components that already exist, so each window
        // returned by getWindows, including hidden ones, is updated in place.
        Window windows[] = Window.getWindows();
        for (int i=0; i<windows.length; i++)
        {
            Window w = windows[i];
            SwingUtilities.updateComponentTreeUI(w);
        }
    }

    private Entry createEntryFor(Class<?> lafClass)
    {
        String name = lafClass.getSimpleName();
        // Only LookAndFeel subclasses are instantiated to read their display name. For any other
        // class, or when construction fails, the simple class name is shown.
        if (LookAndFeel.class.isAssignableFrom(lafClass))
        {
            try
            {
                LookAndFeel laf = (LookAndFeel)lafClass.getDeclaredConstructor().newInstance();
                name = laf.getName();
            }
            catch(Exception ex)
            {
            }
        }
        return new Entry(name, lafClass.getName());
    }

    private Entry createEntryFor(LookAndFeel laf)
    {
        return new Entry(laf.getName(), laf.getClass().getName());
    }

    private Entry createEntryFor(UIManager.LookAndFeelInfo info)
    {
        return new Entry(info.getName(), info.getClassName());
    }

    /**
     * Pairs a display name, returned by toString for the list, with the class name passed to
     * UIManager. Equality rests on the class name alone.
     */
    private static class Entry
    {
        private final String name;
        private final String className;

        public Entry(String name, String className)
        {
            this.name = name;
            this.className = className;
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof Entry && className.equals(((Entry)obj).className);
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
