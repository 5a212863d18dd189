/*
 * Top-level frame that shows the shared default icon and sends window closing through doExit
 * instead of closing directly. When the frame goes from hidden to visible it asks
 * AktivitaetenVerwalter to check its modal exclusion type, and after the window has closed it asks
 * it to reset that type. wrap moves a dialog's title, content pane and bounds into the frame and
 * disposes the dialog. If the dialog implements DialogButtonEventListener or AppEditor, the frame
 * keeps it in that role.
 */
package de.priletia.uis.xfw.gui.window;

import de.priletia.uis.fw.gui.DialogButtonEventListener;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;

import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class AppFrame extends JFrame 
{
    
    private static final long serialVersionUID = -1260033491148632389L;
    /**
     * Set once when the class loads and may be null; getDefaultIconImage then returns a null
     * image.
     */
    private static final ImageIcon ICON;    
    private DialogButtonEventListener mDialogButtonEventListener;
    private AppEditor mEditor;
    
    static
    {
        ICON = AppMainBarCreator.getInstance().getImageIcon("sub");       
    }
    
    /**
     * Builds the frame on the dialog's screen configuration before wrap disposes the dialog.
     */
    public static AppFrame wrapDialog(JDialog dialog)
    {
        return new AppFrame(dialog.getGraphicsConfiguration()).wrap(dialog);
    }
 
    
    public static Image getDefaultIconImage()
    {
        return ICON == null ? null : ICON.getImage();
    }
    
    public AppFrame()
    {
        init();
    }
    
    public AppFrame(GraphicsConfiguration gc)
    {
        super(gc);
        init();
    }
    
    public AppFrame(String title)
    {
        super(title);
        init();
    }
    
    public AppFrame(String title,GraphicsConfiguration gc)
    {
        super(title,gc);
        init();
    }
    
    
    /**
     * Every constructor calls this. Because the close operation does nothing, the listener's
     * doExit alone decides whether and how the frame closes.
     */
    protected void init()
    {
        setIconImage(getDefaultIconImage());
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e) 
                {
                    doExit();
                }               
                public void windowClosed(WindowEvent e) 
                {
                    AktivitaetenVerwalter.getInstance().resetModalExclusionType(AppFrame.this);
                }
            }        
        );
    }
    
    public void setVisible(boolean b)
    {
        // Only a change from hidden to visible triggers the check, so repeated setVisible(true)
        // calls do not repeat it.
        if (b && !isVisible())
        {
            AktivitaetenVerwalter.getInstance().checkSetModalExclusionType(this);           
        }
        super.setVisible(b);
    }
    
    public AppFrame wrap(JDialog dialog)
    {
        setTitle(dialog.getTitle());
        setContentPane(dialog.getContentPane());
        setBounds(dialog.getBounds());
        // The content pane has already been taken over, so the emptied dialog is hidden and
        // released.
        dialog.setVisible(false);
        dialog.dispose();
        if (dialog instanceof DialogButtonEventListener)
        {
            mDialogButtonEventListener = (DialogButtonEventListener)dialog;
        }
        if (dialog instanceof AppEditor)
        {
            setAppEditor((AppEditor)dialog);
        }
        
        return this;
    }
        
    public void doExit()
    {
        // A wrapped dialog that listens for button events handles closing through closeClicked;
        // otherwise the frame hides and disposes itself.
        if (mDialogButtonEventListener != null)
        {
            mDialogButtonEventListener.closeClicked();
        }
        else
        {
            setVisible(false);
            dispose();
        }
    }
    
    public void setAppEditor(AppEditor editor)
    {
        mEditor = editor;
    }
    
    public AppEditor getAppEditor()
    {
        return mEditor;
    }
    
}
