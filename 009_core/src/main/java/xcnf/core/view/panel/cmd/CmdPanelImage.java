/*
 * Adds an import button that loads an image file, picked through a GIF/JPEG-filtered dialog, into
 * the image record of the selected row. The outer doImport saves the current selection, asks for
 * the file and runs the inner doImport inside a transaction of the view context, restoring the
 * selection afterwards. The inner doImport reads the row's NR value and streams the file into that
 * record's image blob via saveToDB. It then stores a mime-type key derived from the file path in
 * TYPE_NR and saves the view model.
 */
package xcnf.core.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.XJButton;
import xcnf.core.view.export.ExportFileDialog;
import xcnf.core.view.export.ExportOpenFileDialog;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.MimeType;
import xcnf.core.view.panel.ViewPanels;

/**
 * Panel containing command buttons.
 */
public 
final class CmdPanelImage 
	extends AbstractCmdPanel 
	implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	private static final long serialVersionUID = 1L;

	public CmdPanelImage() {
		// nop
	}

	/**
	 * initialize command buttons.
	 *
	 */
	@Override
	public void init() {
		setLayout(new BorderLayout());

		final JPanel buttonPanel = new JPanel();

		// ... import
		final Action inportAction = new AbstractAction("Importieren") {

            private static final long serialVersionUID = 1L;

            @Override
			public void actionPerformed(ActionEvent event) {
                // Every exception, checked ones included, is reported to the view context with the
                // message "can't import" instead of escaping the event handler.
                try {
    				doImport();
                }
                catch (final Exception exc) {
                    Global.err(getViewContext(), "can't import", exc);
                }
			}
			
		};
		buttonPanel.add(new XJButton(inportAction));
		getViewPanel().getActionHandler().add(inportAction, 20);
		
		add(buttonPanel, BorderLayout.CENTER);
	}

	/**
	 * Import image.
	 */
	private 
	void doImport() throws Exception {
		// The selection is saved before the dialog and the transaction; the finally block clears
		// and restores it even when no file is chosen or the import throws.
		getViewPanel().saveSelection();
		try {
			final String filePath = getImportFilePath();
			// Without a chosen path (null) nothing is read or written, though the finally block
			// still runs.
			if (filePath == null) {
				return;
			}

			// (2) save to database 
			ViewContexts.applyInTransaction(getViewContext(), dataSource -> doImport(filePath));
		} 
		finally {
			getViewPanel().clearSelection();
			getViewPanel().restoreSelection();
		}
	}
	
	/**
	 * Load image from file and put it into the database.
	 */
	private Void doImport(final String filePath) throws Exception, IOException, SQLException {
		// (1) prepare view model
		final ViewModel viewModel = getViewPanel().getViewModel();
		// The single selected model row decides which image record is written; its NR value is the
		// key used by both SQL statements in saveToDB.
		final int row = ViewPanels.selectedModelRowOf(getViewPanel());
		final Object imageNr =
			ViewModels.getValueAt(viewModel, row, "NR");

		// (2) read file and store to database
		try (final InputStream inputStream = 
				new BufferedInputStream(new FileInputStream(filePath))) {
			// try-with-resources closes the file stream even when saveToDB throws; a missing file
			// fails earlier, in the FileInputStream constructor.
			saveToDB(imageNr, inputStream);
		}

		// (3) save mime type
		ViewModels.setValueAt(viewModel, null, row, "TYPE_NR");
		final int key = 
			MimeType.mimeTypeToKey(MimeType.getMime(filePath));
		ViewModels.setValueAt(viewModel, key, row, "TYPE_NR");
		// The model is saved after the blob is written, inside the same transaction callback.
		viewModel.save(false);
		return null;
	}

	/**
	 * Returns file path of image which will be imported.
	 */
	private String getImportFilePath() {
		final ExportFileDialog fileDialog = new ExportOpenFileDialog(getViewContext());

		// -- file filter
		fileDialog.removeChoosableFileFilter(
			fileDialog.getAcceptAllFileFilter());
		fileDialog.addChoosableFileFilter(
			ExportFileDialog.GIF_FILE_FILTER);
		fileDialog.addChoosableFileFilter(
			ExportFileDialog.JPEG_FILE_FILTER);

		return fileDialog.getImportFilePath();
	}

	/**
	 * Save image data from the stream to database.
	 */
	private void saveToDB(
		final Object imageNr, 
		final InputStream inputStream) throws SQLException, IOException {

		final ViewContext ctx = getViewContext();
		{ // (2) create Blob
			// The image column is first set to a fresh empty blob so the following select returns
			// a blob to write into.
			final String sql = "update xf_image set image=empty_blob() where nr=?";
			SqlExecutor.executeCmd(ctx, sql, imageNr);
		}

		// (3) write stream to blob
		{
			// FOR UPDATE locks the record within the running transaction while its blob is being
			// written.
			final String cmd = "select image from xf_image where nr=? for update";
			final Blob blob = 
				SqlExecutor.selectOptionalValue(ctx, cmd, Blob.class, imageNr).orElse(null);
			// When no record matches NR, the method returns without writing or reporting anything,
			// yet the caller still sets and saves TYPE_NR.
			if (blob == null) {
				return;
			}
			// JDBC blob positions start at 1, so writing begins at the first byte. The buffered
			// streams on both sides keep the byte-by-byte copy loop from reaching the file and the
			// driver for each single byte.
			try (final OutputStream outputStream = 
				new BufferedOutputStream(blob.setBinaryStream(1L))) {
				int dataByte;
				while((dataByte = inputStream.read()) != -1) {
					outputStream.write(dataByte);
				}
			}
		}
	}
}
