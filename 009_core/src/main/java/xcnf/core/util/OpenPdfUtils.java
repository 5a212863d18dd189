package xcnf.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Transfers a row of a view into the fields of a PDF form and back, as configured by a
 * {@link PdfFormConfiguration}.
 */
public final class OpenPdfUtils {

	private OpenPdfUtils() {
		// hidden
	}

	/**
	 * Fills the form fields of a template with the values of a row and writes the result.
	 *
	 * @param model the model
	 * @param row the row
	 * @param config the fields and their columns
	 * @param template the PDF form
	 * @param file the PDF written
	 * @throws IOException if the template can't be read or the file can't be written
	 */
	public static void maskToPdf(ViewModel model, int row, PdfFormConfiguration config, URL template, File file)
			throws IOException {
		if (template == null) {
			throw new IOException("no PDF template");
		}
		final PdfReader reader = new PdfReader(template);
		try (OutputStream out = new FileOutputStream(file)) {
			final PdfStamper stamper = new PdfStamper(reader, out);
			final AcroFields fields = stamper.getAcroFields();
			// Fields are filled in the order of the configuration. A configured column missing
			// from the model aborts the whole file.
			for (Map.Entry<String, String> entry : config.getColumnsByField().entrySet()) {
				final int column = model.findColumn(entry.getValue());
				if (column == -1) {
					throw new IOException("no column " + entry.getValue() + " for field " + entry.getKey());
				}
				final String text = model.getColumnDesc(column).formatValue(model.getValueAt(row, column));
				// A null text is written as an empty field.
				fields.setField(entry.getKey(), text == null ? "" : text);
			}
			// Closing the stamper writes the PDF, so it must happen before the stream closes at
			// the end of the try.
			stamper.close();
		} catch (DocumentException exc) {
			throw new IOException("can't fill PDF form", exc);
		} finally {
			// The reader is also closed on failure; the output file may then stay incomplete.
			reader.close();
		}
	}

	/**
	 * Reads the configured fields of a filled PDF form.
	 *
	 * @param config the fields and their columns
	 * @param pdfFilePath the PDF form
	 * @return the text of each configured field, by column name
	 * @throws IOException if the PDF can't be read
	 */
	public static Map<String, String> createAllXcnfFieldsMap(PdfFormConfiguration config, String pdfFilePath)
			throws IOException {
		final PdfReader reader = new PdfReader(pdfFilePath);
		try {
			final AcroFields fields = reader.getAcroFields();
			final Map<String, String> values = new LinkedHashMap<>();
			for (Map.Entry<String, String> entry : config.getColumnsByField().entrySet()) {
				final String text = fields.getField(entry.getKey());
				// Fields missing from the PDF are left out, so writeInModel leaves their columns
				// untouched.
				if (text != null) {
					values.put(entry.getValue(), text);
				}
			}
			return values;
		} finally {
			reader.close();
		}
	}

	/**
	 * Writes texts read from a form into a row; empty texts clear the value.
	 *
	 * @param model the model
	 * @param row the row
	 * @param config the fields and their columns
	 * @param valuesToImport the texts by column name
	 * @param tracker shows the progress and may cancel
	 */
	public static void writeInModel(ViewModel model, int row, PdfFormConfiguration config,
			Map<String, String> valuesToImport, ProgressTracker tracker) {
		tracker.setMinimum(0);
		tracker.setMaximum(valuesToImport.size());
		int done = 0;
		for (Map.Entry<String, String> entry : valuesToImport.entrySet()) {
			// A cancel keeps the values written so far.
			if (tracker.isCancelled()) {
				return;
			}
			// Only columns named in the configuration are written. Skipped entries don't advance
			// the progress.
			if (!config.getColumnsByField().containsValue(entry.getKey())) {
				continue;
			}
			final int column = model.findColumn(entry.getKey());
			if (column != -1) {
				final AbstractColumnDesc columnDesc = model.getColumnDesc(column);
				final String text = entry.getValue();
				// Blank text clears the value. Other text is parsed by the column description.
				model.setValueAt(text.isBlank() ? null : columnDesc.loadInitialValue(text), row, column);
				tracker.info(entry.getKey() + " = " + text, false);
			}
			tracker.setValue(++done);
		}
	}
}
