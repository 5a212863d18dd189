/*
 * Simple view panel that hands its table to a TableResizeHandler each time it is built.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.xfw.gui.TableResizeHandler;

import javax.swing.JTable;

import xcnf.core.view.panel.SimpleViewPanel;

/**
 * Registriert einen {@link TableResizeHandler} f&uuml;r die Tabelle des Panels.
 */
public class GwEditorViewPanel extends SimpleViewPanel {
	private static final long serialVersionUID = -8284621988846569689L;

	private final TableResizeHandler mResizeListener = new TableResizeHandler();

	@Override
	public void build(boolean firstTime) {
		super.build(firstTime);

		// The table may be absent, in which case null is passed to the handler.
		JTable table = getOptionalJTable().orElse(null);
		mResizeListener.register(table, this);
	}

}
