/*
 * Derives low/high forecast bands for one and two weeks ahead and for the following month from a
 * time series whose last element is taken as the current measurement. The constructor records the
 * last date and value, then builds a WochenPrognose and a MonatsPrognose from the same two arrays.
 * Each nested class runs its whole computation in its constructor and leaves its results in Number
 * fields that the getters read. The week forecast compares the current value with historical
 * values of the same calendar month and adds typical step sizes. The month forecast compares it
 * with yearly means of that month and adds typical changes to the next month's mean. Both arrays
 * are read as parallel and in time order, and they need at least two entries.
 */
package de.priletia.uis.xfw.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt Prognosen aus historischen Messwerten unterschiedlichen Zeitabstands.
 * D.h. aus zeitlich streuenden Folgen früherer Messwerte und einem gegenwärtigen Messwert werden Prognosen
 * für kommende Monate bzw. Wochen hergeleitet.
 * <ul>
 * <li>Der jüngste Messwert wird als «aktuell» bezeichnet.</li>
 * <li>Die Wochenprognose bezieht sich auf den Wert, der in ungefähr einer bzw. zwei Wochen gemessen wird.</li>
 * </ul>
 */
public final class MesswertPrognose
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MesswertPrognose.class);

	private final WochenPrognose wProg;
	private final MonatsPrognose mProg;

	private final Date mLastDate;

	private final double mLastValue;

	/**
	 * Wochenprognose herleiten.
	 */
	private final static class WochenPrognose
	{
		private final int anzahlWerte;

		/**
		 * These stay null until the end of the constructor assigns them; W1 is about one week
		 * ahead, W2 about two.
		 */
		private Number progW1Niedrig = null;
		private Number progW1Hoch = null;
		private Number progW2Niedrig = null;
		private Number progW2Hoch = null;

		/**
		 * One Calendar is reused and reset by setTimeInMillis before each read. It uses the
		 * default time zone, so month and year boundaries follow that zone.
		 */
		private final Calendar cal = Calendar.getInstance();

		/**
		 * Wochenwerte aufspalten.
		 */
		public WochenPrognose(final long[] messdatum, final double[] messwerte)
		{
			anzahlWerte = messwerte.length;

			cal.setTimeInMillis(messdatum[anzahlWerte - 1]);
			// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; the current value's month
			// selects the comparable historical values.
			final int monat = cal.get(Calendar.MONTH) + 1;

			double niedrig = 0;
			double hoch = 0;
			double obergrenze = 0;
			double untergrenze = 0;

			// Den aktuellen Messwert herausfiltern:

			final double messwertAktuell = messwerte[anzahlWerte - 1];
			// This is the step from the previous measurement to the current one, and its sign and
			// size pick the quantile pair further down. It needs at least two values, because it
			// reads index anzahlWerte - 2.
			final double diffVorWertAktuell = messwertAktuell - messwerte[anzahlWerte - 2];

			int j = 0;
			int anzahl = 0;

			// Anzahl der Messwerte im Monat des aktuellen Messwerts (über alle Jahre):

			final SimpleDateFormat df = LOGGER.isDebugEnabled() ? new SimpleDateFormat("dd.MM.yyyy") : null;
			// The first pass only counts same-month values so the arrays below can be sized
			// exactly. When debug logging is enabled, it also logs every input value as date;value
			// using df, which is only created in that case.
			for (j = 0; j < anzahlWerte; j++)
			{
				cal.setTimeInMillis(messdatum[j]);
				if (df != null && LOGGER.isDebugEnabled())
				{
					LOGGER.debug(df.format(new Date(messdatum[j])) + ";" + messwerte[j]);
				}
				final int m = cal.get(Calendar.MONTH) + 1;
				if (m == monat)
				{
					anzahl++;
				}
			}
			if (anzahl == 0)
			{
				return;
			}

			// The second pass copies same-month values and their timestamps in input order;
			// afterwards j equals anzahl.
			j = 0;
			final double[] wochenWerte = new double[anzahl];
			final long[] wochenWerteDatum = new long[anzahl];

			for (int i = 0; i < anzahlWerte; i++)
			{
				cal.setTimeInMillis(messdatum[i]);
				final int m = cal.get(Calendar.MONTH) + 1;
				if (m == monat)
				{
					wochenWerte[j] = messwerte[i];
					wochenWerteDatum[j] = messdatum[i];
					j++;
				}
			}

			// The getQuantil results of ww at 0.1, 0.5 and 0.9 split the same-month values into
			// four bands. The band holding the current value decides which historical values count
			// as comparable below.
			final StatistikUtility.Quantil ww = new StatistikUtility.Quantil(wochenWerte, j);

			// Example: a current value of 3 with getQuantil(0.1) = 4 takes the first branch, so
			// only values from getQuantil(0) to getQuantil(0.5) are used. The top band likewise
			// uses 0.5 to 1, so both outer bands reach to the median.
			if (messwertAktuell < ww.getQuantil(0.1))
			{
				untergrenze = ww.getQuantil(0);
				obergrenze = ww.getQuantil(0.5);
			}
			else if (messwertAktuell >= ww.getQuantil(0.1) && messwertAktuell < ww.getQuantil(0.5))
			{
				untergrenze = ww.getQuantil(0.1);
				obergrenze = ww.getQuantil(0.5);
			}
			else if (messwertAktuell >= ww.getQuantil(0.5) && messwertAktuell < ww.getQuantil(0.9))
			{
				untergrenze = ww.getQuantil(0.5);
				obergrenze = ww.getQuantil(0.9);
			}
			else
			{
				untergrenze = ww.getQuantil(0.5);
				obergrenze = ww.getQuantil(1);
			}

			// n counts the accepted pairs; the arrays are sized for the largest possible count,
			// anzahl.
			int n = 0;
			final double[] relevanteWerte = new double[anzahl];
			final double[] diffVorWerte = new double[anzahl];

			int yy = 0;
			int yyVor = 0;

			// Differenzen aufeinanderfolgender Werte desselben Jahres im relevanten Wertebereich:
			for (int i = 1; i < anzahl; i++)
			{
				// Pairs whose two values fall in different years are skipped, since same-month
				// values from different years are not neighbouring measurements.
				cal.setTimeInMillis(wochenWerteDatum[i]);
				yy = cal.get(Calendar.YEAR);
				cal.setTimeInMillis(wochenWerteDatum[i - 1]);
				yyVor = cal.get(Calendar.YEAR);
				if (yy != yyVor)
				{
					continue;
				}

				// Only the later value of a pair must lie in the band, with both bounds inclusive;
				// its predecessor may lie outside.
				if (wochenWerte[i] >= untergrenze && wochenWerte[i] <= obergrenze)
				{
					relevanteWerte[n] = wochenWerte[i];
					diffVorWerte[n] = wochenWerte[i] - wochenWerte[i - 1];
					n++;
				}
			}

			// diff holds the n step sizes of comparable situations, and the current step is
			// classified against their median and its own sign.
			final StatistikUtility.Quantil diff = new StatistikUtility.Quantil(diffVorWerte, n);

			// Vorläufige Musteranpassung:

			final double diff50 = diff.getQuantil(0.5);

			// Four cases, by step size against diff50 and by direction, choose a quantile window
			// that is always 0.5 wide: falling and small 0.1 to 0.6, rising and small 0.3 to 0.8,
			// rising and large 0.4 to 0.9, falling but above the median 0.2 to 0.7. Example: a
			// current step of -2 with diff50 = 1 takes the first case.
			if (diffVorWertAktuell <= diff50 && diffVorWertAktuell <= 0)
			{
				niedrig = diff.getQuantil(0.1);
				hoch = diff.getQuantil(0.6);
			}
			else if (diffVorWertAktuell <= diff50 && diffVorWertAktuell > 0)
			{
				niedrig = diff.getQuantil(0.3);
				hoch = diff.getQuantil(0.8);
			}
			else if (diffVorWertAktuell > diff50 && diffVorWertAktuell > 0)
			{
				niedrig = diff.getQuantil(0.4);
				hoch = diff.getQuantil(0.9);
			}
			else if (diffVorWertAktuell > diff50 && diffVorWertAktuell <= 0)
			{
				niedrig = diff.getQuantil(0.2);
				hoch = diff.getQuantil(0.7);
			}

			// The one-week band is the current value shifted by the chosen steps; for example,
			// current 10 with niedrig -3 and hoch 1 gives 7 to 11.
			progW1Niedrig = messwertAktuell + niedrig;
			progW1Hoch = messwertAktuell + hoch;

			// 2. Wochenprognose:

			if (progW1Niedrig.doubleValue() > ww.getQuantil(0.1))
			{
				// The two-week low applies the step again only while the one-week low is still
				// above ww's getQuantil(0.1), and otherwise it is held. Example: a low of 7
				// becomes 4 in that case and otherwise stays 7.
				progW2Niedrig = progW1Niedrig.doubleValue() + niedrig;
			}
			else
			{
				progW2Niedrig = progW1Niedrig;
			}

			// The two-week high adds hoch again only while the one-week high is below ww's
			// getQuantil(0.3). For example, 11 becomes 12 in that case and otherwise stays 11; a
			// negative hoch lowers it instead.
			if (progW1Hoch.doubleValue() < ww.getQuantil(0.3))
			{
				progW2Hoch = progW1Hoch.doubleValue() + hoch;
			}
			else
			{
				progW2Hoch = progW1Hoch;
			}
		}
	}

	/**
	 * Monatsprognose herleiten.
	 */
	private final static class MonatsPrognose
	{
		private final int anzahlWerte;

		private Number progMonatNiedrig = null;
		private Number progMonatHoch = null;

		private final Calendar cal = Calendar.getInstance();

		/**
		 * Monatswerte herleiten.
		 */
		public MonatsPrognose(final long[] messdatum, final double[] messwerte)
		{
			double obergrenze = 0;
			double untergrenze = 0;

			anzahlWerte = messwerte.length;

			// Den aktuellen Messwert herausfiltern:

			final double messwertAktuell = messwerte[anzahlWerte - 1];

			// Monat des aktuellen Messwerts (Vergleichsmonat):

			cal.setTimeInMillis(messdatum[anzahlWerte - 1]);
			// This is the current month from 1 to 12; the values of this month and of the next
			// form each year's pair of means.
			final int monat = cal.get(Calendar.MONTH) + 1;

			// Folgemonat:

			int folgemonat = monat + 1;
			// December wraps to January, so monat 12 gives folgemonat 1.
			if (folgemonat == 13)
			{
				folgemonat = 1;
			}

			int j = 0;
			int anzahl = 0;

			for (j = 0; j < anzahlWerte; j++)
			{
				cal.setTimeInMillis(messdatum[j]);
				final int m = cal.get(Calendar.MONTH) + 1;
				if (m == monat || m == folgemonat)
				{
					anzahl++;
				}
			}
			if (anzahl == 0)
			{
				return;
			}

			// Alle Werte des Vergleichsmonats und des Folgemonats:

			final double[] monatsWerte = new double[anzahl];
			final long[] monatsWerteDatum = new long[anzahl];
			int anzahlMonatswerte = 0;

			for (int i = 0; i < anzahlWerte; i++)
			{
				cal.setTimeInMillis(messdatum[i]);
				final int m = cal.get(Calendar.MONTH) + 1;
				if (m == monat || m == folgemonat)
				{
					monatsWerte[anzahlMonatswerte] = messwerte[i];
					monatsWerteDatum[anzahlMonatswerte] = messdatum[i];
					anzahlMonatswerte++;
				}
			}

			// The run tracker starts at the first selected value's year and month, so the loop
			// below treats that value as the start of the first run.
			cal.setTimeInMillis(monatsWerteDatum[0]);
			double monatsSumme = 0;

			int yyAlt = cal.get(Calendar.YEAR);
			int mmAlt = cal.get(Calendar.MONTH) + 1;

			// Slots are indexed per year by anzahlJahre and stay null when that year has no values
			// for the month. There are never more years than values, so anzahlMonatswerte is a
			// sufficient size.
			final Double[] monatsMittelWerte = new Double[anzahlMonatswerte];
			final Double[] folgemonatsMittelWerte = new Double[anzahlMonatswerte];
			final long[] monatsMittelWerteJahr = new long[anzahlMonatswerte];

			int anzahlJahre = 0;
			int anzahlWerteProJahr = 0;

			// The loop walks runs of equal year and month. When a run ends, its mean goes into
			// monatsMittelWerte or folgemonatsMittelWerte according to its month, and the current
			// value starts the next run. A change of year records the finished year and advances
			// anzahlJahre. Example with month 3: March 4 and 6, then April 5 in one year, then
			// March 8 in the next, give means 5 and 5 for the first year and leave 8 open.
			for (j = 0; j < anzahl; j++)
			{
				cal.setTimeInMillis(monatsWerteDatum[j]);
				final int mm = cal.get(Calendar.MONTH) + 1;
				final int yy = cal.get(Calendar.YEAR);
				if ((yy == yyAlt) && mm == mmAlt)
				{
					anzahlWerteProJahr++;
					monatsSumme += monatsWerte[j];
				}
				else
				// neuer Monat oder neues Jahr:
				{
					if (mmAlt == monat)
					{
						if (anzahlWerteProJahr == 0)
						{
							monatsMittelWerte[anzahlJahre] = null;
						}
						else
						{
							monatsMittelWerte[anzahlJahre] = monatsSumme / anzahlWerteProJahr;
						}
						anzahlWerteProJahr = 1;
						monatsSumme = monatsWerte[j];
					}
					else
					{
						if (anzahlWerteProJahr == 0)
						{
							folgemonatsMittelWerte[anzahlJahre] = null;
						}
						else
						{
							folgemonatsMittelWerte[anzahlJahre] = monatsSumme / anzahlWerteProJahr;
						}
						anzahlWerteProJahr = 1;
						monatsSumme = monatsWerte[j];
					}

					mmAlt = mm;

					// neues Jahr:
					if (yy != yyAlt)
					{
						monatsMittelWerteJahr[anzahlJahre] = yyAlt;
						yyAlt = yy;
						anzahlJahre++;
					}
				}
			}

			// This closes the last open run, which the loop only handles on a change. In the
			// example above it stores 8 as the second year's month mean, and anzahlJahre becomes
			// 2.
			monatsMittelWerteJahr[anzahlJahre] = yyAlt;
			if (mmAlt == monat)
			{
				if (anzahlWerteProJahr == 0)
				{
					monatsMittelWerte[anzahlJahre] = null;
				}
				else
				{
					monatsMittelWerte[anzahlJahre] = monatsSumme / anzahlWerteProJahr;
				}
			}
			else
			{
				if (anzahlWerteProJahr == 0)
				{
					folgemonatsMittelWerte[anzahlJahre] = null;
				}
				else
				{
					folgemonatsMittelWerte[anzahlJahre] = monatsSumme / anzahlWerteProJahr;
				}
			}

			anzahlJahre++;

			// Statistische Auswertung:

			final StatistikUtility.Quantil mittelwert = new StatistikUtility.Quantil(monatsMittelWerte, anzahlJahre);

			// The banding works like the week forecast but on yearly means, with wider,
			// overlapping windows: 0 to 0.4, 0.1 to 0.7, 0.3 to 0.9 and 0.6 to 1.
			if (messwertAktuell < mittelwert.getQuantil(0.1))
			{
				untergrenze = mittelwert.getQuantil(0);
				obergrenze = mittelwert.getQuantil(0.4);
			}
			else if (messwertAktuell >= mittelwert.getQuantil(0.1) && messwertAktuell < mittelwert.getQuantil(0.5))
			{
				untergrenze = mittelwert.getQuantil(0.1);
				obergrenze = mittelwert.getQuantil(0.7);
			}
			else if (messwertAktuell >= mittelwert.getQuantil(0.5) && messwertAktuell < mittelwert.getQuantil(0.9))
			{
				untergrenze = mittelwert.getQuantil(0.3);
				obergrenze = mittelwert.getQuantil(0.9);
			}
			else
			{
				untergrenze = mittelwert.getQuantil(0.6);
				obergrenze = mittelwert.getQuantil(1);
			}

			int l = 0;
			final double[] relevanteDifferenzen = new double[anzahlJahre];

			// Every year with both means is used for a difference.
			for (int i = 0; i < anzahlJahre; i++)
			{
				// Years missing either mean are skipped; in the example the second year has no
				// April mean.
				if (monatsMittelWerte[i] == null || folgemonatsMittelWerte[i] == null)
				{
					continue;
				}
				// The upper bound is exclusive here, unlike the inclusive week check, so a mean
				// equal to obergrenze is not used. In the example, if 5 lies in the band, the
				// first year contributes 5 - 5 = 0.
				if (monatsMittelWerte[i] >= untergrenze && monatsMittelWerte[i] < obergrenze)
				{
					relevanteDifferenzen[l] = folgemonatsMittelWerte[i] - monatsMittelWerte[i];
					l++;
				}
			}

			if (l == 0)
			{
				// Keine relevanten Differenzen: der aktuelle Messwert dient als Prognose.
				progMonatNiedrig = messwertAktuell;
				progMonatHoch = messwertAktuell;
			}
			else
			{
				// The month band adds the 0.1 and 0.9 values of the differences to the current
				// value; for example, current 10 with -1 and 2 gives 9 to 12.
				final StatistikUtility.Quantil diff = new StatistikUtility.Quantil(relevanteDifferenzen, l);

				progMonatNiedrig = messwertAktuell + diff.getQuantil(0.1);
				progMonatHoch = messwertAktuell + diff.getQuantil(0.9);
			}
		}
	}

	/**
	 * Berechnet die Prognosedaten.
	 *
	 * @param messdatum
	 *            - Messzeitpunkte
	 * @param messwerte
	 *            - gemessene Werte (gleiche Anzahl wie messdatum)
	 */
	public MesswertPrognose(final long[] messdatum, final double[] messwerte)
	{
		// The last index comes from messdatum here, while the nested classes use messwerte.length,
		// so both arrays need the same, non-zero length.
		final int lastIndex = messdatum.length - 1;
		mLastDate = new Date(messdatum[lastIndex]);
		mLastValue = messwerte[lastIndex];

		// The two forecasts are independent and only read the arrays.
		wProg = new WochenPrognose(messdatum, messwerte);
		mProg = new MonatsPrognose(messdatum, messwerte);
	}

	public Date getLastMessdatum()
	{
		return mLastDate;
	}

	public double getLastMesswert()
	{
		return mLastValue;
	}

	/**
	 * The Number getters return whatever the nested constructors left, which is null where nothing
	 * was assigned.
	 */
	public Number getProg1WocheNiedrig()
	{
		return wProg.progW1Niedrig;
	}

	public Number getProg1WocheHoch()
	{
		return wProg.progW1Hoch;
	}

	public Number getProg2WocheNiedrig()
	{
		return wProg.progW2Niedrig;
	}

	public Number getProg2WocheHoch()
	{
		return wProg.progW2Hoch;
	}

	public Number getProgMonatNiedrig()
	{
		return mProg.progMonatNiedrig;
	}

	public Number getProgMonatHoch()
	{
		return mProg.progMonatHoch;
	}
}
