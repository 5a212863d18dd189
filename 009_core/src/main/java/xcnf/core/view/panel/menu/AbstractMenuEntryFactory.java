package xcnf.core.view.panel.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlIn;
import xcnf.core.view.panel.ViewPanel;

/**
 * Factory to create one or more menu entries 
 */
public abstract class AbstractMenuEntryFactory implements MenuEntryFactory {
	protected ViewPanel myViewPanel;
	private Action myAction;
	
	/**
	 * Reads a sequence of <sep> or <t>type</t> items. Each <t> may be followed by one
	 * <p>params</p> and then any number of <a> or <m> entries. A missing or mismatched closing tag
	 * throws IllegalArgumentException.
	 */
	public static void extendMenu(String xml, JPopupMenu menu, ViewPanel viewPanel) 
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		XmlIn xmlIn = new XmlIn(xml);
		String tag = xmlIn.nextStartTag();
		while (tag != null) {
			if ("sep".equals(tag)) {
				menu.addSeparator();
				tag = xmlIn.nextStartTag();
			}
			else {
				if (!"t".equals(tag)) throw new IllegalArgumentException("<t> expected");
				
				String type = xmlIn.readContents();
				tag = xmlIn.nextEndTag();
				if (!"t".equals(tag)) throw new IllegalArgumentException("</t> expected");
				
				MenuEntryFactory menuEntryFactory = ViewContexts.newInstanceOf(
						viewPanel.getViewContext(),
						type, 
						MenuEntryFactory.class);
				menuEntryFactory.setViewPanel(viewPanel);
				
				tag = xmlIn.nextStartTag();
				// A <t> at the end of the input creates the factory but adds no menu entry.
				if (tag == null)
					continue;
				
				if ("p".equals(tag)) {					
					String params = xmlIn.readContents();
					menuEntryFactory.setParams(params);
					
					tag = xmlIn.nextEndTag();
					if (!"p".equals(tag)) throw new IllegalArgumentException("</p> expected");

					tag = xmlIn.nextStartTag();
				}
				while ("a".equals(tag) || "m".equals(tag)) {
					String contents = xmlIn.readContents();
					String eTag = xmlIn.nextEndTag();
					if (eTag != null && tag.equals(eTag)) {
						if ("a".equals(tag)) {
							int pos = contents.indexOf(' ');
							// The label is the text after the first space, so "x Open file" gives
							// "Open file". Without a space, the whole content becomes the label.
							String label = pos != -1 ? contents.substring(pos + 1) : contents;
							// All <a> entries of one factory share a single Action, so they all
							// carry the first entry's label.
							menu.add(menuEntryFactory.getAction(label));
						}
						// else is "m": nested menus are not supported
					}
					else 
						throw new IllegalArgumentException("</" + tag + "> expected");
					tag = xmlIn.nextStartTag();
				}
			}
		}
	}
	
	/**
	 * Sets the parameters. Default implementation is empty
	 * @param pars parameters
	 */
	public void setParams(String pars) { }

	/**
	 * Sets the view panel
	 * @param viewPanel the view panel
	 */
	public void setViewPanel(ViewPanel viewPanel) {
		myViewPanel = viewPanel; 
		
	}
	
	/**
	 * Returns the action of this factory; it is created with the given label on the first call.
	 * @param label menu entry
	 * @return the action
	 */
	public Action getAction(String label) {
		// The label is used only on the first call; later labels are ignored.
		if (myAction == null)
			myAction = new AbstractAction(label) {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent event) {
					AbstractMenuEntryFactory.this.doAction(myViewPanel);
				}
			};
		return myAction;
	}

	/**
	 * Performs the action
	 */
	protected abstract void doAction(ViewPanel viewPanel);
}
