package de.priletia.uis.xfw.util.statistik;

/**
 * Implementiert einen Mann-Kendall-Test auf eine Folge von Werten.
 */
public class MannKendallTest {

	/** Minimale Anzahl Werte. */
	public static final int MIN_NUMBER_VALUES = 5;

	/** Maximale Anzahl Werte. */
	public static final int MAX_NUMBER_VALUES = 10;

	/** Enthält die Werte, die überprüft werden sollen. */
	private double[] mValues;

	/** Ergebnis des MannKendall-Tests. */
	private int mS;

	/** Grenzwerte für Signifikanztest alpha 0.05, je Anzahl Werte ab MIN_NUMBER_VALUES. */
	private final int[] mS_0_05 = { 8, 10, 12, 15, 17, 20 };

	/** Grenzwerte für Signifikanztest alpha 0.1, je Anzahl Werte ab MIN_NUMBER_VALUES. */
	private final int[] mS_0_1 = { 7, 9, 10, 11, 14, 16 };

	/** Grenzwerte für Signifikanztest alpha 0.01, je Anzahl Werte ab MIN_NUMBER_VALUES. */
	private final int[] mS_0_01 = { 10, 13, 16, 19, 23, 26 };

	/** Erzeugt eine neue Instanz. */
	public MannKendallTest() {
		super();
	}

	/**
	 * Setzt das Daten-Array auf die übergebenen Werte. Dabei wird überprüft, ob das Array nicht zu kurz oder zu lang ist.
	 * 
	 * @param values
	 *            die zu prüfenden Werte
	 * @throws IllegalArgumentException
	 *             wenn das Array zu kurz oder zu lang ist
	 * 
	 * @see MannKendallTest#MIN_NUMBER_VALUES
	 * @see MannKendallTest#MAX_NUMBER_VALUES
	 */
	public void setValues(final double[] values) throws IllegalArgumentException {
		mValues = values;
		if (values.length < MIN_NUMBER_VALUES) {
			throw new IllegalArgumentException("Mann-Kendall-Test: zu wenige Werte: " + values.length);
		} else if (values.length > MAX_NUMBER_VALUES) {
			throw new IllegalArgumentException("Mann-Kendall-Test: zu viele Werte: " + values.length);
		} else {
			calculate();
		}
	}

	/** Liefert die Teststatistik S (Anzahl Anstiege minus Anzahl Abfälle über alle Wertepaare). */
	public int getS() {
		return mS;
	}

	/** Führt die Berechnung durch. */
	private void calculate() {
		// Every pair i < j is compared once, so n values give n(n-1)/2 pairs, 45 for n = 10. Ties
		// add nothing. Example: {100, 50, 85, 75, 50} yields S = -5.
		int s = 0;
		for (int i = 0; i < mValues.length - 1; i++) {
			final double d = mValues[i];
			for (int j = i + 1; j < mValues.length; j++) {
				final double dn = mValues[j];
				if (d > dn) {
					s--;
				} else if (d < dn) {
					s++;
				}
			}
		}
		mS = s;
	}

	/**
	 * Führt den Signifikanztest auf den Werten durch.
	 * 
	 * @param alpha
	 *            Signifikanzniveau
	 * @return true, wenn der Wert signifikant ist
	 * @throws IllegalArgumentException
	 *             wenn das Signifikanzniveau nicht unterstützt wird
	 */
	public boolean signifikanzTest(final double alpha) {
		final int[] s;

		// alpha is matched with ==, so only the exact literals 0.05, 0.1 and 0.01 are accepted; a
		// computed value that differs in the last bit throws.
		if (alpha == 0.05) {
			s = mS_0_05;
		} else if (alpha == 0.1) {
			s = mS_0_1;
		} else if (alpha == 0.01) {
			s = mS_0_01;
		} else {
			throw new IllegalArgumentException("Mann-Kendall-Test: Signifikanzniveau " + alpha + " wird nicht unterstützt.");
		}

		// setValues must have run first. The tables are indexed by n - 5, one entry for each n
		// from 5 to 10. Example: the second series in main has n = 6 and S = 12; at 0.05 the limit
		// is 10, so it is significant, while at 0.01 the limit of 13 is not reached.
		return Math.abs(mS) >= s[mValues.length - MIN_NUMBER_VALUES];
	}

	/**
	 * Berechnet S für zwei fest vorgegebene Wertefolgen und gibt es aus.
	 * 
	 * @param args
	 *            Kommandozeilen-Argumente
	 */
	public static void main(final String[] args) throws Exception {
		final MannKendallTest test = new MannKendallTest();
		test.setValues(new double[] { 100., 50., 85., 75., 50. });
		System.out.println("S: " + test.getS());

		test.setValues(new double[] { 13.3, 14.8, 15.2, 16.8, 15.2, 18.9 });
		System.out.println("S: " + test.getS());
	}
}
