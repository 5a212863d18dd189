package de.priletia.uis.fw.validation;

/**
 * Abstrakte Basisklasse fuer Klassen, deren Instanzen
 * Constraint-Beschreibungen bereitstellen, indem sie das
 * <code>ConstraintInfo</code>-Inteface implementieren.
 * 
 */
public abstract class AbstractConstraintInfo implements ConstraintInfo
{
	/**
	 * Default-Implementierung, die <code>null</code> zurueckliefert - abgeleitete
	 * Klassen muessen die Methode <code>getAttributeConstraintDescriptors()</code>
	 * ueberschreiben, wollen sie Constraints auf ihre Eigenschaften deklarieren.
	 */
	public AttributeConstraintDescriptor[] getAttributeConstraintDescriptors()
	{
		// Returning null is allowed: ConstraintValidator checks for null and then skips attribute
		// validation entirely.
		return null;
	}
	
	/**
	 * Default-Implementierung, die <code>null</code> zurueckliefert - abgeleitete
	 * Klassen muessen die Methode <code>getClassConstraintDescriptor()</code>
	 * ueberschreiben, wollen sie Constraints auf der Gesamtheit ihrer Eigenschaften
	 * beschreiben.
	 */
	public ClassConstraintDescriptor getClassConstraintDescriptor()
	{
		// Null means no class constraints; ConstraintValidator skips the class step when it gets
		// null.
		return null;
	}
}
