/*
 * Empty subclass that inherits all GwEWSCreator behaviour unchanged.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

public class GwMstCreator extends GwEWSCreator
{

}
