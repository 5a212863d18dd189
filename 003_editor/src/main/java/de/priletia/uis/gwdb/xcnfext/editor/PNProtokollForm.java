/*
 * Fills the fields of a PN protocol PDF form from a bundled template, or opens an existing form
 * for reading. write() removes any old output, opens the template and the output file, then passes
 * the form to an exporter callback. Each setter turns its value into the text the form expects and
 * reaches the fields through getForm(), which builds the PdfStamper over the shared reader and
 * output stream on first use. Measurements are looked up by parameter ID in a static table that
 * gives the field name, the required unit and the allowed digits before and after the point.
 * close() writes out the stamper and then releases the stream and the reader.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import de.priletia.uis.fw.util.FWParser;
import de.priletia.uis.xfw.util.ThrowingConsumer;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Diese Klasse dient dem Modifizieren bzw. Neuerstellen von maschinenlesbaren PDF-Formularen fuer das
 * PN-Protokoll.
 */
public final class PNProtokollForm implements Closeable, MWConstants
{
	/**
	 * Resolved relative to this class's package on the classpath; if it is missing, openForWriting
	 * throws an IOException.
	 */
	private static final String PDF_VORLAGE = "pn_protokoll_vorlage.pdf";
	
	/**
	 * Produces twelve digits with no separators: day, month, four-digit year, hour, minute. Each
	 * form object has its own instance.
	 */
	private final SimpleDateFormat mZeitpunktFormat = new SimpleDateFormat("ddMMyyyyHHmm");
	/**
	 * Longer remarks are cut to this many characters before they are written.
	 */
	private final int MAX_LENGTH_BEMERKUNG = 400;
	
	/**
	 * mReader and mOutStream are set by the openFor methods, while getForm creates mStamper and
	 * mForm lazily. A null mOutStream marks read mode.
	 */
	private PdfReader mReader;
	private BufferedOutputStream mOutStream;
	private PdfStamper mStamper;
	private AcroFields mForm;
	
	/**
	 * Layout of one parameter: field name, parameter ID, required unit ID (null accepts any unit),
	 * text flag, and digit counts for the value and the optional coefficient. wert and beiwert
	 * return this, so the static block can chain them.
	 */
	private static class ParamInfo
	{
		final String fieldName;
		final int paramID;
		final Integer dimID;
		final boolean isText;
		boolean hatBeiwert;
		int vorkomma; // text: keine Bedeutung
		int nachkomma; // text: keine Bedeutung
		int beiwertVorkomma; // text: keine Bedeutung
		int beiwertNachkomma; // text: keine Bedeutung

		public ParamInfo(String fieldName, int paramID, Integer dimID, boolean isText)
		{
			this.fieldName = fieldName;
			this.paramID = paramID;
			this.dimID = dimID;
			this.isText = isText;
		}

		public ParamInfo wert(int vorkomma, int nachkomma)
		{
			this.vorkomma = vorkomma;
			this.nachkomma = nachkomma;
			return this;
		}

		public ParamInfo beiwert(int vorkomma, int nachkomma)
		{
			// When set, setMesswert also writes a second field named fieldName + "_Beiwert", e.g.
			// "pH" and "pH_Beiwert".
			hatBeiwert = true;
			beiwertVorkomma = vorkomma;
			beiwertNachkomma = nachkomma;
			return this;
		}

		public String getFieldName()
		{
			return fieldName;
		}

		public String getBeiwertFieldName()
		{
			return fieldName + "_Beiwert";
		}
		
	}
	
	/**
	 * Lists the same thirteen parameter IDs that the static block registers, in the same order.
	 */
	public final static int[] PARAMS_SORTED =
	{
		5,
		7,
		9,
		12,
		4,
		14,
		15,
		53,
		202,
		65,
		64,
		3,
		330,
	};
	
	/**
	 * Keyed by parameter ID; registering the same ID a second time would replace the first entry.
	 */
	private static final Map<Integer, ParamInfo> mParamInfos = new HashMap<>();
	
	static
	{
		addParamInfo("Farbe", 5, null, true);
		addParamInfo("Truebung", 7, null, true);
		addParamInfo("Geruch", 9, null, true);
		addParamInfo("Bodensatz", 12, null, true);
		// Temperatur, for example, needs unit 185 and allows at most 2 digits before the point and
		// 1 after.
		addParamInfo("Temperatur", 4, 185, false).wert(2, 1);
		addParamInfo("Leitfaehigkeit", 14, 222, false).wert(5, 0);
		addParamInfo("pH", 15, null, false).wert(2, 2).beiwert(2, 1);
		addParamInfo("Sauerstoff", 53, 138, false).wert(2, 1);
		addParamInfo("Sauerstoffsaettigung", 202, 1, false).wert(3, 0);
		addParamInfo("Basekap_8_2", 65, 196, false).wert(3, 2).beiwert(2, 1);
		addParamInfo("Basekap_4_3", 64, 196, false).wert(3, 2).beiwert(2, 1);
		addParamInfo("Schuettung", 3, 90, false).wert(5, 3);
		addParamInfo("Ruhewasserspiegel", 330, 28, false).wert(3, 2);
	}
	
	/**
	 * Returns the new entry so the caller can chain wert and beiwert onto it.
	 */
	private static ParamInfo addParamInfo(String fieldName, int paramID, Integer dimID, boolean isText)
	{
		final ParamInfo pInfo = new ParamInfo(fieldName, paramID, dimID, isText);
		mParamInfos.put(paramID, pInfo);
		return pInfo;
	}
	
	/**
	 * Schreibt ein PDF-Dokument in eine Ausgabedatei; bei einem Fehler wird die Ausgabedatei wieder geloescht.
	 * @param outputFile Ausgabedatei
	 * @param exporter Exportcode, der das Formular befuellt
	 * @throws IOException
	 */
	public static void write(File outputFile,
		ThrowingConsumer<PNProtokollForm, IOException> exporter) throws IOException
	{
		final Path outputPath = outputFile.toPath();
		// Deletes an older output before the template is opened, so a failed run leaves no earlier
		// file behind.
		Files.deleteIfExists(outputPath);
		try
		{
			// try-with-resources closes the form before the outer catch runs. The stamper is
			// flushed and the stream closed first, so the deletion below works on a closed file.
			try (final PNProtokollForm form = new PNProtokollForm())
			{
				form.openForWriting(outputFile);
				exporter.execute(form);
			}
		}
		catch (Exception e)
		{
			// A failure while opening, exporting or closing deletes the partial file. A failed
			// deletion is attached as suppressed, and the original exception is rethrown.
			try
			{
				Files.deleteIfExists(outputPath);
			}
			catch (IOException deleteExc)
			{
				e.addSuppressed(deleteExc);
			}
			throw e;
		}
	}
	
	/**
	 * Methode zum Oeffnen der Formularvorlage zum Bearbeiten.
	 * @param outputFile Ausgabedatei
	 */
	public void openForWriting(File outputFile) throws IOException
	{
		// The output stream opens here, but no bytes are written until a field is set and close
		// runs.
		final URL url = PNProtokollForm.class.getResource(PDF_VORLAGE);
		if (url == null) throw new IOException("Resource-Datei nicht gefunden: " + PDF_VORLAGE);
		mReader = new PdfReader(url);
		mOutStream = new BufferedOutputStream(new FileOutputStream(outputFile));
	}
	
	/**
	 * Methode zum Oeffnen eines bestehenden Dokuments zum Lesen.
	 * @param inputFile Eingabedatei
	 */
	public void openForReading(File inputFile) throws IOException
	{
		// With no stream, getForm returns the reader's fields without a stamper, so setters change
		// only the form in memory.
		mReader = new PdfReader(inputFile.getAbsolutePath());
		mOutStream = null;
	}
	
	/**
	 * Methode zum Einstellen auf Seitennummer zum Bearbeiten.
	 * @param ranges Seitenbereich(e)
	 */
	public void selectPages(String ranges)
	{
		// Restricts the reader's pages. In write mode, call this before any setter, because the
		// first field write builds the stamper from the reader.
		mReader.selectPages(ranges);
	}
	
	public void selectFirstPageOnly()
	{
		selectPages("1");
	}
	
	/**
	 * Liefert die Formularfelder; im Schreibmodus wird dazu ein PdfStamper angelegt.
	 * @throws IOException
	 */
	private AcroFields getForm() throws IOException
	{
		// Built on the first call and cached, so every later setter uses the same stamper and
		// fields.
		if (mForm == null)
		{
			if (mOutStream == null)
			{
				mForm = mReader.getAcroFields(); // Lesemodus
			}
			else
			{
				mStamper = new PdfStamper(mReader, mOutStream);
				mStamper.setFullCompression();
				mForm = mStamper.getAcroFields();
			}
		}
		return mForm;
	}
	
	@Override
	public void close() throws IOException
	{
		// Closes in a set order: the stamper first, so it writes the finished PDF into the
		// buffered stream, then the stream, then the reader. The first IOException is thrown only
		// after all three are released; later ones are suppressed. If no field was ever set, no
		// stamper exists and the output file stays empty.
		IOException failed = null;

		if (mStamper != null)
		{
			try
			{
				mStamper.close();
			}
			catch (IOException exc)
			{
				failed = exc;
			}
			mStamper = null;
		}

		if (mOutStream != null)
		{
			try
			{
				mOutStream.close();
			}
			catch (IOException exc)
			{
				if (failed == null)
					failed = exc;
				else
					failed.addSuppressed(exc);
			}
			mOutStream = null;
		}

		if (mReader != null)
		{
			mReader.close();
			mReader = null;
		}

		if (failed != null)
			throw failed;
	}
	
	public void setZeitpunkt(Date value) throws IOException
	{
		// A null value leaves the field untouched, as it does for every setter here.
		if (value != null)
			getForm().setField("Zeitpunkt", mZeitpunktFormat.format(value));
	}
	
	public void setGwNummer(String value) throws IOException
	{
		writeField("GWNummer", value);
	}
	
	public void setMessstellenBezeichnung(String value) throws IOException
	{
		writeField("MstBezeichnung", value);
	}
	
	public void setAnlassID(Integer value) throws IOException
	{
		// An ID longer than two digits is silently not written, since the int overload of
		// writeField returns false.
		writeField("Anlass", value, 2);
	}
	
	public void setArtID(Integer value) throws IOException
	{
		writeField("Art", value, 2);
	}
	
	public void setEntnahmegeraetID(Integer value) throws IOException
	{
		writeField("Entnahmegeraet", value, 2);
	}
	
	public void setMaterialLeitungID(Integer value) throws IOException
	{
		writeField("Entnahmeleitung", value, 2);
	}
	
	public void setWSPbeiEntnahme(Number value) throws IOException
	{
		// 12.345 becomes 12.35, for example, and is written as "12" and "35", or as "1235" if
		// there is no separate decimal field.
		writeField("WSPbeiEntnahme", value, 3, 2);
	}
	
	public void setAbsenkung(Number value) throws IOException
	{
		writeField("Absenkung", value, 4, 2);
	}
	
	public void setEntnahmetiefe(Number value) throws IOException
	{
		writeField("Tiefenlage", value, 3, 2);
	}
	
	public void setPumpdauer(Integer hours, Integer mins) throws IOException
	{
		writeField("Pumpdauer_H", hours, 2);
		writeField("Pumpdauer_M", mins, 2);
	}
	
	public void setFoerderstrom(Number value) throws IOException
	{
		writeField("Foerderstrom", value, 5, 3);
	}
	
	public void setQuellschuettung(Number value) throws IOException
	{
		// Goes through the parameter table with unit 90. That matches the Schuettung entry, so its
		// limit of 5 digits before and 3 after the point applies.
		setMesswert(3, value, (Number) null, 90);
	}
	
	public void setEntnahmeBezugspunkt(Integer value) throws IOException
	{
		// The same value goes into all four fields, and each takes one digit only.
		writeField("Bezugspunkt_R", value, 1);
		writeField("Bezugspunkt_S", value, 1);
		writeField("Bezugspunkt_W", value, 1);
		writeField("Bezugspunkt_T", value, 1);
	}
	
	public void setSohltiefe(Number value) throws IOException
	{
		writeField("Sohltiefe", value, 3, 2);
	}
	
	public void setRuhewasserspiegel(Number value) throws IOException
	{
		setMesswert(330, value, (Number) null, 28);
	}
	
	public void setAufbereitungID(Integer value) throws IOException
	{
		writeField("Aufbereitung", value, 2);
	}
	
	public void setBemerkung(String value) throws IOException
	{
		if (value == null) return;
		// Truncation happens before the newline replacement. Replacing one character with one
		// keeps the result at 400 characters or fewer.
		if (value.length() <= MAX_LENGTH_BEMERKUNG)
			;// ok
		else
			value = value.substring(0, MAX_LENGTH_BEMERKUNG);
		value = value.replace('\n', ' ');
		writeField("Bemerkung", value);
	}
	
	public void setPumpeDauerbetrieb(Boolean value) throws IOException
	{
		writeField("Dauerbetrieb", value); // "Ja", wenn true => ok
	}
	
	public void setAbpumpvolumenVorPN(Number value) throws IOException
	{
		writeField("Abpumpvolumen", value, 3, 3);
	}
	
	public void setAbpumpQSNichtFeststellbar(Boolean value) throws IOException
	{
		writeField("NichtFeststellbar", value); // "Ja", wenn true => ok
	}
	
	public void setBearbeitungsNrLabor(String value) throws IOException
	{
		// wird nicht ins Formular geschrieben
	}
	
	public void setLaborName(String value) throws IOException
	{
		writeField("ProbenehmendeStelle", value);
	}
	
	/**
	 * True for the IDs in mParamInfos only; any other ID is ignored by setMesswert.
	 */
	public boolean supportsMesswert(int paramID)
	{
		return mParamInfos.containsKey(paramID);
	}
	
	public Integer getDimensionFor(int paramID)
	{
		final ParamInfo pInfo = mParamInfos.get(paramID);
		return pInfo == null ? null : pInfo.dimID;
	}
	
	/**
	 * Text parameters get the raw string. For numeric ones the string is parsed as the
	 * coefficient, and null, empty or unparseable text gives null, which skips the coefficient
	 * field.
	 */
	public void setMesswert(int paramID, Number wert, String textOrBeiwert, Integer dimID) throws IOException
	{
		final ParamInfo pInfo = mParamInfos.get(paramID);
		if (pInfo == null)
			return;
		if (pInfo.isText)
			writeField(pInfo.getFieldName(), textOrBeiwert);
		else
			setMesswert(paramID, wert, parseNumber(textOrBeiwert), dimID);
	}
	
	public void setMesswert(int paramID, Number wert, Number beiwert, Integer dimID) throws IOException
	{
		final ParamInfo pInfo = mParamInfos.get(paramID);
		if (pInfo == null)
			return;
		// A unit mismatch drops both the value and the coefficient. Entries with a null unit, pH
		// and the text parameters, accept any dimID, including null.
		if (pInfo.dimID != null && !pInfo.dimID.equals(dimID))
			return; // ungueltige Dimension/Einheit
		writeField(pInfo.getFieldName(), wert, pInfo.vorkomma, pInfo.nachkomma);
		if (pInfo.hatBeiwert)
			writeField(pInfo.getBeiwertFieldName(), beiwert, pInfo.beiwertVorkomma, pInfo.beiwertNachkomma);
	}
	
	private void writeField(String name, String value) throws IOException
	{
		if (value != null)
			getForm().setField(name, value);
	}
	
	private void writeField(String name, Boolean value) throws IOException
	{
		if (value != null && value.booleanValue()) // nur Wert tolerieren, der zum Abhaken fuehrt
			getForm().setField(name, "Ja");
	}
	
	private void writeField(String name, Integer value, int maxLength) throws IOException
	{
		if (value != null)
			writeField(name, value.intValue(), maxLength);
	}
	
	/**
	 * Returns false and writes nothing when the decimal string is longer than maxLength. The minus
	 * sign counts, so -5 needs a limit of 2.
	 */
	private boolean writeField(String name, int value, int maxLength) throws IOException
	{
		final String result = String.valueOf(value);
		if (result.length() <= maxLength)
		{
			getForm().setField(name, result);
			return true;
		}
		return false;
	}
	
	protected static Number parseNumber(String text)
	{
		try
		{
			// Returns null for null or empty text and for text that fails to parse, so callers
			// never see a ParseException.
			return text == null || text.isEmpty() ? null : FWParser.getInstance().parseNumber(text);
		}
		catch (ParseException e)
		{
			return null;
		}
	}
	
	/**
	 * Temperatur (2,1) with 12.34 rounds to "12" and "3". With 123.4 the result "123" is longer
	 * than 2, so nothing is written.
	 */
	private void writeField(String name, Number value, int vorkomma, int nachkomma) throws IOException
	{
		if (value == null)
			return;
		final String[] splitted = splitVorNachkomma(value.doubleValue(), nachkomma);
		if (splitted[0].length() > vorkomma)
		{
			return; // zu viele Vorkomma-Stellen
		}
		final AcroFields form = getForm();
		if (nachkomma > 0)
		{
			// eigenes Textfeld fuer die Nachkomma-Stellen vorhanden?
			final String nameNachkomma = name + "_N";
			// When the form has a separate text field name + "_N", the two parts go into separate
			// fields. Otherwise the digits are joined with no separator, e.g. 12.3 with one
			// decimal gives "123".
			if (form.getFieldType(nameNachkomma) == AcroFields.FIELD_TYPE_TEXT)
			{
				form.setField(name, splitted[0]);
				form.setField(nameNachkomma, splitted[1]);
				return;
			}
		}
		final String result = splitted[0] + splitted[1];
		form.setField(name, result);
	}
	
	/**
	 * Returns {integer digits, decimals}, with the decimals padded to exactly nachkomma places.
	 * For example, 5.0 with 2 gives "5" and "00", and 2.345 with 2 gives "2" and "35".
	 */
	private static String[] splitVorNachkomma(double value, int nachkomma)
	{
		// zunaechst Kaufmaennisch Rundung auf max. Anzahl an Nachkomma-Stellen
		BigDecimal dec = BigDecimal.valueOf(value);
		// BigDecimal.valueOf uses the shortest decimal string of the double, so HALF_UP rounds
		// 2.345 up to 2.35. Values with fewer decimals are not rescaled.
		if (dec.scale() > nachkomma)
			dec = dec.setScale(nachkomma, RoundingMode.HALF_UP);
		final String decString = dec.toPlainString();
		int index = decString.indexOf('.');
		String vorkommaString = decString;
		String nachkommaString = "";
		if (index >= 0)
		{
			vorkommaString = decString.substring(0, index);
			nachkommaString = decString.substring(index + 1);
		}
		// Fallback for a decimal string that starts with the point; a negative input keeps its
		// sign as "-0".
		if (vorkommaString.length() == 0)
			vorkommaString = value < 0 ? "-0" : "0"; // Spezialfall: -0.3
		if (nachkommaString.length() > nachkomma)
			nachkommaString = nachkommaString.substring(0, nachkomma);
		while (nachkommaString.length() < nachkomma)
			nachkommaString = nachkommaString + "0";
		return new String[] // ohne Exponent aufgeteilt
		{ vorkommaString, nachkommaString };
	}
	
	// -- Testcode --
	
	public static void main(String[] args)
	{
		// -0.3 rounded to 0 decimals becomes the BigDecimal 0, whose plain string is "0", so this
		// prints "0|".
		String[] result = splitVorNachkomma(-0.3, 0);
		System.out.println(result[0] + "|" + result[1]);
	}
}
