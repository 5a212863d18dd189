/*
 * Holds an empty final class with no members.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

public final class Version
{
}
