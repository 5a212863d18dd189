package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.util.FWRoundedDouble;

import java.awt.Component;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.table.DataModel;

/**
 * Spezialrenderer fuer Messwerte (Double), Anzahl der Nachkommastellen
 * wird dabei aus der Dimensionstabelle ermittelt, falls die entsprechenden
 * Spalten angegeben wurden, wird jedoch der Messwert bezueglich der Standarddimension
 * dargestellt
 * als Parameter werden Anzahl der Stellen nach dem Komma sowie Dimension und Standarddimension
 * uebergeben
 * Beispiel "ANZ_NACHKOMMASTELLEN, DIMENSION_NR, STANDARD_DIMENSION_NR" oder nur
 * "ANZ_NACHKOMMASTELLEN"
 * 
 */

public final class MesswertDoubleRenderer extends XcnfDefaultRenderer {
	
	// Name der Spalte, in der die Anzahl der Nachkommastellen steht
	private String[] pars ;
    /**
     * Column holding the number of decimals. Taken from pars[0] on every render.
     */
    private String c_komma = null;
    
	// Name der Spalte, in der die Dimensionsnummer steht
    private String c_dimension = null;
    
	// Name der Spalte, in der die Standarddimensionsnummer steht
    private String c_standard_dimension = null;
    
	public MesswertDoubleRenderer() {
		super();
 	}
	
	/**
	 * Copy-Konstruktor.
	 */
	protected MesswertDoubleRenderer(MesswertDoubleRenderer original) {
		super(original);
				
		// The parameter array is shared with the original, not copied. Calling setParams on either
		// object replaces only that object's own reference.
		this.pars = original.pars ;
		this.c_komma = original.c_komma;
		this.c_dimension = original.c_dimension;
		this.c_standard_dimension = original.c_standard_dimension;
	}

	@Override
	public CellRenderer makeClone() {
		return new MesswertDoubleRenderer(this);
	}
  
    /**
     * Null renders as empty text and non-numbers render via toString. Numbers are formatted in one
     * of two ways. If the row's dimension differs from its standard dimension, the general double
     * format is used. Otherwise the value is rounded to the row's decimal count, where that column
     * exists.
     */
    public Component getModelCellRendererComponent(DataModel model, Object value, int row, int column) {
        if(value == null) {
            setText("");
        }
        else {

        	// Parameters are reapplied on every call. With exactly one or two names, only the
        	// decimals column is used. The dimension pair is used only when exactly three names
        	// are given.
        	if (this.pars != null) {
        		if (this.pars.length > 0) this.c_komma = this.pars[0] ;
        		if (this.pars.length == 3) {
        			this.c_dimension = this.pars[1] ;
        			this.c_standard_dimension = this.pars[2] ;
        		}
        	}
        	
        	if (value instanceof Number) {
        		if (this.c_standard_dimension != null) {
                    int c_standard_dimension_colIndex = model.findColumn(c_standard_dimension);
                    int c_dimension_colIndex = model.findColumn(c_dimension);
                	// When either dimension column is missing from the model, the decimal rounding
                	// below applies instead.
                	if ((c_standard_dimension_colIndex >= 0) && (c_dimension_colIndex >= 0)) {
                		// These columns must hold Integer values, because the cast fails for any
                		// other type.
                		Integer std_dim_nr = (Integer) model.getValueAt(row, c_standard_dimension_colIndex) ;
                		Integer dim_nr = (Integer) model.getValueAt(row, c_dimension_colIndex) ;
                		// A missing standard dimension means no conversion check. A missing
                		// dimension with a standard dimension present counts as differing. In that
                		// case the row's decimal count is ignored.
                		if ((std_dim_nr != null) && ((dim_nr == null) || (dim_nr.intValue() != std_dim_nr.intValue()))) {
                		   setText(XCNFSettings.getInstance().createDoubleFormat().format(value));	
                		   return getLabel();
                		}	
                	}
        		}
        			
        	    	if (this.c_komma != null) {
                        int c = model.findColumn(c_komma);
                    	if (c >= 0) {
                    		Integer anz_nachkomma = (Integer) model.getValueAt(row, c) ;                    		
                    		double val = ((Number) value).doubleValue() ;
                    		// A null decimal count rounds to 0 places. For example, 3.456 with
                    		// count 2 gives 3.46, and with null it gives 3.
                    		setText(new FWRoundedDouble(val, (anz_nachkomma == null) ? 0 : anz_nachkomma.intValue()).toString());
                    	}
                    	else setText(XCNFSettings.getInstance().createDoubleFormat().format(value));
        	    	}
                	else setText(XCNFSettings.getInstance().createDoubleFormat().format(value));
        	}
        	else {
        		setText(value.toString());
        	}
        }
    	return getLabel() ;
    }

    /**
     * Marks this as a number renderer even though non-numeric values are shown as text.
     */
    @Override
    public boolean isNumber()
    {
        return true;
    }


	/**
	 * Accepts "ANZ_NACHKOMMASTELLEN, DIMENSION_NR, STANDARD_DIMENSION_NR", which splits into three
	 * names. Null leaves the earlier parameters in place.
	 */
	public void setParams(String params) {
		// mehrere Trennzeichen hintereinander (z.B. ", ") gelten als ein Trenner
		if (params != null)	this.pars = params.split("[ ,;:\\s]+");
		}
}
