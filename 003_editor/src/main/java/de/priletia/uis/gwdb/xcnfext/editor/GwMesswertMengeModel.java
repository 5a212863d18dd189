/*
 * Table model for measured-value rows in which PARAMETER_NR gates almost everything: without it
 * isNotNull is false for every column and MESSWERT cannot be edited. While checks are enabled,
 * setValueAt routes MESSWERT through checkMesswert, which rounds in the standard dimension and
 * rejects negatives with a message dialog. It also re-checks the stored value when DIMENSION_NR,
 * HINWEIS_OHNE_MESSWERT or BEEINFLUSSUNG_OHNE_MESSWERT changes. TEXT is editable only for
 * parameter numbers 557 and 349, and new rows are refused while a master model has unsaved
 * changes.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.util.FWDouble;
import de.priletia.uis.xfw.gui.Functions;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

public class GwMesswertMengeModel extends SeldatorModel
                   implements MWConstants
{
    private static final long serialVersionUID = 1L;

    private class ColIndices
    {
        /**
         * Resolved together by findColumn when getColIndices first builds the instance; the values
         * are kept and never recomputed.
         */
        public final int messwert = findColumn("MESSWERT");
        public final int text = findColumn("TEXT");
        public final int parameter_nr = findColumn("PARAMETER_NR");
        public final int dimension_nr = findColumn("DIMENSION_NR");
        public final int anz_nachkommastellen = findColumn("ANZ_NACHKOMMASTELLEN");
        public final int standard_dimension_nr = findColumn("STANDARD_DIMENSION_NR");
        public final int erlaubt_negativ = findColumn("ERLAUBT_NEGATIV");
        public final int hinweis_ohne_messwert = findColumn("HINWEIS_OHNE_MESSWERT");
        public final int beeinflussung_ohne_messwert = findColumn("BEEINFLUSSUNG_OHNE_MESSWERT");   
    }
    
    private ColIndices mColIndices;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    private synchronized ColIndices getColIndices()
    {
        if (mColIndices == null)
        {
            mColIndices = new ColIndices();
        }
        
        return mColIndices;
    }
    
    @ConfigurableConstructor
    public GwMesswertMengeModel( @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext )
    {
        super( viewContext );
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        // A refusal by the base is final; the checks below only narrow cells the base allows.
        if ( super.isCellEditable( rowIndex, columnIndex ) )
        {
            ColIndices colIndices = getColIndices();
            // nur der Messwert darf nur dann ediert werden, wenn ParamNr vorhanden
            if ( columnIndex == colIndices.messwert )
            {
                if ( getValueAt( rowIndex, colIndices.parameter_nr ) == null )
                    return false; // wenn keine ParamNr dann nix

                // isNotNull repeats the parameter check and adds the flag rules, so a row with
                // HINWEIS_OHNE_MESSWERT or BEEINFLUSSUNG_OHNE_MESSWERT TRUE keeps MESSWERT locked.
                return isNotNull( rowIndex, columnIndex );
            }
            else
            {
            // nur der Text darf nur dann ediert werden, wenn es der Parameter 557 oder 349 ist
                if ( columnIndex == colIndices.text )
                {
                    // Any Number type is accepted and compared by intValue; every other parameter,
                    // and a missing one, leaves TEXT read-only.
                    Number parNr = ( Number ) getValueAt( rowIndex, colIndices.parameter_nr );
                    return parNr != null && ( parNr.intValue() == 557 || parNr.intValue() == 349 );
                }
                else
                {
                    // All other columns, PARAMETER_NR and DIMENSION_NR included, keep the base
                    // decision, with no parameter-first rule as in GwGueteMesswertModel.
                    return true;
                }
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Set by enableChecks; while false, setValueAt writes straight to the base without rounding or
     * re-checks.
     */
    private boolean check = true;

    @Override
    public void enableChecks( boolean b )
    {
        super.enableChecks( b );
        check = b;
    }
    
    @Override
    public void setValueAt( Object value, int rowIndex, int columnIndex )
    {
        // Unlike GwGueteMesswertModel, checks here do not depend on an attached component.
        if ( check )
        {
            ColIndices colIndices = getColIndices();
            if ( columnIndex == colIndices.messwert )
            {
                super.setValueAt( checkMesswert( value, rowIndex ), rowIndex, columnIndex );
            }
            else
            {
                // nachträglich auf Messwerttyp checken (bei Änderungen folgender Spalten)                        
                if ( columnIndex == colIndices.dimension_nr 
                        || columnIndex == colIndices.beeinflussung_ohne_messwert
                        || columnIndex == colIndices.hinweis_ohne_messwert )
                {
                    // Stores the change, re-runs checkMesswert on the existing MESSWERT, writes
                    // the result via super, then fires an update for the MESSWERT cell as well.
                    // E.g. setting HINWEIS_OHNE_MESSWERT to TRUE clears the measured value and
                    // refreshes its cell.
                    super.setValueAt( value, rowIndex, columnIndex );
                    Object mw = getValueAt( rowIndex, colIndices.messwert );
                    super.setValueAt( checkMesswert( mw, rowIndex ), rowIndex, colIndices.messwert );
                    fireTableCellUpdated( rowIndex, colIndices.messwert );
                }
                else
                {
                    super.setValueAt( value, rowIndex, columnIndex );
                }
            }
        }
        else
        {
            super.setValueAt( value, rowIndex, columnIndex );
        }
    }
    
    @Override
    public boolean canInsert( boolean accessControl )
    {
        // Same rule as in GwGueteMesswertModel: base consent plus, when a master exists, a master
        // without unsaved changes.
        if (super.canInsert(accessControl))
        {
            // Neue Messwerte dürfen nicht hinzugefügt werden, wenn der Parent noch nicht gespeichert wurde.
            ViewModel master = getMasterModel();
            if (master != null)
                return !master.isModified(); 
            
            return true;
        }
        
        return false;
    }

    /**
     * Returns a Double to store, or null when isNotNull is false for MESSWERT or the input is
     * null. Rounding to ANZ_NACHKOMMASTELLEN happens only when STANDARD_DIMENSION_NR is null or
     * equals DIMENSION_NR, and there is no zero check in this model.
     */
    public Object checkMesswert( Object value, int row )
    {
        ColIndices colIndices = getColIndices();
        if ( isNotNull( row, colIndices.messwert ) && value != null )
        {
            final Number mw = ( Number ) value;
            double ret = mw.doubleValue();
            
            Integer std_dim_nr = ( Integer ) getValueAt( row, colIndices.standard_dimension_nr );
            if ( null == std_dim_nr || ( ( Integer ) getValueAt( row, colIndices.dimension_nr ) ).intValue() == std_dim_nr )
            {
                int anz_nachkomma = ((Integer)getValueAt( row, colIndices.anz_nachkommastellen )).intValue();
                
                ret = FWDouble.round( ret, anz_nachkomma );
            }

            // Negatives are refused unless ERLAUBT_NEGATIV is explicitly TRUE, so a null flag
            // refuses too. The message dialog is shown before null is returned, also during a
            // re-check triggered by a DIMENSION_NR or flag change.
            if ( ret < 0 )
            {
                Boolean erlaubtNeg = ( Boolean ) getValueAt( row, colIndices.erlaubt_negativ );
                if ( erlaubtNeg == null || !erlaubtNeg )
                {
                    String message = "Für diesen Parameter sind keine negativen Werte erlaubt.";
                    
                    Functions.showMessageDialogC( Functions.getMainComponent(), message, 2);
                    return null;
                }
            }
            
            return ret;
        }
        
        return null;
    }
    
    /**
     * While PARAMETER_NR is null the answer is false for every column, before the base is
     * consulted. For MESSWERT, HINWEIS_OHNE_MESSWERT or BEEINFLUSSUNG_OHNE_MESSWERT TRUE gives
     * false and otherwise true, without asking the base; other columns go to the base.
     */
    @Override
    public boolean isNotNull(int row, int column)
    {
        ColIndices colIndices = getColIndices();
        if (getValueAt(row, colIndices.parameter_nr) == null)
            return false;
        
        if (column == colIndices.messwert)
        {
            if ((getValueAt(row, colIndices.hinweis_ohne_messwert) != null))
                if ((Boolean)getValueAt(row, colIndices.hinweis_ohne_messwert))
                    return false;

            if (getValueAt(row, colIndices.beeinflussung_ohne_messwert) != null)
                if ((Boolean)getValueAt(row, colIndices.beeinflussung_ohne_messwert))
                    return false;

            return true;
        }

        return super.isNotNull(row, column);
    }
}
