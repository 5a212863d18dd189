/*
 * Builds single-file JFileChooser instances whose dialog shows a panel supplied by the caller
 * above the chooser. configure then sets the title, the approve text and an optional filter.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.gui.FWFileChooserUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class FileChooserUtil extends FWFileChooserUtil
{
	public static JFileChooser getFileChooser(final JPanel header)
	{
		// Starts in the directory returned by the inherited getDefaultDir.
		return getFileChooser(getDefaultDir(),header);
	}
	
	public static JFileChooser getFileChooser(File dir, final JPanel header)
	{
		JFileChooser chooser = new JFileChooser(dir) {
		private static final long serialVersionUID = 1L;
	   	    // Each dialog the chooser creates gets the same header panel in its NORTH region.
	   	    protected JDialog createDialog(Component parent) throws HeadlessException
	   	    {
	   	        JDialog dialog = super.createDialog(parent);
	   	        dialog.getContentPane().add(header, BorderLayout.NORTH);
	   	        return dialog;
	   	    }
	   	};
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		return chooser;
	}

	public static JFileChooser configure(JFileChooser c, String title, String button, FileFilter filter)
	{
		c.setDialogTitle(title);
		c.setApproveButtonText(button);
		if (filter != null)
		{
			c.addChoosableFileFilter(filter);
			// Selects the filter only when it is not already the current one.
			if (!filter.equals(c.getFileFilter()))
				c.setFileFilter(filter);
		}
		return c;
	}

}
