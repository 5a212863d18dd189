/*
 * Provides a placeholder editor that never starts editing. Both factory methods return this same
 * instance, and isCellEditable always answers false. getNewValue returns the stored value
 * unchanged, and the remaining hooks are empty.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JPanel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.field.EditField;

/**
 * Dummy selectable editor.
 */
public final class DummyEditor extends AbstractEditor<EditField> implements EditorFactoryLegacy<EditField, EditField> {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public DummyEditor() {
		// nothing to do
	}

	@Override
	public final EditField newDataField() {
		return super.newDataField();
	}

	@Override
	public Editor<EditField> getEditor(final ViewContext ctx, final String params) {
		// Returns this same instance for every caller, so it keeps whichever context was set last.
		setViewContext(ctx);
		return this;
	}

	@Override
	public Editor<EditField> getSelectEditor(final ViewContext ctx, final String params) {
		return getEditor(ctx, params);
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// With false here, cells never enter editing through this editor.
		return false;
	}

	@Override
	public Component getEditorComponent() {
		// Returns a fresh empty panel on each call rather than a stored component.
		return new JPanel();
	}

	@Override
	protected void initEditorComponent() {
	}

	@Override
	protected void updateValue() {
	}

	@Override
	protected String checkValue() {
		return null;
	}

	@Override
	protected Object getNewValue() {
		// Returns the loaded value unchanged, since nothing can be edited.
		return myValue;
	}

	@Override
	protected void setNewValue(Object value) {
	}

	@Override
	protected void startCellEditing() {
	}

	@Override
	public void restoreCellEditing() {
	}

	@Override
	protected void removeListeners() {
	}

	@Override
	public void parseParams(String params) {
	}

	@Override
	public void refresh() {
		// nothing to do
	}

}
