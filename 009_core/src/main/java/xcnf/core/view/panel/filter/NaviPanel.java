/*
 * Builds a row of four move buttons around a position label and keeps the label in step with the
 * view panel's table. makePanel creates the buttons, registers selection and model listeners on
 * the table when the panel has one, and sets the first label text. Each button calls move, which
 * picks a target view row from the lead selection and selects it.
 */
package xcnf.core.view.panel.filter;

import java.awt.FlowLayout;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;

import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.panel.ViewPanel;

/**
 * Buttons in the filter row that move the selection of the view's table to the first, previous,
 * next or last row, with the position of the selected row ("3 / 17").
 */
public final class NaviPanel {

	private final ViewPanel viewPanel;
	private final JLabel positionLabel = new JLabel();

	public NaviPanel(ViewPanel viewPanel) {
		this.viewPanel = viewPanel;
	}

	/**
	 * @return the panel of the buttons, to be added to the filter row
	 */
	public JPanel makePanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 0));
		panel.add(makeButton("|<", "Erste Zeile", Move.FIRST));
		panel.add(makeButton("<", "Vorherige Zeile", Move.PREVIOUS));
		panel.add(positionLabel);
		panel.add(makeButton(">", "Nächste Zeile", Move.NEXT));
		panel.add(makeButton(">|", "Letzte Zeile", Move.LAST));
		// Both listeners only refresh the label; without the model listener, adding or removing
		// rows would leave a stale row count.
		table().ifPresent(table -> {
			table.getSelectionModel().addListSelectionListener(this::selectionChanged);
			table.getModel().addTableModelListener(this::tableChanged);
		});
		updatePosition();
		return panel;
	}

	private enum Move {
		FIRST, PREVIOUS, NEXT, LAST
	}

	private JButton makeButton(String text, String toolTip, Move move) {
		JButton button = new XJButton(text);
		button.setToolTipText(toolTip);
		button.setFocusable(false);
		button.addActionListener(event -> move(move));
		return button;
	}

	private Optional<JTable> table() {
		return viewPanel.getOptionalJTable();
	}

	/**
	 * Selects the row the move leads to, starting from the selected row.
	 */
	void move(Move move) {
		Optional<JTable> optionalTable = table();
		// Moves only when EditorControl.stopEditing() returns true, so the row does not change
		// under an open cell edit.
		if (optionalTable.isEmpty() || !EditorControl.stopEditing()) {
			return;
		}
		JTable table = optionalTable.get();
		int rows = table.getRowCount();
		if (rows == 0) {
			return;
		}
		// The lead index is -1 with no selection: with 17 rows, PREVIOUS and NEXT then both go to
		// row 0, and NEXT from row 16 stays at 16.
		int current = table.getSelectionModel().getLeadSelectionIndex();
		int target = switch (move) {
			case FIRST -> 0;
			case PREVIOUS -> current <= 0 ? 0 : current - 1;
			case NEXT -> current < 0 ? 0 : Math.min(rows - 1, current + 1);
			case LAST -> rows - 1;
		};
		JTables.selectViewRowOf(table, target, true);
		table.requestFocus();
	}

	private void selectionChanged(ListSelectionEvent event) {
		// Skips the intermediate events of a selection drag, so the label is set once the
		// selection is final.
		if (!event.getValueIsAdjusting()) {
			updatePosition();
		}
	}

	private void tableChanged(TableModelEvent event) {
		updatePosition();
	}

	private void updatePosition() {
		Optional<JTable> optionalTable = table();
		if (optionalTable.isEmpty()) {
			positionLabel.setText("");
			return;
		}
		JTable table = optionalTable.get();
		int selected = table.getSelectedRow();
		// Selected view row 2 of 17 rows shows "3 / 17"; no selection shows "- / 17".
		positionLabel.setText((selected < 0 ? "-" : String.valueOf(selected + 1)) + " / " + table.getRowCount());
	}
}
