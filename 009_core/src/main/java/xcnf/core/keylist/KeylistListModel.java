/*
 * Presents a keylist's filter model as a Swing list, with a blank first entry when the keylist may
 * be null, and passes table changes on as list changes. Editing narrows the rows through the
 * filter model's selectors: startEditing drops the validity selector and may add a distinct
 * selector, select applies a value filter, and deselect undoes all of this and re-evaluates.
 * startEditing and deselect work as a pair, and the distinct mode set through setDistinctModusOn
 * or setDistinctModusOff should not change between them.
 */
package xcnf.core.keylist;

import javax.swing.AbstractListModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.DistinctSelector;
import xcnf.core.view.model.filter.FilterModel;

public final class KeylistListModel extends AbstractListModel implements TableModelListener
   {
   private static final long   serialVersionUID = 1L;

   private final Keylist      myKeylist;
   final FilterModel          myModel;
   private final int          myValueIndex;
   private final boolean      myNotNull;
   private final boolean      mySelectModus;
   /**
    * Distinct mode requested at construction; setDistinctModusOn copies it into myDistinctModus,
    * so distinct filtering can only be switched on when this was true.
    */
   private final boolean      myDistinctSave;
   private final AbstractSelector valueSelector;
   private final AbstractSelector validSelector;
   private       AbstractSelector distinctSelector;
   /**
    * Set by select and cleared by deselect; it tells deselect that the value filter needs
    * re-evaluation even when select mode changed nothing else.
    */
   private       boolean      myFiltered;
   private       boolean      myDistinctModus;

   public KeylistListModel(final Keylist keylist, final boolean notNull, final boolean selectModus, final boolean distinctModus)
      {
      myKeylist       = keylist;
      myNotNull       = notNull;
      myModel         = myKeylist.getModel();
      myValueIndex    = myKeylist.getValueIndex();
      valueSelector   = myKeylist.getValueSelector();
      validSelector   = myKeylist.getValidSelector();
      mySelectModus   = selectModus;
      myDistinctSave  = distinctModus;
      myDistinctModus = false;
      }

   void addListener()
      {
      myModel.addTableModelListener(this);
      }

   @Override
   public void tableChanged(final TableModelEvent event)
      {
      // The whole row range is reported as changed, whatever rows the event actually touched.
      this.fireContentsChanged(myModel, 0, myModel.getRowCount() - 1);
      }

   void removeListener()
      {
      myModel.removeTableModelListener(this);
      }

   @Override
   public int getSize()
      {
      // When null is allowed the list has one extra row: with 5 model rows the size is 6.
      return myNotNull ? myModel.getRowCount() :  myModel.getRowCount() + 1;
      }

   @Override
   public Object getElementAt(final int index)
      {
      // With null allowed, index 0 is the blank entry and every other index is shifted by one, so
      // list index 3 reads model row 2.
      return myNotNull ? myModel.getValueAt(index, myValueIndex) : index == 0 ? " " : myModel.getValueAt(index - 1, myValueIndex);
      }

   void startEditing()
      {
      // Nothing to do outside select mode, or when there is neither a validity selector to drop
      // nor a distinct selector to add.
      if (!mySelectModus || validSelector == null && !myDistinctModus)
         return;
      // Disabling the validity selector lifts its restriction on rows while editing; deselect
      // enables it again.
      if (validSelector != null)
         myModel.disableSelector(validSelector);
      if (myDistinctModus)
         selectDistinct();
      myModel.evaluate();
      }

   void select(final String filter)
      {
      myModel.enableSelectorEvaluate(valueSelector, filter, -1);
      myFiltered = true;
      this.fireContentsChanged(this, 0, myModel.getRowCount() - 1);
      }

   void deselect()
      {
      myModel.disableSelector(valueSelector);
      // The value selector is disabled on every call, but re-evaluation is skipped when neither
      // select nor startEditing changed anything.
      if (!myFiltered && (!mySelectModus || (validSelector == null && !myDistinctModus)))
         return;
      if (mySelectModus && validSelector != null)
         myModel.enableSelector(validSelector, null);
      // The distinct selector is removed only while distinct mode is on, which is why the mode
      // must stay as it was at startEditing.
      if (mySelectModus && myDistinctModus)
         deselectDistinct();
      myModel.evaluate();
      myFiltered = false;
      this.fireContentsChanged(this, 0, myModel.getRowCount() - 1);
      }

   private void selectDistinct()
      {
      final int index = myKeylist.getValueIndex();
      // The distinct selector works on the base model's value column and is added anew on each
      // call; deselectDistinct removes it again.
      final AbstractSelector sel = new DistinctSelector(myModel.getBaseModel(), index);
      distinctSelector = myModel.addSelector(sel);
      myModel.enableSelector(distinctSelector, null);
      }

   private void deselectDistinct()
      {
      myModel.removeSelector(distinctSelector);
      }

   void setDistinctModusOn()
      {
      myDistinctModus = myDistinctSave;
      }

   void setDistinctModusOff()
      {
      myDistinctModus = false;
      }

   boolean isNull()
      {
      return !myNotNull;
      }

   int getRowCount()
      {
      return myModel.getRowCount();
      }
   }
