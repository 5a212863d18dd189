package xcnf.core.view.column;

import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.RoundedDoubleEditor;

/**
 * Double column whose entered values are rounded to whole numbers.
 */
public final class ColumnDescRoundedDouble extends ColumnDescDouble {

	private static final long serialVersionUID = 1L;

	@Override
	public Editor<?> newEditor() {
		// The editor gets the view context and this column's editor parameters.
		return new RoundedDoubleEditor().getEditor(getViewContext(), editorParams);
	}
}
