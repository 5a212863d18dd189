/*
 * Swing action that lets the user pick a file in a chooser and hands it to DocumentViewer.
 * selectFile and showFile are public, so they can be called separately or overridden. A cancelled
 * choice returns null and ends the action, and any throwable is passed to ErrorHandler with the
 * caller's window.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.gui.FWFileChooserUtil;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.util.DocumentViewer;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class OpenFileAction extends AbstractAction
{
    private static final long serialVersionUID = 6331550579723707519L;

    public OpenFileAction()
    {
        super("Datei öffnen");
    }

    public OpenFileAction(String title)
    {
        super(title);
    }

    public void actionPerformed(ActionEvent event)
    {
        Component comp = Functions.getComponent(event);
        try
        {
            File file = selectFile(comp);
            if (file==null)
            {
                return;
            }
            showFile(comp, file);
        }
        catch(Throwable t)
        {
            ErrorHandler.handle(t, Functions.getWindow(comp));
        }
    }

    public File selectFile(Component caller)
    {
        Window window = Functions.getWindow(caller);
        JFileChooser chooser = FWFileChooserUtil.getFileChooser("Datei öffnen...", "Öffnen", null);
        int returnVal = chooser.showOpenDialog(window);
        if (returnVal != JFileChooser.APPROVE_OPTION)
        {
            return null;
        }
        // The directory is saved through FWFileChooserUtil only after approval, so a cancelled
        // dialog leaves the stored directory as it was.
        FWFileChooserUtil.saveDir(chooser);
        return chooser.getSelectedFile();
    }

    public void showFile(Component caller, File file)
    {
        DocumentViewer.showFile(caller, file);
    }

}
