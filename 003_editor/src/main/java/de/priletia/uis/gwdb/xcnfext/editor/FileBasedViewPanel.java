/*
 * Extends the editor's file-based view panel with a category property, a stored import transfer
 * and a window title that is adapted again whenever the title of the surrounding internal frame
 * changes. Category changes on the base panel reach the notifyBaseCategoryChanged hook through a
 * listener added in init.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JInternalFrame;

import xcnf.core.view.panel.ViewPanel;

public abstract class FileBasedViewPanel extends xcnf.editor.view.panel.FileBasedViewPanel {
	private static final long serialVersionUID = -4523909850741910786L;

	public static final String PROP_CATEGORY = "category";

	private EditorTransfer.Category mCategory;
	private EditorTransfer mImportTransfer;
	private TitleChangeListener mTitleChangeListener;

	@Override
	public void init() {
		super.init();

		// Listens on the base panel, so a panel learns of category changes made there; only events
		// named category are passed on.
		getBase().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt != null && PROP_CATEGORY.equals(evt.getPropertyName())) {
					notifyBaseCategoryChanged((EditorTransfer.Category) evt.getNewValue());
				}
			}
		});
	}

	/**
	 * Kategorie dieses Panels.
	 */
	public final EditorTransfer.Category getCategory() {
		return mCategory;
	}

	public final void setCategory(EditorTransfer.Category cat) {
		// Compared by reference; setting the same value fires no event.
		if (mCategory != cat) {
			EditorTransfer.Category oldValue = mCategory;
			mCategory = cat;
			firePropertyChange(PROP_CATEGORY, oldValue, cat);
		}
	}

	public void setImportTransfer(EditorTransfer transfer) {
		mImportTransfer = transfer;
	}

	public EditorTransfer getImportTransfer() {
		return mImportTransfer;
	}

	protected void notifyBaseCategoryChanged(EditorTransfer.Category category) {
		// OPTIONAL
	}

	// ------ Titelanpassung ------

	@Override
	public void setFile(File file) {
		super.setFile(file);

		JInternalFrame frame = getParentFrame();
		if (frame != null) {
			if (mTitleChangeListener == null)
				mTitleChangeListener = new TitleChangeListener();
			// Removing before adding keeps the single listener registered only once, even when
			// setFile runs again on the same frame.
			frame.removePropertyChangeListener(mTitleChangeListener);
			adaptTitle(frame);
			frame.addPropertyChangeListener(mTitleChangeListener);
		}
	}

	@Override
	public FileBasedViewPanel getBase() {
		// The cast requires the base panel to be an instance of this class.
		return (FileBasedViewPanel) super.getBase();
	}

	public static FileBasedViewPanel findBase(ViewPanel panel) {
		return (FileBasedViewPanel) xcnf.editor.view.panel.FileBasedViewPanel.findBase(panel);
	}

	public static FileBasedViewPanel findBase(JInternalFrame frame) {
		return (FileBasedViewPanel) xcnf.editor.view.panel.FileBasedViewPanel.findBase(frame);
	}

	private class TitleChangeListener implements PropertyChangeListener {
		private boolean enabled = true;

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (!enabled || !"title".equals(evt.getPropertyName()))
				return;

			// While the listener is disabled, a title set inside adaptTitle triggers no second
			// adaptation; finally turns it back on even if adaptTitle throws.
			enabled = false;
			try {
				Object source = evt.getSource();
				if (source instanceof JInternalFrame) {
					adaptTitle((JInternalFrame) source);
				}
			} finally {
				enabled = true;
			}
		}
	}
}
