package xcnf.core.dip;

/**
 * The value of an expression or variable together with its type code. The type codes are those
 * of {@link DipParser#getDipType(Object)}: {@link #INTEGER} 1, {@link #BOOLEAN} 2, {@link #LONG} 3,
 * {@link #DOUBLE} 4, {@link #DATE} 5, {@link #STRING} 6, {@link #OBJECT} 7 and {@link #NULL} 100 for
 * no value.
 */
public final class DipValue {

    public static final int INTEGER = 1;
    public static final int BOOLEAN = 2;
    public static final int LONG = 3;
    public static final int DOUBLE = 4;
    public static final int DATE = 5;
    public static final int STRING = 6;
    public static final int OBJECT = 7;
    public static final int NULL = 100;

    /**
     * A new DipValue starts with type NULL and a null value.
     */
    private int type = NULL;
    private Object value;

    public DipValue() {
    }

    DipValue(final Object value) {
        // The type is derived from the value, so the two agree.
        this.type = DipParser.getDipType(value);
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        // Type and value are set separately. Callers set both, deriving the type with getDipType.
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(final Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "DipValue[" + type + ": " + value + "]";
    }
}
