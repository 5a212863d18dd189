/*
 * Marker subtype of Benutzerobjekt that declares no members of its own.
 */
package de.priletia.uis.xfw.go.bdo;

public interface BdoOrdnerContents extends Benutzerobjekt {

}
