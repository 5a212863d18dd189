package xcnf.core.view.column.editor;

import xcnf.core.view.form.pane.MaskField;

/**
 * The plain text editor: the entered text is the value, an empty text is null. It is its own
 * factory, so it may be named as editor type.
 */
public class TextEditor<T extends MaskField> extends AbstractBasicTextEditorFactory<T> {

	private static final long serialVersionUID = 1L;
}
