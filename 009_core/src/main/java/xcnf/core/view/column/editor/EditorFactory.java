package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.form.pane.MaskField;

/**
 * Overrides the string-based legacy methods so that implementors only need to supply the EditDesc
 * variants.
 */
public interface EditorFactory<
	E extends MaskField,
	S extends MaskField>
	extends EditorFactoryLegacy<E, S> {

	/**
	 * Create an editor instance for the specified edit descriptor.
	 * @param ctx
	 * @param editDesc edit descriptor to create the editor for.
	 * @return it can be a text editor or a text field.
	 */
	Editor<E> getEditor(ViewContext ctx, EditDesc editDesc);

    @Override
	default Editor<E> getEditor(ViewContext ctx, String params) {
        // String parameters are not supported here; callers must pass an EditDesc.
        throw new UnsupportedOperationException();
    }

	/**
	 * Create an editor instance for the specified edit descriptor.
	 * @param ctx
	 * @param editDesc edit descriptor to create the editor for.
	 * @return it can be a text editor or a text field.
	 */
	Editor<S> getSelectEditor(ViewContext ctx, EditDesc editDesc);

	@Override
	default Editor<S> getSelectEditor(ViewContext ctx, String params) {
		throw new UnsupportedOperationException();
	}
}
