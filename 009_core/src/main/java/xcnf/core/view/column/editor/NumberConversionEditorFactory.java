package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.column.value.NumberConversion;

/**
 * Factory of number editors with a configured conversion.
 *
 * @param <T> type of the numbers
 */
public abstract class NumberConversionEditorFactory<T extends Number>
		implements EditorFactory<EditField, EditField>, AnnotatedConfigurable<Object, Object> {

	/**
	 * @return the configured conversion
	 */
	public abstract NumberConversion<T> getNumberConversion();

	@Override
	public abstract NumberConversionEditor<T> getEditor(ViewContext ctx, EditDesc editDesc);

	@Override
	public NumberConversionEditor<T> getSelectEditor(final ViewContext ctx, final EditDesc editDesc) {
		// Criteria use the same editor, so the same conversion applies. Unlike NumberEditorFactory
		// there is no unsigned setting here.
		return getEditor(ctx, editDesc);
	}
}
