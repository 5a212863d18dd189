/*
 * Presents one image column as a mask item by forwarding value, model, colour and line calls to a
 * single ImageField, while the criteria, mode and focus hooks do nothing. setModel reads
 * mySelectMode to choose between the column's select editor and its normal editor, so
 * setSelectMode has to be called first for the choice to take effect. The label is built once from
 * the column's mask label.
 */
package xcnf.core.view.form.item;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.field.ImageField;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.CriteriaSaveModel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

/**
 * MaskItem containing an image-field.
 */
@SuppressWarnings("java:S110")
public final class ImageItem implements MaskItem
  {
    /**
     * Created with the item and never replaced, so every forwarded call reaches the same field.
     */
    private final ImageField myField = new ImageField();
    private JComponent myLabel;
    /**
     * Read only inside setModel; changing it afterwards does not swap the editor already
     * installed.
     */
    private boolean mySelectMode;
/**
 * Passes the params to the field.
 * @param params the params of the item
 */
    @Override
    public void setParams(String params)
      { myField.setParams(params); }

/**
 * @return ImageField
 */
    @Override
    public MaskField getMaskField()
      { return myField;}

/**
 * Sets the model.
 * @param model
 */
    @Override
    public void setModel(DataModel model, int columnIndex)
      {
        myField.setModel(model, columnIndex);
        EditDesc editDesc = model.getEditDesc(columnIndex);
        myField.setEditor(mySelectMode ? editDesc.getSelectEditor() : editDesc.getEditor());
        // The label is created only on the first setModel call; later calls with another column
        // keep the first label text.
        if(myLabel == null)
            myLabel = new JLabel(editDesc.maskLabel);
      }

    @Override
    public void setSelectDialogPanel(SelectDialogPanel dialogPanel)
      { myField.setSelectDialogPanel(dialogPanel); }

    @Override
    public void setEditColor(Color color)
      { myField.setEditColor(color); }

    @Override
    public JComponent getLabel()
      { return myLabel; }

/**
 * @return the number of lines of the field
 */
    @Override
    public int getLines()
      { return myField.getLines(); }

/**
 * Loads the value of the given row into the field.
 * @param row the row
 */
    @Override
    public void loadValue(int row)
      { myField.loadValue(row); }

    @Override
    public boolean isEmpty(int row)
      { return myField.isEmpty(row); }

/**
 * Clears the field.
 */
    @Override
    public void clearValue()
      { myField.clearValue(); }

    /**
     * Clearing the item and clearing its value are the same action here.
     */
    @Override
    public void clearItem()
      { clearValue(); }

    @Override
    public int getColumn()
      { return myField.getColumn(); }

    @Override
    public DataModel getDataModel()
      { return myField.getDataModel(); }

    /**
     * Image items keep no select criteria, so both loadCriteria and saveCriteria are left empty.
     */
    @Override
    public void loadCriteria(CriteriaSaveModel csm)
      {}

    @Override
    public void saveCriteria(CriteriaSaveModel csm, long context)
      {}

    @Override
    public void setMode(boolean forFind, boolean forDetailSelection, Modifier modifier)
      {}

    @Override
    public void setSelectMode(boolean select)
      { mySelectMode = select; }

    @Override
    public void setFocus()
      {}

  }
