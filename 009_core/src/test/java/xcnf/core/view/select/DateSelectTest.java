package xcnf.core.view.select;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XLogin;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;

class DateSelectTest {

    private static String text(int year, int month, int day, int hour, int minute) {
        return XCNFSettings.getDateTimeFormat().format(new GregorianCalendar(year, month - 1, day, hour, minute).getTime());
    }

    @Test
    void rangeNeedsMinusBetweenBlanks() {
        assertTrue(DateSelect.isRange("1.1.2020 - 31.1.2020"));
        assertTrue(DateSelect.isRange("1.1.2020 -"));
        assertTrue(DateSelect.isRange("- 31.1.2020"));
        assertFalse(DateSelect.isRange("1.1.2020"));
        assertFalse(DateSelect.isRange("1-1-2020"));
        assertFalse(DateSelect.isRange(null));
    }

    @Test
    void includedUpperDateTakesTheWholeDay() {
        DateSelect.Result result = new DateSelect.Result();
        DateSelect.convert2Select(null, "1.1.2020 - 31.1.2020", false, result);
        assertEquals(text(2020, 1, 1, 0, 0), result.datumVon);
        assertTrue(result.vonIncluded);
        assertEquals(text(2020, 2, 1, 0, 0), result.datumBis);
        assertFalse(result.bisIncluded);
    }

    @Test
    void marksExcludeBounds() {
        DateSelect.Result result = new DateSelect.Result();
        DateSelect.convert2Select(null, ">1.1.2020 - <31.1.2020", false, result);
        assertEquals(text(2020, 1, 1, 0, 0), result.datumVon);
        assertFalse(result.vonIncluded);
        assertEquals(text(2020, 1, 31, 0, 0), result.datumBis);
        assertFalse(result.bisIncluded);

        DateSelect.convert2Select(null, ">=1.1.2020 - <=31.1.2020 12:30", false, result);
        assertTrue(result.vonIncluded);
        assertEquals(text(2020, 1, 31, 12, 30), result.datumBis);
        assertTrue(result.bisIncluded);
    }

    @Test
    void missingBoundIsNull() {
        DateSelect.Result result = new DateSelect.Result();
        DateSelect.convert2Select(null, "1.1.2020 -", false, result);
        assertEquals(text(2020, 1, 1, 0, 0), result.datumVon);
        assertNull(result.datumBis);
        assertFalse(result.bisIncluded);
    }

    @Test
    void singleBoundTellsWhetherItIsIncluded() {
        assertEquals(text(2021, 3, 5, 0, 0), DateSelect.convert2SelectTerm(null, "> 5.3.2021", true, false));
        assertFalse(DateSelect.isIncluded());
        assertNull(DateSelect.convert2SelectTerm(null, " ", true, false));
        assertTrue(DateSelect.isIncluded());
    }

    @Test
    void noDateIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> DateSelect.convert2SelectTerm(null, "gestern", true, false));
        assertThrows(IllegalArgumentException.class, () -> DateSelect.convert2Select(null, "1.1.2020", false, new DateSelect.Result()));
    }

    @Test
    void variableHoldsPointInTime() throws Exception {
        try (XcnfTestDatabase database = new XcnfTestDatabase()) {
            ViewContext ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
            try {
                VariableManager variables = ctx.getInstance(VariableManager.class);
                variables.createVariable("STICHTAG");
                variables.setValue("STICHTAG", "2022-06-15 08:00:00");
                DateSelect.Result result = new DateSelect.Result();
                DateSelect.convert2Select(ctx, "$STICHTAG - ", false, result);
                assertEquals(text(2022, 6, 15, 8, 0), result.datumVon);
                assertTrue(result.vonIncluded);
                variables.createVariable("LEER");
                assertNull(DateSelect.resolveVariable(ctx, "$LEER", true, false));
                variables.setValue("LEER", "morgen");
                assertThrows(IllegalArgumentException.class, () -> DateSelect.resolveVariable(ctx, "$LEER", true, false));
            } finally {
                ctx.destroy();
            }
        }
    }
}
