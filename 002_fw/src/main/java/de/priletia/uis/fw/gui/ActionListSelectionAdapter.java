package de.priletia.uis.fw.gui;

import java.util.HashMap;
import java.util.function.IntPredicate;

import javax.swing.Action;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* Adapter to handle enable / disable of actions based on single or multiple selections.
* Installed by calling {@code list.getSelectionModel().addListSelectionListener(new ActionListSelectionAdapter())}.
*/
public final class ActionListSelectionAdapter implements ListSelectionListener {
  /**
   * IS_MULTIPLE is true for any non-empty selection, one item included; IS_MORE_THAN_ONE needs at
   * least two.
   */
  private static final IntPredicate IS_EMPTY = n -> n == 0;
  private static final IntPredicate IS_SINGLE = n -> n == 1;
  private static final IntPredicate IS_MULTIPLE = n -> n > 0;
  private static final IntPredicate IS_MORE_THAN_ONE = n -> n > 1;

  /**
   * Counting stops at 3, enough to tell 0, 1 and more than one apart.
   */
  private static final int MAX_INDICATOR = 3;

  private final HashMap<Action, IntPredicate> actions = new HashMap<>();

  /**
   * The last reported count, used to set the initial state of actions added later.
   */
  private int numberSelected;

  /**
   * Enables or disables the action right away from the current count; adding the same action again
   * replaces its predicate.
   */
  public void addAction(Action action, IntPredicate predicate) {
    // Init state
    action.setEnabled(predicate.test(numberSelected));
    actions.put(action, predicate);
  }

  public void removeAction(Action action) {
    actions.remove(action);
  }


  public void addEmptySelectionAction(Action action) {
    addAction(action, IS_EMPTY);
  }

  /** @deprecated use {@link #removeAction(Action)} */
  @Deprecated
  public void removeEmptySelectionAction(Action action) {
    removeAction(action);
  }

  public void addSingleSelectionAction(Action action) {
    addAction(action, IS_SINGLE);
  }

  /** @deprecated use {@link #removeAction(Action)} */
  @Deprecated
  public void removeSingleSelectionAction(Action action) {
    removeAction(action);
  }

  public void addMultipleSelectionAction(Action action) {
    addAction(action, IS_MULTIPLE);
  }

  /** @deprecated use {@link #removeAction(Action)} */
  @Deprecated
  public void removeMultipleSelectionAction(Action action) {
    removeAction(action);
  }

  public void addMoreThanOneSelectionAction(Action action) {
    addAction(action, IS_MORE_THAN_ONE);
  }

  /**
  * Clears complete action map.
  */
  public void removeAll() {
    actions.clear();
  }

  /**
   * Can be called directly to drive actions without a selection event; the count is stored for
   * later addAction calls.
   */
  public void updateActionState(int nbOfSelectedItems) {
    numberSelected = nbOfSelectedItems;
    actions.entrySet().forEach(entry -> entry.getKey().setEnabled(entry.getValue().test(nbOfSelectedItems)));
  }

  @Override
  public void valueChanged(ListSelectionEvent evt) {
    // Skips intermediate events during a drag, so actions update only once the selection is final.
    if (!evt.getValueIsAdjusting()) {
      // Assumes the listener is installed on a ListSelectionModel; another event source makes this
      // cast throw ClassCastException.
      ListSelectionModel lsm = (ListSelectionModel) evt.getSource();

      int nbOfSelectedItems = 0;
      if (!lsm.isSelectionEmpty()) {
        // Find out which indexes are selected.
        int minIndex = lsm.getMinSelectionIndex();
        int maxIndex = lsm.getMaxSelectionIndex();
        for (int i = minIndex; i <= maxIndex; i++) {
          if (lsm.isSelectedIndex(i)) {
            nbOfSelectedItems++;
            // For rows 2, 5, 7 and 9 selected the count stops at 3, so predicates never see values
            // above 3.
            if (nbOfSelectedItems >= MAX_INDICATOR) {
              // break after here to know that there are more than one selected
              // (more than MAX_INDICATOR would not be processed)
              break;
            }
          }
        }
      }
      updateActionState(nbOfSelectedItems);
    }
  }

}
