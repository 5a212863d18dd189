package xcnf.core.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The measuring year (hydrological year): measuring year {@code n} runs from 1 November of
 * year {@code n-1} to 31 October of year {@code n}.
 */
public final class Messjahr {

	private Messjahr() {
		// hidden
	}

	/**
	 * @param messjahr the measuring year
	 * @return its begin and the begin of the following measuring year
	 */
	public static Date[] getDates(int messjahr) {
		// Both dates are at local midnight, and the end is exclusive. For example, 2024 gives 1
		// November 2023 and 1 November 2024.
		final Calendar begin = new GregorianCalendar(messjahr - 1, Calendar.NOVEMBER, 1);
		final Calendar end = new GregorianCalendar(messjahr, Calendar.NOVEMBER, 1);
		return new Date[] { begin.getTime(), end.getTime() };
	}
}
