package de.priletia.uis.fw.dienste.schluessel;

/**
 * Ermittelt die Version der Bibliothek.
 * 
 * @deprecated Die Version des Schlüsseldienstes entspricht der des
 *             Frameworks; diese Klasse ruft nur die entsprechenden Methoden
 *             des Frameworks auf.
 */
@Deprecated
public class Version {

    /**
     * Name des Services bzw. der Bibliothek.
     */
    private static final String NAME = "Schlüsseldienst";

    /**
     * Gibt die Versionsnummer des Dienstes zurück.
     * Delegiert an die Framework-Version.
     */
    public static String number() {
        // Delegates to the framework version, so both always report the same number.
        return de.priletia.uis.fw.Version.number();
    }

    /**
     * Gibt das Datum der Version zurück. Delegiert an Framework-Version.
     */
    public static String date() {
        return de.priletia.uis.fw.Version.date();
    }

    /**
     * Gibt eine Beschreibung der Version samt Copyright zurück.
     */
    public static String getDescription() {
        // %n inserts the platform line separator between the name line and the date line.
        return String.format( "%s Version %s%n%s %s", NAME, number(), date(),
                de.priletia.uis.fw.Version.copyright() );
    }

    /**
     * Main für die Versionsinformation.
     */
    public static void main( String[] args ) {
        // Prints the same information as getDescription, on three lines.
        System.out.println( NAME + " Version " + number() );
        System.out.println( date() );
        System.out.println( de.priletia.uis.fw.Version.copyright() );
    }
}
