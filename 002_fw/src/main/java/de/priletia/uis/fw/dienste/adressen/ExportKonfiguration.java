package de.priletia.uis.fw.dienste.adressen;

/**
 * Konfiguration und Auswahl des Adressen Exports.
 *
 * @deprecated Wird nicht mehr von FW angeboten.
 */
@Deprecated
public interface ExportKonfiguration {
}
