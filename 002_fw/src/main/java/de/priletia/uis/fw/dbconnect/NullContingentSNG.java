/*
 * A contingent serial number generator that hands out contingents of a single number and does
 * nothing when a contingent is returned.
 */
package de.priletia.uis.fw.dbconnect;

public class NullContingentSNG extends ContingentSNG {
  //----------------------------------------------------------------
  @Override
  protected int contingentSize() {
    return 1;
  }
  //----------------------------------------------------------------
  // Do nothing
  //----------------------------------------------------------------
  @Override
  protected void returnContingentFor(String theTableName, String theColumnName, ContingentSNG.Contingent aContingent) {
  }
}
