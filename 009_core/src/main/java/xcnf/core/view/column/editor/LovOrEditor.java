package xcnf.core.view.column.editor;

import xcnf.core.view.column.LovField;
import xcnf.core.view.column.LovSelField;

/**
 * List-of-values editor of a search criterion that may also be typed: in select mode it opens the
 * list of values itself instead of handing the edit to the editor of the list's column.
 *
 * @param <T> type of the mask field
 */
public class LovOrEditor<T extends LovField> extends LovEditor<T> {

	private static final long serialVersionUID = 1L;

	@Override
	@SuppressWarnings("unchecked")
	public T newDataField() {
		// Every instance creates a LovSelField, whatever type T names; the cast is not checked at
		// run time.
		return (T) new LovSelField();
	}
}
