package de.priletia.uis.fw.validation;

/**
 * Interface fuer Klassen, deren Instanzen Constraint-Beschreibungen bereitstellen.
 * 
 */
public interface ConstraintInfo
{
	/**
	 * Liefert die Attribut-Constraint-Beschreibungen der Geschaeftsobjekt-Klasse,
	 * deren Klasse der implementierende <code>ConstraintInfo</code> zugeordnet ist.
	 * 
	 * @return Attribut-Constraint-Beschreibungen
	 */
	public AttributeConstraintDescriptor[] getAttributeConstraintDescriptors();
	
	/**
	 * Liefert die Klassen-Constraint-Beschreibungen der Geschaeftsobjekt-Klasse,
	 * deren Klasse der implementierende <code>ConstraintInfo</code> zugeordnet ist.
	 * 
	 * @return Klassen-Constraint-Beschreibungen
	 */
	public ClassConstraintDescriptor getClassConstraintDescriptor();
}
