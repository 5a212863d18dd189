/*
 * Set variant whose doRetrieve returns null rather than a Vector, for any context.
 */
package de.priletia.uis.fw.dbconnect;

import java.util.Vector;

class ComplexSet extends Set
{
protected Vector doRetrieve(Context aContext)
{
  return null;
}
}
