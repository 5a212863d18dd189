package ixrevel.ui.importwizard;

import ixrevel.io.InputDataFormat;
import ixrevel.ui.swing.table.AppendixTableModelDecorator;
import ixrevel.ui.swing.table.TableModelDecorator;
import ixrevel.ui.swing.table.TransformerTableModelDecorator;

import java.io.IOException;
import java.util.Properties;

/**
 * Ermöglicht die strukturierte Erzeugung und Konfiguration der erforderlichen
 * {@link TableModel} Dekoratoren für die Datenvorschau abhängig von den übergebenen
 * {@link Properties}.
 */
final class ImportWizardPreviewTableModelChain<K, V> extends
		TableModelDecorator<TransformerTableModelDecorator<?>> {
	private static final long serialVersionUID = 1L;
	/** Das Basis {@link InputDataFormatPreviewTableModel} Objekt dieser Verarbeitungskette. */
	InputDataFormatPreviewTableModel baseTableModel;

	/**
	 * Factory for the whole preview chain; the constructor stays private so every chain is built
	 * in the fixed order base, appended columns, type transformation, value transformation.
	 */
	static <K, V> ImportWizardPreviewTableModelChain<K, V> from(Properties properties,
			DictionaryLoader<K, V> dictionaryLoader) {
		return new ImportWizardPreviewTableModelChain<K, V>(properties, dictionaryLoader);
	}

	/**
	 * Generisch, abhängig von den {@link Properties} bzw. der {@link DictionaryLoader Dictionarysuche}.
	 * 
	 * @param properties Konfigurationseigenschaften, die die Aggregation der Tabellenmodelle ermöglicht.
	 * @param dictionaryLoader Vorlage für die Instanzierung von {@link TransformerTableModelDecorator}
	 *        Objekten mittels Suche in Wörterbüchern.
	 */
	private ImportWizardPreviewTableModelChain(Properties properties,
			DictionaryLoader<K, V> dictionaryLoader) {
		/*
		 * Basismodell für die Erzeugung des Kopfes und der Zeileninhalte.
		 */
		baseTableModel = ImportWizardTableModelDecorators
				.makeInputDataFormatPreviewTableModel(properties);
		/*
		 * Anhängen von Spalten.
		 */
		AppendixTableModelDecorator<?> expandTableModel = ImportWizardTableModelDecorators
				.makeExpandTableModelDecorator(baseTableModel, properties);
		/*
		 * Transformation von Zahlen und Datumswerten.
		 */
		TransformerTableModelDecorator<?> typeTransformerTableModel = ImportWizardTableModelDecorators
				.makeTypeTransformerTableModelDecorator(expandTableModel, properties);
		/*
		 * Values Transformation mittels Formeln oder Dictionary.
		 */
		TransformerTableModelDecorator<?> valueTransformerTableModel = ImportWizardTableModelDecorators
				.makeValueTransformerTableModelDecorator(typeTransformerTableModel, properties,
						dictionaryLoader);
		// Only the outermost value transformer becomes the decorated model, so views see appended
		// columns and both transformation stages, while the base model stays reachable through
		// baseTableModel for reloading.
		setTableModel(valueTransformerTableModel);
	}

	/** Lädt die Daten für die Vorschau in das Basismodell.
	 * 
	 * @param format das Eingabeformat, aus dem die Daten gelesen werden.
	 * @throws IOException sofern bereits {@link InputDataFormat#read()} hier scheitert.
	 */
	public void updateData(InputDataFormat format) throws IOException {
		// Data is loaded into the innermost model only; the decorators above it read through to it
		// and are not rebuilt here.
		baseTableModel.updateData(format);
	}
}
