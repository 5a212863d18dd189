/*
 * Builder node for one mask item: a field with an optional label, each placed in its own layout
 * cell and each backed by a row of the shared item model (TYPE 14 for the label, 13 for the
 * field). The overridden makeMaskItem, insertIntoItemModel, addLabel and addField record the mask
 * item, the model rows and the layout panels in this node's fields. update applies edits made in
 * the item model. rdToXml writes the element from the current layout constraints and model values.
 * The static helpers handle the default label colour and font kept in row 0 of the MASK_LABEL
 * panel.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

class RdMaskItemNode extends XtMaskItemNode implements RdTableNode {

	private final XmlToRdOptions myOptions;
	private MaskItem myMaskItem;
	private final ViewModel myItemModel;
	/**
	 * Row indexes are cached together with the row's NR value, and getItemRow re-resolves them by
	 * that NR; the label row stays -1 for field-only items.
	 */
	private int myItemRow = -1;
	private Object myItemNr;
	private int myLabelItemRow = -1;
	private Object myLabelItemNr;
	private RdLabel myXtLabel;
	/**
	 * Kept so that update can re-add a rebuilt field in the same cell.
	 */
	private String myFieldCss;
	private RdItemPanel myLabelPanel;
	private RdItemPanel myFieldPanel;
	protected String myColumnName;
	RdMaskItemNode(XmlToRdOptions options) {
		this.myOptions = options;
		this.myItemModel = this.myOptions.getItemModel();
	}

	RdMaskItemNode(XmlToRdOptions options, boolean isFieldOnly, String tagname) {
		super(isFieldOnly, tagname);
		this.myOptions = options;
		this.myItemModel = this.myOptions.getItemModel();
	}


	/**
	 * The label sits right-aligned and centred in column col, and the field fills column col + 1
	 * of the same row; for col 2, row 3 this gives lcss 2,3,r,c and css 3,3,f,f.
	 */
	static String makeDefaultXml(int col, int row, String colName) {
		return "<mi><lcss>" + col + "," + row + ",r,c</lcss><css>" + (col + 1) + "," + row + ",f,f</css>"
						+ "<column>" + colName + "</column>" + "</mi>";
	}

	static boolean hasDefaults(ViewModel tm, int row) {
		return RdColor.lFgHasDefaultColor(tm, row) ||
					 RdFont.hasDefaultFont(tm, row, "L_FNAME");
	}

	static void defaultsToXml(XmlOutWriter xmlout, RdToXmlOptions prvOpts) throws IOException {
		
		ViewPanel vp = prvOpts.getItemPanel();
		TabbedViewPanel tvp = vp.getVerticalTabbedPane();
		// Defaults live in the MASK_LABEL tab of the item panel, and only its first row is read.
		vp = tvp.getPanelByName("MASK_LABEL");
		ViewModel vtm = vp.getViewModel();
		if (vtm.getRowCount() == 0) return; /* no default row */

		int row = 0;
		if (!hasDefaults(vtm, row)) {
			return;
		}
		xmlout.putSTag("mi");
		xmlout.nl();

		if (RdColor.lFgHasDefaultColor(vtm, row)){
			RdColor.lFgColorToXml(xmlout, vtm, row);
		}
		// The font is written only as its differences from this parent label font, so a font equal
		// to the parent adds nothing inside the mi element.
		Font parentFont = DefaultsHelper.getParentFont(prvOpts.getDefaults(), Defaults::getMaskLabelFont);
		
		if (RdFont.hasDefaultFont(vtm, row, "L_FNAME")) {
			RdFont.fontToXml(xmlout, "font", vtm, row, "L_FNAME", parentFont);
		}
		xmlout.putETag("mi");
	}

	static boolean defaultUpdated(ViewPanel itemPanel) {
		return DefaultsHelper.defaultUpdated(itemPanel, "MASK_LABEL", (vtm, row) ->
					 RdColor.lFgIsColorModified(vtm, row) ||
					 RdFont.isFontModified(vtm, row, "L_FNAME")
		);
	}


	@Override
	public void rdToXml(XmlOutWriter xmlout, String css, RdToXmlOptions prvOpts) throws IOException {
		
		// Both rows are re-resolved by NR before any values are read; row1 holds the label text
		// and row2 the field's class.
		int row1 = getItemRow(true);
		int row2 = getItemRow(false);
		if(myMaskItem == null) {
			return; /* no mask item */
		}
		// When addTableNode returns false, the node is skipped and nothing is written.
		if(!prvOpts.addTableNode(this)) return;
		

		xmlout.putSTag(myTag);
		xmlout.nl();

		TableLayoutConstraints tlc;
		String val;

		// Field-only items have no label panel, so lcss and l are left out.
		if (!isFieldOnly) {
			tlc = prvOpts.getTableLayout().getConstraints(myLabelPanel);
			val = RdTableLayout.constraintsToString(tlc);
			xmlout.writeXml("lcss", val);
		}

		tlc = prvOpts.getTableLayout().getConstraints(myFieldPanel);
		val = RdTableLayout.constraintsToString(tlc);

		xmlout.writeXml("css", val);


		String columnName;
		// Empty items carry their own column name; all others take it from the data model's edit
		// description for their column.
		if (myMaskItem instanceof RdEmptyMaskItem) {
			columnName = ((RdEmptyMaskItem)myMaskItem).getColumnName();
		}
		else {
			columnName = myMaskItem.getDataModel().getEditDesc(myMaskItem.getColumn()).columnName;
		}
		xmlout.writeXml("column", columnName);


		// The class element is written only when B_CL holds a value.
		String bcl = ViewModels.getValueAt(myItemModel, row2, "B_CL", String.class);
		if (bcl != null) {
			xmlout.writeXml("class", bcl);
		}


		if (!isFieldOnly){
			String label = ViewModels.getValueAt(myItemModel, row1, "MI_MASK_LABEL", String.class);
			if (label != null) {
				xmlout.writeXml("l", label);
			}
		}


		xmlout.putETag(myTag);
	}

	private String getMaskLabel() {

		if (myMaskItem instanceof RdEmptyMaskItem) {
			// Placeholder text used when the empty item's label is not a JLabel.
			return (myMaskItem.getLabel() instanceof JLabel label) ? label.getText() : "** ??? **";
		}
		else {
			return myMaskItem.getDataModel().getEditDesc(myMaskItem.getColumn()).maskLabel;
		}
	}

	@Override
	public void xmlToRd(XmlInReader xmlin, XmlToRdOptions prvOpts) throws IOException {
		xmlToTable(xmlin, prvOpts);
	}

	
	@Override
	protected void insertIntoItemModel(String label, String type, String lcss, String css) {
		
		if(!isFieldOnly) {
			// Each new row's NR is read at once, so getItemRow can find the row again if its index
			// moves.
			myLabelItemRow = myItemModel.insertRow();
			myLabelItemNr = ViewModels.getValueAt(myItemModel, myLabelItemRow, "NR");
			ViewModels.setValueAt(myItemModel, 14, myLabelItemRow, "TYPE");
			SimpleRdTableNode.writeCss(lcss, myItemModel, myLabelItemRow);
			ViewModels.silentSetValue(myItemModel, label, myLabelItemRow, "MI_MASK_LABEL");
		}
		
		myItemRow = myItemModel.insertRow();
		myItemNr = ViewModels.getValueAt(myItemModel, myItemRow, "NR");
		ViewModels.setValueAt(myItemModel, 13, myItemRow, "TYPE");
		SimpleRdTableNode.writeCss(css, myItemModel, myItemRow);
		
		// Stays null for an empty mask item, which has no edit description, so its label row gets
		// no standard label.
		String stdLabel = null;
		if (myMaskItem instanceof RdEmptyMaskItem) {
			myColumnName = ((RdEmptyMaskItem)myMaskItem).getColumnName();
		}
		else {
			myColumnName = myMaskItem.getDataModel().getEditDesc(myMaskItem.getColumn()).columnName;
			stdLabel = myMaskItem.getDataModel().getEditDesc(myMaskItem.getColumn()).maskLabel;
		}

		if (!isFieldOnly){
			ViewModels.silentSetValue(myItemModel, myColumnName, myLabelItemRow, "MI_COLUMN_NAME");
			ViewModels.silentSetValue(myItemModel, stdLabel, myLabelItemRow, "MI_STD_LABEL");
		}
		
		ViewModels.silentSetValue(myItemModel, myColumnName, myItemRow, "MI_COLUMN_NAME");
		ViewModels.silentSetValue(myItemModel, type, myItemRow, "B_CL");

		ViewPanel vpa = myItemModel.getViewPanel();
		if (vpa != null) {
			// Selects the label row when there is one, otherwise the field row.
			int row = isFieldOnly? myItemRow : myLabelItemRow;
			ViewPanels.selectModelRowOf(vpa, row);
		}
	}

	
	@Override
	protected void addLabel(XmlToTableOptions prvOpts, Component labelToAdd, String css, MaskItem mi) {

		// In any other case myXtLabel is cleared, and getLabel returns the mask item's own label.
		if (labelToAdd instanceof JLabel label && mi != null) {
			myXtLabel = new RdMiLabel(label, mi);
		}
		else {
			myXtLabel = null;
		}
		myLabelPanel = ((RdTableLayout)prvOpts.getTableLayout()).add(this, css, true);
	}


	@Override
	protected void addField(XmlToTableOptions prvOpts, Component fieldToAdd, String css) {
		myFieldCss = css;
		myFieldPanel = ((RdTableLayout)prvOpts.getTableLayout()).add(this, css, false);
		// In the builder the field is shown disabled with a tooltip; for a scroll pane, the first
		// child of the viewport is disabled instead of the pane.
		if (myMaskItem != null) {
			JComponent c = myMaskItem.getField();
			if(c instanceof JScrollPane sp) {
				JViewport viewPort = sp.getViewport();
				if(viewPort.getComponentCount() > 0 && viewPort.getComponent(0) instanceof JComponent comp) {
					c = comp;
				}
			}
			if (c != null) {
				c.setEnabled(false);
				c.setToolTipText(RdMiLabel.getTipText(myMaskItem));
			}
		}
	}

	
	@Override
	public void setRdItemPanel(RdItemPanel arg, boolean isLabel) {
		
		if (isLabel) {
			myLabelPanel = arg;
		}
		else {
			myFieldPanel = arg;
		}
	}

	
	@Override
	protected MaskItem makeMaskItem(XmlToTableOptions prvOpts, String bcl, String typ) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		myMaskItem = super.makeMaskItem(prvOpts, bcl, typ);
		// With at least one data row, the field shows the value of row 0.
		if (prvOpts.getDataModel().getRowCount() > 0) {
			myMaskItem.loadValue(0);
		}
		return myMaskItem;
	}


	@Override
	public Component getLabel() {
		return myXtLabel != null ? myXtLabel : myMaskItem.getLabel();
	}


	@Override
	public JComponent getComponent() {
		return myMaskItem.getField();
	}


	@Override
	public ViewModel getItemModel() {
		return myItemModel;
	}

	
	@Override
	public int getItemRow(boolean isLabel) {
		if(isLabel) {
			myLabelItemRow = SimpleRdTableNode.getItemRow(myItemModel, myLabelItemRow, myLabelItemNr);
			return myLabelItemRow;
		}
		myItemRow = SimpleRdTableNode.getItemRow(myItemModel, myItemRow, myItemNr);
		return myItemRow;
	}


	@Override
	public void update() throws IOException {
		
		if (!isFieldOnly){
			getItemRow(true);
			boolean mod = ViewModels.isModified(myItemModel, myLabelItemRow, "MI_MASK_LABEL");
			if (mod) {
				// When no label is stored, the standard label from the edit description is used,
				// or placeholder text for an empty item.
				String text = ViewModels.getOptionalValueAt(myItemModel, myLabelItemRow, "MI_MASK_LABEL", String.class)
										.orElseGet(this::getMaskLabel);
				myXtLabel.setText(text);
			}
		}

		
		getItemRow(false);
		// A changed B_CL replaces the mask item, built from the column name and the new class, and
		// re-adds its field in the stored cell; reflective creation errors are rethrown as
		// IOException.
		boolean mod = ViewModels.isModified(myItemModel, myItemRow, "B_CL");
		if (mod) {
			String type;
			try {
				type = ViewModels.getValueAt(myItemModel, myItemRow, "B_CL", String.class);
				myMaskItem = makeMaskItem(myOptions, myColumnName, type);
				addField(myOptions, myMaskItem.getField(), myFieldCss);
			}
			catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
				throw new IOException(exc);
			}
		}
	}


	@Override
	public String getName() {
		return "maskItem: " + myColumnName;
	}


	@Override
	public XmlToRdOptions getOptions() {
		return myOptions;
	}


}
