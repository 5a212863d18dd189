/*
 * Number editor on an overlayable double field: startCellEditing installs a number filter outside
 * select mode, and updateValue parses the committed text through EditDesc into myValue.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import java.text.ParseException;

import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableDoubleField;
import xcnf.core.view.column.field.OverlayableTextComponentField;

public abstract class AbstractOverlayableNumberEditor<T extends Number>
    extends AbstractOverlayableEditor {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(AbstractOverlayableNumberEditor.class);

  @Override
  public OverlayableTextComponentField<?> newDataField() {
    OverlayableTextComponentField<?> field = new OverlayableDoubleField();
    field.init();
    return field;
  }

  @Override
  protected String getNewValue() {
    // Empty text becomes null, so checkValue skips its EditDesc checks.
    String newVal = editorField.getText();
    return Strings.emptyToNull(newVal);
  }

  @Override
  protected void updateValue() {
    String value = editorField.getText();
    if (value != null) {
      try {
        if (this.isSelectMode) {
          myValue = parseSelectValue(value);
        } else {
          myValue = parseValue(value);
        }
      } catch (NumberFormatException ignored) {
        // Unparsable text leaves myValue at the value checkValue produced.
        Loggers.logIgnoredThrowable(logger,ignored);
      }
    }
    removeListeners();
  }

  abstract DocumentFilter getNumberFilter();

  @Override
  public void startCellEditing() {
    // Select-mode text is not limited by the filter. The document must be a PlainDocument, and the
    // filter is set before super so it applies as soon as editing starts.
    if (!isSelectMode) {
      ((PlainDocument) editorField.getDocument()).setDocumentFilter(getNumberFilter());
    }
    super.startCellEditing();
  }

  private Object parseSelectValue(String str) {
    EditDesc columnDesc = myModel.getEditDesc(myColumn);
    return columnDesc.parseSelectValue(str);
  }

  private T parseValue(String str) {
    try {
      return (T) getEditDesc().parseValue(str);
    } catch (ParseException pex) {
      // ParseException is rethrown as NumberFormatException with its cause kept, so the single
      // catch in updateValue covers both.
      throw (NumberFormatException) new NumberFormatException().initCause(pex);
    }
  }
}
