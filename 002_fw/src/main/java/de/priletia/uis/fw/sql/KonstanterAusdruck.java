package de.priletia.uis.fw.sql;

/**
 * <em>Konstanter Ausdruck</em>, der einen festen Wert für "true" oder für
 * "false" darstellt.
 * 
 * @see de.priletia.uis.fw.sql.Ausdruck
 */
public final class KonstanterAusdruck extends Ausdruck {

    /**
     * Erzeugt einen konstanten Ausdruck, der den Wert "true" oder "false"
     * darstellt.
     * 
     * @param value <code>true</code> oder <code>false</code>
     * @return neuer konstanter Ausdruck
     */
    public static KonstanterAusdruck of(boolean value) {
	// Each call creates a new instance. Instances are immutable, and eineNullAbfrage is ignored
	// when they are rendered.
	return new KonstanterAusdruck(value);
    }

    private final boolean mValue;

    /**
     * Konstruiert einen konstanten Ausdruck, der den Wert <code>true</code>
     * oder <code>false</code> darstellt.
     * 
     * @param value <code>true</code> oder <code>false</code>
     */
    private KonstanterAusdruck(boolean value) {
	mValue = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StringBuffer zuSql(StringBuffer einStringBuffer, boolean eineNullAbfrage) {
	// true is rendered as "1=1" and false as "1=0". These strings are valid in a WHERE clause in
	// any position.
	return einStringBuffer.append(mValue ? SQL_TAUTOLOGIE : SQL_KONTRADIKTION);
    }
}
