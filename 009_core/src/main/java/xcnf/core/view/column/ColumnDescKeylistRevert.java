package xcnf.core.view.column;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.parser.XmlIn;

/**
 *
 * ColumnDesc, das zum gespeicherten Wert den Schlüssel ermittelt.
 *
 */
public final class ColumnDescKeylistRevert extends ColumnDescKeylist {

    private static final Logger logger = LoggerFactory.getLogger(ColumnDescKeylistRevert.class);

    private static final long serialVersionUID = 1;

    /**
     * Prüfung, ob das Feld akzeptiert wird.
     *
     * @return false für RevertColumns
     */
    @Override
    public boolean check() {
        return false;
    }

    /**
     * Map mit erlaubten Werten (String->Integer)
     */
    private Map<String, Integer> myMap;

    /**
     * Parameter, Beschreibung der erlaubten Werte als XML
     */
    private String myMapSpec;

    @Override
    public void parseParams() {
        String params = parseClasses();

        // The position comes from params but is applied to typeParams, so both must share the same
        // prefix. The map spec starts two characters after ':' and the name ends one character
        // before it, for example "Kl : <s>..." gives "Kl".
        int pos = params.indexOf(':');
        if (pos != -1) {
            myMapSpec = typeParams.substring(pos + 2);
            typeParams = typeParams.substring(0, pos - 1);
        }
        setKeylistName(typeParams);
    }

    /**
     * Läßt den Wert überprüfen und übersetzt ihn
     *
     * @param value to be checked
     * @return Wert null, wenn er ungeeignet ist.
     */
    @Override
    public Object loadValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String stringValue) {

            Object result;
            if (myMapSpec == null) {
                String val = stringValue.trim();
                result = getKeylist().getKey(val);
            } else {
                if (myMap == null) {
                    mapSpec();
                }
                // Map lookups are case-insensitive because the keys are stored lower-cased. The
                // keylist fallback uses the untrimmed original text.
                String val = stringValue.toLowerCase().trim();
                result = myMap.get(val);
                if (result == null) {
                    result = getKeylist().getKey(stringValue);
                }

            }
            if (result == null) {
                logger.info("{}: can't map {}", columnName, value);
            }
            return result;
        }
        // Values that are neither null nor String are rejected.
        throw new IllegalArgumentException(value.toString());
    }

    /**
     * Liest die Zuordnung Wert -> Schlüssel aus myMapSpec
     */
    private void mapSpec() {
        myMap = new HashMap<>();
        XmlIn xmlIn = new XmlIn(myMapSpec);
        // Each entry is a pair of elements: an "s" with the display value, then the next element
        // with the integer key. A non-integer key throws NumberFormatException.
        while (xmlIn.checkStartTag("s")) {
            String value = xmlIn.readContents();
            xmlIn.nextEndTag();
            xmlIn.nextStartTag();
            String keyStr = xmlIn.readContents();
            Integer key = Integer.valueOf(keyStr);
            value = value.toLowerCase();
            myMap.put(value, key);
            xmlIn.nextEndTag();
        }
    }
}
