package de.priletia.uis.fw.dienste.adressen;

/**
 * Markierungsschnittstelle für Sortierkonfigurationen.
 */
@Deprecated
public interface SortierKonfiguration {

}
