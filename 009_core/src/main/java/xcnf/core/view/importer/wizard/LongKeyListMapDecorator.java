package xcnf.core.view.importer.wizard;

import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistMapDecorator;

/**
 * Keylist map decorator with {@link Long} keys.
 */
final class LongKeyListMapDecorator extends KeylistMapDecorator {

    /**
     * Creates a new instance.
     *
     * @param keyList the keylist to decorate
     */
    LongKeyListMapDecorator(Keylist keyList) {
        super(keyList);
    }

    /**
     * The key is parsed as a double, then truncated and clamped to the long range. Above 2^53
     * digits are lost, e.g. "9007199254740993" gives 9007199254740992.
     */
    @Override
    protected Long castToKeyClass(Object key) {
        // TODO: valid regexp
        return Double.valueOf(String.valueOf(key)).longValue();
    }
}
