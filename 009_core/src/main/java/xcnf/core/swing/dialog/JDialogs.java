/*
 * Static factories for dialogs: an OK/Cancel row ordered by the look and feel, a packed but not
 * yet shown progress dialog with an indeterminate bar, and factories that build verbose progress
 * dialogs for a SwingWorker. Each progress overload fills in one default and delegates, ending in
 * newProgressDialog or in a DialogContext built from the given arguments.
 */
package xcnf.core.swing.dialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;

public final class JDialogs {
	
	private JDialogs() {
		// hidden
	}

	public static JPanel newOkCancelOptionPane(JComponent okOption, JComponent cancelOption) {
		return addOkCancelOption(new JPanel(), okOption, cancelOption);
	}

	public static JPanel addOkCancelOption(JPanel optionPane, JComponent okOption, JComponent cancelOption) {
		// Follows the look and feel's OptionPane.isYesLast, so Cancel comes before OK where that
		// key is true. UIDefaults.getBoolean yields false when the key is absent, which puts OK
		// first.
		if (isOptionYesLast()) {
			optionPane.add(cancelOption);
			optionPane.add(okOption);
		} else {
			optionPane.add(okOption);
			optionPane.add(cancelOption);
		}
		return optionPane;
	}

	public static boolean isOptionYesLast() {
		return UIManager.getDefaults().getBoolean("OptionPane.isYesLast");
	}

	public static <T> JDialog newCancellableProgressDialog(final Future<T> cancellable, Window owner, String title) {
		// Defaults to an application-modal, decorated dialog that shows a Cancel button.
		return newCancellableProgressDialog(cancellable, owner, title, Dialog.ModalityType.APPLICATION_MODAL);
	}

	public static <T> JDialog newCancellableProgressDialog(final Future<T> cancellable, Window owner, String title, Dialog.ModalityType modalityType) {
		return newCancellableProgressDialog(cancellable, owner, title, modalityType, false);
	}

	public static <T> JDialog newCancellableProgressDialog(final Future<T> cancellable, Window owner, String title, Dialog.ModalityType modalityType, boolean undecorated) {
		return newProgressDialog(cancellable, owner, title, modalityType, undecorated, true);
	}

	public static <T> JDialog newUncancellableProgressDialog(final Future<T> worker, Window owner, String title, Dialog.ModalityType modalityType, boolean undecorated) {
		return newProgressDialog(worker, owner, title, modalityType, undecorated, false);
	}

	public static <T> JDialog newProgressDialog(final Future<T> cancellable, Window owner, String title, Dialog.ModalityType modalityType, boolean undecorated, boolean isProgressCancellable) {
		final JDialog dialog = new JDialog(owner, title, modalityType);
		// A dialog without an owner has no parent to take an icon from, so the main frame's icon
		// is copied when a main frame exists.
		if (owner == null) {
			Frame rootFrame = Global.getMainFrame();
			if (rootFrame != null) {
				dialog.setIconImage(rootFrame.getIconImage());
			}
		}
		final JPanel dialogPanel = new JPanel();
		// An undecorated dialog has no title bar, so the title is shown in a titled border
		// instead. A decorated one gets a plain 10-pixel margin.
		dialogPanel.setBorder(
				undecorated ? BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory.createRaisedSoftBevelBorder()) : BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setPreferredSize(new Dimension(300, 20));
		// Cancel calls cancel(true), which may interrupt the running task. The button is created
		// in every case but added only when isProgressCancellable is true.
		final JButton cancelButton = new XJButton(new AbstractAction(Labels.cancelLabel()) {
			/**
			 * The class version id
			 */
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent cancelAction) {
				cancellable.cancel(true);
			}
		});

		dialogPanel.add(progressBar);
		if (isProgressCancellable) {
			dialogPanel.add(cancelButton);
		}
		dialog.getContentPane().add(dialogPanel);
		// Closing the window does nothing, so the caller must hide or dispose the dialog itself;
		// it is returned packed but not visible.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.setUndecorated(undecorated);
		dialog.pack();
		return dialog;
	}

	public static <T, V> Factory<SwingWorker<T, V>, AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(ViewContext viewContext) {
		// The cast selects the String-titled overload, and the null title then reaches the
		// DialogContext built below.
		return JDialogs.<T, V>newVerboseCancellableProgressDialogFactory(viewContext, (String) null);
	}

	public static <T, V> Factory<SwingWorker<T, V>, AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(ViewContext viewContext, String title,
			DialogContext.DialogOption<?>... options) {
		// The main frame becomes the owner.
		return JDialogs.<T, V>newVerboseCancellableProgressDialogFactory(viewContext, Global.getMainFrame(), title, options);
	}

	public static <T, V> Factory<SwingWorker<T, V>, AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(ViewContext viewContext, Window owner, String title,
			DialogContext.DialogOption<?>... options) {
		// Document-modal is the default here, unlike the application-modal default of
		// newCancellableProgressDialog.
		return JDialogs.<T, V>newVerboseCancellableProgressDialogFactory(viewContext, owner, title, Dialog.ModalityType.DOCUMENT_MODAL, options);
	}

	public static <T, V> Factory<SwingWorker<T, V>, AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(ViewContext viewContext, Window owner, String title,
			Dialog.ModalityType modalityType, DialogContext.DialogOption<?>... options) {
		return JDialogs.<T, V>newVerboseCancellableProgressDialogFactory(//
				DialogContext.builder(viewContext).owner(owner).title(title).modalityType(modalityType).addOptions(options).build());
	}

	public static <T, V> Factory<SwingWorker<T, V>, AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(DialogContext dialogContext) {
		// Each newInstance call builds a new dialog for the given worker, and all of them share
		// the same DialogContext.
		return (progressWorker) -> new JVerboseCancellableProgressDialog<T, V>(dialogContext, progressWorker);
	}

	public static interface Factory<P, T extends JDialog> {
		T newInstance(P parameter);
	}
}
