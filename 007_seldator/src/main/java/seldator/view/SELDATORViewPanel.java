/*
 * A file-backed view panel that hooks master-detail change tracking in on init and table resizing
 * on build. Inserts are refused while editing can't be stopped, or when linked detail panels hold
 * changes and the user cancels the save prompt. Confirming marks the base panel as needing export
 * and saves that state only when the flag was not already set. Closing the base panel exports its
 * file and keeps the panel open if the export fails.
 */
package seldator.view;

import de.priletia.uis.gwdb.xcnfext.editor.EditorTransfer;
import de.priletia.uis.gwdb.xcnfext.editor.FileBasedViewPanel;
import de.priletia.uis.gwdb.xcnfext.editor.MWConstants;
import de.priletia.uis.gwdb.xcnfext.editor.XCNFMasterDetailModifiedHandler;
import de.priletia.uis.gwdb.xcnfext.editor.XCNFUtil;
import de.priletia.uis.xfw.gui.TableResizeHandler;

import seldator.SELDATOR;
import seldator.SELDATORErrorHandler;

import java.io.File;
import java.sql.SQLException;

import javax.swing.JTable;

import xcnf.core.view.Viewlet;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.panel.ViewPanel;

public class SELDATORViewPanel extends FileBasedViewPanel {

	private static final long serialVersionUID = 3381441043014133581L;

	private final TableResizeHandler mResizeListener;

	public SELDATORViewPanel() {
		mResizeListener = new TableResizeHandler();
	}

	@Override
	public void init() {
		super.init();

		new XCNFMasterDetailModifiedHandler(this).register();
	}

	@Override
	public void build(boolean listAsTable) {
		super.build(listAsTable);

		// When no table is present, null is handed to the resize handler.
		JTable cbTable = getOptionalJTable().orElse(null);
		mResizeListener.register(cbTable, this);
	}

	@Override
	public int doInsert() {
		// Returns -1 without inserting. Because of short-circuiting, checkForSave is asked only
		// when some linked panel is modified.
		if (!stopEditing() || (isDetailModified() && checkForSave(true) == Viewlet.SaveType.CANCEL))
			return -1;

		return super.doInsert();
	}

	/**
	 * Stops at the first linked panel that reports a modification. It returns false when there are
	 * no linked panels.
	 */
	private boolean isDetailModified() {
		for (ViewPanel rvp : XCNFUtil.getLinkedPanels(this)) {
			if (rvp.checkForModification())
				return true;
		}

		return false;
	}

	@Override
	public void doConfirm() {
		super.doConfirm();

		FileBasedViewPanel base = getBase();
		// saveState runs only on a confirm that finds the flag cleared. If it throws SQLException,
		// the flag stays set anyway.
		if (!base.isExportRequired()) {
			base.setExportRequired(true);

			try {
				SELDATOR.getSingleton().saveState(base);
			} catch (SQLException exc) {
				SELDATORErrorHandler.handle(exc);
			}
		}
	}

	@Override
	public boolean checkForSaveOnClose() {
		boolean keepOpen = super.checkForSaveOnClose();
		// The return value means "keep open". Only the base panel exports, and only when the
		// superclass allowed the close.
		if (!isBase() || keepOpen)
			return keepOpen;

		File file = getFile();
		if (file == null)
			return keepOpen;

		// The file is unlocked for the export. It is relocked only if the panel stays open and was
		// locked before. Any exception counts as a failed export.
		boolean wasLocked = isLockedFile();
		unlockFile();
		try {
			keepOpen = !SELDATOR.getSingleton().exportData(file, this, true);
		} catch (Exception exc) {
			SELDATORErrorHandler.handle(exc);
			keepOpen = true;
		}
		if (keepOpen && wasLocked)
			lockFile();

		return keepOpen;
	}

	@Override
	public void fillMaskPane(MaskPane.FillReason fillReason) {
		super.fillMaskPane(fillReason);

		setLinksEnabled(getBase().getCategory());
	}

	protected void notifyBaseCategoryChanged(EditorTransfer.Category category) {
		setLinksEnabled(category);
	}

	private void setLinksEnabled(EditorTransfer.Category category) {
		// Auftrag links are enabled only for MW_AUFTRAG and disabled for any other category,
		// including null.
		boolean forAuftrag = category == EditorTransfer.Category.MW_AUFTRAG;

		XCNFUtil.setLinksEnabled(this, MWConstants.LINKS_PAR_AUFTRAG, forAuftrag);
	}
}
