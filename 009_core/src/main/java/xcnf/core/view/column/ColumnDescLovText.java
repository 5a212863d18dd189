/*
 * String column with two editors: a text editor built from editorParams, used for both editing and
 * selection, and a separately cached LOV editor. getLovEditor builds the LOV editor from
 * editorType when one is set, handing this whole column to EditorFactory implementations and only
 * editorParams to legacy factories. Without an editorType, getLovEditor reuses the text editor.
 */
package xcnf.core.view.column;

import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactory;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.form.pane.MaskField;

public final class ColumnDescLovText extends ColumnDescString {

	private static final long serialVersionUID = 1L;

	private Editor myLovEditor;

	@Override
	public Editor getEditor() {
		if (editor == null) {
			editor = Editors.createTextEditor(getViewContext(), editorParams);
		}
		return editor;
	}

	public Editor getLovEditor() {
		if (myLovEditor != null) {
			return myLovEditor;
		}
		if (editorType != null) {
			EditorFactoryLegacy editorFactoryLegacy = createEditorFactory();
			myLovEditor = editorFactoryLegacy instanceof EditorFactory editorFactory
					? editorFactory.getEditor(getViewContext(), this)
					: editorFactoryLegacy.getEditor(getViewContext(), editorParams);
		} else {
			myLovEditor = getEditor();
		}
		return myLovEditor;
	}

	@Override
	public LovTextField createDataField() {
		return new LovTextField();
	}

	@Override
	public MaskField createSelectField() {
		// The select field is an ordinary LovTextField switched to multiple-edit and select mode.
		MaskField maskField = createDataField();
		maskField.setMultipleEdit(true);
		maskField.setSelectMode(true);
		return maskField;
	}

	@Override
	public Editor getSelectEditor() {
		return getEditor();
	}

}
