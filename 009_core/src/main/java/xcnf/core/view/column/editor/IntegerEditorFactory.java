/*
 * Creates IntegerEditor instances, passing the descriptor's data precision when it has one.
 */
package xcnf.core.view.column.editor;

import xcnf.core.annotation.Published;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;

@Published
public final class IntegerEditorFactory extends NumberEditorFactory<Integer> {

	@Override
	public IntegerEditor getEditor(ViewContext ctx, EditDesc editDesc) {

		// Without a precision the default constructor is used; editorParams are applied
		// afterwards.
		IntegerEditor editor = editDesc
			.getDataPrecision()
			.map(precision -> new IntegerEditor(this, precision.intValue()))
			.orElseGet(() -> new IntegerEditor(this));

		return Editors.initalizeEditor(ctx, editor, editDesc.editorParams);
	}
}
