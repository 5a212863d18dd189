/*
 * Represents an inner table (submask) in the mask builder. Its spec is kept as raw xml, edited in
 * a modal dialog and written back unchanged. makeDefaultNode builds a two-by-two spec at a given
 * cell, parses it and opens the dialog; when the dialog closes, open parses the current xml again.
 * Each xmlToRd call first drops the mask and link items that the previous call appended to the
 * shared lists, tracked by the first/last ranges. It then builds the table with options that hold
 * cloned defaults, so settings inside the submask do not change the caller's defaults.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JDialog;
import javax.swing.border.Border;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;

/**
 * Builder node for an inner &lt;table&gt; (submask), which is edited
 * in its own modal dialog.
 */
final class RdInnerTableNode extends SimpleRdTableNode implements CnfBase {

	private static final Logger logger = LoggerFactory.getLogger(RdInnerTableNode.class);

	/**
	 * The %s slot receives the css element, and both the two columns and the two rows are 60.0
	 * each.
	 */
	private static final String DEFAULT_SPEC = "<table>%s<cols>60.0 60.0</cols><rows>60.0 60.0</rows></table>";
	
	private String xml, css;
	/**
	 * Index range [first, last) of the mask item list that the latest xmlToRd appended; firstLink
	 * and lastLink track the same for the link list.
	 */
	private int first, last;
	private int firstLink, lastLink;
	private final int localRdInnerTableNodeMyLevel;
	

	RdInnerTableNode(XmlToRdOptions inout, CnfBase base, String xml, ViewModel itemModel, int level) {
		super(inout, base, itemModel, level);
		type = 17;
		this.xml = xml;
		this.localRdInnerTableNodeMyLevel = level;
	}

	
	static RdInnerTableNode makeDefaultNode(CnfBase base, TableLayoutConstraints tlc, XmlToRdOptions inout, int level) throws IOException {
		// Only the top-left cell of tlc is used, filled in both directions; for col1 2 and row1 3
		// this gives <css>2,3,f,f</css>.
		String css = "<css>" + tlc.col1 + "," + tlc.row1 + ",f,f</css>";
		String spec = DEFAULT_SPEC.formatted(css);
		XmlInReader xmlin = new XmlInReader(new StringReader(spec));
		RdInnerTableNode node = new RdInnerTableNode(inout, base, spec, inout.getItemModel(), level);
		// The node is parsed once before the dialog opens so that it already has its panel; open
		// then blocks until the dialog closes and parses again.
		node.xmlToRd(xmlin, inout);
		node.open(inout);
		return node;
	}
	
	

	@Override
	protected final void saveCss(String value) {
		css = value;
	}
	
	@Override
	public final String getSpec() {
		return xml;
	}

	@Override
	public final void setSpec(String spec) {
		xml = spec;
	}

	@Override
	public final void saveSpec(String arg) {
		setSpec(arg);
	}

	
	
	
	@Override
	public void rdToXml(XmlOutWriter xmlout, String ignore, RdToXmlOptions inout) throws IOException {
		
		// Called only to re-resolve the item row; the xml is copied as it stands, so layout moves
		// reach it only through setSpec or refreshConstraints.
		getItemRow(false);
		
		xmlout.putRawContents(xml);
	}

	@Override
	public void xmlToRd(XmlInReader xmlin, XmlToRdOptions inout) throws IOException {

		/* remove nodes do not survive any commit: */
		for (int ix = last - 1; ix >= first; ix--) {
			// Removing from the end backwards keeps the lower indices valid while the range
			// shrinks.
			inout.getMaskItemList().remove(ix);
		}
		
		/* record new nodes to next commit : */
		first = inout.getMaskItemList().size();
		
		// The link range is updated only while the link list has entries; with an empty list,
		// firstLink and lastLink keep their old values.
		if (!inout.getLinkItemList().isEmpty()) {  // remove nodes do not survive any Commit
			for (int ix = lastLink - 1; ix >= firstLink; ix--) {
	
				inout.getLinkItemList().remove(ix);
			}
			firstLink = inout.getLinkItemList().size();  // record New RdNodes to next commit
		}
		
		XmlToRdOptions prvOpts = inout;
		// The clone keeps defaults read inside the submask from changing the caller's defaults,
		// while the mask and link lists set below are shared, so items appended here land in the
		// caller's lists.
		Defaults defaults = prvOpts.getDefaults().clone();
		
		inout = new XmlToRdOptions(defaults, prvOpts.getTableMode(),
														prvOpts.getViewPanel(),	prvOpts.getDataModel(), prvOpts.getContext());

		/* move from old inout : */
		inout.setAllNew(prvOpts.isAllNew());
		inout.setModified(prvOpts.getModified());
		inout.setDialogPanel(prvOpts.getDialogPanel());
		inout.setMaskItemList(prvOpts.getMaskItemList());
		inout.setLinkItemList(prvOpts.getLinkItemList());
		inout.setItemPanel(prvOpts.getItemPanel());
		
		xmlToTable(xmlin, inout);

		panel = inout.getPanel();
		
		// options is the parent's layout context; the submask takes the one cell named by css
		// there, and that cell starts unmarked.
		myRdItemPanel = ((RdTableLayout)options.getTableLayout()).add(this, css, false);
		myRdItemPanel.setMarked(false);

		// prvOpts shares its list with the inner options, so this size includes every item this
		// call appended.
		last = prvOpts.getMaskItemList().size(); /* save valid nodes for next commit */
		if (!prvOpts.getLinkItemList().isEmpty()) {  // save valid link nodes for next commit
			lastLink = prvOpts.getLinkItemList().size();
		}
	}

	
	@Override
	protected void fillItemModel(XmlToTableOptions inout, int hgap, int vgap, Color background, Border border) throws IOException {
		int row = getItemRow(false);
		SimpleRdTableNode.writeCss(css, myItemModel, row);
		super.fillItemModel(inout, hgap, vgap, background, border);
	}


	/**
	 * The dialog is modal, so setVisible returns only after the user closes it; the xml is then
	 * re-read to rebuild the node from the spec as it stands at that point.
	 */
	void open(XmlToRdOptions prvOpts) throws IOException {
		JDialog dialog = new JDialog(Global.getMainFrame(), true);
		dialog.setTitle("MaskBuilder Submask :  " + getLevel());

		Defaults def = prvOpts.getDefaults().clone();
		RdPanel panel = new RdPanel(dialog, prvOpts.getViewPanel(), this, def, localRdInnerTableNodeMyLevel + 1);
		panel.setCss(css);
		panel.build();
		dialog.getContentPane().add(panel);
			
		dialog.setPreferredSize(new Dimension(1000, 600));
		dialog.pack();
		Utilities.centerDialogToReference(dialog, panel);
		dialog.setVisible(true);

		StringReader r = new StringReader(xml);
		XmlInReader xreader = new XmlInReader(r);
		
		xmlToRd(xreader, prvOpts);
	}


	@Override
	public String getViewName() {
		return myBase.getViewName();
	}


	@Override
	public String getWhereTerm() {
		return myBase.getWhereTerm();
	}
	
	/**
	 * Returns the level of the Node: one deeper than its base.
	 *
	 * @return int level
	 */
	@Override
	public int getLevel() {
		return myBase.getLevel() + 1;
	}



	void refreshConstraints() {
		TableLayoutConstraints tlc = options.getTableLayout().getConstraints(myRdItemPanel);
		String css = RdTableLayout.constraintsToString(tlc);
		try {
			// The current layout cell is written into the xml; if this throws an IOException, the
			// exception is logged and xml keeps its old value.
			xml = CopyPaste.setConstraints(xml, null, css);
		} catch (IOException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
		}
		this.css = getCss();
	}


	String getCss() {
		TableLayoutConstraints tlc = options.getTableLayout().getConstraints(myRdItemPanel);
		return RdTableLayout.constraintsToString(tlc);
	}

}
