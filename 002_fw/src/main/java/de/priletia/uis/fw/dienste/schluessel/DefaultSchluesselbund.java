package de.priletia.uis.fw.dienste.schluessel;

public class DefaultSchluesselbund extends AbstractSchluesselbund
{
    /**
     * Null when the bundle was built from a static array.
     */
    private final Schluesselbundliste iSchluesselbundliste;
    protected Schluesselbund[] iBund;

    public DefaultSchluesselbund(Schluesselbundliste eineSchluesselbundliste)
    {
        iSchluesselbundliste = eineSchluesselbundliste;
    }

    /**
     * The list instance comes from SchluessellisteProvider.
     */
    public DefaultSchluesselbund(Class<? extends Schluesselbundliste> clazz)
    {
        iSchluesselbundliste = SchluessellisteProvider.getInstance()
                .getSchluesselliste(clazz);
    }

    /**
     * Create a key set from a static array.
     * Note that no database query will be performed to obtain keys.
     * @param elements the static array of keys, must not be null
     */
    public DefaultSchluesselbund(Schluesselbund[] elements) {
        iSchluesselbundliste = null;
        iBund = elements;
    }

    /**
     * Keys are loaded once from the list and cached; each must be a Schluesselbund, or arraycopy
     * throws ArrayStoreException.
     */
    public Schluesselbund[] holeBund()
    {
        if (iBund == null)
        {
            Schluessel[] sl = iSchluesselbundliste.holeAlle();
            iBund = new Schluesselbund[sl.length];
            System.arraycopy(sl, 0, iBund, 0, sl.length);
        }

        return iBund;
    }
}
