/*
 * A table cell editor built on NumberEditor whose getCellEditorValue reports the shared input
 * field's content as a Double rather than a generic number.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.fw.gui.NumberEditor;
import de.priletia.uis.fw.gui.NumberInputField;

public class DoubleEditor extends NumberEditor
	{
	private static final long serialVersionUID = -7235527360450448080L;

	public DoubleEditor()
		{
		this(-1, -1);
		}

	public DoubleEditor(int vorkomma, int nachkomma)
		{
		super(vorkomma, nachkomma);
		}

	public DoubleEditor(NumberInputField field)
		{
		super(field);
		}

	@Override
	public Double getCellEditorValue()
		{
		return mField.getDoubleValue();
		}
	}
