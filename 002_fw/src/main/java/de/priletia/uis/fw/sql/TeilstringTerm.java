package de.priletia.uis.fw.sql;

/**
 * Ein TeilstringTerm modelliert den Vergleich zwischen einem Attribut vom Typ
 * String mit einem Wert, wobei dieser Wert das Attribut teilweise oder ganz
 * repraesentiert. Der Typ des Suchwertes ist also ebenfalls vom Typ String.
 * Dieses Statement wird mittels LIKE (bzw. = bei MATCH) im eigentlichen SQL
 * realisiert.
 *
 */
public final
    class
        TeilstringTerm
    extends Term
{
    /**
     * Anything other than MATCH produces LIKE. Unknown values fall through without any wildcard.
     */
    public static final int MATCH = 0;

    public static final int PREFIX = 1;

    public static final int INFIX = 2;

    public static final int SUFFIX = 3;

    private Attribut attribut;

    private int vergleichsart;

    private boolean ignoreCase;

/**
 * Konstruiert einen TeilstringTerm.
 * Standartmaessig wird ein Vergleich auf Enstprechung zum Suffix durchgeführt.
 *
 * @param  einAttribut  Das Attribute, das im SQL-String vorkommt.
 *
 */
    public
        TeilstringTerm
                (Attribut einAttribut)
    {
        // The default is SUFFIX, which renders as 'wert%'.
        this(einAttribut, SUFFIX);
    }

/**
 * Konstruiert einen TeilstringTerm.
 *
 * @param  einAttribut  Das Attribute, das im SQL-String vorkommt.
 * @param  eineVergleichsart  "match", "prefix", "infix" oder "suffix".
 *
 */
    public
        TeilstringTerm
                (Attribut einAttribut, int eineVergleichsart)
    {
        this(einAttribut, eineVergleichsart, false);
    }

/**
 * Konstruiert einen TeilstringTerm.
 *
 * @param  einAttribut  Das Attribute, das im SQL-String vorkommt.
 * @param  eineVergleichsart  "match", "prefix", "infix" oder "suffix".
 *
 */
    public
        TeilstringTerm
                (Attribut einAttribut, int eineVergleichsart, boolean ignoreCase)
    {
        setAttribut(einAttribut);
        setVergleichsart(eineVergleichsart);
        this.ignoreCase = ignoreCase;
    }

/**
 * Setzt das übergebene Attribut als Attribut des TeilstringTerms.
 *
 * @param  einAttribut   Das Attribut, das im Term vorkommt.
 *
 */
    private final
        void
        setAttribut
                (Attribut einAttribut)
    {
        attribut = einAttribut;
    }

/**
 * Liefert das Attribut des TeilstringTerms.
 *
 * @return Das Attribut, das im Term vorkommt.
 *
 */
    public final
        Attribut
        getAttribut
        ()
    {
        return attribut;
    }

/**
 * Setzt "match", "prefix", "infix" oder "suffix" als Vergleichsart.
 *
 * @param  eineVergleichsart  "match", "prefix", "infix" oder "suffix".
 *
 */
    private final
        void
        setVergleichsart
                (int eineVergleichsart)
    {
        vergleichsart = eineVergleichsart;
    }

/**
 * Liefert "match", "prefix", "infix" oder "suffix" denn gewaehlte Vergleichsart.
 *
 * @return "match", "prefix", "infix" oder "suffix".
 *
 */
    public final
        int
        getVergleichsart
        ()
    {
        return vergleichsart;
    }

/**
 * Erzeugt den SQL-String fuer dieses Attribut. Das Attribut wird mit dem
 * aktuellen Wert verglichen. Der Wert wird in einfache Anführungszeichen
 * gestellt.
 *
 * @param einStringBuffer Stringbuffer, dem die neuen SQL-Teile beigefuegt werden.
 * @param eineNullAbfrage "true", dann wird nach fehlenden Werten abgefragt.
 *
 * @return StringBuffer Der uebergebene erweiterte StringBuffer.
 *
 */
    @Override
    public
        StringBuffer
        zuSql
                (StringBuffer einStringBuffer, boolean eineNullAbfrage)
    {
        // If attribut is null, this throws NullPointerException.
        Object wert = attribut.getWert();

        // Null values behave as in Attribut: IS NULL or 1=1. No LOWER and no LIKE are emitted.
        if ( wert == null ) {
            if ( eineNullAbfrage ) {
                einStringBuffer.append(attribut.getName());
                einStringBuffer.append(" IS NULL");
            } else {
                einStringBuffer.append(SQL_TAUTOLOGIE);
            }
        } else {
            // With ignoreCase, the column is wrapped in LOWER(...) and the value is lowercased in
            // Java, so both sides are compared in lowercase.
            if (ignoreCase) {
                einStringBuffer.append("LOWER(");
            }
            einStringBuffer.append(attribut.getName());
            if (ignoreCase) {
                einStringBuffer.append(')');
            }
            // MATCH compares exactly with " = ". Every other kind uses " LIKE ", with spaces
            // around the operator, unlike Attribut.
            einStringBuffer.append(vergleichsart == MATCH ? " = " : " LIKE ");

            einStringBuffer.append('\'');

            // PREFIX and INFIX put a % before the value.
            switch ( vergleichsart ) {
                case PREFIX :
                    einStringBuffer.append('%');
                    break;

                case INFIX :
                    einStringBuffer.append('%');
                    break;

                default :
                    break;
            }
            // Quotes are doubled before lowercasing. % and _ in the value stay in place and act as
            // LIKE wildcards. For "ab", PREFIX gives '%ab', SUFFIX gives 'ab%' and INFIX gives
            // '%ab%'.
            final String s = wert.toString().replace("'", "''");
            einStringBuffer.append(ignoreCase ? s.toLowerCase() : s);

            // INFIX and SUFFIX put a % after the value.
            switch ( vergleichsart ) {
                case INFIX :
                    einStringBuffer.append('%');
                    break;

                case SUFFIX :
                    einStringBuffer.append('%');
                    break;

                default :
                    break;
            }

            einStringBuffer.append('\'');
        }
        return einStringBuffer;
    }
}
