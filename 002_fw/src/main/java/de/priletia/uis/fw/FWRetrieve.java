package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.Entity;

import java.util.Vector;

/**	FWRetrieve lädt Entitäten, die <code>FWEntitaet</code> oder <code>Entity</code> erweitern, über einen <code>Context</code>.
 *  Die Schnittstelle der Aufrufe sind OR Mapper typisch.
 */
public abstract class FWRetrieve
{

	/** Erzeugt, für eine über den Primärschlüssel adressierte Entität, ein vollständig geladenes <code>FWEntitaet</code> Objekt, über den angegebenen <code>Context</code>.
	 */
	public static <E extends FWEntitaet> E unique(Class<E> eineEntitaetsKlasse, Context einContext, Object eineID)
	{
		// Every call delegates to a Context. These overloads only choose between an explicit
		// context and Context.current().
		return (E) einContext.retrieveUnique(eineEntitaetsKlasse, eineID);
	}

	/** Erzeugt, für eine über den Primärschlüssel adressierte Entität, ein vollständig geladenes <code>FWEntitaet</code> Objekt.<br>
	 * 	Nutzt dazu den <code>aktuellen (Default) Context</code> 
	 */
	public static <E extends FWEntitaet> E unique(Class<E> eineEntitaetsKlasse, int eineID)
	{
		// The int id is boxed to Integer. Whether the Context accepts that type as a primary key
		// depends on the entity class.
		return (E) Context.current().retrieveUnique(eineEntitaetsKlasse, eineID);
	}
	
	/** Erzeugt, für eine über den Primärschlüssel adressierte Entität, ein vollständig geladenes <code>FWEntitaet</code> Objekt.<br>
	 * 	Nutzt dazu den <code>aktuellen (Default) Context</code> 
	 */
	public static <E extends FWEntitaet> E unique(Class<E> eineEntitaetsKlasse, Object eineID)
	{
		return (E) Context.current().retrieveUnique(eineEntitaetsKlasse, eineID);
	}

	/** Lädt eine Liste von Entitäten mit den angegebenen Kriterien. 
	 *  	@param eineWhereClause:	Where Klauseln anhand derer geladen werden solll
	 *  	@param werte: 			Parameter der Klauseln
	 **/
	public static <E extends FWEntitaet> Vector<E> all(Class<E> eineEntitaetsKlasse, Context einContext, String eineWhereClause, Object[] werte)
	{
		// werte fills the clause parameters in order. The overload without werte passes null.
		return einContext.retrieveAll(eineEntitaetsKlasse, eineWhereClause, werte);		
	}

	/** Lädt eine Liste von Entitäten mit den angegebenen Kriterien. 
	 *  	@param eineWhereClause:	Where Klauseln anhand derer geladen werden solll
	 *  	@param werte:			Parameter der Klauseln
	 **/
	public static <E extends FWEntitaet> Vector<E> all(Class<E> eineEntitaetsKlasse, String eineWhereClause, Object[] werte)
	{
		return Context.current().retrieveAll(eineEntitaetsKlasse, eineWhereClause, werte);		
	}
	
	/** Lädt eine Liste von Entitäten mit den angegebenen Kriterien. 
	 *  	@param eineWhereClause:	Where Klauseln anhand derer geladen werden solll
	 **/
	public static <E extends FWEntitaet> Vector<E> all(Class<E> eineEntitaetsKlasse, String eineWhereClause)
	{
		return Context.current().retrieveAll(eineEntitaetsKlasse, eineWhereClause, null);
	}

	/** Lädt alle Entitäten. 
	 **/
	public static <E extends FWEntitaet> Vector<E> all(Class<E> eineEntitaetsKlasse)
	{		
		// The cast selects the String overload. A null clause means no restriction.
		return all(eineEntitaetsKlasse, (String)null);
	}
	
	/** Liefert das über <code>einEntity</code> referenzierte, geladene Objekt.
	 * 		@return <code>null</code>, falls der Parameter <code>einEntity</code> selbst <code>null</code> war. 
	 */
	public static <E extends Entity> E get(E einEntity)
	{
		// Null-tolerant shortcut for dereferencing a reference.
		return einEntity == null ? null : (E) einEntity.get();		
	}

}
