/*
 * Multi-line text editor. In select mode it defers to TextEditor; otherwise editing opens a
 * LargeTextDialog sized by lines and columns. parseParams sets those two values. startCellEditing
 * shows the dialog and shows it again until stopCellEditing accepts. updateValue and getNewValue
 * read the dialog text and turn empty text into null.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorInt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Objects;

import xcnf.core.util.Utilities;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Eine spezielle Erweiterung der TextEditoren, für Editoren mit mehrzeiligem Text.
 */
public class LargeTextEditor<M extends MaskField>
  extends TextEditor<M>
{
  private static final long serialVersionUID = 1L;

  /** Ein Editierfenster. */
  protected LargeTextDialog textEditDialog;
  /** Die Anzahl der sichtbaren Zeilen. */
  @ConfigurableField(
      editor = EditorInt.class,
      label = "Zeilenanzahl",
      description = "Anzahl angezeigter Zeilen im Editor."
  )
  @EditorInt.EdOptsInt(
      min = 1,
      max = 100,
      dflt = 10
  )
  private int lines;
  /** Die Anzahl der Zeichen je Zeile. */
  @ConfigurableField(
      editor = EditorInt.class,
      label = "Spaltenanzahl",
      description = "Anzahl angezeigter Zeichen je Zeile im Editor."
  )
  @EditorInt.EdOptsInt(
      min = 1,
      max = 100,
      dflt = 40
  )
  private int columns;


  @Override
  public boolean supportEditNext()
  {
    return false;
  }//________________________________________________________________________

  @Override
  public void parseParams(String params)
  {
    // With null params the configured defaults are kept. The first token sets lines and the second
    // sets columns, so "5 60" gives 5 and 60, and "5" changes only lines. A token that is not a
    // number throws NumberFormatException.
    if (params == null)
      return;

    Iterator<String> tokens =
      Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(params).iterator();
    if (tokens.hasNext()) {
      lines = Integer.parseInt(tokens.next());
    }
    if (tokens.hasNext()) {
      columns = Integer.parseInt(tokens.next());
    }
  }//________________________________________________________________________


  /**
   * Außerhalb des Auswahlmodus wird immer per Klick editiert.
   *
   * @overrides
   */
  @Override
  public boolean editOnClick(boolean select)
  {
    // Outside select mode this always returns true; in select mode the superclass decides.
    return (!select) || super.editOnClick(select);
  }//________________________________________________________________________


  @Override
  protected void updateValue()
  {
    // The non-select branch needs the dialog that startCellEditing created.
    if( isSelectMode ){
      super.updateValue();
    }else {
      myValue = textEditDialog.getText();
      if( ((String)myValue).isEmpty() ){
        myValue = null;
      }
      removeListeners();
    }
  }//____________________________________________________________________________


  @Override
  protected Object getNewValue()
  {
    if( isSelectMode ){
      return super.getNewValue();
    }
    String value = textEditDialog.getText();
    return value.isEmpty() ? null : value;
  }//____________________________________________________________________________


  @Override
  public void startCellEditing()
  {
    // Set before both branches, so the flag is set in select mode too.
    largeText = true;

    if( isSelectMode ){
      super.startCellEditing();
    }else {
      // A new dialog is created for each edit and disposed once the edit is accepted.
      textEditDialog = new LargeTextDialog(lines,columns);
      setHeader();

      textEditDialog.setText(Objects.toString(myValue,""));

      // Centering needs a ViewModel with a panel, and a column label title is set only for columns
      // above 0; otherwise the dialog keeps its default position and title.
      if( myModel instanceof ViewModel ){
        ViewModel vmodel = (ViewModel)myModel;
        ViewPanel vpanel = vmodel.getViewPanel();
        if( vpanel != null ) {
          Utilities.centerDialogToReference(textEditDialog,vpanel.getComponent());
        }
        if( myColumn > 0 ){
          textEditDialog.setTitle(
            vmodel.getColumnDesc(myColumn).getColumnLabel()
          );
        }
      }
      textEditDialog.setVisible(true);

      boolean listenerAdded = false;
      // The dialog is shown again until stopCellEditing accepts. The activation listener that
      // moves focus into the text is added only once, on the first repeat.
      while( ! stopCellEditing() ){
        if( ! listenerAdded ){
          listenerAdded = true;
          textEditDialog.addWindowListener(new WindowAdapter(){
            @Override
            public void windowActivated(WindowEvent ev)
            {
              textEditDialog.setFocus();
            }
          });
        }
        textEditDialog.setVisible(true);
      }

      textEditDialog.dispose();
      // After disposal, focus returns to the text field if there is one.
      if( textField != null )  textField.requestFocus();
    }
  }//____________________________________________________________________________


  /**
   * Hook für Erweiterungen; standardmäßig ohne Wirkung.
   */
  protected void setHeader()
  {
  }//____________________________________________________________________________

}//class LargeTextEditor
