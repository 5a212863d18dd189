/*
 * Wraps a SchluessellisteComboBox as a table cell editor, so table cells edit a key through that
 * combo box. The key list can come from a list instance, from a list class resolved through
 * SchluessellisteProvider inside the combo box, or from a plain key array. Shorter overloads
 * default wantNullentry to false and the display factory to null.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselDarstellungFactory;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;

public class SchluesselEditor extends FWDefaultCellEditor
{
	private static final long	serialVersionUID	= 6087904455850405308L;

	public SchluesselEditor(Schluesselliste liste)
	{
		this(liste, false, null);
	}

	public SchluesselEditor(Schluesselliste liste, boolean wantNullentry)
	{
		this(liste, wantNullentry, null);
	}

	public SchluesselEditor(Schluesselliste liste, boolean wantNullentry, SchluesselDarstellungFactory sdf)
	{
		super(new SchluessellisteComboBox(liste, wantNullentry, sdf));
	}

	public SchluesselEditor(Class<? extends Schluesselliste> clazz)
	{
		this(clazz, false, null);
	}

	public SchluesselEditor(Class<? extends Schluesselliste> clazz, boolean wantNullentry)
	{
		this(clazz, wantNullentry, null);
	}

	public SchluesselEditor(Class<? extends Schluesselliste> clazz, boolean wantNullentry, SchluesselDarstellungFactory sdf)
	{
		super(new SchluessellisteComboBox(clazz, wantNullentry, sdf));
	}

	/**
	 * No display factory can be passed here, so the combo box always gets null as its factory.
	 */
	public SchluesselEditor(Schluessel[] keys, boolean wantNullentry)
	{
		super(new SchluessellisteComboBox(keys, wantNullentry));
	}
}
