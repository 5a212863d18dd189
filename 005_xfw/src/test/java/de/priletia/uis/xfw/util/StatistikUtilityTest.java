package de.priletia.uis.xfw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class StatistikUtilityTest {

	@Test
	void percentilesOfTheExampleData() {
		// the data of the main method: 7 down to 1
		final StatistikUtility.Quantil quantil = new StatistikUtility.Quantil(Arrays.asList(7., 6., 5., 4., 3., 2., 1.));
		assertEquals(6.4, quantil.getQuantil(0.9), 1e-9);
		assertEquals(2.2, quantil.getQuantil(0.2), 1e-9);
		assertEquals(7.0, quantil.getQuantil(1.0), 1e-9);
		assertEquals(7.0, quantil.getQuantilNoInterpolation(0.9), 1e-9);
		assertEquals(4.0, quantil.getQuantilNoInterpolation(0.5), 1e-9);
		assertEquals(1.0, quantil.getQuantilNoInterpolation(0.0), 1e-9);
		assertEquals(4.0, StatistikUtility.median(new double[] { 7, 6, 5, 4, 3, 2, 1 }), 1e-9);
	}

	@Test
	void evenCountsAndMissingValues() {
		// n*p integral: mean of the two neighbours; null values are left out
		final StatistikUtility.Quantil quantil = new StatistikUtility.Quantil(Arrays.asList(4, null, 1, 3, 2));
		assertEquals(2.5, quantil.getQuantilNoInterpolation(0.5), 1e-9);
		assertEquals(2.5, quantil.getQuantil(0.5), 1e-9);
		assertEquals(2.5, StatistikUtility.median(new double[] { 4, 1, 3, 2 }), 1e-9);
	}

	@Test
	void twoObservationsWithoutPerfectTrendAreNotSignificant() {
		// n-2 leaves no degrees of freedom for the t distribution
		assertFalse(StatistikUtility.signifikanzTest(2, 0.05, 0.99));
	}

	@Test
	void flatSeriesShowNoSignificantTrend() {
		// equal y values, and equal x values
		final Number[] tage = { 1, 2, 3, 4, 5 };
		final Number[] werte = { 4, 4, 4, 4, 4 };
		assertFalse(new StatistikUtility.Trend(tage, werte).signifikanzTest(0.05));
		assertFalse(new StatistikUtility.Trend(werte, tage).signifikanzTest(0.05));
	}

	@Test
	void dbfExportWritesDecimalsAndDatesInTheirFieldForm() throws Exception {
		final Date tag = new GregorianCalendar(2024, Calendar.JANUARY, 15).getTime();
		final DefaultTableModel model = new DefaultTableModel(new Object[][] { { 12.345, tag }, { 1.5, null } },
				new Object[] { "WERT", "DATUM" }) {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int column) {
				return column == 0 ? Double.class : Date.class;
			}
		};
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DbfExport().writeDBaseFile(model, out);
		final byte[] dbf = out.toByteArray();
		// the field descriptors follow the 32-byte file header: type at 11, width at 16, decimals at 17
		assertEquals('F', dbf[32 + 11]);
		assertEquals(6, dbf[32 + 16]);
		assertEquals(3, dbf[32 + 17]);
		assertEquals('D', dbf[64 + 11]);
		assertEquals(8, dbf[64 + 16]);
		// the first record follows the 97-byte header, led by its marker byte
		assertEquals(" 12.34520240115", new String(dbf, 97, 15, StandardCharsets.US_ASCII));
	}
}
