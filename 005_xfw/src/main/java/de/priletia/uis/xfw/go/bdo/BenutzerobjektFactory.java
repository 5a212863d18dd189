package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.xfw.go.GeschaeftsobjektFactory;

/**
 * Factory-Klasse für Benutzerobjekte.
 */
public interface BenutzerobjektFactory<B extends Benutzerobjekt>
extends GeschaeftsobjektFactory<B>
{
}
