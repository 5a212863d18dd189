/*
 * Fills link-dialog columns whose value a mask-pane editor can work out on its own. Each loop
 * sweeps the still-empty mask-pane columns and repeats, because one filled value can make another
 * unique, until a pass fills nothing. initSingleValues also records in myComplete whether any
 * candidate column was left unresolved, which decides whether the dialog must be shown.
 */
package xcnf.core.view.creator;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.ViewSatellite;

/**
 * Spezielle Creatorversion für Linkviews
 */
public class LinkCreator extends SimpleLinkCreator {
  @Override
  protected void initSingleValues(ViewSatellite sat) {
    AbstractColumnDesc[] cds = sat.getAllColumnDescs();
    boolean[] single = new boolean[cds.length];
    boolean changed = true;
    while (changed) {
      changed = false;
      // Reset on every pass, so only the final pass, in which nothing changed, decides the result;
      // it stays true only if that pass found no empty, not yet filled column.
      myComplete = true;
      for (int k = 0; k < cds.length; k++) {
        if (cds[k].maskPane != null && !single[k] && sat.getValueAt(k) == null) {
          if (!setSingleValue(sat, cds[k].columnName)) {
            myComplete = false;
          }
          else {
            single[k] = true;
            changed = true;
          }
        }
      }
    }
  }

  @Override
  protected void setDependentValues(ViewSatellite sat) {
    AbstractColumnDesc[] cds = sat.getAllColumnDescs();
    boolean changed = true;
    while (changed) {
      changed = false;
      for (int k = 0; k < cds.length; k++) {
        if (cds[k].maskPane != null && sat.getValueAt(k) == null) {
          // Requires a non-null value as well as success, so a call that reports success but
          // leaves the cell empty cannot keep the loop running forever.
          if (setSingleValue(sat, cds[k].columnName) && sat.getValueAt(k) != null) {
            changed = true;
          }
        }
      }
    }
  }

}
