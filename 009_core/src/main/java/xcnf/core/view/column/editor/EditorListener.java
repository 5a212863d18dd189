package xcnf.core.view.column.editor;

/**
 * Listener of the end of an edit, registered at {@link EditorControl}; dialogs use it to move on
 * when the user has confirmed a field with the enter key.
 */
public interface EditorListener {

	/**
	 * @param enter true if the edit was ended by the enter key
	 */
	void editingStopped(boolean enter);
}
