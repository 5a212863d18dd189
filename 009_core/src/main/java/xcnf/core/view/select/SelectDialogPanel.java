/*
 * Declares the contract SelectDialog uses on its criteria panel: snapshot and restore
 * (saveLastValues, restore), reload after changes, binding stored preferences by id (setContext,
 * save) and layout sizing (getSize, setPreferredSize).
 */
package xcnf.core.view.select;

import java.awt.Dimension;

import xcnf.core.view.ViewDescModel;
import xcnf.core.view.form.pane.SelectPanel;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.ViewPanel;

public interface SelectDialogPanel {

	String MODIFIED_PROPERTY = "modified";

	boolean setContext(long id, boolean ask);

	boolean load();

	void save();

	void restore();

	void saveLastValues();

	void select();

	void reload();

	void update();

	boolean isOn();

	SelectModel getSelectModel();

	ViewDescModel getViewDescModel() ;

	void setEditable(boolean b);

	boolean isInHierarchie(String name);

	SelectPanel makeLinkSelectPane(LinkDesc linkDesc);

	ViewPanel getViewPanel();

	Dimension getSize();

	void setPreferredSize(Dimension dim);

	boolean isCaseSensitive();
}
