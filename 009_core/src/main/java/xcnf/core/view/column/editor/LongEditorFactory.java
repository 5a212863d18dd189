/*
 * Published factory that returns a new LongEditor on each getEditor call, initialized through
 * Editors.initalizeEditor with the editor parameters of the given description.
 */
package xcnf.core.view.column.editor;

import xcnf.core.annotation.Published;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;

/**
 * An editor factory for long values.
 */
@Published
public final class LongEditorFactory
    extends NumberEditorFactory<Long>
{

  public LongEditorFactory()
  {
  }//____________________________________________________________________________

  @Override
  public NumberEditor<Long> getEditor(ViewContext ctx, EditDesc E)
  {
    return Editors.initalizeEditor(
        ctx, new LongEditor(), E.editorParams);
  }//____________________________________________________________________________

}//class LongEditorFactory
