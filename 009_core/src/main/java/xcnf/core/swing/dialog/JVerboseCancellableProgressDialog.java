package xcnf.core.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import xcnf.core.Labels;
import xcnf.core.error.FormattedErrorInfo;
import xcnf.core.swing.XJButton;

/**
 * The verbose progress dialog of a {@link SwingWorker}: news line, progress bar and messages,
 * a button that cancels the worker while it runs, and a button that closes the dialog once it
 * is done. After a failure the dialog stays open and shows it.
 *
 * @param <T> the result type of the worker
 * @param <V> the type of the worker's intermediate results
 */
public class JVerboseCancellableProgressDialog<T, V> extends AbstractVerboseProgressDialog {

	private static final long serialVersionUID = 1L;

	private final JProgressBar progressMeter = new JProgressBar();
	/**
	 * A blank rather than an empty text keeps the label's height before the first news arrives.
	 */
	private final JLabel progressNewsticker = new JLabel(" ");
	private final JTextArea progressMessageArea = new JTextArea(12, 60);
	private final JButton cancelButton = new XJButton(Labels.cancelLabel());
	private final JButton closeButton = new XJButton(Labels.closeLabel());
	private volatile boolean failed;

	/**
	 * @param dialogContext owner, title, modality and options of the dialog
	 * @param worker the worker whose progress is shown
	 */
	public JVerboseCancellableProgressDialog(DialogContext dialogContext, SwingWorker<T, V> worker) {
		super(dialogContext.getOwner(), dialogContext.getTitle(), dialogContext.getModalityType());
		progressMessageArea.setEditable(false);
		// The bar stays indeterminate until the worker is done.
		progressMeter.setIndeterminate(true);

		final JPanel top = new JPanel(new BorderLayout(0, 5));
		top.add(progressNewsticker, BorderLayout.NORTH);
		top.add(progressMeter, BorderLayout.CENTER);

		final JScrollPane messages = new JScrollPane(progressMessageArea);
		messages.setPreferredSize(new Dimension(600, 240));

		// cancel(true) interrupts the worker's thread. The task stops only if it checks for
		// interruption or isCancelled.
		cancelButton.addActionListener(event -> worker.cancel(true));
		// Close stays disabled until the worker is done, whether it finished, failed or was
		// cancelled.
		closeButton.setEnabled(false);
		closeButton.addActionListener(event -> {
			setVisible(false);
			dispose();
		});
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancelButton);
		buttons.add(closeButton);

		final JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(top, BorderLayout.NORTH);
		content.add(messages, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// The window's close control does nothing, so only the Close button closes the dialog, and
		// only once the worker is done.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		worker.addPropertyChangeListener(event -> {
			// SwingWorker notifies these listeners on the event thread, so the buttons may be
			// changed here directly.
			if ("state".equals(event.getPropertyName()) && event.getNewValue() == SwingWorker.StateValue.DONE) {
				cancelButton.setEnabled(false);
				closeButton.setEnabled(true);
				progressMeter.setIndeterminate(false);
			}
		});
		// Options are applied after the content is built, so they can change it. pack then sizes
		// the dialog to the result.
		dialogContext.applyOptionsTo(this);
		pack();
	}

	@Override
	public JProgressBar getProgressMeter() {
		return progressMeter;
	}

	@Override
	public JLabel getProgressNewsticker() {
		return progressNewsticker;
	}

	@Override
	public JTextArea getProgressMessageArea() {
		return progressMessageArea;
	}

	@Override
	public boolean confirmClose() {
		// After a failure the dialog stays open so the user can read it.
		return failed;
	}

	@Override
	public void handleFailure(Throwable failure) {
		// failed is volatile because it is set on the task's thread and read by confirmClose on
		// another thread.
		failed = true;
		// The stack trace is rendered on the calling thread, and only the Swing updates go to the
		// event thread.
		final StringWriter stackTrace = new StringWriter();
		failure.printStackTrace(new PrintWriter(stackTrace));
		SwingUtilities.invokeLater(() -> {
			progressNewsticker.setText(FormattedErrorInfo.humanReadableMessageOf(failure));
			progressMessageArea.append(System.lineSeparator() + stackTrace);
		});
	}
}
