/*
 * A modal dialog that shows a view panel on one selected row of a mask definition, and can turn
 * that row into a GeneralCnfMaskPane definition. Callers set the selection, the column model and
 * the source model before the GeneralCnfMaskPane button is used, since guiAction reads all three.
 * guiAction opens an XCNF_GCMP view dialog listing the mask entries, prefilled from the row's
 * current parameters when it already is such a pane. It writes the result back as XML into
 * PANE_PARAMS, sets PANE_TYPE to the pane class and resets PANE_COLUMNS to 0. OK closes the dialog
 * only once editing has stopped.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.awt.Cursors;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.XJButton;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.OkAbbCmdPanel;

public final class EditTabDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final ViewPanel   myViewPanel;
	/**
	 * Model row being edited; set by setSelection.
	 */
	private int               myRow;
	private ViewModel         myColumnModel, mySrcModel;

	public EditTabDialog(Window owner, ViewPanel viewPanel) {
		super(owner, Dialog.DEFAULT_MODALITY_TYPE);
		myViewPanel = viewPanel;
		init();
	}

	@Override
	public void setVisible(boolean visible) {
		// Resets the cursor whenever the dialog is shown.
		if (visible == true) {
			Cursors.setDefaultCursor();
		}
		super.setVisible(visible);
	}

	private void init() {
		JButton guiButton = new XJButton("GeneralCnfMaskPane");
		guiButton.addActionListener(event -> guiAction());
		JButton myOkButton = new XJButton(Labels.okLabel());
		myOkButton.addActionListener(event -> okAction());
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(guiButton, BorderLayout.WEST);
		buttonPanel.add(myOkButton, BorderLayout.EAST);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		// The view panel must itself be a JPanel, or this cast throws.
		mainPanel.add((JPanel) myViewPanel, BorderLayout.CENTER);
		mainPanel.add(new JPanel(), BorderLayout.NORTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		setTitle("Edit Tab Dialog");
		myViewPanel.start();
	}

	void setSelection(int rowIndex) {
		myRow = rowIndex;
		ViewPanels.selectModelRowOf(myViewPanel, myRow);
		pack();
	}

	void setColumnModel(ViewModel model) {
		myColumnModel = model;
	}

	void setSrcModel(ViewModel model) {
		mySrcModel = model;
	}

	private void okAction() {
		if (!myViewPanel.stopEditing()) {
			return;
		}
		setVisible(false);
	}

	private void guiAction() {
		// If the current edit can't be finished, the dialog and the row stay unchanged.
		if (!myViewPanel.stopEditing()) {
			return;
		}
		ViewModel viewModel = myViewPanel.getViewModel();
		String gcmpType = GeneralCnfMaskPane.class.getName();
		// Legacy class names are mapped first, so an old name for the same pane class still counts
		// as a GeneralCnfMaskPane.
		String type = ClassLoaderUtils.mapLegacyClassNameToDesiredClassName(
				ViewModels.getValueAt(viewModel, myRow, "PANE_TYPE", String.class));
		boolean isGcmp = Objects.equals(type, gcmpType);
		if (!isGcmp) {
			// Switching from another pane type asks the user first; any answer other than OK
			// leaves the row as it is.
			int res = JOptionPane.showConfirmDialog(myViewPanel.getComponent(),
					"Der Maskentyp GeneralCnfMaskPane wird eingestellt!", "GeneralCnfMaskPane",
					JOptionPane.OK_CANCEL_OPTION);
			if (res != JOptionPane.OK_OPTION) {
				return;
			}
		}
		ViewDialog viewDialog = ViewDialogGenerator.generator(myViewPanel.getViewContext())
				.viewName("XCNF_GCMP").makeViewDialog(ViewPanels.getOwnerOf(myViewPanel), true, false);
		ViewModel viewDialogModel = viewDialog.getViewPanel().getViewModel();
		String params = ViewModels.getValueAt(viewModel, myRow, "PANE_PARAMS", String.class);
		String dip = null;
		// The existing entries are parsed and loaded as dialog rows, with POS set to each entry's
		// index.
		if (isGcmp && params != null) {
			GeneralCnfMaskPane gcmp = new GeneralCnfMaskPane();
			gcmp.parseParams(params, null);
			dip = gcmp.getDip();
			List<String> names = gcmp.getNames();
			int size = names.size();
			if (size > 0) {
				List<String> types = gcmp.getTypes();
				List<String> pars = gcmp.getParams();
				for (int i = 0; i < size; i++) {
					int newRow = viewDialogModel.insertRow();
					ViewModels.setValueAt(viewDialogModel, names.get(i).trim(), newRow, "NAME");
					ViewModels.setValueAt(viewDialogModel, types.get(i).trim(), newRow, "TYPE");
					ViewModels.setValueAt(viewDialogModel, pars.get(i).trim(), newRow, "PARAMS");
					ViewModels.setValueAt(viewDialogModel, i, newRow, "POS");
				}
			}
			viewDialogModel.confirm();
			viewDialog.getViewPanel().start();
		}
		viewDialog.setVisible(true);
		OkAbbCmdPanel cmd = (OkAbbCmdPanel) viewDialog.getViewPanel().getCmdPanel();
		// On cancel the row keeps its old values.
		if (cmd.isCancelled()) {
			return;
		}
		Writer writer = new StringWriter();
		// A row without a pane type, whose column model has rows, is converted from its plain
		// column layout. Every entry gets the same generated table, which places all columns in
		// PANE_COLUMNS layout columns, or in 1 when that value is missing or not positive.
		if (type == null && myColumnModel.getRowCount() > 0) {
			// complete switch to a masked version
			Integer cols = ViewModels.getValueAt(viewModel, myRow, "PANE_COLUMNS", Integer.class);
			final int cls = cols != null && cols.intValue() > 0 ? cols.intValue() : 1;
			try (XmlOutWriter out = new XmlOutWriter(writer)) {
				int rows = viewDialogModel.getRowCount();
				for (int i = 0; i < rows; i++) {
					if (i > 0) {
						out.nl();
					}
					String name = ViewModels.getValueAt(viewDialogModel, i, "NAME", String.class);
					type = ViewModels.getValueAt(viewDialogModel, i, "TYPE", String.class);
					out.putSTag("n");
					out.putRawContents(name);
					out.putETag("n");
					out.putSTag("t");
					out.putRawContents(type);
					out.putETag("t");
					out.putSTag("p");
					out.nl();
					out.push();
					out.putRawContents(makeParams(cls));
					out.pop();
					out.putETag("p");
				}
			} catch (IOException exc) {
				Global.err(myViewPanel.getViewContext(), "can't write xml", exc);
			}
		} else {
			// Otherwise the dip element, if present, comes first, followed by each entry's name,
			// type and its own params from the dialog.
			try (XmlOutWriter out = new XmlOutWriter(writer)) {
				if (dip != null) {
					out.putSTag("dip");
					out.putRawContents(dip);
					out.putETag("dip");
				}
				int rows = viewDialogModel.getRowCount();
				for (int i = 0; i < rows; i++) {
					if (i > 0) {
						out.nl();
					}
					String name = ViewModels.getValueAt(viewDialogModel, i, "NAME", String.class);
					type = ViewModels.getValueAt(viewDialogModel, i, "TYPE", String.class);
					params = ViewModels.getValueAt(viewDialogModel, i, "PARAMS", String.class);
					out.putSTag("n");
					out.putRawContents(name);
					out.putETag("n");
					out.putSTag("t");
					out.putRawContents(type);
					out.putETag("t");
					out.putSTag("p");
					out.nl();
					out.push();
					out.putRawContents(params);
					out.pop();
					out.putETag("p");
				}
			} catch (IOException exc) {
				Global.err(myViewPanel.getViewContext(), "can't write xml", exc);
			}
		}
		// These three values replace the row's pane settings.
		ViewModels.setValueAt(viewModel, gcmpType, myRow, "PANE_TYPE");
		ViewModels.setValueAt(viewModel, 0, myRow, "PANE_COLUMNS");
		ViewModels.setValueAt(viewModel, writer.toString(), myRow, "PANE_PARAMS");
	}

	/**
	 * rows is the ceiling of itemCount / cols; for example, 5 items in 2 columns give (5-1)/2+1 =
	 * 3 rows. Each layout column becomes a "pref fill" pair: one grid column for the label and one
	 * for the field. Items fill left to right, then down.
	 */
	private String makeParams(int cols) {
		int itemCount = myColumnModel.getRowCount();
		int rows = (itemCount - 1) / cols + 1;
		StringBuilder paramsBuilder = new StringBuilder();
		paramsBuilder.append("<table>\n");
		paramsBuilder.append(" <cols>");
		for (int i = 0; i < cols; i++) {
			if (i > 0) {
				paramsBuilder.append(' ');
			}
			paramsBuilder.append("pref fill");
		}
		paramsBuilder.append(" </cols>\n");
		paramsBuilder.append(" <rows>");
		for (int i = 0; i < rows; i++) {
			if (i > 0) {
				paramsBuilder.append(' ');
			}
			paramsBuilder.append("pref");
		}
		paramsBuilder.append(" </rows>\n");
		paramsBuilder.append(" <emptyBorder>\n  <top>10</top>\n  <left>10</left>\n  <bottom>10</bottom>\n  <right>10</right>\n </emptyBorder>\n");
		int col = 0;
		int row = 0;
		for (int i = 0; i < itemCount; i++) {
			int baseRow = myColumnModel.getBaseRow(i);
			if (baseRow != -1) { // not shown
				AbstractColumnDesc columnDesc = mySrcModel.getColumnDesc(baseRow);
				addItem(paramsBuilder, columnDesc.columnName, col, row);
			}
			// The cell advances even for a skipped item, so those items leave empty cells in the
			// grid.
			if (++col >= cols) {
				row++;
				col = 0;
			}
		}
		paramsBuilder.append("</table>\n");
		return paramsBuilder.toString();
	}

	/**
	 * The label goes to grid column col*2 and the field to col*2+1 on the same row; for example,
	 * col 1, row 2 gives lcss "2,2,r,c" and css "3,2,f,f".
	 */
	private static void addItem(StringBuilder paramsBuilder, String columnName, int col, int row) {
		int columns = col * 2;
		paramsBuilder.append(" <mi>\n  <lcss>").append(columns).append(',').append(row)
				.append(",r,c</lcss>\n  <css>").append(columns + 1);
		paramsBuilder.append(',').append(row).append(",f,f</css>\n  <column>")
				.append(columnName).append("</column>\n </mi>\n");
	}
}
