package xcnf.core.view.column.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.DateValue;

/**
 * The renderers show a double with its digits, a date and the text of a keylist key.
 */
class RendererTest {

	private static final Date CHRISTMAS = new GregorianCalendar(2023, Calendar.DECEMBER, 24, 13, 45, 10).getTime();

	@Test
	void doubleIsShownWithTheDigitsOfItsPattern() {
		assertEquals("3,14", new FormattingDoubleRenderer("0.00").getText(null, 3.14159, 0, 0));
		assertEquals("0,50", new FormattingDoubleRenderer("0.00").getText(null, 0.5, 0, 0));
		assertEquals("1234,5", new DoubleRenderer().getText(null, 1234.5, 0, 0));
		assertEquals("", new DoubleRenderer().getText(null, null, 0, 0));
	}

	@Test
	void dateIsShownWithOrWithoutTime() {
		assertEquals("24.12.2023", new LegacyDateRenderer(true).getText(null, CHRISTMAS, 0, 0));
		assertEquals("24.12.2023 13:45:10", new LegacyDateRenderer(false).getText(null, CHRISTMAS, 0, 0));
		assertEquals("2023-12", new FormattingDateRenderer("yyyy-MM").getText(null, CHRISTMAS, 0, 0));
	}

	@Test
	void dateRangeIsShownByItsLowerBound() {
		final DateValue range = new DateValue();
		range.setVon("24.12.2023");
		range.setBis("31.12.2023");

		assertEquals("24.12.2023", new LegacyDateRenderer(true).getText(null, range, 0, 0));
	}

	@Test
	void keylistKeyIsShownByItsTextAndAnUnknownKeyIsMarked() {
		final BuildinKeylist<Integer, String> keylist = new BuildinKeylist<>("FARBEN",
				new Object[][] { { 1, "rot" }, { 2, "grün" } });
		keylist.init();
		final KeylistRenderer<Integer, String> renderer = new KeylistRenderer<>();
		renderer.init(keylist);

		assertEquals("grün", renderer.getText(null, 2, 0, 0));
		assertEquals("ungültig: 9", renderer.getText(null, 9, 0, 0));
		assertEquals("rot or grün", renderer.getText(null, "1 or 2", 0, 0));
	}
}
