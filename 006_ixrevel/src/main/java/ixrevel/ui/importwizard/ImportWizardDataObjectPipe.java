package ixrevel.ui.importwizard;

import ixrevel.io.DataObject;
import ixrevel.io.DataObjectMetaData;
import ixrevel.io.ExpandDataObjectDecorator;
import ixrevel.io.SimpleDataObject;
import ixrevel.io.TransformDataObjectDecorator;
import ixrevel.io.TransposeDataObjectDecorator;
import ixrevel.io.TransposeMetaDataDataObjectDecorator;

import java.util.Properties;

/**
 * Hilfsklasse zum Einlesen von {@link DataObject}en bei dem
 * {@link ImportWizardDialog}. Die Klasse kapselt das mehrfache
 * Dekorieren eines {@link DataObject}s.
 */
final class ImportWizardDataObjectPipe {

    /**
     * Hat Zugriff auf das {@link DataObject} für die Weiterverarbeitung.
     */
    private final ExpandDataObjectDecorator expanded;

    /**
     * Für die Umwandlung des Erscheinungsbilds.
     */
    private final TransposeDataObjectDecorator redirected;

    /**
     * Für die Anpassung der Meta-Daten des Erscheinungsbilds.
     */
    private final TransposeMetaDataDataObjectDecorator transposed;

    /**
     * Die Pipeline muss mit den Einstellungen initialisiert werden.
     * @param props die benötigten Informationen
     */
    private ImportWizardDataObjectPipe(Properties props, DictionaryLoader dictionaryLoader, DataObjectMetaData targetMetaData) {
        // The chain is built once around an empty placeholder; input() later swaps the real source
        // in at the bottom.
        DataObject dummy = new SimpleDataObject();
        expanded = ImportWizardDataObjectDecorators.makeExpandDataObjectDecorator(dummy, props);
        // Order of the layers: expand, convert types, convert values, rearrange columns, adjust
        // meta data; each works on the output of the previous layer.
        TransformDataObjectDecorator typed = ImportWizardDataObjectDecorators.makeTransformDataObjectDecorator(expanded, props);
        TransformDataObjectDecorator transformed = ImportWizardDataObjectDecorators.makeTransformDataObjectDecorator(typed, props, dictionaryLoader);
        // Starts with an empty mapping until setRedirectionMapping supplies the real one.
        redirected = new TransposeDataObjectDecorator(transformed, new int[0]);
        transposed = new TransposeMetaDataDataObjectDecorator(redirected, targetMetaData);
    }
    
    static ImportWizardDataObjectPipe newImportwizardDataObjectPipe(Properties props, DictionaryLoader dictionaryLoader, DataObjectMetaData targetMetaData) {
        return new ImportWizardDataObjectPipe(props, dictionaryLoader, targetMetaData);
    }

    /**
     * Übernimmt das angegebene {@link DataObject} als Datenquelle für diese
     * Pipeline.
     * @param dob das {@link DataObject}, aus dem die Daten entnommen werden
     * sollen.
     */
    final void input(DataObject dob) {
        // Only the innermost decorator is given the new source; all layers above it are reused.
        expanded.reset(dob);
    }

    /**
     * Liefert das {@link DataObject}, welches die Daten aus {@link #input(ixrevel.io.DataObject) input(DataObject)} beschreibt.
     * @return das für die Konsumenten relevante {@link DataObject}.
     */
    final DataObject output() {
        // Consumers always read from the outermost layer.
        return transposed;
    }

    /**
     * Liefert den Pointer der {@link #output() output()}-Beschreibung auf
     * den Anfang der Daten des {@link #input(ixrevel.io.DataObject) input(DataObject)}.
     * @return der Offset der {@link #output() output()}-Beschreibung.
     */
    final int getExpandOffset() {
        return expanded.getOffset();
    }

    /**
     * Bewegt das Werte-Fenster der {@link #output() output()} über die Quelle
     * des {@link #input(ixrevel.io.DataObject) input(DataObject)}.
     * @param offset Wert für den Offset.
     */
    final void setExpandOffset(int offset) {
        expanded.setOffset(offset);
    }

    /**
     * Setzt die Werte fest, die umsortiert werden sollen.
     * @param attributeMapping das Mapping des Ziels zu den Quellspalten.
     */
    final void setRedirectionMapping(int[] attributeMapping) {
        redirected.setMappings(attributeMapping);
    }

}
