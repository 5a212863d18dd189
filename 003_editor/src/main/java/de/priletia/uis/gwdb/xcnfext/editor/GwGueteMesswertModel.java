/*
 * Table model for rows that carry a PARAMETER_NR, a measured value (MESSWERT), a TEXT and a
 * MESSBED_1 condition; it decides cell by cell what may be edited and cleans values as they are
 * written. Editing follows a chain: PARAMETER_NR must be set before MESSWERT, TEXT, MESSBED_1 or
 * DIMENSION_NR open up, and PARAMETER_NR itself is locked once any of MESSWERT, TEXT or MESSBED_1
 * is filled. While checks are enabled and a component is attached, setValueAt routes MESSWERT
 * through checkMesswert, clears a PARAMETER_NR already used in the same ANALYSEN_ID, and refills
 * VERFAHREN_NR, VORBEH_NR_1, VORBEH_NR_2 and DIMENSION_NR from the parameter list. isNotNull holds
 * the QUALITATIV and OHNE_MESSWERT rules that both isCellEditable and checkMesswert rely on.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.util.FWDouble;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.io.IOException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public class GwGueteMesswertModel extends SeldatorModel implements MWConstants
{
    private static final long serialVersionUID = 1L;

    /**
     * Mirrors the flag last passed to enableChecks; while false, setValueAt writes every value
     * straight to the base without rounding, duplicate clearing or refills.
     */
    private boolean mCheck = true;

    /**
     * Spaltenindizes des Modells, werden beim ersten Zugriff über
     * "private synchronized ColIndices getColIndices()" ermittelt und im
     * Member "mColIndices" gehalten.
     */
    private class ColIndices
    {
        /**
         * All thirteen lookups run together when the single instance is built and are never
         * recomputed, so they reflect the columns as they were at first use.
         */
        public final int messwert = findColumn("MESSWERT");
        public final int messbed_1 = findColumn("MESSBED_1");
        public final int text = findColumn("TEXT");
        public final int analysen_id = findColumn("ANALYSEN_ID");
        public final int parameter_nr = findColumn("PARAMETER_NR");
        public final int dimension_nr = findColumn("DIMENSION_NR");
        public final int anz_nachkommastellen = findColumn("ANZ_NACHKOMMASTELLEN");
        public final int standard_dimension_nr = findColumn("STANDARD_DIMENSION_NR");
        public final int messtemp_erforderlich = findColumn("MESSTEMP_ERFORDERLICH");
        public final int qualitativ = findColumn("QUALITATIV");
        public final int erlaubt_0 = findColumn("ERLAUBT_0");
        public final int erlaubt_negativ = findColumn("ERLAUBT_NEGATIV");
        public final int ohne_messwert = findColumn("OHNE_MESSWERT");
    }

    private ColIndices mColIndices;

    /**
     * Synchronized so that concurrent first calls cannot each build their own instance; every
     * later call returns the cached object.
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
    public GwGueteMesswertModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext)
    {
        super(viewContext);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // A refusal by the base is final; the rules below can only narrow a cell the base allows,
        // never open one it refuses.
        if (super.isCellEditable(rowIndex, columnIndex))
        {
            // nur das Parameter-Cell darf nur dann ediert werden, wenn noch
            // kein Messwert, Text und Messbedingung vorhanden ist
            ColIndices colIndices = getColIndices();
            // Any one of the three columns being non-null locks the parameter, e.g. a row with
            // TEXT set but MESSWERT and MESSBED_1 empty still refuses.
            if (columnIndex == colIndices.parameter_nr)
            {
                if (getValueAt(rowIndex, colIndices.messwert) != null)
                    return false; // wenn MW dann nix
                if (getValueAt(rowIndex, colIndices.text) != null)
                    return false; // wenn TEXT dann nix
                if (getValueAt(rowIndex, colIndices.messbed_1) != null)
                    return false; // wenn MESSBED dann nix

                return true;
            }
            else
            {
                // nur der Messwert darf nur dann ediert werden, wenn ParamNr
                // vorhanden
                if (columnIndex == colIndices.messwert)
                {
                    if (getValueAt(rowIndex, colIndices.parameter_nr) == null)
                        return false; // wenn keine ParamNr dann nix

                    // wenn als Item qualitativ deklariert sein, so darf der MW
                    // nicht ediert werden
                    // @formatter:off
                    Boolean isQual = (Boolean) getValueAt(rowIndex, colIndices.qualitativ);
                    // MESSWERT opens only when QUALITATIV is explicitly FALSE: null falls through
                    // to the final return false, TRUE refuses, and FALSE defers to isNotNull,
                    // which here also refuses when OHNE_MESSWERT is TRUE.
                    if(isQual!=null)
                    {
                        if(isQual)
                        {
                            return false;
                        }
                        else
                        {
                            return isNotNull(rowIndex, columnIndex);
                        }
                    }
                    // @formatter:on
                    return false;
                }
                else
                {
                    // nur der Text darf nur dann ediert werden, wenn der
                    // Parameter vorhanden ist
                    if (columnIndex == colIndices.text)
                    {
                        if (getValueAt(rowIndex, colIndices.parameter_nr) == null)
                            return false; // wenn kein Param dann nix

                        // @formatter:off
                        Boolean isQual = (Boolean)getValueAt(rowIndex, colIndices.qualitativ);
                        Boolean needsTemp = (Boolean)getValueAt(rowIndex, colIndices.messtemp_erforderlich);
                        // Both flags must be non-null or TEXT stays locked even if one is TRUE;
                        // with both present QUALITATIV TRUE or MESSTEMP_ERFORDERLICH TRUE opens
                        // it, while FALSE/FALSE refuses. OHNE_MESSWERT is not consulted here,
                        // unlike in isNotNull.
                        if(isQual!=null && needsTemp!=null)
                        {
                            // Das Textfeld für den Messwert, wenn es...
                            // qualitativ oder messtemperaturerforderlich ist
                            if(isQual)
                            {
                                return true;
                            }
                            else
                            {
                                if(needsTemp)
                                    return true;
                                else
                                    return false;
                            }
                        }
                        // @formatter:on
                        return false;
                    }
                    else
                    {
                        // nur Messbedingung und die Einheit dürfen nur dann
                        // ediert werden, wenn der Parameter vorhanden ist
                        if (columnIndex == colIndices.messbed_1 || columnIndex == colIndices.dimension_nr)
                        {
                            return getValueAt(rowIndex, colIndices.parameter_nr) != null;
                        }
                        else
                        {
                            // alle anderen Spalten dürfen ediert werden
                            return true;
                        }
                    }
                }
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    public void enableChecks(boolean b)
    {
        super.enableChecks(b);
        // Kept after the base call so that this class's own checks in setValueAt switch on and off
        // together with the base checks.
        mCheck = b;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // Checks run only when enabled and getComponent() is non-null; otherwise, as in the final
        // else, the value reaches the base unchanged, so a model without a component stores
        // unrounded, unvalidated values.
        if (mCheck && getComponent() != null)
        {
            ColIndices colIndices = getColIndices();
            if (columnIndex == colIndices.messwert)
            {
                // What gets stored is checkMesswert's result, not the input: a Double, possibly
                // rounded, or null when the row forbids a value, a zero or a negative.
                super.setValueAt(checkMesswert(value, rowIndex), rowIndex, columnIndex);
            }
            else if (columnIndex == colIndices.parameter_nr)
            {
                // Read before the write so that only a real change of the parameter triggers the
                // refill from the parameter list further down.
                Object oldValue = getValueAt(rowIndex, columnIndex);

                if (value != null)
                {
                    // Scans the other rows with the same ANALYSEN_ID; a match replaces the new
                    // value with null, so the cell is cleared instead of the input being rejected.
                    // E.g. if analysis 7 already has parameter 12 in another row, typing 12 here
                    // stores null.
                    long id = (Long) getValueAt(rowIndex, colIndices.analysen_id);
                    int par_neu = (Integer) value;
                    for (int r = 0; r < getRowCount(); r++)
                    {
                        // The edited row is skipped, so re-entering its own current parameter does
                        // not count as a duplicate.
                        if (r == rowIndex)
                            continue;
                        if ((Long) getValueAt(r, colIndices.analysen_id) == id)
                        {
                            Integer parNr = (Integer) getValueAt(r, colIndices.parameter_nr);
                            if (parNr != null && parNr == par_neu)
                            {
                                value = null;
                                break;
                            }
                        }
                    }
                }

                super.setValueAt(value, rowIndex, columnIndex);

                // Runs only for a non-null value that differs from the old one, so a cleared
                // duplicate or an unchanged parameter leaves the dependent columns as they are.
                if (value != null && !value.equals(oldValue))
                {
                    // bei Änderungen von ParamNr müssen diverse Werte geändert
                    // werden
                    try
                    {
                        // An IOException while loading is swallowed, leaving the new PARAMETER_NR
                        // stored alongside the previous dependent values.
                        ViewModel paramListeModel = mParameterlisteSupport.loadParameterFromSelectedParameterliste(getComponent(), value).orElse(null);
                        // Only the first loaded row is used; no result or an empty model leaves
                        // VERFAHREN_NR, VORBEH_NR_1, VORBEH_NR_2 and DIMENSION_NR unchanged.
                        if (paramListeModel != null && paramListeModel.getRowCount() > 0)
                        {
                            setValueFrom(paramListeModel, 0, "VERFAHREN_NR", rowIndex, "VERFAHREN_NR");
                            setValueFrom(paramListeModel, 0, "VORBEH_NR_1", rowIndex, "VORBEH_NR_1");
                            setValueFrom(paramListeModel, 0, "VORBEH_NR_2", rowIndex, "VORBEH_NR_2");
                            setValueFrom(paramListeModel, 0, "DIMENSION_NR", rowIndex, "DIMENSION_NR");
                        }
                    }
                    catch (IOException e)
                    {
                        // ignored
                    }
                }
            }
            else if (columnIndex == colIndices.dimension_nr || columnIndex == colIndices.ohne_messwert || columnIndex == colIndices.messbed_1)
            {
                // The changed column is stored first, then the existing MESSWERT is re-run through
                // checkMesswert against the new row state and written via super, which bypasses
                // this override. E.g. setting OHNE_MESSWERT to TRUE makes isNotNull false, so the
                // stored MESSWERT becomes null.
                super.setValueAt(value, rowIndex, columnIndex);
                // nachträglich auf Messwerttyp checken
                Object mw = getValueAt(rowIndex, colIndices.messwert);
                super.setValueAt(checkMesswert(mw, rowIndex), rowIndex, colIndices.messwert);
            }
            else
            {
                super.setValueAt(value, rowIndex, columnIndex);
            }
        }
        else
        {
            super.setValueAt(value, rowIndex, columnIndex);
        }
    }

    /**
     * Copies one cell from the source model into a named column of this row, skipping null source
     * values so an empty source cell never overwrites existing data.
     */
    private void setValueFrom(ViewModel srcModel, int srcRowIndex, String srcColumnName, int rowIndex, String columnName)
    {
        Object value = ViewModels.getValueAtQuietly(srcModel, srcRowIndex, srcColumnName);
        if (value != null)
        {
            ViewModels.setValueAtQuietly(this, value, rowIndex, columnName);
        }
    }

    /**
     * Returns the value to store in MESSWERT for the row, or null when the row may not hold one;
     * the input must be a Number or null, and a non-null result is always a Double, even for an
     * Integer input.
     */
    public Object checkMesswert(Object value, int row)
    {
        // Feld Nachkommastellen dient als Anhaltspunkt für das Runden

        ColIndices colIndices = getColIndices();
        // A false isNotNull, meaning QUALITATIV or OHNE_MESSWERT is TRUE, and a null input both
        // give null, which is how such a row loses an existing measured value.
        if (isNotNull(row, colIndices.messwert) && value != null)
        {
            final Number mw = (Number) value;
            double ret = mw.doubleValue();

            Integer anzNachkomma = (Integer) getValueAt(row, colIndices.anz_nachkommastellen);
            // Rounding needs a non-null ANZ_NACHKOMMASTELLEN and either no STANDARD_DIMENSION_NR
            // or DIMENSION_NR equal to it. E.g. with 2 places and matching dimensions, 3.14159
            // goes through FWDouble.round with 2; in another dimension it stays unrounded.
            if (anzNachkomma != null)
            {
                // nur auf Standarddimension runden
                Integer std_dim_nr = (Integer) getValueAt(row, colIndices.standard_dimension_nr);
                if (null == std_dim_nr || ((Integer) getValueAt(row, colIndices.dimension_nr)).intValue() == std_dim_nr)
                {
                    ret = FWDouble.round(ret, anzNachkomma);
                }
            }

            // The zero and sign checks use the rounded value, so an input that rounds to 0 is
            // tested against ERLAUBT_0; a null flag counts as allowed, and only an explicit FALSE
            // turns the value into null.
            if (ret == 0)
            {
                // Fehler, wenn Wert 0 und kein 0 erlaubt
                Boolean erlaubt0 = (Boolean) getValueAt(row, colIndices.erlaubt_0);
                if (erlaubt0 != null && !erlaubt0)
                {
                    return null;
                }
            }

            // Negatives follow the same rule: only ERLAUBT_NEGATIV explicitly FALSE discards the
            // value, silently and without any message.
            if (ret < 0)
            {
                // Fehler, wenn Wert negativ und kein negativer Wert erlaubt
                Boolean erlaubtNeg = (Boolean) getValueAt(row, colIndices.erlaubt_negativ);
                if (erlaubtNeg != null && !erlaubtNeg)
                {
                    return null;
                }
            }
            return ret;
        }

        return null;
    }

    /**
     * For MESSWERT the answer comes only from the row flags and never from the base: QUALITATIV
     * TRUE or OHNE_MESSWERT TRUE give false, anything else gives true. TEXT is handled below, and
     * all other columns go to the base unchanged.
     */
    @Override
    public boolean isNotNull(int row, int columnIndex)
    {
        ColIndices colIndices = getColIndices();
        if (columnIndex == colIndices.messwert)
        {
            // Ein Messwert darf nicht eingegeben werden, wenn es sich um einen
            // qualitiativen Messwert handelt
            Boolean isQual = (Boolean) getValueAt(row, colIndices.qualitativ);
            if (isQual != null && isQual)
                return false;

            // Ein Messwert darf nicht eingegeben werden, wenn das Flag
            // "ohne_messwert" vorhanden ist.
            Boolean ohneMW = (Boolean) getValueAt(row, colIndices.ohne_messwert);
            if (ohneMW != null && ohneMW)
                return false;

            return true;
        }
        else
        {
            // For TEXT, OHNE_MESSWERT TRUE wins over everything; otherwise QUALITATIV or
            // MESSTEMP_ERFORDERLICH TRUE gives true without asking the base, and only when neither
            // is TRUE does the base decide.
            if (columnIndex == colIndices.text)
            {
                // Der Text darf nicht eingegeben werden, wenn das Flag
                // "ohne_messwert" vorhanden ist.
                Boolean ohneMW = (Boolean) getValueAt(row, colIndices.ohne_messwert);
                if (ohneMW != null && ohneMW)
                    return false;

                // @formatter:off
                Boolean isQual = (Boolean)getValueAt(row, colIndices.qualitativ);
                Boolean needsTemp = (Boolean)getValueAt(row, colIndices.messtemp_erforderlich);
                
                // Das Textfeld für den Messwert, wenn es...
                // qualitativ oder messtemperaturerforderlich ist
                if (isQual != null && isQual)
                    return true;
                if (needsTemp != null && needsTemp)
                {
                    return true;
                }
                // @formatter:on

                return super.isNotNull(row, columnIndex);
            }
            else
            {
                return super.isNotNull(row, columnIndex);
            }
        }
    }

    @Override
    public boolean canInsert(boolean accessControl)
    {
        // Inserting needs the base's consent and, when a master model exists, a master without
        // unsaved changes; e.g. an edited but unsaved master blocks new rows, and with no master
        // the base decision alone counts.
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
     * Used only by setValueAt, to load the parameter-list row for a newly chosen PARAMETER_NR.
     */
    private final GwParameterlisteSupport mParameterlisteSupport = new GwParameterlisteSupport();
}
