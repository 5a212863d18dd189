/*
 * Builds the command bar for document views: buttons to attach files as new document rows and to
 * open the selected row's document, plus a save button when the master view is GW_MO. Attaching
 * inserts one row per chosen file and fills in its URL and a cleaned name. Showing resolves the
 * stored URL or path and reports failures to the user. The last directory used in the file chooser
 * is kept in a static field shared by all instances.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import xcnf.core.swing.XJButton;
import xcnf.core.util.DocumentViewer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

public class GwDokCmdPanel extends SeldatorBaseViewCmdPanel implements DokConstants {
	private static final long serialVersionUID = 1L;

	private static File mDefaultDir;

	@Override
	public void init() {
		ActionHandler aktionHandler = getViewPanel().getActionHandler();
		// Only the show action is registered with the view's action handler; the add action is
		// reached only through its button.
		aktionHandler.add(showDok, 4);

		JButton addButton = new XJButton(addDok);
		JButton showButton = new XJButton(showDok);

		JPanel centerButtonPanel = new JPanel();
		centerButtonPanel.add(addButton);
		centerButtonPanel.add(showButton);

		setLayout(new BorderLayout());

		ViewPanel master = getViewPanel().getMaster();
		if (master != null && "GW_MO".equals(master.getViewDesc().getViewName())) {
			JPanel eastButtonPanel = new JPanel();
			JButton saveButton = new XJButton(getSaveAction());
			eastButtonPanel.add(saveButton);
			add(eastButtonPanel, BorderLayout.EAST);
		}

		add(centerButtonPanel, BorderLayout.CENTER);
	}

	private final Action addDok = StandardAction.of(e -> addDokument(e), "Dokument(e) hinzuf\u00fcgen");
	private final Action showDok = StandardAction.of(e -> showDokument(e), "Dokument anzeigen");

	private final void addDokument(ActionEvent event) {
		ViewPanel panel = getViewPanel();
		ViewModel model = panel.getViewModel();
		// Without the insert right nothing happens, not even the file dialog.
		if (!panel.getViewDesc().hasInsertRight())
			return;

		File[] files = chooseInputFiles();
		if (files == null || files.length == 0)
			return;

		int colURL = model.findColumn("URL");
		int colName = model.findColumn("LANGNAME");

		for (File file : files) {
			String url = file.getAbsolutePath();

			panel.doInsert(); // Neuen Eintrag anlegen

			String dokName = file.getName().trim();
			// Only the last extension is removed: Bericht.final.pdf becomes Bericht.final, while a
			// name like .pdf becomes empty and leaves LANGNAME unset.
			int dot = dokName.lastIndexOf('.');
			if (dot >= 0) {
				dokName = dokName.substring(0, dot);
			}

			// Unzulaessige Zeichen aus dem Dokumentnamen entfernen.
			dokName = stripForbiddenChars(dokName);

			int rowCount = model.getRowCount();
			for (int row = 0; row < rowCount; row++) {
				// Each new row that still has no URL gets this file, which includes the row
				// doInsert has just created.
				if (!model.isNew(row) || model.getValueAt(row, colURL) != null)
					continue;
				model.setValueAt(url, row, colURL);
				if (!dokName.isEmpty())
					model.setValueAt(dokName, row, colName);
			}
		}
	}

	private static String stripForbiddenChars(String name) {
		int len = name.length();
		StringBuilder result = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			char c = name.charAt(i);
			// The same character set that GwDokValidator rejects, so names made here pass that
			// check.
			if ("\\/:*?\"<>|,%&#`\u00b4+".indexOf(c) < 0)
				result.append(c);
		}
		return result.toString();
	}

	private final void showDokument(ActionEvent event) {
		ViewPanel panel = getViewPanel();
		ViewModel model = panel.getViewModel();
		int row = ViewPanels.selectedModelRowOf(panel);
		if (row < 0)
			return;

		String url = (String) model.getValueAt(row, model.findColumn("URL"));

		File file;
		try {
			// A value that parses as a URL, such as a file URL, becomes its file; anything else is
			// used as a plain path, and a null value gives null.
			file = new File(new URL(url).toURI());
		} catch (Exception ex) {
			file = (url != null) ? new File(url) : null;
		}

		Exception error = null;
		try {
			if (DocumentViewer.showDocument(file))
				return;
		} catch (Exception exc) {
			error = exc;
		}

		// Reached when the viewer returns false or throws; in the first case error stays null.
		String message = "Das Dokument kann nicht ge\u00f6ffnet werden.\nDatei: ";
		if (file != null)
			message += file.getAbsolutePath();

		ErrorHandler.handle(message, error, Functions.getWindow(this));
	}

	private File[] chooseInputFiles() {
		JFileChooser chooser = new JFileChooser(mDefaultDir);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		chooser.setDialogTitle("Datei(en) w\u00e4hlen...");
		chooser.setApproveButtonText("W\u00e4hlen");
		int returnVal = chooser.showOpenDialog(Functions.getWindow(this));
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return null;
		mDefaultDir = chooser.getCurrentDirectory();
		return chooser.getSelectedFiles();
	}
}
