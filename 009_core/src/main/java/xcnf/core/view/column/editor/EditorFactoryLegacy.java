package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.form.pane.MaskField;

/**
 * Kept only so older factories still compile; new code should implement EditorFactory instead.
 */
@Deprecated(forRemoval = true)
public interface EditorFactoryLegacy<
	E extends MaskField,
	S extends MaskField> {

	/**
	 * Create an editor instance for the specified editor parameters.
	 * @param ctx
	 * @param editorParams required parameters of the editor
	 * @return it can be a text editor or a text field.
	 */
	Editor<E> getEditor(ViewContext ctx, String editorParams);

	/**
	 * Create an editor instance for the specified editor parameters.
	 * @param ctx
	 * @param editorParams required parameters of the editor
	 * @return it can be a text editor or a text field.
	 */
	Editor<S> getSelectEditor(ViewContext ctx, String editorParams);
}
