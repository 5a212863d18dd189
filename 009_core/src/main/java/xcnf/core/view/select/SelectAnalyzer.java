package xcnf.core.view.select;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.DateValue;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Analysis of the given select values.
 */
public final class SelectAnalyzer {

    private static final Logger LOGGER
        = LoggerFactory.getLogger(SelectAnalyzer.class);

    /**
     * Hide utility class constructor.
     */
    private SelectAnalyzer() {
    }

    /**
     * Returns if the data model contains valid date intervals.
     * 
     * @param viewModel  data model to check
     * @param columns  columns to verify (can be empty)
     * @param result  the date fields to search for
     * @return {@code true} if a checked column or a selector contains a
     *         non-empty date interval; otherwise {@code false}
     * @exception NoSuchFieldException  on failing field access
     * @exception IllegalAccessException  on failing field access
     */
    public static boolean hasDateInterval(ViewModel viewModel, int[] columns,
            DateSelect.Result result)
                throws NoSuchFieldException, IllegalAccessException {
        AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
        for (int column : columns) {
            // Each entry in columns must be a valid index into the column descriptions.
            if (initCdInterval(cds[column], result)) {
                // swap information if negation
                if (cds[column].selectNegated) {
                    // A negated interval is flipped: the old lower bound becomes the upper bound,
                    // and each inclusion flag is inverted. A new bound counts as included only if
                    // it is not null.
                    String datumVon = result.datumVon;
                    boolean vonIncluded = result.vonIncluded;
                    result.datumVon = result.datumBis;
                    result.vonIncluded = result.datumVon != null
                        && !result.bisIncluded;
                    result.datumBis = datumVon;
                    result.bisIncluded = result.datumBis != null
                        && !vonIncluded;
                }
                // Returns as soon as any column yields a non-empty interval. Empty intervals are
                // skipped, and the search goes on to the next column.
                if (!verifyInterval(result)) {
                    return true;
                }
            }
        }

        SelectorDesc[] selectorDescs = viewModel.getAllSelectorDescs();
        for (SelectorDesc selctorDesc : selectorDescs) {
            if (hasSelectorDescInterval(selctorDesc, result)) {
                return true;
            }
        }

        return false;
    }

    private static boolean verifyInterval(DateSelect.Result result) {
        // An open interval with a missing bound counts as non-empty here.
        if (result.datumVon == null || result.datumBis == null) {
            return false;
        }

        try {
            Date von
                = XCNFSettings.getDateTimeFormat().parse(result.datumVon);
            Date bis
                = XCNFSettings.getDateTimeFormat().parse(result.datumBis);
            // check for empty interval
            int cmp = von.compareTo(bis);
            // Empty means the lower bound lies after the upper one, or both are equal and at least
            // one end is excluded.
            return (cmp == 0 && (!result.vonIncluded || !result.bisIncluded))
                || cmp > 0;
        } catch (ParseException exc) {
            LOGGER.debug("", exc);
        }

        // An unparsable bound is treated as empty, so the column is skipped.
        return true;
    }

    /**
     * Check if a column contains a date interval for selection.
     * 
     * @param columnDesc column to check
     * @param res selected datime values
     * @return {@code true} is this column contains a date interval;
     *        otherwise {@code false}
     */
    private static boolean initCdInterval(AbstractColumnDesc columnDesc,
            DateSelect.Result res) {
        // Only enabled date columns with a select value are examined.
        if (res == null || !(columnDesc instanceof ColumnDescDate)
                || !columnDesc.selectEnabled
                || columnDesc.getSelectValue() == null) {
            return false;
        }

        // init values
        res.datumVon = null;
        res.vonIncluded = false;
        res.datumBis = null;
        res.bisIncluded = false;

        // A string value is read in order: first as a range, then as a single date (an interval of
        // one instant with both ends included), and last as comparison terms or a variable
        // comparison.
        if (columnDesc.getSelectValue() instanceof String sel) {
            sel = sel.trim();
            if (DateSelect.isRange(sel)) {
                DateSelect.convert2Select(columnDesc.getViewContext(), sel,
                    false, res);
            } else {
                try {
                    Date date = (Date) columnDesc.silentlyLoadInitialValue(sel);
                    ColumnDescDate dcd = (ColumnDescDate) columnDesc;
                    // temporarily switch off date-only to format the full
                    // date time
                    boolean save = dcd.isDateOnly();
                    // The setting is restored only on success. If formatValue throws, date-only
                    // stays switched off.
                    dcd.setDateOnly(false);
                    res.datumVon = dcd.formatValue(date);
                    res.vonIncluded = true;
                    res.datumBis = res.datumVon;
                    res.bisIncluded = true;
                    dcd.setDateOnly(save);
                } catch (Exception exc) {
                    LOGGER.debug("", exc);
                    // Partial results from the failed term parse are cleared before trying the
                    // variable form.
                    if (!hasDateInterval(sel, columnDesc.selectNegated, res)) {
                        res.datumVon = null;
                        res.vonIncluded = false;
                        res.datumBis = null;
                        res.bisIncluded = false;
                        getVariable(columnDesc.getViewContext(), sel, res);
                    }
                }
            }
        } else if (columnDesc.getSelectValue() instanceof DateValue dateValue) {
            getRange(columnDesc.getViewContext(), dateValue, res);
        }

        // True if either bound was found, even when the other bound is missing.
        return res.datumVon != null || res.datumBis != null;
    }

    /**
     * Returns the range of the given date value.
     * 
     * @param ctx context to retrieve value of $ variables
     * @param dateValue date value to analyze
     * @param res selected datetime limits to return
     */
    private static void getRange(ViewContext ctx, DateValue dateValue,
            DateSelect.Result res) {
        res.datumVon = DateSelect.convert2SelectTerm(ctx, dateValue.getVon(),
            true, false);
        if (res.datumVon != null) {
            // only set if a boundary is given
            res.vonIncluded = DateSelect.isIncluded();
        }

        res.datumBis = DateSelect.convert2SelectTerm(ctx, dateValue.getBis(),
            false, false);
        if (res.datumBis != null) {
            // only set if a boundary is given
            res.bisIncluded = DateSelect.isIncluded();
        }
    }

    /**
     * Getting the date from a variable term.
     * 
     * @param ctx context to retrieve value of $ variables
     * @param sel select string
     * @param res for storing von/bis values
     */
    private static void getVariable(ViewContext ctx, String sel,
            DateSelect.Result res) {
        Stream stream = new Stream("v"); //$NON-NLS-1$
        stream.parse(sel);

        // var condition start
        int type = getType(stream);
        if (type == UNKNOWN) {
            return; // abort
        }

        // check variables (symbol type 25)
        Symbol sym = stream.getResetSym();
        // Only a variable symbol may follow the operator. Anything else leaves both bounds null.
        if (sym.getType() != 25) {
            return; // abort
        }

        String remainder = stream.getRemainder(sym);
        String resolvedRemainder
            = DateSelect.resolveVariable(ctx, remainder, true, false);
        switch (type) {
        case EQUAL:
            res.datumVon = resolvedRemainder;
            res.vonIncluded = true;
            res.datumBis = resolvedRemainder;
            res.bisIncluded = true;
            break;
        case LESS:
            res.datumVon = null;
            res.vonIncluded = false;
            res.datumBis = resolvedRemainder;
            res.bisIncluded = false;
            break;
        case LESS_EQUAL:
            res.datumVon = null;
            res.vonIncluded = false;
            res.datumBis = resolvedRemainder;
            res.bisIncluded = true;
            break;
        case GREATER:
            res.datumVon = resolvedRemainder;
            res.vonIncluded = false;
            res.datumBis = null;
            res.bisIncluded = false;
            break;
        case GREATER_EQUAL:
            res.datumVon = resolvedRemainder;
            res.vonIncluded = true;
            res.datumBis = null;
            res.bisIncluded = false;
            break;
        }
    }

    /**
     * Unknown condition.
     */
    private static final int UNKNOWN = 0;

    /**
     * Equal condition.
     */
    private static final int EQUAL = 1;

    /**
     * Less than condition.
     */
    private static final int LESS = 2;

    /**
     * Less equal condition.
     */
    private static final int LESS_EQUAL = 3;

    /**
     * Greater condition.
     */
    private static final int GREATER = 4;

    /**
     * Greater equal condition.
     */
    private static final int GREATER_EQUAL = 5;

    /**
     * Returns the type of the variable condition.
     * 
     * @param stream stream to analyze
     * @return type of the condition
     */
    private static int getType(Stream stream) {
        // type of the condition
        int type = UNKNOWN;

        Symbol symbol = stream.nextSymbol();
        switch (symbol.getType()) {
        case 17: // less
            type = getLessType(stream);
            break;
        case 18: // greater
            type = getGreaterType(stream);
            break;
        case 42: // equals
            type = EQUAL;
            break;
        default:
            // unknown
            break;
        }
        return type;
    }

    /**
     * Returns the type of the condition.
     * 
     * @param stream stream to analyze
     * @return type of the condition
     */
    private static int getGreaterType(Stream stream) {
        // greater equal?
        Symbol symbol = stream.getResetSym();
        // Looks ahead: an equals sign directly after the operator turns it into an inclusive
        // comparison and is consumed.
        if (symbol.getType() == 42) {
            stream.nextSymbol();
            return GREATER_EQUAL;
        }

        return GREATER;
    }

    /**
     * Returns the type of the condition.
     * 
     * @param stream stream to analyze
     * @return type of the condition
     */
    private static int getLessType(Stream stream) {
        // less equal?
        Symbol symbol = stream.getResetSym();
        if (symbol.getType() == 42) {
            stream.nextSymbol();
            return LESS_EQUAL;
        }

        return LESS;
    }

    /**
     * Returns if a select term contains an interval, without using
     * {@link DateSelect#convert2Select}.
     * 
     * @param sel select string
     * @param negated {@code true} if the selection is negated
     * @param result for storing von/bis values
     * @return {@code true} if we have found an interval and also values in
     *         result
     */
    private static boolean hasDateInterval(String sel,
            boolean negated, DateSelect.Result result) {
        String rem = getDateBoundary(sel, result);
        if (rem == null) {
            return false;
        }

        rem = rem.trim();

        // check if we have to boundaries
        if ((negated && rem.startsWith("and"))
                || (!negated && rem.startsWith("or"))) {
            return false;
        }

        // only one boundery
        if (rem.isEmpty()) {
            return true;
        }

        // get rid of optional terms
        if (rem.startsWith("and")) {
            // Removes the "and" or "or" keyword so the second term can be read.
            rem = rem.substring(3);
        } else if (rem.startsWith("or")) {
            rem = rem.substring(2);
        }

        rem = getDateBoundary(rem, result);
        if (rem == null) {
            return false;
        }

        // leftover should be empty
        return rem.isEmpty();
    }

    /**
     * Reads a boundary (less, greater, equals, unknown).
     * 
     * @param selection string to search in
     * @param result result to store values in
     * @return selection
     */
    private static String getDateBoundary(String selection,
            DateSelect.Result result) {
        final Stream stream = new Stream("v");
        stream.parse(selection);

        // var condition start
        int type = getType(stream);
        if (type == SelectAnalyzer.UNKNOWN) {
            return null; // abort
        }

        // check variables (symbol type 25)
        Symbol sym = stream.nextSymbol();
        // Variable terms are rejected here and are handled by getVariable instead.
        if (sym.getType() == 25) {
            return null; // abort
        }

        final StringBuilder dateBuilder = new StringBuilder();
        Symbol remainder = null;
        boolean orAnd = false;
        // read up to the end (38) or up to an or (109) / and (110)
        while (sym.getType() != 38) {
            if (sym.getType() == 109 || sym.getType() == 110) {
                orAnd = true;
                remainder = sym;
                break;
            }
            dateBuilder.append(sym.getValue());
            sym = stream.nextSymbol();
        }

        String datumBis = ColumnDescDate.parseDate(dateBuilder.toString());
        try {
            XCNFSettings.getDateTimeFormat().parse(datumBis);
        } catch (ParseException exc) {
            LOGGER.debug("", exc);
            return null;
        }

        switch (type) {
        case SelectAnalyzer.LESS:
            // Each bound may be set only once. Two upper or two lower limits are rejected.
            if (result.datumBis != null) {
                return null;
            }
            result.datumBis = datumBis;
            result.bisIncluded = false;
            break;
        case SelectAnalyzer.LESS_EQUAL:
            if (result.datumBis != null) {
                return null;
            }
            result.datumBis = datumBis;
            result.bisIncluded = true;
            break;
        case SelectAnalyzer.GREATER:
            if (result.datumVon != null) {
                return null;
            }
            result.datumVon = datumBis;
            result.vonIncluded = false;
            break;
        case SelectAnalyzer.GREATER_EQUAL:
            if (result.datumVon != null) {
                return null;
            }
            result.datumVon = datumBis;
            result.vonIncluded = true;
            break;
        default:
            return null;
        }
        // Returns an empty string when the whole input was used, and otherwise the text after the
        // "or" or "and".
        return orAnd ? stream.getRemainder(remainder) : ""; //$NON-NLS-1$
    }

    /**
     * Check if a selector contains a date interval for selection.
     * 
     * @param selectorDesc selector to check
     * @param res selected date values
     * @return {@code true} is this selector contains a date interval;
     *        otherwise {@code false}
     */
    private static boolean hasSelectorDescInterval(SelectorDesc selectorDesc,
            DateSelect.Result res) throws NoSuchFieldException,
                IllegalAccessException {
        if (!selectorDesc.isEnabled() || selectorDesc.getSelectValue() == null) {
            return false;
        }

        // init values
        res.datumVon = null;
        res.vonIncluded = false;
        res.datumBis = null;
        res.bisIncluded = false;

        Object selectValue = selectorDesc.getSelectValue();
        // Read by reflection, so the select value must have public fields with these exact names.
        // If a field is missing, an exception goes to the caller.
        Field von = selectValue.getClass().getField("datumVonEnabled");
        Field bis = selectValue.getClass().getField("datumBisEnabled");
        boolean vonEnabled = von.getBoolean(selectValue);
        boolean bisEnabled = bis.getBoolean(selectValue);
        if (!vonEnabled && !bisEnabled) {
            return false;
        }

        if (vonEnabled) {
            Field field = selectValue.getClass().getField("datumVon");
            Date datumVon = (Date) field.get(selectValue);
            res.datumVon = (datumVon != null)
                ? XCNFSettings.getDateTimeFormat()
                    .format(datumVon)
                : null;
            // Selector bounds are always inclusive, even when the date itself is null.
            res.vonIncluded = true;
        }

        if (bisEnabled) {
            Field field = selectValue.getClass().getField("datumBis");
            Date datumBis = (Date) field.get(selectValue);
            res.datumBis = (datumBis != null)
                ? XCNFSettings.getDateTimeFormat()
                    .format(datumBis)
                : null;
            res.bisIncluded = true;
        }

        return res.datumVon != null || res.datumBis != null;
    }
}
