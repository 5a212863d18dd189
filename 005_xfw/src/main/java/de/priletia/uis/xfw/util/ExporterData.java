/*
 * Carries one tree level's filter items through Exporter.handle, together with the out and keys
 * lists that all levels share.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.xfw.gui.tree.FilterItem;

import java.util.List;

public class ExporterData
{
	public final List<Object>	out;
	public final List<Object>	keys;
	public final List<FilterItem> selectedFilterItems;
	
	public ExporterData(List<Object> out, List<Object> keys, List<FilterItem> selectedFilterItems)
	{
		this.out = out;
		this.keys = keys;
		this.selectedFilterItems = selectedFilterItems;
	}
}
