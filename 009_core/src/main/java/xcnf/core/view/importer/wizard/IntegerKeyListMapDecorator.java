package xcnf.core.view.importer.wizard;

import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistMapDecorator;

/**
 * Keylist map decorator with {@link Integer} keys.
 */
final class IntegerKeyListMapDecorator extends KeylistMapDecorator {

    /**
     * Creates a new instance.
     *
     * @param keyList the keylist to decorate
     */
    IntegerKeyListMapDecorator(Keylist keyList) {
        super(keyList);
    }

    /**
     * The key is parsed as a double and truncated toward zero: "3.9" gives 3, "-3.9" gives -3,
     * "1e3" gives 1000. Text that does not parse throws NumberFormatException.
     */
    @Override
    protected Integer castToKeyClass(Object key) {
        // TODO: valid regexp
        return Double.valueOf(String.valueOf(key)).intValue();
    }
}
