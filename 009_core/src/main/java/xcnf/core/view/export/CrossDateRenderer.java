/*
 * Renders cells whose value is text holding a year and an optional number after the first space.
 * setParams picks one of five display modes, getModelCellRendererComponent turns the number into a
 * month or quarter label placed before the year, and makeClone carries the chosen mode into
 * copies. Values that are not strings go to the inherited renderer.
 */
package xcnf.core.view.export;

import java.awt.Component;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.table.DataModel;

public final class CrossDateRenderer extends XcnfDefaultRenderer {
	private enum DateType {
		YEAR,
		MONTH,
		MONTH_ONLY,
		QUARTER,
		QUARTER_ONLY
	}
	
	/**
	 * The default YEAR mode shows only the part before the first space.
	 */
	private DateType type= DateType.YEAR;

	/**
	 * Used by makeClone so that a clone keeps the parent's display mode.
	 */
	protected CrossDateRenderer( CrossDateRenderer parent) {
		super(parent);
		this.type= parent.type;
	}

	public CrossDateRenderer() {
		super();
	}
	
	public CellRenderer makeClone() {
		return new CrossDateRenderer(this);
	}

	/**
	 * Any unrecognised name falls back to YEAR.
	 */
	public void setParams( final String params) {
		final DateType type;
		switch( params) {
			case "year":
				type= DateType.YEAR;
				break;
			case "month":
				type= DateType.MONTH;
				break;
			case "monthOnly":
				type= DateType.MONTH_ONLY;
				break;
			case "quarter":
				type= DateType.QUARTER;
				break;
			case "quarterOnly":
				type= DateType.QUARTER_ONLY;
				break;
			default:
				type= DateType.YEAR;
				break;
		}
		this.type= type;
	}

	public Component getModelCellRendererComponent( final DataModel model, final Object value, final int row, final int column) {
		if( value instanceof String) {
			// the value is split at the first space into the year and the month or quarter number
			String year= (String)value;
			String other= null;
			final int pos= year.indexOf(' ');
			if( pos!=-1) {
				other= year.substring(pos+1);
				year= year.substring(0,pos);
			}
			final String result;
			// MONTH and QUARTER parse the part after the space and prefix its label, so "Y 3" in
			// MONTH shows "Mrz Y". The _ONLY modes parse the whole text and blank the year. YEAR
			// leaves only the year part.
			switch( this.type) {
				case MONTH:
					result= getMonth(other) + " ";
					break;
				case MONTH_ONLY:
					result= getMonth(year);
					year= "";
					break;
				case QUARTER:
					result= getQuarter(other) + " ";
					break;
				case QUARTER_ONLY:
					result= getQuarter(year);
					year= "";
					break;
				default:
					result= "";
					break;
			}
			setText( result+year);
			return getLabel();
		} else return super.getModelCellRendererComponent(model, value, row, column);
	}

	/**
	 * Maps 1 to 12 to a three-letter label and any other number to "???". Text that is not a
	 * number makes parseInt throw NumberFormatException.
	 */
	private static String getMonth( final String month) {
		final String result;
		switch( Integer.parseInt(month)) {
			case 1:
				result= "Jan";
				break;
			case 2:
				result= "Feb";
				break;
			case 3:
				result= "Mrz";
				break;
			case 4:
				result= "Apr";
				break;
			case 5:
				result= "Mai";
				break;
			case 6:
				result= "Jun";
				break;
			case 7:
				result= "Jul";
				break;
			case 8:
				result= "Aug";
				break;
			case 9:
				result= "Sep";
				break;
			case 10:
				result= "Okt";
				break;
			case 11:
				result= "Nov";
				break;
			case 12:
				result= "Dez";
				break;
			default:
				result= "???";
				break;
		}
		return result;
	}

	/**
	 * Maps quarters 1 to 4 to month-range labels and any other number to "???".
	 */
	private static String getQuarter( final String quarter) {
		final String result;
		switch( Integer.parseInt(quarter)) {
			case 1:
				result= "Jan-Marz";
				break;
			case 2:
				result= "Apr-Jun";
				break;
			case 3:
				result= "Jul-Sep";
				break;
			case 4:
				result= "Okt-Dez";
				break;
			default:
				result= "???";
				break;
		}
		return result;
	}
}
