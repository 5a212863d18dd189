package xcnf.core.view.importer.wizard;

import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistMapDecorator;

/**
 * Keylist map decorator with {@link Double} keys.
 */
final class DoubleKeylistMapDecorator extends KeylistMapDecorator {

    /**
     * Creates a new instance.
     *
     * @param keylist the keylist to decorate
     */
    DoubleKeylistMapDecorator(Keylist keylist) {
        super(keylist);
    }

    /**
     * Null or blank keys give null. A key already in the keylist gives its mapped value. Any other
     * key is returned converted, e.g. "2.5" gives 2.5, and text that does not parse gives
     * IllegalArgumentException.
     */
    @Override
    public Object get(Object key) {
        if (null == key
                || (key instanceof String && ((String) key).isBlank()))
            return null;

        if (containsKey(key))
            return super.get(key);

        try {
            return castToKeyClass(key);
        } catch (NumberFormatException castToKeyClassFailed) {
            throw new IllegalArgumentException(castToKeyClassFailed);
        }
    }

    @Override
    protected Double castToKeyClass(Object key) {
        // TODO: valid regexp
        return Double.valueOf(String.valueOf(key));
    }
}
