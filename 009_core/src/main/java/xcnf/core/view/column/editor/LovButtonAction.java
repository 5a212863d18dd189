/*
 * Form button action that opens the editor of one column for a single row. init records whether
 * the form is in MEDIT mode, and parseParams resolves myCd from the view model using the params.
 * actionPerformed picks the row: the one selected table row, or row 0 in MEDIT mode. doEdit opens
 * the editor on that cell only if the model allows editing it.
 */
package xcnf.core.view.column.editor;

import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;

import xcnf.core.swing.JTables;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.builder.DefaultButtonAction;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Diese Aktion wird von FormularFeldbuttons gestartet, um den Editor einer
 * LOV-Spalte zu starten.
 */
public final class LovButtonAction
  extends DefaultButtonAction
{
  private static final long serialVersionUID = 1;

  /** Die Spaltenbeschreibung des LOV. */
  private AbstractColumnDesc myCd;
  /** MEDIT-Flag. */
  private boolean myMEdit;


  //-------------------------------------------------------------------------
  // BUTTON ACTION
  //-------------------------------------------------------------------------

  @Override
  public void init(ViewPanel VP, JButton b, String L, Icon ico, DataPanel.Mode vpm)
  {
    // In MEDIT mode actionPerformed always edits row 0 instead of looking at the table selection.
    myMEdit = (vpm == DataPanel.Mode.MEDIT);
    super.init(VP,b,L,ico,vpm);
  }//________________________________________________________________________

  @Override
  public void parseParams(String params)
  {
    myParams = params;
    // The params are always stored, but myCd is resolved only if a view model is already present
    // at this point.
    if( getViewModel() == null )  return;

    myCd = ViewModels.findColumnDesc(getViewModel(),myParams);

  }//________________________________________________________________________


  /**
   * Startet den Editor der LOV-Spalte für die ausgewählte Zeile.
   */
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    //----- Lov Editor ermitteln
    Editor editor = myCd.getEditor();
    if( !myMEdit ){
      Optional<JTable> optJTable = getViewPanel().getOptionalJTable();

      optJTable.ifPresent(table -> {
        int rowCount = table.getSelectedRowCount();
        // Nothing happens unless exactly one row is selected; that row is passed on as a model row
        // index from JTables.selectedModelRowOf.
        if (rowCount != 1) {
          return;
        }
        doEdit(editor,JTables.selectedModelRowOf(table));
      });
    }else {
      doEdit(editor,0);
    }
  }//____________________________________________________________________________


  private void doEdit(Editor editor, int row)
  {
    //----- Zelle editieren
    int col = myCd.columnIndex;

    ViewModel model = getViewModel();
    // A cell that is not editable is skipped silently, without opening the editor.
    if( ! model.isCellEditable(row,col) ){
      return;
    }

    // The editor receives the model, the cell's current value, the row and column, false and null,
    // and then shouldSelectCell is called with a null event.
    editor.getMaskCellEditorComponent(
      model,
      model.getValueAt(row,col),
      false,
      row,
      col,
      null
    );
    editor.shouldSelectCell((EventObject)null);

    if( myMEdit ){
      int columns = model.getColumnCount();
      for (col = 0; col < columns; col++) {
        Boolean sel = (Boolean)model.getValueAt(3,col);
        if ((sel != null) && sel) {
          model.setValueAt(Boolean.TRUE,1,col);
        }
      }
    }
  }//____________________________________________________________________________

}//class LovButtonAction
