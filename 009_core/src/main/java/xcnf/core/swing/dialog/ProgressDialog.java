/*
 * Modal progress window owned by the main frame, with a status label, a progress bar, a read-only
 * scrolling log and OK and Cancel buttons. Callers reach these parts through the getters to report
 * progress, and hand over the task's Future so that Cancel can stop it. OK only disposes the
 * window and starts disabled, so it must be enabled through getOkAction before it can be used. The
 * close box does nothing.
 */
package xcnf.core.swing.dialog;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import xcnf.core.Global;
import xcnf.core.Labels;

public final class ProgressDialog<V> extends JDialog {
	/**
	 * The class version id
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The Cancel action reads this on each click, so it may be set after construction.
	 */
	Future<V> future;

	private JLabel statusOutput;
	private JTextArea taskOutput;
	private JProgressBar progressBar;
	private Action okAction, cancelAction;

	public ProgressDialog(String title) {
		super(Global.getMainFrame(), title, true);
		setStatusOutput(new JLabel(""));
		setProgressBar(new JProgressBar());
		getProgressBar().setPreferredSize(DialogHelper.defaultProgressDimension());
		getProgressBar().setValue(0);
		// After each append the caret moves to the last character, which makes the enclosing
		// scroll pane follow new output.
		setTaskOutput(new JTextArea(15, 60) {
			/**
			 * The class version id
			 */
			private static final long serialVersionUID = 1L;

			public void append(String str) {
				super.append(str);
				setCaretPosition(getText().length() - 1);
			}

		});
		getTaskOutput().setMargin(DialogHelper.defaultProgressInsets());
		getTaskOutput().setEditable(false);
		getTaskOutput().setAutoscrolls(true);

		// The actions must exist before layoutContent, which wraps them in buttons.
		setOkAction(createOkAction());
		setCancelAction(createCancelAction());

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		layoutContent();
	}

	public void setFuture(Future<V> future) {
		this.future = future;
	}

	public Future<V> getFuture() {
		return future;
	}

	public void setStatusOutput(JLabel statusOutput) {
		this.statusOutput = statusOutput;
	}

	public JLabel getStatusOutput() {
		return statusOutput;
	}

	public void setTaskOutput(JTextArea taskOutput) {
		this.taskOutput = taskOutput;
	}

	public JTextArea getTaskOutput() {
		return taskOutput;
	}

	public void setProgressBar(JProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setOkAction(Action okAction) {
		this.okAction = okAction;
	}

	public Action getOkAction() {
		return okAction;
	}

	public void setCancelAction(Action cancelAction) {
		this.cancelAction = cancelAction;
	}

	public Action getCancelAction() {
		return cancelAction;
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	private Action createOkAction() {
		final Action okAction = new AbstractAction(Labels.okLabel()) {
			/**
			 * The class version id
			 */
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				ProgressDialog.this.dispose();
			}
		};
		okAction.setEnabled(false);
		return okAction;
	}

	private Action createCancelAction() {
		final Action cancelAction = new AbstractAction(Labels.cancelLabel()) {
			/**
			 * The class version id
			 */
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (future != null) {
					future.cancel(true);
				}
			}
		};
		// No future has been set while the constructor runs, so Cancel starts disabled and becomes
		// usable only once it is enabled through getCancelAction.
		cancelAction.setEnabled(future != null);
		return cancelAction;
	}

	private void layoutContent() {
		final double border = 10;
		final double fill = TableLayout.FILL;
		final double preferred = TableLayout.PREFERRED;
		final double verticalSpace = 5;
		final double horizontalGap = 10;
		// Column 1 fills the width, and columns 3 and 4 take the buttons' preferred widths after a
		// 5-pixel gap, so OK and Cancel sit at the right. Rows 1, 3 and 5 hold the label, bar and
		// log, and only the log row grows.
		final double[] columnSize = { border, fill, verticalSpace, preferred, preferred, border };
		final double[] rowSize = { border, preferred, border, preferred, border, fill, border, preferred, border };

		final TableLayout layout = new TableLayout(columnSize, rowSize);
		getContentPane().setLayout(layout);
		// "1,1,4,1" spans columns 1 to 4 on row 1. The bar and the log use the same span on rows 3
		// and 5.
		getContentPane().add(getStatusOutput(), "1,1,4,1");
		getContentPane().add(getProgressBar(), "1,3,4,3");
		getContentPane().add(new JScrollPane(getTaskOutput()), "1,5,4,5");
		getContentPane().add(new JButton(getOkAction()), "3,7");
		getContentPane().add(new JButton(getCancelAction()), "4,7");

		pack();
	}
}
