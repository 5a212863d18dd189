/*
 * Builds a one-column form of labelled data fields for a chosen set of model column indices and
 * loads one model row's values into them. The constructor only stores the model and the index
 * array; build creates one mask item per index, bound to that column, and lays them out. fill then
 * asks every item to load its value for the given row, so build must run before fill.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;

final class AskPane extends JPanel {

  //===================================================================================================================
  //-- Class fields
  //===================================================================================================================
  private static final long serialVersionUID = 1L;

  //===================================================================================================================
  //-- Instance fields
  //===================================================================================================================

  /**
   * Das zugehörige Datenmodel.
   */
  private final ViewModel myModel;

  private final int[] myAskIndex;

  /**
   * Die Datenfelder in dem Frageteil.
   */
  private MaskItem[] myMaskItem;

  public AskPane(final ViewModel model, final int[] askIndex) {
    myModel = model;
    // Cloned so later changes to the caller's array cannot alter which columns the form shows.
    myAskIndex = askIndex.clone();
  }

  public void build () {
    final int myItemCount = myAskIndex.length; //Spaltenanzahl definiert die Fragespalten

    // Alle Fragespalten sind frei !!!
    myMaskItem = new MaskItem [myItemCount];

    // Item-Pane.
    final GridbagPane itemPane = new GridbagPane();
    itemPane.setColumns(1);

    for (int i = 0; i < myItemCount; i++) {
      final AbstractColumnDesc askColumnDesc = myModel.getColumnDesc(myAskIndex[i]);
      // The editable value is set on the column desc itself before createDataField is called.
      askColumnDesc.editable = 2;
      myMaskItem[i] = new LabelMaskItem(askColumnDesc.createDataField());
      myMaskItem[i].setModel(myModel, myAskIndex[i]);
      itemPane.addItem(myMaskItem[i].getLabel(), myMaskItem[i].getField(), myMaskItem[i].getLines());
    }

    // Conclude is called only when at least one item was added; an empty index array still yields
    // a bordered, empty panel.
    if (myItemCount > 0) {
      itemPane.conclude();
    }
    itemPane.setBorder(new EmptyBorder (XCNFSettings.getInstance().getDataBorder()));

    final JPanel panel = new JPanel (new VerticalFlowLayout());
    panel.add(itemPane);

    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
    repaint();
  }

  void fill(final int row) {
    // Items load in index-array order; before build myMaskItem is null, so this throws
    // NullPointerException.
    Arrays.stream(myMaskItem) .forEachOrdered(maskItem -> maskItem.loadValue(row));
  }
}
