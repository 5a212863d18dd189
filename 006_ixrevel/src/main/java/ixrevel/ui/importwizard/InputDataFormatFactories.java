package ixrevel.ui.importwizard;

import ixrevel.io.DataFormatContext;
import ixrevel.io.DataScannerInputDataFormat;
import ixrevel.io.ExcelInputDataFormat;
import ixrevel.io.InputDataFormat;
import ixrevel.io.InputDataFormatFactory;
import ixrevel.io.Utilities;
import ixrevel.io.XlsInputDataFormat;
import ixrevel.io.XlsxInputDataFormat;

import java.io.File;
import java.io.IOException;
import java.nio.CharBuffer;
import java.util.Optional;
import java.util.Properties;

/**
 * Hilfsmethoden für die Erzeugung von {@link InputDataFormat} Objekten anhand der aktuellen
 * Einstellungsparameter, die im übergebenen {@link ImportWizardComponents} Objekt gepackt sind.
 */
final class InputDataFormatFactories {
    private InputDataFormatFactories() {
    }

    /**
     * Erzeugt ein neues {@link InputDataFormatFactory} Objekt abhängig von der Dateiendung: Für
     * {@code xls} und {@code xlsx} wird ein Excel-Eingabeformat geliefert, sonst ein
     * Zeicheneingabeformat, das aus dem Dateiinhalt und den
     * {@link ImportWizardComponents#getProperties() aktuellen Eigenschaften} erzeugt wird.
     *
     * @param wizardComponents Das zum aktuellen Zustand des {@link ImportWizard}s passende Objekt.
     * @return Passende {@link InputDataFormatFactory Erzeugungsmethode} für
     *         {@link InputDataFormat Eingabeformate}.
     */
    static InputDataFormatFactory newInputDataFormatFactory(ImportWizardComponents wizardComponents) {
        String filename = wizardComponents.getResolvedFilename();
        // Text after the last dot, compared case-sensitively, so "XLS" falls through to the
        // character format; a name without a dot uses the whole name.
        String suffix = filename.substring(filename.lastIndexOf('.') + 1);
        final InputDataFormatFactory factory;
        switch (suffix) {
        case "xls":
        case "xlsx":
            factory = newExcelInputDataFormatFactory(wizardComponents, true);
            break;
        default:
            factory = newCharacterInputDataFormatFactory(wizardComponents);
            break;
        }
        return factory;
    }

    /**
     * Liest den gesamten Inhalt der Eingabedatei im eingestellten Zeichensatz als nur lesbaren
     * Puffer.
     *
     * @param wizardComponents Das zum aktuellen Zustand des {@link ImportWizard}s
     *                         passende Objekt.
     * @return Der Inhalt der Eingabedatei.
     * @throws IOException wenn die Datei nicht gelesen werden konnte.
     */
    static CharBuffer newInputCharacterBuffer(ImportWizardComponents wizardComponents ) throws IOException {
        String filename = wizardComponents.getResolvedFilename();
        final String charsetName = wizardComponents.getProperties().
                getProperty("charenc", Profile.Parameter.CHARENC_DEFAULT);
        return Utilities.readAllCharactersAsReadOnlyBuffer(filename, charsetName);
    }

    static InputDataFormatFactory newCharacterInputDataFormatFactory(ImportWizardComponents wizardComponents) {
        return new CharacterInputDataFormatFactory(wizardComponents, Optional.empty());
    }

    static InputDataFormatFactory newCharacterInputDataFormatFactory(ImportWizardComponents wizardComponents,
            CharSequence input) {
        return new CharacterInputDataFormatFactory(wizardComponents, Optional.of(input));
    }

    private final static class CharacterInputDataFormatFactory implements InputDataFormatFactory {
        final ImportWizardComponents wizardComponents;
        final Optional<CharSequence> optionalInput;
        CharSequence input;

        CharacterInputDataFormatFactory(ImportWizardComponents wizardComponents,
                Optional<CharSequence> optionalInput) {
            this.wizardComponents = wizardComponents;
            this.optionalInput = optionalInput;
        }

        @Override
        public InputDataFormat makeInputDataFormat() throws IOException {
            // Given input is reused; otherwise the whole file is read again on each call.
            input = this.optionalInput.isPresent() ?
                    this.optionalInput.get() : InputDataFormatFactories.newInputCharacterBuffer(wizardComponents);
            return makeDataScannerInputDataFormat(input, this.wizardComponents.getProperties());
        }

        private final static DataScannerInputDataFormat makeDataScannerInputDataFormat(CharSequence input, Properties props) {
            // Formalcheck
            String startline = props.getProperty("start.line", Profile.Parameter.START_LINE_DEFAULT.toString());
            int lineOffset = 0;
            try {
                // start.line and start.char are 1-based; they are converted to 0-based offsets, so
                // start.line=3 skips two lines.
                lineOffset = Integer.parseInt(startline) - 1;
            } catch (NumberFormatException  nfe) {
                throw new IllegalArgumentException("Can not parse parameter start.line: " + startline, nfe);
            }
            // Formalcheck
            String startchar = props.getProperty("start.char", Profile.Parameter.START_CHAR_DEFAULT.toString());
            int charOffset = 0;
            try {
                charOffset = Integer.parseInt(startchar) - 1;
            } catch (NumberFormatException  nfe) {
                throw new IllegalArgumentException("Can not parse parameter start.char: " + startchar, nfe);
            }
            int offset = Utilities.windOffsetFor(input, lineOffset, charOffset);
            // The offset trims only the scanned text; SIZE still reports the length of the full
            // input.
            CharSequence adjustedInput = offset > 0
                    ? input.subSequence(offset, input.length())
                            : input;
            DataFormatContext context = key -> "SIZE".equals(key) ? Integer.valueOf(input.length()) : null;
            return new DataScannerInputDataFormat(context, DataScanners.newDataScanner(adjustedInput, props));
        }
    }

    /**
     * Generiert ein {@link InputDataFormatFactory} Objekt, welches ein {@link ExcelInputDataFormat}
     * erzeugt (je nach Dateiendung {@code xls} oder {@code xlsx})
     *
     * @param wizardComponents Komponentenspeicher des Wizards, welches die Eigenschaften für die Erzeugung
     *                         und die Eingabe enhält.
     * @param considerStartLine Der Wert ist {@code true}, sofern die eingestellte Startzeile
     *                          berücksichtigt werden soll.
     * @return Passendes {@link InputDataFormatFactory} Objekt.
     */
    static ExcelInputDataFormatFactory newExcelInputDataFormatFactory(ImportWizardComponents wizardComponents,
            boolean considerStartLine) {
        return new ExcelInputDataFormatFactory(wizardComponents, considerStartLine);
    }

    private final static class ExcelInputDataFormatFactory implements InputDataFormatFactory {
        final ImportWizardComponents wizardComponents;
        final boolean considerStartLine;

        ExcelInputDataFormatFactory(ImportWizardComponents wizardComponents, boolean considerStartLine) {
            this.wizardComponents = wizardComponents;
            this.considerStartLine = considerStartLine;
        }

        @SuppressWarnings("unchecked")
        @Override
        public ExcelInputDataFormat<DataFormatContext> makeInputDataFormat() throws IOException {
            Properties props = this.wizardComponents.getProperties();
            String filename = this.wizardComponents.getResolvedFilename();
            // linepos 1-based
            final int rowsToSkip;
            if (!this.considerStartLine) {
                rowsToSkip = 0;
            }
            else {
                String startLine = props.getProperty("start.line");
                // A non-numeric start.line makes Integer.valueOf throw a NumberFormatException
                // here, with no wrapping.
                Number linepos = startLine == null ? Profile.Parameter.START_LINE_DEFAULT : Integer.valueOf(startLine);
                rowsToSkip = linepos.intValue() - 1;
            }
            try {
                DataFormatContext context = key -> "SIZE".equals(key)
                        ? Integer.valueOf(this.wizardComponents.getInput().length()) : null;
                File file = new File(filename);
                // Any name not ending in ".xls" is opened as xlsx.
                return filename.endsWith(".xls")
                        ? new XlsInputDataFormat<DataFormatContext>(context, file, rowsToSkip)
                                : new XlsxInputDataFormat<DataFormatContext>(context, file, rowsToSkip);
            } catch (IOException exc) {
                // The IOException is wrapped unchecked, so callers do not see it as declared by
                // this method.
                throw new IllegalStateException(exc);
            }
        }
    }
}
