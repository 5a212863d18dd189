package xcnf.core.view.column.editor;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static control class for the active editor and registered editor listener. The class keeps
 * the current active editor and the editor listener. Only one editor listener can be active
 * at a time; previously pushed listeners are restored when the current one is popped.
 *
 */
public final class EditorControl {
	/**
	 * Trace output lists each editor switch and stop request, which helps follow nested editing
	 * sessions.
	 */
	private static final Logger logger = LoggerFactory.getLogger(EditorControl.class);
	
	private static final EditorControl INSTANCE = new EditorControl();
	
	/**
	 * Stack of editors set aside by push(); pop() restores the most recent one, so push and pop
	 * calls must be paired.
	 */
	private final Deque<Editor<?>> savedEditors = new ConcurrentLinkedDeque<>();
	
	/**
	 * Re-entry guard: an editor's stop method may call back into stopEditing, and this flag makes
	 * the nested call return true without stopping again.
	 */
	private boolean isStopping;
	private Editor<?> currentEditor;
	private EditorListener editorListener;

	/**
	 * Stack of pushed listeners; the last element is always the one held in editorListener.
	 */
	private final List<EditorListener> listeners = new ArrayList<>();

	// Prevent from instantiating outside
	private EditorControl() {}

	/**
	 * With no current editor, or while a stop is already in progress, this reports success so
	 * callers carry on.
	 */
	private boolean stopEditing(boolean byTab) {
		logger.trace("Stop editing. ({})", currentEditor);

		// The byTab flag chooses stopCellEditing for tab navigation and transferCellEditing for
		// everything else.
		if (!isStopping && currentEditor != null) {
			isStopping = true;
			boolean result = byTab
				? currentEditor.stopCellEditing()
				: currentEditor.transferCellEditing();

			// If the editor throws, this reset is skipped and every later stop request silently
			// returns true.
			isStopping = false;

			return result;
		}

		return true;
	}

	private void notifyEditorListener(boolean enter) {
		// Query currentEditor if it skips the notification of the editorListener. To make
		// a difference between the current editor is well defined and not defined at the moment.
		if (editorListener != null &&
			(currentEditor == null || !currentEditor.skipNotification())) {

			// With no current editor the listener is still notified; only a present editor can
			// suppress the notification.
			editorListener.editingStopped(enter);
		}
	}

	private Editor<?> getCurrentEditor() {
		return currentEditor;
	}

	private void setCurrentEditor(Editor<?> editor) {
		logger.trace("Set current editor: {}", editor);
		this.currentEditor = editor;
	}

	private void setListener(EditorListener listener) {
		editorListener = listener;
		// The listener is both made active and pushed, so a later popListener can fall back to the
		// one before it.
		listeners.add(listener);
	}

	private void usePreviousListener() {
		// Popping on an empty stack is tolerated and leaves no active listener.
		int size = listeners.size();
		if (size > 0) {
			listeners.remove(--size);
		}

		// Example: stack [A, B] becomes [A] and A is active again; stack [A] becomes empty and the
		// listener is null.
		editorListener = size > 0 ? listeners.get(size - 1) : null;
	}

	private void saveAndRemoveCurrentEditor() {
		logger.trace("save and remove current editor: {}", currentEditor);
	
		// Pushing a null current editor throws NullPointerException, because ConcurrentLinkedDeque
		// rejects null elements.
		savedEditors.push(currentEditor);

		setCurrentEditor(null);
	}

	private void restoreSavedEditor() {
		
		// pop() on an empty stack throws NoSuchElementException, so it must follow a matching
		// push().
		Editor<?> mostRecentlySavedEditor = savedEditors.pop();
		
		logger.trace("restored editor: {}", mostRecentlySavedEditor);
		
		setCurrentEditor(mostRecentlySavedEditor);
	}

	/**
	 * Falls back to the most recently saved editor while push() has cleared the current one.
	 */
	private Editor<?> getCurrentOrSavedEdior() {

		return currentEditor == null
			? savedEditors.peek()
			: currentEditor;
	}

	private void cancelEditingOnCurrentEdior() {
		if (currentEditor != null) {
			currentEditor.cancelCellEditing();
		}
	}

	private void restoreEditingOnCurrentEditor() {
		if (currentEditor != null) {
			currentEditor.restoreCellEditing();
		}
	}

	private static EditorControl getInstance() {
		return INSTANCE;
	}

	/**
	 * Notify the current editor listener.
	 *
	 * @param enter true, if the enter key event has occurred.
	 */
	public static void notifyListeners(boolean enter) {
		getInstance().notifyEditorListener(enter);
	}

	/**
	 * Stops the editing for the current editor.
	 * @return true, if the editor has stopped the editing without errors; otherwise false.
	 */
	public static boolean stopEditing() {
		return getInstance().stopEditing(false);
	}

	/**
	 * Stops the editing for the current editor.
	 * @return true, if the editor has stopped the editing without errors; otherwise false.
	 */
	public static boolean stopEditingByTab() {
		return getInstance().stopEditing(true);
	}

	public static void cancelEditing() {
		getInstance().cancelEditingOnCurrentEdior();
	}

	public static void restoreEditing() {
		getInstance().restoreEditingOnCurrentEditor();
	}

	/**
	 * Get the current active editor.
	 * @return the current active editor.
	 */
	public static Editor<?> getCurrent() {
		return getInstance().getCurrentEditor();
	}

	public static Editor<?> getLovEditor() {
        return getInstance().getCurrentOrSavedEdior();
	}

	public static int getEditingRow() {
		Editor<?> currentEditor = getCurrent();
		// -1 means no editor is active.
		return currentEditor != null ? currentEditor.getEditingRow() : -1;
	}

	/**
	 * Set the current active editor.
	 * @param current the editor.
	 */
	public static void setCurrent(Editor<?> current) {
		getInstance().setCurrentEditor(current);
	}

	public static void push() {
		getInstance().saveAndRemoveCurrentEditor();
	}

	public static void pop() {
		getInstance().restoreSavedEditor();
	}
	
	/**
	 * Updates the editor listener.
	 * @param listener new editor listener.
	 * @see #setListener(EditorListener)
	 */
	public static void pushListener(EditorListener listener) {
		getInstance().setListener(listener);
	}

	/**
	 * Dispose current listener.
	 */
	public static void popListener() {
		getInstance().usePreviousListener();
	}
}
