/*
 * A titled "Details" panel with three label/field rows arranged by LabeledPairLayout. The first
 * row uses the three-part TextField, the second a MoreTextField and the third a plain text field.
 * The constructor creates every component first and then calls init, which sizes the gaps from a
 * label's height and adds the components. main shows the panel in a 640 by 480 frame through
 * Show.inFrame.
 */
package de.priletia.uis.fw.gui;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WeightLayoutExample extends JPanel {

	/////////////////////////////////////////////////////////////////////////////
	// Constants
	// +++++++++

	private static final long serialVersionUID = -2240054541488844769L;

	private static final String cTitle = "Details";

	private static final String cText = "Text:";
	private static final String cMore = "More:";
	private static final String cMoreFollows = "More follows:";

	/////////////////////////////////////////////////////////////////////////////
	// Attributes
	// ++++++++++

	private JLabel iTextLabel;
	private JLabel iMoreLabel;
	private JLabel iMoreFollowsLabel;

	private TextField iTextField;
	private MoreTextField iMoreTextField;
	private JTextField iMoreFollows;

	/////////////////////////////////////////////////////////////////////////////
	// Methods
	// +++++++

	/**
	 * constructor
	 */
	WeightLayoutExample() {
		super();
		// create labels
		this.iTextLabel = new JLabel(cText);
		this.iMoreLabel = new JLabel(cMore);
		this.iMoreFollowsLabel = new JLabel(cMoreFollows);
		// create fields / text panel
		this.iTextField = new TextField();
		this.iMoreTextField = new MoreTextField();
		this.iMoreFollows = new JTextField();

		// init custom components
		init();
	}

	/**
	 * method to initiate differ from constructor
	 */
	protected void init() {
		// initiate visual appearence
		int gap = iTextLabel.getPreferredSize().height;
		// The gap is a third of the label's preferred height plus one. A 16 pixel label gives 16 /
		// 3 = 5, then 6, and this value is passed as both gap arguments.
		gap = gap / 3;
		gap++;

		// set border
		this.setBorder(BorderFactory.createTitledBorder(cTitle));
		this.setLayout(new LabeledPairLayout(3, gap, gap));
		// Components are added in pairs: each component with the "label" constraint comes directly
		// before the "field" component of its row.
		this.add(iTextLabel, "label");
		this.add(iTextField, "field");
		this.add(iMoreLabel, "label");
		this.add(iMoreTextField, "field");
		this.add(iMoreFollowsLabel, "label");
		this.add(iMoreFollows, "field");
	}

	/**
	 * shows the example panel in a frame
	 */
	public static void main(String[] args) {
		Show.inFrame(new WeightLayoutExample(), 640, 480);
	}

}
