/*
 * State entry of a key ring with RECHTSWERT and HOCHWERT values, ISO 3166 codes and a top-level
 * domain. holeBund loads the Bundesland entries of this state through BundeslandSchluesselliste on
 * first call and keeps them in iBund.
 */
package de.priletia.uis.fw.dienste.schluessel;

// Staat (Schlüsselbund)

public class Staat extends AbstractSchluesselbund {

    /**
     * ID of the state that isEigenerStaat treats as the own one.
     */
    private static final int DEUTSCHLAND = 0;

    protected Schluesselbund[] iBund;

    public static final String TABLE = "UIS_STAAT";
    public static final String ID = "STAAT_NR";
    public static final String ATTR_RECHTSWERT = "RECHTSWERT";
    public static final String ATTR_HOCHWERT = "HOCHWERT";
    public static final String ATTR_ISO3166_ALPHA2 = "ISO3166_ALPHA2";
    public static final String ATTR_ISO3166_ALPHA3 = "ISO3166_ALPHA3";
    public static final String ATTR_ISO3166_NUM = "ISO3166_NUMERISCH";
    public static final String ATTR_TLD = "TLD";

    // Kurzname // Standardspalten
    // Langname //
    // ID //

    public Integer rechtswert;
    public Integer hochwert;
    public String iso3166alpha2; // DE, FR, ...
    public String iso3166alpha3; // DEU, FRA, ...
    public Integer iso3166num; // numerischer Code
    public String tld; // top-level domain

    public Schluesselbund[] holeBund() {
        // Loaded on first call only; a null result from holeAlleFuer would be loaded again on the
        // next call.
        if (iBund == null) {
            iBund = new BundeslandSchluesselliste().holeAlleFuer(this);
        }
        return iBund;
    }

    public boolean isEigenerStaat() {
        return id == DEUTSCHLAND;
    }

    public Integer getRechtswert() {
        return rechtswert;
    }

    public Integer getHochwert() {
        return hochwert;
    }

    public String getISO3166alpha2() {
        return iso3166alpha2;
    }

    public String getISO3166alpha3() {
        return iso3166alpha3;
    }

    public Integer getISO3166num() {
        return iso3166num;
    }

    public String getTLD() {
        return tld;
    }
}
