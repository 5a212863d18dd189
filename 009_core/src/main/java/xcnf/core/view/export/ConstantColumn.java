/*
 * Supplies an extra column that holds the same value in every row. parseParams sets the name and
 * value, makeCd builds a ColumnDescString for that name, and both makeValue overloads return the
 * stored value.
 */
package xcnf.core.view.export;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModel;

public final class ConstantColumn implements AdditionalColumn {
	private String columnName=  "$ConstantColumn";
	private AbstractColumnDesc myCd;
	private Object myValue;

	/**
	 * Example: "Region North East" gives the name "Region" and the value "North East". Text
	 * without a space becomes the whole value and keeps the default name, and null gives an empty
	 * value.
	 */
	public void parseParams( String params) {
		if( params!=null) {
			final int pos= params.indexOf(' ');
			if( pos != -1) {
				this.columnName= params.substring(0,pos).trim();
				this.myValue= params.substring(pos+1);
			} else this.myValue= params;
		} else this.myValue= "";
	}

	public String getColumnName() { return this.columnName; }
	
	public AbstractColumnDesc makeCd( final ViewModel model) {
		// Built once and cached, so it keeps whatever name was set at its first call and a later
		// parseParams does not rename it.
		if( myCd==null) {
			this.myCd= new ColumnDescString( this.columnName);
			this.myCd.columnLabel= this.myCd.columnName;
			this.myCd.maskLabel= this.myCd.columnName;
		}
		return this.myCd;
	}

	public Object makeValue( final ViewModel model, final int row) {
		return this.myValue;
	}

	public Object makeValue( final ViewModel model, final Object[] value, final int row) {
		return myValue;
	}
}
