package xcnf.core.view.column.editor;

/**
 * Settings of the number editors.
 */
public interface NumberEditorConfiguration {

	/**
	 * @return true if only numbers without sign may be entered
	 */
	boolean isUnsigned();
}
