/*
 * Writable view of BMessort that adds a setter for each scalar value. It replaces the read-only
 * detail list with a GeschaeftsobjektSet of editable BMessturnusModell entries, which BMessortImpl
 * loads on first access.
 */
package de.priletia.uis.xfw.go.example;

import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;

import java.util.Date;

public interface BMessortModell extends BMessort, GeschaeftsobjektModell
{
  public void setName(String wert);

  public void setSSS(String wert);

  public void setDDD(Date wert);

  public void setNNN(Number wert);

  public GeschaeftsobjektSet<BMessturnusModell> getBMessturnusSet();

  public static interface BMessturnusModell extends BMessort.BMessturnus, GeschaeftsobjektModell
  {

    public void setSSS(String wert);

    public void setKKK(BSchluessel wert);

  }

}
