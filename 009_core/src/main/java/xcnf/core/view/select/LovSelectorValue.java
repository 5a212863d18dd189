package xcnf.core.view.select;

import java.io.Serializable;
import java.util.Objects;

/**
 * Search criterion chosen from a list of values: the key of the chosen row and the text shown for
 * it.
 */
public final class LovSelectorValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object key;

    private Object symbol;

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public Object getSymbol() {
        return symbol;
    }

    public void setSymbol(Object symbol) {
        this.symbol = symbol;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LovSelectorValue value && Objects.equals(key, value.key)
                && Objects.equals(symbol, value.symbol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, symbol);
    }

    /** The text shown in the select field. */
    @Override
    public String toString() {
        return Objects.toString(symbol == null ? key : symbol, "");
    }
}
