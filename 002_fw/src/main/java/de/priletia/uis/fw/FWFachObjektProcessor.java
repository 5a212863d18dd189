package de.priletia.uis.fw;

import java.util.List;

/**
 * Der FachobjektProcessor definiert Methoden zur Verarbeitung mindestens eines FWFachobjektes.
 * Hierbei ist es unerheblich, ob es sich um eine Verarbeitung eines Objekts (Fachobjekt)
 * oder mehrerer Objekte (Liste von Fachobjekten) handelt.
 * Bevor jedoch eine Methode zum Verarbeiten der Objekte aufgerufen wird, muss geprüft werden, ob diese
 * überhaupt aufgerufen werden kann.
 */
public interface FWFachObjektProcessor
{
	/**
	 * Bevor ein FachobjektModell verarbeitet werden kann, muss sichergestellt werden, dass dieser Processor
	 * für jenes verwendet werden kann.
	 *
	 * @param fachObjekt	Das zu prüfende FachobjektModell
	 * @return true, wenn das FachobjektModell verarbeitet werden kann, andernfalls false
	 */
	boolean isApplicable( final FWFachObjekt fachObjekt );

	/**
	 * Bevor eine Liste mit FachobjektModellen verarbeitet wird, muss sichergestellt werden, dass dieser Processor
	 * für jedes Fachobjekt verwendet werden kann.
	 *
	 * @param fachObjekte	Die zu prüfende FachobjektModellListe
	 * @return true, wenn JEDES Fachobjekt verarbeitet werden kann, andernfalls false
	 */
	boolean isApplicable( final List<? extends FWFachObjekt> fachObjekte );

	/**
	 * Führt die Funktion mit dem Fachobjekt aus.
	 *
	 * @param fachObjekt
	 */
	void execute( final FWFachObjekt fachObjekt );

	/**
	 * Führt die Funktion mit den Fachobjekten aus.
	 *
	 * @param fachObjekte
	 */
	void execute( final List<? extends FWFachObjekt> fachObjekte );
}
