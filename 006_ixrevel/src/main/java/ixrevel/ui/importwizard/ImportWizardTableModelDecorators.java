/*
 * Builds the preview table models of the import wizard from a Properties object. A base preview
 * model is wrapped in turn by an appendix decorator for extra columns, a type transformer
 * decorator and a value transformer decorator. Each make method takes the model built one step
 * earlier. The transformer steps set one transformer for each column index the decorator reports
 * at that moment, so columns that appear later get none from here.
 */
package ixrevel.ui.importwizard;

import ixrevel.ui.swing.table.AppendixTableModelDecorator;
import ixrevel.ui.swing.table.TransformerTableModelDecorator;

import java.util.Properties;

import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;

/**
 * Definition der notwendigen {@link TableModel} und {@link TableModelDecorator} Objekte zur Vorbereitung der Vorschau beim
 * {@link ImportWizard}.
 */
final class ImportWizardTableModelDecorators {

    /**
     * Holds only static factory methods; it is never instantiated.
     */
    private ImportWizardTableModelDecorators() {
    }
    
    static InputDataFormatPreviewTableModel makeInputDataFormatPreviewTableModel(Properties properties) {
        // The 1000 is the prevsize limit: updateData stops adding data objects once 1000 are held.
        // This constructor also turns off the leading line number column.
        InputDataFormatPreviewTableModel previewTableModel = new InputDataFormatPreviewTableModel(1000);
        previewTableModel.setHeaderRow(hasHeaderRow(properties));
        return previewTableModel;
    }
    
    static boolean hasHeaderRow(Properties properties) {
    	// When the "header" key is absent, the text form of the profile default is parsed instead.
    	String headerRow = properties.getProperty("header", Profile.Parameter.HEADER_ROW_DEFAULT.toString());
    	// parseBoolean is true only for "true" in any letter case, so a value such as "yes" or "1"
    	// means no header row.
    	boolean hasHeaderRow = Boolean.parseBoolean(headerRow);
    	return hasHeaderRow;
    }
    
    /**
     * Erzeugt weitere Spalten, sofern {@code properties} passende Eigenschaften enthält.
     *
     * @param <T> {@link TableModel}, der dekoriert werden kann.
     * @param tableModelToDecorate Notwendiges Modell, das die wesentlichen Daten vorhält.
     * @param properties Eigenschaften, die zusätzliche Spalten definieren.
     */
    @SuppressWarnings("unchecked")
    static <T extends TableModel> AppendixTableModelDecorator<T> makeExpandTableModelDecorator(T tableModelToDecorate, Properties properties) {
    	// The new decorator is passed straight on, so the caller gets it back with any appended
    	// columns.
    	return expandTableModel((AppendixTableModelDecorator<T>)
    			new AppendixTableModelDecorator<T>(tableModelToDecorate), properties);
    }

    static <T extends TableModel> AppendixTableModelDecorator<T> expandTableModel(
    		AppendixTableModelDecorator<T> expansionTableModel, Properties properties) {
        /*
         * Anhängen zusätzlicher Spalten, solange "expand<n>.name" definiert ist
         */
        for (int columnCount = 0;; ++columnCount) {
            // Keys count from 1: "expand1.name", "expand2.name" and so on. The first missing name
            // ends the loop, so with expand1 and expand3 defined but no expand2, only one column
            // is added.
            String name = properties.getProperty("expand" + (columnCount+1) + ".name");
            if (name != null) {
            	// The value may be null when "expand<n>.value" is absent; it is still stored.
            	String value = properties.getProperty("expand" + (columnCount+1) + ".value");
            	int columnIndex = expansionTableModel.addColumn(name);
            	// The index returned by addColumn is used because the new column's position
            	// depends on how many columns the wrapped model already has.
            	expansionTableModel.setValueAt(value, 0, columnIndex);
            }
            else {
            	break;
            }
        }
        return expansionTableModel;
    }
    
    static <T extends TableModel> TransformerTableModelDecorator<T> makeTypeTransformerTableModelDecorator(T tableModelToDecorate, Properties properties) {
    	@SuppressWarnings("unchecked")
    	TransformerTableModelDecorator<T> typeTransformerTableModelDecorator = 
    		(TransformerTableModelDecorator<T>) new TransformerTableModelDecorator<T>(tableModelToDecorate);
    	return typeTransformTableModel(typeTransformerTableModelDecorator, properties);
    }

	static <T extends TableModel> TransformerTableModelDecorator<T> typeTransformTableModel(
			TransformerTableModelDecorator<T> transformationTableModel, Properties properties) {
		// The count is read once, before any transformer is set, so it fixes how many columns are
		// configured.
		final int columnCount = transformationTableModel.getColumnCount();
        for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
        	// Property keys here use the 0-based column index ("type0" for the first column),
        	// unlike the 1-based expand keys.
        	restoreTypeTransformation(transformationTableModel, properties, columnIndex);
        }
        return transformationTableModel;
	}

	private static <T extends TableModel> void restoreTypeTransformation(
			TransformerTableModelDecorator<T> transformationTableModel, Properties properties,
			final int columnIndex) {
		// The result is null when "type<columnIndex>" is missing, and that null is set for the
		// column as it is.
		Transformer columnTypeTransformer = ImportWizardTransformers.makeColumnTypeTransformer(properties, columnIndex);
		transformationTableModel.setTransformer(columnIndex, columnTypeTransformer);
	}
	
	static <T extends TableModel> TransformerTableModelDecorator<T> makeValueTransformerTableModelDecorator(T tableModelToDecorate,
			Properties properties, DictionaryLoader dictionaryLoader) {
		@SuppressWarnings("unchecked")
		TransformerTableModelDecorator<T> valueTransformerTableModelDecorator =
				(TransformerTableModelDecorator<T>) new TransformerTableModelDecorator<T>(tableModelToDecorate);
    	return valueTransformTableModel(valueTransformerTableModelDecorator, properties, dictionaryLoader);
	}

	static <T extends TableModel> TransformerTableModelDecorator<T> valueTransformTableModel(
			TransformerTableModelDecorator<T> transformationTableModel, Properties properties,
			DictionaryLoader dictionaryLoader) {
		// As in the type step, the count is taken once from the already type-decorated model
		// passed in.
		final int columnCount = transformationTableModel.getColumnCount();
        for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
        	// The dictionary loader is handed through unchanged to every column, where only the
        	// dictionary transform ("D") uses it.
        	restoreColumnTransformation(transformationTableModel, properties, columnIndex, dictionaryLoader);
        }
        return transformationTableModel;		
	}

	@SuppressWarnings("rawtypes")
	private static <T extends TableModel> void restoreColumnTransformation(
			TransformerTableModelDecorator<T> transformationTableModel, Properties properties,
			final int columnIndex, DictionaryLoader dictionaryLoader) {
		// The result is null when "transform<columnIndex>" is missing.
		Transformer<Object, Object> columnValueTransformer = ImportWizardTransformers
				.makeColumnValueTransformer(properties, columnIndex, dictionaryLoader);
		transformationTableModel.setTransformer(columnIndex, columnValueTransformer);
	}
}
