/*
 * Creates one DoubleEditor per getEditor call, passing this factory to it and the column's
 * parameter string to Editors.initalizeEditor.
 */
package xcnf.core.view.column.editor;

import xcnf.core.annotation.Published;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;

/**
 * Double editor factory.
 */
@Published
public final class DoubleEditorFactory extends NumberEditorFactory<Double> {

	@Override
	public NumberEditor<Double> getEditor(final ViewContext ctx, final EditDesc editDesc) {
		return Editors.initalizeEditor(ctx, new DoubleEditor(this), editDesc.editorParams);
	}

}
