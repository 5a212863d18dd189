package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.util.FWFormatDouble;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.apache.commons.math3.distribution.TDistribution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Statistische Berechnungen
 */
public final class StatistikUtility 
{
	private static final Logger logger = LoggerFactory.getLogger(StatistikUtility.class);

	/**
	 * Anzahl der erzeugten Referenzwerte in einer Zeitreihe
	 */
	private static final int ANZAHLWERTE = 7;
	 
	/**
	 * Standard-Signifikanzniveau
	 */
	private static final double DEFSIGNIVEAU = 0.075;
	
	
	/**
	 * Maximum ermitteln
	 * @param val double-Array mit Werten
	 * @return Maximum, Double.NaN, wenn das Array keine Elemente enthält
	 */
	public static double maximum(double[] val) {
		// For an empty array the result is NaN rather than an exception; the same holds for
		// minimum and mittelwert.
		if (val.length == 0) return Double.NaN;
		double result = val[0];
		for (int i = 1; i < val.length; ++i)
			result = result > val[i] ? result : val[i];
		return result;
	}
	
	/**
	 * Minimum ermitteln
	 * @param val double-Array mit Werten
	 * @return Minimum, Double.NaN, wenn das Array keine Elemente enthält
	 */
	public static double minimum(double[] val) {
		if (val.length == 0) return Double.NaN;
		double result = val[0];
		for (int i = 1; i < val.length; ++i)
			result = result < val[i] ? result : val[i];
		return result;
	}
	
	/**
	 * @param val Array, das Werte enthält
	 * @return Median der Werte (Mitte zwischen dem unteren und dem oberen Medianwert)
	 *         Double.NaN, wenn das Array keine Elemente enthält
	 */
	public static double median(double[] val) {
		// Sonderfälle Array leer bzw. nur ein Element
		if (val.length == 0) return Double.NaN;
		if (val.length == 1) return val[0];
		
		// double[]-Array auf jeden Fall sortieren
		double[] valSorted = new double[val.length];
		System.arraycopy(val,0,valSorted,0,val.length);
		// Sorting a copy leaves the caller's array unchanged.
		java.util.Arrays.sort(valSorted);
		
		// die Mitte ist immer bei 0.5 * (valSorted.length - 1) zwischen der Position 0 und valSorted.length-1
		double mitte = (valSorted.length - 1) * 0.5;
		// Mitte schneiden -> Position im Array!
		
		int mitteInt = (int)mitte;
		// For length of 2 or more, mitteInt is always below length-1, so this branch never runs;
		// with 4 values, mitte is 1.5, which gives 0.5*v[1]+0.5*v[2].
		if (mitteInt >= valSorted.length-1) 
			// nicht interpolieren, max. Wert als Median!
			return valSorted[valSorted.length-1];
		else {
            // Interpolieren!
            double fraction = mitte - mitteInt;
            return (1.0 - fraction) * valSorted[mitteInt] 
                   + fraction * valSorted[mitteInt + 1];
		}
	}
	
	/**
	 * Mittelwert der Werte im Array val ermitteln
	 * @param val Array mit Werten
	 * @return Mittelwert der Werte, Double.NaN, wenn das Array keine Elemente enthält
	 */
	public static double mittelwert(double[] val) {
		if (val.length == 0) return Double.NaN;
		double sum = 0.0;
		for (double element : val) sum += element;
		return sum / (double)val.length;
	}
	
	/**
	 * Standardabweichung der Werte in val ermitteln
	 * @param val Array mit Werten
	 * @return Standardabweichung, Double.NaN, wenn das Array weniger als zwei Elemente enthält
	 */
	public static double standardabweichung(double[] val) {
		return Math.sqrt(varianz(val));
	}
	
	/**
	 * Varianz ermitteln
	 * @param val Array mit Werten
	 * @return Varianz, Double.NaN, wenn das Array weniger als zwei Elemente enthält
	 */
	public static double varianz(double[] val) {
		if (val.length < 2) return Double.NaN;
		double mittel = 0.0;
		for (double element : val) mittel += element;
		mittel /= val.length;
		double sum = 0.0;
		for (double element : val) {
			double x = element - mittel;
			sum += x * x;
		}
		// Dividing by n-1 gives the sample variance; values {1,2,3} give 1.0.
		return sum / (double)(val.length - 1);
	}
	
	/**
	 * Trendgerade bestimmen
	 * @param xVal x-Werte
	 * @param yVal y-Werte
	 * @return b (Index 0) und m (Index 1) für f(x)=m*x+b
	 */
	public static double[] trend(double[] xVal, double[] yVal) {
		if (xVal.length != yVal.length) throw new IllegalArgumentException("number of x and y values are not equal");
		double sumX = 0.0;
		double sumY = 0.0;
		double sumXY = 0.0;
		double sumXX = 0.0;
		for (int i = 0; i < xVal.length; ++i) {
			sumX += xVal[i];
			sumY += yVal[i]; 
			sumXY += xVal[i] * yVal[i];
			sumXX += xVal[i] * xVal[i];
		}
		double[] result = new double[2];
		double divisor = xVal.length * sumXX - sumX * sumX;
		// If all x values are equal, the divisor is 0 and the result is a horizontal line through
		// the mean of y.
		if (divisor == 0.0) { // parallele Trendgerade!
			result[0] = sumY / xVal.length;
			result[1] = 0.0;	
		}
		else {
			result[0] = (sumY * sumXX - sumX * sumXY) / divisor;
			result[1] = (xVal.length * sumXY - sumX * sumY) / divisor;
		}
		return result;
	}
	
	/**
	 * Residuen bestimmen
	 * @param xVal x-Werte
	 * @param yVal y-Werte
	 * @return double-Array der Residuen = beobachtete Werte - Trendwerte 
	 */
	public static double[] residuen(double[] xVal, double[] yVal) {
		double[] trend = trend(xVal, yVal);
		double[] result = new double[yVal.length];
		double steigung = trend[1]; // m
		double anfangswert = trend[0]; // b
		for (int i = 0; i < yVal.length; ++i)
			// Residuen = Wert - Trendwert
			result[i] = yVal[i] - anfangswert  - steigung * xVal[i];
		return result;
	}
	
	/**
	 * Berechnen, ob ein Trend vorliegt
	 * @param n Anzahl der Beobachtungen
	 * @param alpha Signifikanzniveau, z.B. 0.05 für 5 %-Niveau
	 * @param k Trendkoeffizient (-1 <= k <= 1)
	 * @return ob ein Trend vorliegt; false, wenn n<2 oder |k|>1
	 */
	public static boolean signifikanzTest(double n, double alpha, double k) {
		k = Math.abs(k);
		
		// Sonderfälle
		if ((n < 2.0) || (k > 1.0))
			return false;
		if (k == 1.0) 
			return true; // perfekter Trend
		if (n <= 2.0)
			return false; // keine Freiheitsgrade

		// Test statistic t = k*sqrt((n-2)/(1-k²)); for k=0.897, n=6 this is about 4.06.
		double t = k * Math.sqrt((n-2) / (1.0 - k*k));
		// The degrees of freedom are n-2.
		TDistribution tDist = new TDistribution(null, n-2);
		// The critical value is two-sided, at quantile 1 - alpha/2.
		double tv = tDist.inverseCumulativeProbability(1 - alpha /2 );
		if (logger.isDebugEnabled()) logger.debug("k = " + k + ", t = " + t + "  tv = " + tv);
		return Math.abs(t) > tv;
	}
	
	
	/**
	 * Quantiles of a sorted copy of the data that is made once at construction.
	 */
	public static final class Quantil 
	{
		private double[] mData;
		
		/**
		 * Quantile der ersten numberValues Daten bestimmen
		 * @param values Daten 
		 * @param numberValues Anzahl
		 */
		public Quantil(double values[], int numberValues) {
			setData(values, numberValues);
		}

		public Quantil(Double values[], int numberValues) {
			setData(values, numberValues);
		}
		
		/**
		 * Quantile aller Daten in values bestimmen
		 * @param values double-Array der Daten
		 */
		public Quantil(double values[]) {
			setData(values, values.length);
		}
		
		/**
		 * Quantile aller Daten in values bestimmen
		 * @param values Double-Array der Daten
		 */
		public Quantil(Double values[]) {
			setData(values, values.length);
		}	
		
		/**
		 * Quantile aller Daten in values bestimmen
		 * @param values Liste der Daten
		 */
		public Quantil(List<? extends Number> values) {
			Double[] valArray = new Double[values.size()];
			int index = 0;
			for (Number wert : values) {
				// Values that are not Double are converted, and nulls stay null so that setData
				// can drop them.
				valArray[index++] = (wert!=null && !(wert instanceof Double))
						? Double.valueOf(wert.doubleValue()) 
						: (Double)wert;
			}
			
			setData(valArray, valArray.length);
		}
		
		private void setData(double values[], int numberValues) {
			mData = new double[numberValues];
			System.arraycopy(values, 0, mData, 0, numberValues);
			Arrays.sort(mData);
		}

		private void setData(Double values[], int numberValues) {
			double[] temp = new double[numberValues];
			int j=0;
			for (int i=0; i<numberValues; i++) {
				// Null values are skipped, which makes the data shorter than numberValues.
				if (values[i]!=null) temp[j++] = values[i].doubleValue();
			}
			
			setData(temp, j);
		}
	
		public void dumpData() {
			System.out.println("*************");
			for (int i=0; i<mData.length; i++) {
				System.out.println(i + ": " + mData[i]);
			}
			System.out.println("*************");
		}
		
		/*
		 * Berechnung des Quantils mit linearer Interpolation:
		 * 
		 * Die Position np = (n-1)*p in den sortierten Daten wird in den ganzzahligen
		 * Anteil j und den Nachkommaanteil c zerlegt; das Quantil ist dann
		 * 
		 *        Q(p) = (1-c)*x(j) + c*x(j+1)
		 * 
		 * bzw. x(j), wenn j bereits die letzte Position ist.
		 * 
		 * n        Anzahl der Daten,
		 * p        Anteil (0 <= p <= 1),
		 * x(i)     i-ter Wert der aufsteigend sortierten Daten (beginnend bei 0).
		*/
		public double getQuantil( double p ) {
			int n = mData.length;
			if ( n == 0 ) return Double.NaN;
			
			double np = (n-1) * p;
			// p must lie in [0,1], otherwise j goes out of range; for n=7 and p=0.25, np=1.5,
			// which gives the midpoint of x(1) and x(2).
			int j = (int)Math.floor( np );
			double c = np - j;
			
			// Beachten, dass die ersten Daten in mData bei Index 0 (null) beginnen !
			double x_j = mData[j];
			
			if ( j < n-1 )
			{
				double x_j1 = mData[j+1];
				return x_j + c*(x_j1-x_j);
			}
			else
				return x_j;
		}

		
		/*
		 * Alternative Berechnung des Quantils ohne Interpolation:
		 * 
		 * Position i = ceil(n*p) - 1 in den sortierten Daten mData; n ist die Anzahl
		 * der Daten in mData (Länge des Arrays). Ist n*p ganzzahlig (und i nicht die
		 * letzte Position), wird der Mittelwert von mData[i] und mData[i+1] verwendet.
		 * 
		 * Sonderfall: i < 0       =>       Quantil ist in diesem Fall der minimale Wert
		 */
		public double getQuantilNoInterpolation( double p ) {
			int n = mData.length;
			if ( n == 0 ) return Double.NaN;
			
			double np = n * p;
			double up = Math.ceil(np);
			
			int i = ((int)up) -1;
			
			if (i < 0) return mData[0];
			
			// For n=4 and p=0.5, np=2 is an integer and the result is the mean of mData[1] and
			// mData[2].
			if ( (np==up) && (i < n-1) ) return ((mData[i] + mData[i+1]) / 2);
			else return mData[i];
		}
 	}
	
	/**
	 * Least-squares line over indices 0..maxRow, together with its correlation coefficient and its
	 * start and end points for display.
	 */
	public static class Trend 
	{
		private double m = 0.0;
		private double b = 0.0;
		private int anzahl = 0;
		private double korr = 0.0;
		/** Start- und Endpunkt der Trendgeraden */
		private final DefaultTableModel myTM = new DefaultTableModel(2,2);
		
		/**
		 * Trendgerade bestimmen, Werttyp Number
		 * @param xVector x-Werte
		 * @param yVector y-Werte
		 */
		public Trend(Number[] xVector, Number[] yVector) {
			this(xVector, yVector,xVector.length-1);
		}
		
		/**
		 * Trendgerade bestimmen, Werttyp Number
		 * @param xVector x-Werte
		 * @param yVector y-Werte
		 * @param maxRow maximaler Index der auszuwertenden Daten in den Arrays
		 */
		public Trend(Number[] xVector, Number[] yVector, int maxRow) {
			calculateTrend(xVector, yVector, maxRow);
		}
		
		/**
		 * Trendgerade bestimmen, Werttyp Date
		 * @param xVector x-Werte
		 * @param yVector y-Werte
		 */
		public Trend(Date[] xVector, Number[] yVector) {
			this(xVector, yVector,xVector.length-1);
		}
		
		/**
		 * Trendgerade bestimmen, Werttyp Date
		 * @param xVector x-Werte
		 * @param yVector y-Werte
		 * @param maxRow maximaler Index der auszuwertenden Daten in den Arrays
		 */
		public Trend(Date[] xVector, Number[] yVector, int maxRow) {
			// Dates are turned into fractional days since xVector[0] before the fit, and converted
			// back to Dates for the end points afterwards.
			Number[] xVectorNum = new Number[maxRow+1];
			long msecProTag = 24*60*60*1000; // Anzahl der ms pro Tag
			long firstTime = xVector[0].getTime();
			for (int i=1; i <= maxRow; ++i) {
				// The difference is divided as a double so that fractions of a day are kept; 36
				// hours give 1.5.
				xVectorNum[i] = Double.valueOf((xVector[i].getTime()-firstTime)/(double)msecProTag);
			}
			xVectorNum[0] = Double.valueOf(0.0); // eine Messung ist bei xVector[0]
			// Trendgerade bestimmen:
			calculateTrend(xVectorNum, yVector,maxRow);			
			
			// Startpunkte der Trendlinie ermitteln
			double d = ((Double)myTM.getValueAt(0,0)).doubleValue(); // x des ersten Punkts
			d *= msecProTag; // in msec
			long x0 = (long)d;
			x0 += xVector[0].getTime();
			d = ((Double)myTM.getValueAt(1,0)).doubleValue(); // x des zweiten Punkts
			d *= msecProTag; // in msec
			long x1 = (long)d;
			x1 += xVector[0].getTime();
			myTM.setValueAt(new Date(x0),0,0);
			myTM.setValueAt(new Date(x1),1,0);
		}
		
		/**
		 * Trendgerade abfragen
		 * @return DefaultTableModel, das die Geradenparameter (den Start- und den Endpunkt der 
		 *         Trendgeraden) enthält
		 */
		public DefaultTableModel getGerade() {
			return myTM;
		}
		
		public int getAnzahl() {
			return anzahl;
		}
		
		public double getKorr() {
			return korr;
		}
		
		public double getSteigung() {
			return m;
		}
		
		public double getStartwert() {
			return b;
		}
		
		/**
		 * @param alpha Signifikanzniveau, so ist es im signifikanzTest zu verwenden
		 */
		public boolean signifikanzTest(double alpha) {
			return StatistikUtility.signifikanzTest(anzahl, alpha, korr);
		}
		
		/**
		 * Berechnet die Trendgerade
		 */
		private void calculateTrend(Number[]xVector, Number[] yVector,int maxRow) {
			double sumX = 0.0;
			double sumY = 0.0;
			double sumXX = 0.0;
			double sumXY = 0.0;
			double sumYY = 0.0;
			double x = 0.0;
			double y = 0.0;
			// Für Trend über alle Werte liegt in Spalte 0 die x-Wertreihe und in Spalte 1 die y-Reihe:
			for (int i=0; i <= maxRow; ++i) {
				x = xVector[i].doubleValue();
				y = yVector[i].doubleValue();
				// anzahl is only added to and never reset, so calculateTrend must run at most once
				// per instance.
				anzahl += 1;
				sumX += x;
				sumY += y;
				sumXX += x * x;
				sumXY += x * y;
				sumYY += y * y;
			}
			double divisor;
			// This return happens only when maxRow < 0, and in that case the table model keeps its
			// empty cells.
			if (anzahl == 0) return;
			divisor = anzahl * sumXX - sumX * sumX;
			if (divisor == 0.0 || anzahl == 1) { 
                // parallele (bzw. zusammenfallende) Trendgerade!
                b = sumY / anzahl;
                m = 0.0;
                // A line that cannot be fitted, or one built from a single point, is given korr 0,
                // which signifikanzTest counts as no trend.
                korr = 0.0;
            }
			else {
				// Werte für Trendfunktion berechnen:
				m = (anzahl * sumXY - sumX * sumY) / divisor;
				b = (sumY * sumXX - sumX * sumXY) / divisor;
				// Korrelationskoeffizient berechnen:
                korr = 0.0;
				double varX = (sumXX - sumX*sumX/anzahl) / (anzahl - 1.0);
				double varY = (sumYY - sumY*sumY/anzahl) / (anzahl - 1.0);
				double varXY = (sumXY - sumX*sumY/anzahl) / (anzahl - 1.0);
				// If either variance is 0, korr stays 0.0.
				if (varX*varY > 0.0) 
					korr = varXY / Math.sqrt(varX*varY);
				if (logger.isDebugEnabled()) {
					logger.debug ("sumX = " + sumX);
					logger.debug ("sumY = " + sumY);
					logger.debug ("sumXX = " + sumXX);
					logger.debug ("sumXY = " + sumXY);
					logger.debug ("sumYY = " + sumYY);
					logger.debug ("varX = " + varX);
					logger.debug ("varY = " + varY);
					logger.debug ("varXY = " + varXY);
					logger.debug ("Trendgerade (1): " + "m = " + m + ", b = " + b + "  xVector[0] = " + xVector[0]);
				}
			}
			// Startpunkte der Trendlinie ermitteln
			myTM.setValueAt(xVector[0],0,0);
			myTM.setValueAt(xVector[maxRow],1,0);
			myTM.setValueAt(Double.valueOf(b+xVector[0].doubleValue()*m),0,1);
			myTM.setValueAt(Double.valueOf(b+xVector[maxRow].doubleValue()*m),1,1);
		}
	}
	
	/**
	 * Main-Methode für Testzwecke
	 * @param args Kommandozeilenargumente (bisher ungenutzt)
	 */
	public static void main(String[] args) throws Exception {
        testPercentil(args);
    }

	
	private static void testT() throws Exception {
		double[] alpha = {0.05, 0.1, 0.01};
		for (int n = 1; n < 31; ++n) {
			Number[] v = new Number[alpha.length];
			for (int j=0; j < alpha.length; ++j) {
				v[j] = new FWFormatDouble(new TDistribution(null, n).inverseCumulativeProbability(1 - alpha[j] / 2 ), 3);
			}
				
			System.out.println("n: " + n + "    " + v[0] + " " + v[1] + " " + v[2]);
		}
	}
	
	private static void testTrend(String[] args) {

        double n = 6.0;
        double alpha = 0.05;
        
        double k = 0.897;
        int signifikant = 0;
        
        Date[] xValD = new Date[ANZAHLWERTE];
		Number[] xVal  = new Number[ANZAHLWERTE]; // Argumentwerte
		Number[] yVal  = new Number[ANZAHLWERTE]; // Funktionswerte
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		for (int i=0; i < ANZAHLWERTE; ++i) {
			xVal[i] = Double.valueOf((double)i);
			try {
				String s = "0" + (i+1) + ".01.2000";
				xValD[i] = df.parse(s);
			}
			catch(ParseException e) {
				System.err.println("error parsing date string");
				System.exit(1);
			}
			yVal[i] = Double.valueOf((double)i);
			if (i == 1 || i == 12 || i == 15) 
				yVal[i] = Double.valueOf((double)i + 0.5);
			else if (i == 2 || i == 13)  
				yVal[i] = Double.valueOf((double)i - 0.5);
		}
		Trend myTrend = new Trend(xVal,yVal,6);
		DefaultTableModel myTM = myTrend.getGerade();
		if (myTrend.signifikanzTest(DEFSIGNIVEAU)) signifikant = 1;
		System.out.println("Trendgerade (2): " + "P1 = " + myTM.getValueAt(0, 0) + " / " + myTM.getValueAt(0, 1) + ", P2 = " + myTM.getValueAt(1, 0) + " / " + myTM.getValueAt(1, 1) + "   m = " + myTrend.getSteigung() + ", b = " + myTrend.getStartwert() + ", k = " + myTrend.getKorr() + ", signifikant = " + signifikant + ", anzahl = " + myTrend.getAnzahl());

        if (signifikanzTest(n, alpha, k)) {
            System.out.println("Trend ist signifikant");
        } else {
            System.out.println("Trend ist nicht signifikant");
        }

		double[] x = new double[7];
		double[] y = new double[7];
		
		int i=0;
		for (Number v : xVal) 
			x[i++] = v.doubleValue();
		
		i=0;
		for (Number v : yVal) 
			y[i++] = v.doubleValue();
		
		double[] res=trend(x,y);
		
		System.out.println("Trendgerade (3): " + "m = " + res[1] + ", b = " + res[0]);
		
	}
	
	private static void testPercentil(String[] args) {
		List<Double> messwerte = new ArrayList<Double>(8);
		double[] dd = new double[7];
		
		for (int j=0; j < 7; ++j) {
			// The test data is 7 down to 1, so the sorting inside Quantil has an effect.
			Double d = (double)(7 - j);
			messwerte.add(d);
			dd[j] = d.doubleValue(); // unboxing
		}
		
		int[] positionen = new int[11];
		for (int j=0; j < 11; ++j) {
			positionen[j] = 100 - j*10;
		}
		
		StatistikUtility.Quantil quantil = new StatistikUtility.Quantil(messwerte);
		
		double median = median(dd);
		System.out.println("Median:     " + median );
		
		for (int pos : positionen) {
			double q_pos = pos/100.0;
			System.out.println("P" + pos + ": " + quantil.getQuantilNoInterpolation(q_pos) + " Quantil: " + quantil.getQuantil(q_pos));
		}
	}
}
