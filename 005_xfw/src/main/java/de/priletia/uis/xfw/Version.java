/*
 * Declares a final class with no fields or methods of its own.
 */
package de.priletia.uis.xfw;

public final class Version
{
}
