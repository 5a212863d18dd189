package ixrevel.ui.importwizard;

import ixrevel.io.DataObject;
import ixrevel.io.ExpandDataObjectDecorator;
import ixrevel.io.TransformDataObjectDecorator;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.collections4.Transformer;

/**
 * Hilfe zum Erzeugen von {@link DataObject}, welche die gewünschten Funktionen
 * bieten.
 */
final class ImportWizardDataObjectDecorators {

    /**
     * Diese Klasse ist eine Sammlung von statischen Methoden.
     */
    private ImportWizardDataObjectDecorators() {
    }

    /**
     * Erzeugt ein neues {@link ExpandDataObjectDecorator} mit den in den
     * Einstellung vorgesehenen zusätzlichen Spalten.
     * @param dataObject das einzupackende {@link DataObject}.
     * @param properties die Einstellungen, anhand derer die zusätzlichen
     * Spalten ermittelt werden sollen.
     * @return das erzeugte {@link ExpandDataObjectDecorator}.
     */
    static ExpandDataObjectDecorator makeExpandDataObjectDecorator(DataObject dataObject, Properties properties) {
        // Extra columns come from the numbered keys expandN.name and expandN.value, counted from
        // 1.
        ExpandDataObjectDecorator decoratedDataObject = new ExpandDataObjectDecorator(dataObject);
        for (int i = 0; true; i++) {
            String name = properties.getProperty("expand" + (i + 1) + ".name");
            // The first missing number ends the list; with expand1, expand2 and expand4 set, only
            // the first two are used.
            if (name == null) { // Mehr gibt es nicht.
                break;
            }
            // A missing value for an existing name is stored as null.
            String value = properties.getProperty("expand" + (i + 1) + ".value");
            int attribute = decoratedDataObject.addAttribute(name);
            decoratedDataObject.setObject(attribute, value);
        }
        return decoratedDataObject;
    }

    /**
     * Erzeugt ein neues {@link TransformDataObjectDecorator} mit der in den
     * Einstellungen gewünschten Transformation der Spaltentypen.
     * @param dataObject das einzupackende {@link DataObject}.
     * @param properties die Einstellungen, anhand derer die Transformation
     * ermittelt werden.
     * @return das erzeugte {@link TransformDataObjectDecorator}.
     */
    static TransformDataObjectDecorator makeTransformDataObjectDecorator(DataObject dataObject, Properties properties) {
        ArrayList<Transformer<Object, ?>> transformers = new ArrayList<>();
        Transformer<Object, ?> columnTransformer;
        // Collects one transformer per column from index 0 until the factory returns null; the
        // array order matches the column index.
        for (int i = 0; (columnTransformer = ImportWizardTransformers.makeColumnTypeTransformer(properties, i)) != null; i++) {
            transformers.add(columnTransformer);
        }
        // Transformer[]::new creates a raw-typed array, because arrays of generic types cannot be
        // created.
        return new TransformDataObjectDecorator(dataObject, transformers.stream().toArray(Transformer[]::new));
    }
    
    /**
     * Erzeugt ein neues {@link TransformDataObjectDecorator} mit der in den
     * Einstellungen gewünschten Transformationen der Werte.
     * @param dataObject das einzupackende {@link DataObject}.
     * @param poperties die Einstellungen, anhand derer die Transformation
     * ermittelt werden.
     * @param dictionaryLoader lädt die für die Transformation benötigten
     * Wörterbücher.
     * @return das erzeugte {@link TransformDataObjectDecorator}.
     */
    static TransformDataObjectDecorator makeTransformDataObjectDecorator(DataObject dataObject, Properties poperties, DictionaryLoader dictionaryLoader) {
        ArrayList<Transformer<Object, ?>> transformers = new ArrayList<>();
        Transformer<Object, ?> columnTransformer;
        // Same collection rule as for the type transformers, but for values, with access to
        // dictionaries through dictionaryLoader.
        for (int i = 0; (columnTransformer = ImportWizardTransformers.makeColumnValueTransformer(poperties, i, dictionaryLoader)) != null; i++) {
            transformers.add(columnTransformer);
        }
        return new TransformDataObjectDecorator(dataObject, transformers.stream().toArray(Transformer[]::new));
    }

}
