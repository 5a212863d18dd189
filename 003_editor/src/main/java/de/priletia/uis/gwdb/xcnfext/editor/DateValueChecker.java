/*
 * Checks an edited date cell by parsing the input through the column's edit descriptor, then
 * rejecting it with a warning dialog (returning null) if it lies in the future or before an
 * optional lower bound. setParams sets that bound and must run before checkValue for the bound to
 * apply. When a bound is set and the entered date has no hour or minute, the bound's hour and
 * minute are copied in and the cell text is rendered anew.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.util.FWDate;
import de.priletia.uis.xfw.gui.Functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.table.DataModel;

public class DateValueChecker implements LegacyValueChecker
{
	
	// PROPERTY: von -----
	
	private Calendar von;
	

	
	// -- INTERFACE LegacyValueChecker ---------------------------------------

	@Override
	public Object checkValue (ViewContext ctx, Object value, DataModel model, int row, int column) throws Exception
	{
		// An empty cell passes unchecked as null.
		if (value == null)
			return null;
		
		// The edit descriptor must parse to a java.util.Date, or the cast throws.
		Date date = (Date) model.getEditDesc(column).parseValue(value);
		
		Date today = new Date();
		// Compared with the current instant, so today's date at an earlier time passes.
		if (date.after(today))
		{
			String message = "Das Datum liegt in der Zukunft.";
			Functions.showMessageDialogC(Functions.getMainComponent(), message, JOptionPane.WARNING_MESSAGE);
			return null;
		}
		
		// -- kein von-Datum: übergebenes Objekt als Wert zurückgeben
		if (von == null)
			return value;
		
		// -- gegen von-Datum prüfen
		if (date.before(von.getTime()))
		{
			FWDate formattedDate = FWDate.wrap(von.getTime());
			String message = "Das Datum darf nicht vor "+ formattedDate +" liegen.";
			Functions.showMessageDialogC(Functions.getMainComponent(), message, JOptionPane.WARNING_MESSAGE);
			return null;
		}
		
		// -- enthält das Datum keine Uhrzeit (Stunde=0 und Minute=0), setzen wir die Uhrzeit aus dem von-Datum
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Seconds are ignored, so 00:00:30 also counts as having no time.
		if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0)
		{
			// -- Dem Benutzer wird das neue Datum mit Uhrzeit vom von-Datum
			// in der Tabelle angezeigt
			c.set(Calendar.HOUR_OF_DAY, von.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, von.get(Calendar.MINUTE));
			
			CellRenderer rend = model.getEditDesc(column).getCellRenderer();
			// The result becomes the renderer's text for the adjusted date, not a Date object.
			value = rend.getText(model, c.getTime(), row, column);
		}
		
		return value;
	}

	
	// -- INTERFACE ValueChecker ---------------------------------------------
	
	@Override
	public void setParams (String params)
	{
		// Reset first so that a null parameter clears an earlier bound.
		von = null;
		
		if (params != null)
		{
			try
			{
				// Needs text like "01.01.2000 08:30:00"; unparsable text raises a RuntimeException
				// wrapping the ParseException.
				Date date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(params);
				von = Calendar.getInstance();
				von.setTime(date);
			}
			catch (ParseException exc)
			{
				throw new RuntimeException("DateValueChecker: von-Parameter kann nicht als datum geparst werden: "+ params, exc);
			}
		}
	}

	
}
