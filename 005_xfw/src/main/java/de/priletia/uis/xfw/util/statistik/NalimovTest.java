package de.priletia.uis.xfw.util.statistik;

import de.priletia.uis.xfw.util.StatistikUtility;

/**
 * Implementiert den Nalimov-Test zur Suche nach Ausreissern. Die Tabellen <code>mValuesAlpha0_05</code>, ... enthalten die
 * kritischen Nalimov-Werte je Freiheitsgrad. Die Berechnung der Freiheitsgrade erfolgt aus der Stichprobenanzahl minus zwei,
 * da bereits zwei Parameter ermittelt wurden. Bleiben bei einem iterativen Test weniger als drei Werte uebrig, wird nicht
 * weitergerechnet.
 */
public class NalimovTest {
	/** Minimale Anzahl Werte. */
	public static final int MIN_NUMBER_VALUES = 3;

	/** Bezeichnet unendlich als Wertbereich. */
	private static final int INFINIT = 1000000;

	/** Legt fest, ob es sich um Residuen handelt. */
	private final boolean mResiduen;

	/** Legt fest, ob je Durchlauf nur der extremste Wert getestet werden soll. */
	private final boolean mCheckSingle;

	/** Enthält die Y-Werte, die überprüft werden sollen. */
	private double[] mYValues;

	/** Enthält die X-Werte, die überprüft werden sollen. */
	private double[] mXValues;

	/** Enthält die Werte, die überprüft werden sollen. */
	private double[] mValues;

	/** Enthält den Mittelwert der Werte. */
	private double mMittelwert;

	/** Enthält die Standardabweichung der Werte. */
	private double mStandardabweichung;

	/** Enthält den Nalimov-Faktor für die Werte. */
	private double mFaktor;

	/** Enthält den booleschen Wert, ob iterativ vorgegangen werden soll. */
	private boolean mIterativ;

	/** Enthält die Tabelle mit den Nalimov-Werten für Signifikanzniveau 0.05. */
	private final ValueTable[] mValuesAlpha0_05 = { new ValueTable(1, 1, new double[] { 1.409, 1.645, 1.757, 1.814, 1.848, 1.870,
			1.885, 1.895, 1.903, 1.910, 1.916, 1.920, 1.923, 1.926, 1.928, 1.931, 1.933, 1.935, 1.936 }), //
			new ValueTable(20, 5, new double[] { 1.937, 1.942, 1.945, 1.948, 1.949, 1.950, 1.951 }), //
			new ValueTable(50, 50, new double[] { 1.951, 1.956 }), //
			new ValueTable(100, 100, new double[] { 1.956, 1.958, 1.958, 1.959, 1.959, 1.959, 1.959, 1.959 }), //
			new ValueTable(800, INFINIT - 800, new double[] { 1.959, 1.960 }) };

	/** Enthält die Tabelle mit den Nalimov-Werten für Signifikanzniveau 0.01. */
	private final ValueTable[] mValuesAlpha0_01 = { new ValueTable(1, 1, new double[] { 1.414, 1.715, 1.918, 2.051, 2.142,
			2.208, 2.256, 2.294, 2.324, 2.348, 2.368, 2.385, 2.399, 2.412, 2.423, 2.432, 2.440, 2.447, 2.454 }), //
			new ValueTable(20, 5, new double[] { 2.460, 2.483, 2.498, 2.509, 2.518, 2.524, 2.529 }), //
			new ValueTable(50, 50, new double[] { 2.529, 2.553 }), //
			new ValueTable(100, 100, new double[] { 2.553, 2.564, 2.566, 2.568, 2.570, 2.571, 2.572, 2.573 }), //
			new ValueTable(800, INFINIT - 800, new double[] { 2.573, 2.576 }) };

	/** Enthält die Tabelle mit den Nalimov-Werten für Signifikanzniveau 0.001. */
	private final ValueTable[] mValuesAlpha0_001 = {
			new ValueTable(1, 1, new double[] { 1.414, 1.730, 1.982, 2.178, 2.329, 2.447, 2.540, 2.616, 2.678, 2.730, 2.774,
					2.812, 2.845, 2.874, 2.899, 2.921, 2.941, 2.959, 2.975 }), //
			new ValueTable(20, 5, new double[] { 2.990, 3.047, 3.085, 3.113, 3.134, 3.152, 3.166 }), //
			new ValueTable(50, 50, new double[] { 3.166, 3.227 }), //
			new ValueTable(100, 100, new double[] { 3.227, 3.265, 3.271, 3.275, 3.279, 3.281, 3.283, 3.285 }), //
			new ValueTable(800, INFINIT - 800, new double[] { 3.285, 3.291 }) };

	/** Erzeugt eine neue Instanz mit Residuen=false. */
	public NalimovTest() {
		this(false);
	}

	/**
	 * Erzeugt eine neue Instanz.
	 * 
	 * @param optResiduen
	 *            legt fest, ob die Werte Residuen sind
	 */
	public NalimovTest(final boolean optResiduen) {
		super();
		mResiduen = optResiduen;
		// Residual mode also switches to testing only the most extreme value per pass.
		mCheckSingle = optResiduen;
	}

	/** Liefert true, wenn iterativ vorgegangen werden soll. */
	public final boolean isIterativ() {
		return mIterativ;
	}

	/**
	 * Setzt, ob iterativ vorgegangen werden soll (standardmäßig ist dies nicht der Fall).
	 * 
	 * @param iterativ
	 *            der boolesche Wert, ob iterativ vorgegangen werden soll
	 */
	public final void setIterativ(final boolean iterativ) {
		mIterativ = iterativ;
	}

	/**
	 * Liefert das Residuen-Attribut der NalimovTest-Instanz.
	 * 
	 * @see #NalimovTest(boolean)
	 */
	public final boolean isResiduen() {
		return mResiduen;
	}

	/**
	 * Setzt das Daten-Array auf die übergebenen Werte. Dabei wird überprüft, ob das Array nicht zu kurz ist.
	 * 
	 * @param values
	 *            die zu prüfenden Werte
	 * @throws IllegalArgumentException
	 *             wenn das Array zu kurz ist oder wenn die Residuen-Eigenschaft gesetzt ist
	 * 
	 * @see NalimovTest#MIN_NUMBER_VALUES
	 */
	public void setValues(final double[] values) throws IllegalArgumentException {
		// Residuals need X values, so the single-array form is refused in residual mode.
		if (isResiduen()) {
			throw new IllegalArgumentException("Nalimov-Test: keine X-Werte gesetzt");
		} else {
			mValues = values;
			if (values.length < MIN_NUMBER_VALUES) {
				throw new IllegalArgumentException("Nalimov-Test: zu wenige Werte: " + values.length);
			}
			initDerivedValues();
		}
	}

	/**
	 * Setzt die X- und Y-Werte. Bei gesetzter Residuen-Eigenschaft werden die Residuen geprüft, sonst nur die Y-Werte. Dabei
	 * wird überprüft, ob das Array nicht zu kurz ist.
	 * 
	 * @param xValues
	 *            X-Werte
	 * @param yValues
	 *            Y-Werte
	 * @throws IllegalArgumentException
	 *             wenn es zu wenige Werte gibt oder die Anzahl der X- und Y-Werte unterschiedlich ist
	 * 
	 * @see NalimovTest#MIN_NUMBER_VALUES
	 */
	public void setValues(final double[] xValues, final double[] yValues) throws IllegalArgumentException {
		if (!isResiduen()) {
			// Outside residual mode the X values are ignored and not checked against the Y length.
			setValues(yValues);
		} else if (yValues.length < MIN_NUMBER_VALUES) {
			throw new IllegalArgumentException("Nalimov-Test: zu wenige Werte: " + yValues.length);
		} else if (xValues.length != yValues.length) {
			throw new IllegalArgumentException("Nalimov-Test: Anzahl x- und y-Werte unterschiedlich: " + xValues.length + "!="
					+ yValues.length);
		} else {
			mXValues = xValues;
			mYValues = yValues;
			// The test runs on the residuals, but the raw X and Y values are kept so that iterate
			// can recompute residuals from the remaining pairs.
			mValues = StatistikUtility.residuen(xValues, yValues);
			initDerivedValues();
		}
	}

	/** Initialisiert den Mittelwert, die Standardabweichung und den Nalimov-Faktor. */
	private void initDerivedValues() {
		mMittelwert = StatistikUtility.mittelwert(mValues);
		mStandardabweichung = StatistikUtility.standardabweichung(mValues);
		// This is the correction factor sqrt(n/(n-1)); for the 23 values in main it is
		// sqrt(23/22), about 1.022.
		mFaktor = Math.sqrt(((double) mValues.length) / (mValues.length - 1));
	}

	/**
	 * Führt den Test durch und markiert die Ausreisser-Werte.
	 * 
	 * @param alpha
	 *            Signifikanzniveau
	 * @return Feld für jeden Wert, ob es ein Ausreisserwert ist
	 * @throws IllegalArgumentException
	 *             wenn das Signifikanzniveau nicht unterstützt wird
	 */
	public boolean[] getResult(final double alpha) throws IllegalArgumentException {
		// setValues must have run first. df = n - 2 selects the critical value, so n = 23 gives df
		// 21.
		final double qcrit = getQCrit(mValues.length, alpha);
		final boolean[] result = new boolean[mValues.length];

		int ausreisser = 0;
		if (mCheckSingle) {
			final int pos = getIndexOfExtremeValue(mValues);
			// Only the value with the largest absolute size is tested, which need not be the one
			// farthest from the mean.
			final double q = (Math.abs((mValues[pos] - mMittelwert) / mStandardabweichung) * mFaktor);
			if (q > qcrit) {
				result[pos] = true;
				ausreisser++;
			}
		} else {
			for (int i = 0; i < result.length; i++) {
				final double q = (Math.abs((mValues[i] - mMittelwert) / mStandardabweichung) * mFaktor);
				if (q > qcrit) {
					result[i] = true;
					ausreisser++;
				}
			}
		}
		if (isIterativ()) {
			// Flags from the first pass stay set; iterate only adds further ones.
			iterate(result, alpha, ausreisser);
		}
		return result;
	}

	/**
	 * Ermittelt den Index des betragsmäßig größten Wertes.
	 * 
	 * @return Index des extremsten Wertes
	 */
	private static int getIndexOfExtremeValue(final double[] values) {
		// Because of pos < 0, the first element becomes the start value even if its absolute value
		// is NaN. Ties keep the earlier index, and an empty array returns -1.
		int pos = -1;
		double max = 0.;
		for (int i = 0; i < values.length; i++) {
			final double val = Math.abs(values[i]);
			if ((pos < 0) || (val > max)) {
				max = val;
				pos = i;
			}
		}
		return pos;
	}

	/**
	 * Führt den Test auf den verbleibenden Werten so lange erneut durch, bis keine weiteren Ausreisser gefunden werden.
	 * 
	 * @param result
	 *            das Feld, welcher Wert ein Ausreisserwert ist
	 * @param alpha
	 *            Signifikanzniveau
	 * @param ausreisser
	 *            Anzahl gefundener Ausreisser
	 */
	private void iterate(final boolean[] result, final double alpha, int ausreisser) {
		// The loop ends once a pass finds no new outlier or fewer than three values remain, the
		// minimum for a critical value.
		int restNumber = result.length - ausreisser;
		while ((ausreisser > 0) && (restNumber >= MIN_NUMBER_VALUES)) {
			// restPos maps each index of the reduced arrays back to its position in result.
			final int[] restPos = new int[restNumber];
			final double[] restValues;
			if (isResiduen()) {
				final double[] restX = new double[restNumber];
				final double[] restY = new double[restNumber];

				int index = 0;
				for (int i = 0; i < result.length; i++) {
					if (!result[i]) {
						restPos[index] = i;
						restX[index] = mXValues[i];
						restY[index] = mYValues[i];
						index++;
					}
				}
				// Residuals are recomputed from the remaining pairs instead of reusing those of
				// the full sample.
				restValues = StatistikUtility.residuen(restX, restY);
			} else {
				restValues = new double[restNumber];
				int index = 0;
				for (int i = 0; i < result.length; i++) {
					if (!result[i]) {
						restPos[index] = i;
						restValues[index] = mValues[i];
						index++;
					}
				}
			}

			// Mean, deviation and factor are recomputed for the reduced sample; with 22 remaining
			// values the factor becomes sqrt(22/21).
			final double mittelwert = StatistikUtility.mittelwert(restValues);
			final double standardabweichung = StatistikUtility.standardabweichung(restValues);
			final double faktor = Math.sqrt(((double) restNumber) / (restNumber - 1));
			final double qcrit = getQCrit(restNumber, alpha);
			ausreisser = 0;
			if (mCheckSingle) {
				final int pos = getIndexOfExtremeValue(restValues);
				final double q = (Math.abs((restValues[pos] - mittelwert) / standardabweichung) * faktor);
				if (q > qcrit) {
					result[restPos[pos]] = true;
					ausreisser++;
				}
			} else {
				for (int i = 0; i < restValues.length; i++) {
					final double q = (Math.abs((restValues[i] - mittelwert) / standardabweichung) * faktor);
					if (q > qcrit) {
						result[restPos[i]] = true;
						ausreisser++;
					}
				}
			}

			// Values flagged in this pass leave the sample for the next one.
			restNumber -= ausreisser;
		}
	}

	/**
	 * Liefert die Werte-Tabelle für das Signifikanzniveau.
	 * 
	 * @param alpha
	 *            Signifikanzniveau
	 * @return Werte-Tabelle für das Signifikanzniveau
	 * @throws IllegalArgumentException
	 *             wenn das Signifikanzniveau nicht unterstützt wird
	 */
	private ValueTable[] getAlphaValues(final double alpha) throws IllegalArgumentException {
		// These are exact == matches, as in MannKendallTest; the supported levels here are 0.05,
		// 0.01 and 0.001, not 0.1.
		if (alpha == 0.05) {
			return mValuesAlpha0_05;
		} else if (alpha == 0.01) {
			return mValuesAlpha0_01;
		} else if (alpha == 0.001) {
			return mValuesAlpha0_001;
		} else {
			throw new IllegalArgumentException("Nalimov-Test: Signifikanzniveau " + alpha + " wird nicht unterstützt.");
		}
	}

	/**
	 * Liefert den kritischen Nalimov-Wert für die Anzahl Werte und das Signifikanzniveau.
	 * 
	 * @param n
	 *            Anzahl Werte
	 * @param alpha
	 *            Signifikanzniveau
	 * @return Q-Kritisch-Wert
	 * @throws IllegalArgumentException
	 *             wenn das Signifikanzniveau nicht unterstützt wird oder es zu wenige Werte gibt
	 */
	private double getQCrit(final int n, final double alpha) throws IllegalArgumentException {
		// Two degrees of freedom are taken off for the parameters already estimated, as the class
		// description states; n = 3 gives df 1.
		final int df = n - 2;

		final ValueTable[] values = getAlphaValues(alpha);

		// A df below the first table's mMinPos is rejected.
		if (df < values[0].mMinPos) {
			throw new IllegalArgumentException("Nalimov-Test: zu wenige Werte: " + n);
		}
		// Tables are checked in order, and the first whose mMaxPos reaches df supplies the value,
		// so the arrays must stay in ascending order.
		for (final ValueTable table : values) {
			if (df <= table.mMaxPos) {
				return table.getValue(df);
			}
		}

		// A df above every table's mMaxPos falls back to the entry at the last table's mMaxPos.
		final ValueTable lastTable = values[values.length - 1];
		return lastTable.getValue(lastTable.mMaxPos);
	}

	/**
	 * Ermittelt mit dem iterativen Nalimov-Test die Ausreisser einer fest vorgegebenen Wertefolge und gibt sie aus.
	 * 
	 * @param args
	 *            Kommandozeilen-Argumente
	 */
	public static void main(final String[] args) throws Exception {
		final double alpha = 0.01;

		final NalimovTest test = new NalimovTest();
		test.setIterativ(true);
		final double[] values = { 125d, 136d, 119d, 104d, 91.3d, 84.5d, 78.1d, 72.1d, 72.5d, 69d, 78.7d, 73.9d, 63.1d, 64.4d,
				60.8d, 75.4d, 67.5d, 81.7d, 62.3d, 61.6d, 61.8d, 59.8d, 61.3d, };

		test.setValues(values);
		final boolean[] result = test.getResult(0.01);
		for (int i = 0; i < result.length; i++) {
			final String erg = (result[i] ? "Ausreisser" : "");
			System.out.println(values[i] + "  " + erg);
		} /* ENDE for i */
	}
}
