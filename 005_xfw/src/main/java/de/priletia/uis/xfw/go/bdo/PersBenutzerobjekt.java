package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWVerwObjektImpl;
import de.priletia.uis.xfw.go.Verwaltungsinfo;

import java.sql.Timestamp;

/**
 * Entitaetsobjekt "Benutzerobjekt".<br>
 * Es speichert Name, Beschreibung und Gültigkeitsdatum
 * der im GOServer verwalteten Objekte.<br>
 *
 * Die Verwaltungsinformationen werden durch Vererbung übernommen.
 *
 * <p>Die <code> extendedInit() </code> - Methode kann Attribute
 * aus dem Schlüssel belegen.</p>
 */

public abstract class PersBenutzerobjekt
extends FWVerwObjektImpl
implements Verwaltungsinfo
{
	// Attributnamen dieser Klasse zum Speichern in DB.

    /** Attributname: Name des Benutzerobjekts. */
	public static final String ATTR_NAME = "NAME";
    /** Attributname: Beschreibung des Benutzerobjekts. */
	public static final String ATTR_BESCHREIBUNG = "BESCHREIBUNG";
    /** Attributname: Benutzer des Objekts. */
    public static final String ATTR_BENUTZER = "BENUTZER";
    /** Attributname: Gültigkeit des Benutzerobjekts. */
	public static final String ATTR_GUELTIGKEITS_DATUM = "GUELTIGKEITS_DATUM";

    /** Attributname: Erzeugungsdatum des Objekts. */
	public static final String ATTR_ERZEUGUNGS_DATUM = "ERZEUGUNGS_DATUM";
    /** Attributname: Zeitpunkt der letzten Änderung des Objekts. */
	public static final String ATTR_LETZTE_AENDERUNG = "LETZTE_AENDERUNG";
	/**
	 * Attributname: Dienststelle, mit der das Objekt verbunden ist.
	 */
	public static final String ATTR_DIENSTSTELLE = "DIENSTSTELLE_NR";

	/** Standardlänge der Beschreibung. */
	public static final int SIZE_CONSTRAINT_BESCHREIBUNG = 2000;


	/**
	 * Objektname.
	 */
	private String iName;

	/**
	 * Beschreibung des Objekts
	 */
	private String iBeschreibung;

	/**
	 * Gültigkeitsdatum.
	 */
	private Timestamp iGueltigkeitsdatum;

	/**
	 * This identifies the entity by its bare name, without the object type.
	 */
	public String getIdentificationName()
	{
		return getName();
	}


	////////////
	// Initialisierung

	/**
	 * Hier die Daten der extendedInit setzen (statische Schlüssel, ...).
	 */
	
	public void extendedInit(Object key)
	{
		// nichts
	}


	////////////
	// Daten

	/** Setzt den Namen. */
	public final void setName(String name)
	{
		// The plain setters call hasChanged() before assigning. The Impl setters below assign
		// without that call.
		hasChanged();
		iName = name;
	}
	
	/** Gibt den Namen zurück. */
	public final String getName()
	{
		return iName;
	}

	/** Setzt die Beschreibung. */
	public final void setBeschreibung(String beschreibung)
	{
		hasChanged();
		iBeschreibung = beschreibung;
	}

	/** Gibt die Beschreibung zurück. */
	public final String getBeschreibung()
	{
		return iBeschreibung;
	}

	/** Setzt das Gültigkeitsdatum. */
	public final void setGueltigkeitsdatum(Timestamp datum)
	{
		hasChanged();
		iGueltigkeitsdatum = datum;
	}

	/** Gibt das Gültigkeitsdatum zurück. */
	public final Timestamp getGueltigkeitsdatum()
	{
		return iGueltigkeitsdatum;
	}

	/** Setzt den Namen. */
	public final void setNameImpl(String name)
	{
		// Impl accessors read and write the field directly and skip the hasChanged() call.
		iName = name;
	}
	
	/** Gibt den Namen zurück. */
	public final String getNameImpl()
	{
		return iName;
	}

	/** Setzt die Beschreibung. */
	public final void setBeschreibungImpl(String beschreibung)
	{
		iBeschreibung = beschreibung;
	}

	/** Gibt die Beschreibung zurück. */
	public final String getBeschreibungImpl()
	{
		return iBeschreibung;
	}

	/** Setzt das Gültigkeitsdatum. */
	public final void setGueltigkeitsdatumImpl(Timestamp datum)
	{
		iGueltigkeitsdatum = datum;
	}

	/** Gibt das Gültigkeitsdatum zurück. */
	public final Timestamp getGueltigkeitsdatumImpl()
	{
		return iGueltigkeitsdatum;
	}
}
