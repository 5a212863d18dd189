package xcnf.core.view.column.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import xcnf.core.Labels;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.panel.tree.KeylistTree;

/**
 * Modal dialog choosing a key of a keylist shown as tree, its hierarchy given by a parent column.
 * A double click or OK takes the chosen key.
 */
public final class TreeDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final Component field;

	private final Keylist<?, ?> keylist;

	private final String parentColumn;

	private final int levels;

	private final boolean dynamic;

	private KeylistTree tree;

	/**
	 * True until OK or a double click, so closing the window frame counts as cancel.
	 */
	private boolean cancelled = true;

	/**
	 * @param parent       the frame of the dialog
	 * @param field        the field the dialog is shown at
	 * @param keylist      the keylist
	 * @param parentColumn the column of the parent key
	 * @param width        the width of the dialog
	 * @param height       the height of the dialog
	 * @param levels       the number of levels shown expanded, -1 for all
	 * @param dynamic      true if the tree is built anew, since the keylist may have changed
	 */
	public TreeDialog(final Frame parent, final Component field, final Keylist<?, ?> keylist, final String parentColumn,
			final int width, final int height, final int levels, final boolean dynamic) {
		super(parent, true);
		this.field = field;
		this.keylist = keylist;
		this.parentColumn = parentColumn;
		this.levels = levels;
		this.dynamic = dynamic;
		// At least 100 pixels each way, e.g. a requested 0 × 40 becomes 100 × 100.
		setPreferredSize(new Dimension(Math.max(width, 100), Math.max(height, 100)));
	}

	/**
	 * Builds the dialog with the tree of the former opening, or a new tree.
	 *
	 * @param formerTree the tree of the former opening, null for none
	 * @return the tree shown
	 */
	public KeylistTree init(final KeylistTree formerTree) {
		// A former tree is reused unless the dialog is dynamic; a dynamic one rebuilds it on each
		// opening, so keylist changes show.
		tree = (formerTree == null || dynamic) ? KeylistTree.make(keylist, parentColumn, levels) : formerTree;
		tree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent event) {
				// A double click where no key is chosen leaves the dialog open.
				if (event.getClickCount() == 2 && tree.getValue() != null) {
					close(false);
				}
			}
		});
		final JButton okButton = new JButton(Labels.okLabel());
		// OK closes even with no key chosen; getValue then gives null while isCancelled is false.
		okButton.addActionListener(event -> close(false));
		final JButton cancelButton = new JButton(Labels.cancelLabel());
		cancelButton.addActionListener(event -> close(true));
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		// Cleared first, so calling init again doesn't add a second tree and button row.
		getContentPane().removeAll();
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		// With a null field the dialog is centred on the screen.
		setLocationRelativeTo(field);
		return tree;
	}

	private void close(final boolean cancel) {
		cancelled = cancel;
		setVisible(false);
	}

	/**
	 * Chooses the key in the tree.
	 */
	public void setValue(final Object key) {
		// Needs init first; before it there is no tree.
		tree.setValue(key);
	}

	/**
	 * @return the chosen key
	 */
	public Object getValue() {
		return tree.getValue();
	}

	/**
	 * @return true if the dialog was closed without taking a key
	 */
	public boolean isCancelled() {
		return cancelled;
	}
}
