/*
 * Proposes a date for a new detail row. When the master row's MESSWERTTYP_NR is 2 or 4 and the row
 * above holds a Date in this column, it returns the Monday of the following week; otherwise it
 * returns null.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.util.Calendar;
import java.util.Date;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;

public class NextMondayValueGenerator implements ValueGeneratorFactory, ValueGenerator {
	
	/**
	 * Shared by all instances; each call overwrites its time before reading it.
	 */
	static Calendar cal = Calendar.getInstance();
	
	@Override
	public ValueGenerator newGenerator(ViewContext ctx, String params) {
		return this;
	}

	@Override
	public Object makeValue(final ViewModel model, final int row, final int column, Object value) throws Exception {
		Object val = null;
		ViewModel masterModel = model.getMasterModel();
		if (masterModel == null)
			return null;
		int masterRow = model.getMasterBaseRow();
		final Number messwert_typ_nr = (Number) masterModel.getValueAt( masterRow, masterModel.findColumn( "MESSWERTTYP_NR" ) );
		if ( messwert_typ_nr != null && (messwert_typ_nr.intValue() == 2 || messwert_typ_nr.intValue() == 4) ) {
			if ( row > 0 ) {
				val = model.getValueAt(row - 1, column);
				if ( val instanceof Date ) {
					cal.setTime( (Date) val );
					// Jumps to Monday of the same calendar week, then adds one week, so a
					// Wednesday becomes the Monday five days later.
					cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					cal.add(Calendar.WEEK_OF_YEAR, 1);
					return cal.getTime();
				}
			}
		}
		return null;
	}

}
