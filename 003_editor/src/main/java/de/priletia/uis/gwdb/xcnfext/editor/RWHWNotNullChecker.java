/*
 * Reports a row as having a gap when any column named in the parameter string holds null in that
 * row. Before the check it repaints the panel's table, if there is one. Column names the model
 * does not know are skipped. An empty name list gives false.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.util.StringTokenizer;

import javax.swing.JTable;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.checker.LegacyNotNullChecker;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.DataModel;

public class RWHWNotNullChecker implements LegacyNotNullChecker
{
	private String colNames;
	
	// durch Leerzeichen getrennte Spaltennamen
	@Override
	public void setParams(String params)
	{
		colNames = params;
	}
	
	// Prueft, ob eine der konfigurierten Spalten in der Zeile leer ist
	@Override
	public boolean isNotNull(ViewContext ctx, DataModel model, int row, int column)
	{
		final ViewModel viewModel = (ViewModel)model;
		final ViewPanel viewPanel = viewModel.getViewPanel();
		final JTable table = viewPanel == null? null : viewPanel.getOptionalJTable().orElse(null);
		if (table != null) table.repaint(); // Farbe in Zelle korrigieren, obwohl Cell Editor geoeffnet
		boolean ret = false;
		final StringTokenizer tokenizer = new StringTokenizer(colNames);
		while (tokenizer.hasMoreTokens())
		{
			// findColumn returning a negative index means the name is unknown; such names are
			// skipped and never count as empty.
			final int c = model.findColumn(tokenizer.nextToken());
			if (c >= 0 && model.getValueAt(row, c) == null)
				return true;
		}
		return false;
	}
}
