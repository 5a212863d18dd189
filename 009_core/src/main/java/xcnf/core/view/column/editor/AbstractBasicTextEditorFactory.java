package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.form.pane.MaskField;

/**
 * A basic text editor which is its own factory: getEditor initializes this instance and returns it.
 */
public abstract class AbstractBasicTextEditorFactory<T extends MaskField> extends AbstractBasicTextEditor<T> //
  implements EditorFactoryLegacy<T, T> {

  private static final long serialVersionUID = 1L;

  /**
   * Initializes this same instance with the context and parameters instead of creating a new
   * editor.
   */
  @Override
  public final AbstractBasicTextEditorFactory<T> getEditor(ViewContext ctx, String params) {
    return Editors.initalizeEditor(ctx, this, params);
  }

  @Override
  public Editor<T> getSelectEditor(ViewContext ctx, String params) {
    // Select mode uses the same editor as normal mode.
    return getEditor(ctx, params);
  }

}
