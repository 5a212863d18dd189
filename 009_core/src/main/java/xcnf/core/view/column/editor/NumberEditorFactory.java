package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.EditField;

/**
 * Factory of number editors; its configuration is handed to the editors it creates.
 *
 * @param <T> type of the numbers
 */
public abstract class NumberEditorFactory<T extends Number>
		implements EditorFactory<EditField, EditField>, NumberEditorConfiguration, AnnotatedConfigurable<Object, Object> {

	/**
	 * The default allows a sign, as does a factory whose unsigned setting is absent.
	 */
	private static final NumberEditorConfiguration DEFAULT_CONFIGURATION = () -> false;

	@ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "unsigned", label = "unsigned",
			description = "Die Eingabe erlaubt nur Werte ohne Vorzeichen.")
	@EditorBoolean.EdOptsBool
	private boolean unsigned;

	/**
	 * @return the configuration of editors created without a factory: numbers with sign
	 */
	public static NumberEditorConfiguration getDefaultNumberEditorConfiguration() {
		return DEFAULT_CONFIGURATION;
	}

	@Override
	public boolean isUnsigned() {
		return unsigned;
	}

	@Override
	public abstract NumberEditor<T> getEditor(ViewContext ctx, EditDesc editDesc);

	/**
	 * Criteria are entered with the same editor, which then takes comparison terms.
	 */
	@Override
	public NumberEditor<T> getSelectEditor(final ViewContext ctx, final EditDesc editDesc) {
		// The editor gets no other configuration for criteria, so an unsigned factory also rejects
		// a sign in criteria outside the select mode filter.
		return getEditor(ctx, editDesc);
	}
}
