/*
 * Exports a TableModel to a CSV file the user picks. actionPerformed first asks for a file through
 * selectFile, then sets the wait cursor on the component that fired the event. It writes through a
 * CSVWriter built by createCSVWriter over a buffered file stream and lets doExport write the
 * model. It then closes the writer, restores the cursor and calls finish. Subclasses can change
 * what is written, how the writer is built and what happens afterwards.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.FWFileChooserUtil;
import de.priletia.uis.fw.io.CSVWriter;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.util.DocumentViewer;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

/**
 * Dieser einfache Exporteur exportiert das übergebene TableModel über den
 * <code>CSVWriter</code>. Über die Methode <code>doExport()</code> kann der
 * Exportvorgang angepasst werden.
 * 
 * 
 */
public class TableExportAction extends AbstractAction
{
	private static final long serialVersionUID = 4006760527397259895L;

	private TableModel mModel;

	public TableExportAction()
	{
		super("Exportieren");
	}

	public TableExportAction(String title)
	{
		super(title);
	}

	public void setTableModel(TableModel model)
	{
		mModel = model;
	}
	
	public TableModel getTableModel()
	{
		return mModel;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		Component comp = Functions.getComponent(event);
		File file = selectFile(comp);
		// A null file means the chooser was cancelled or returned nothing; this return comes
		// before the wait cursor is set, so there is nothing to reset.
		if (file == null)
		{
			return;
		}

		Functions.mouseWait(comp);
		CSVWriter csvWriter = null;

		try
		{
			FileOutputStream ostream = new FileOutputStream(file);
			BufferedOutputStream bostream = new BufferedOutputStream(ostream);
			PrintWriter pwriter = new PrintWriter(bostream);
			csvWriter = createCSVWriter(pwriter);

			doExport(comp, csvWriter);
			// The writer is closed before finish runs, so the success dialog appears only after
			// both writing and closing have succeeded.
			csvWriter.close();
			Functions.mouseDefault(comp);
			finish(comp, file);
		}
		catch (Throwable t)
		{
			// csvWriter stays null if opening the file or building the writer failed. Errors from
			// this close are swallowed so that t is the error reported.
			if (csvWriter != null)
			{
				try
				{
					csvWriter.close();
				}
				catch (Throwable e)
				{
				}
			}

			Functions.mouseDefault(comp);
			ErrorHandler.handle("Beim Export ist ein Fehler aufgetreten.\n", t, comp);
		}
	}

	protected void doExport(Component caller, CSVWriter writer) throws FWException
	{
		writer.writeln(getTableModel());
	}

	protected CSVWriter createCSVWriter(PrintWriter pwriter)
	{
		return new CSVWriter(pwriter);
	}

	protected void finish(Component caller, File file)
	{
		DocumentViewer.showExportFinishDialog(
				Functions.getWindow(caller),
				"Der Export wurde erfolgreich beendet.\n" + file,
				JOptionPane.INFORMATION_MESSAGE,
				file);
	}

	public File selectFile(Component caller)
	{
		Window window = Functions.getWindow(caller);
		JFileChooser chooser = FWFileChooserUtil.getFileChooser(
				"Exportieren unter...",
				"Exportieren",
				FWFileChooserUtil.CSV_FILE_FILTER);
		int returnVal = chooser.showOpenDialog(window);

		// Any result other than approval, such as cancel or a dialog error, counts as no file.
		if (returnVal != JFileChooser.APPROVE_OPTION)
		{
			return null;
		}

		// The chooser's directory is saved only after an approved choice.
		FWFileChooserUtil.saveDir(chooser);

		File file = chooser.getSelectedFile();

		if (file == null)
		{
			return null;
		}

		return FWFileChooserUtil.ensureExtension(file, "csv");
	}
}
