/*
 * Creates date editors whose value conversion comes from configuration. Either a predefined
 * conversion is chosen, or an operation is combined with an integer operand. getDateConversion
 * resolves this choice each time an editor is built and hands the result to a new DateEditor.
 * Normal and select mode receive the same kind of editor.
 */
package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorInt;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.column.value.DateConversion;

/**
 * Date editor factory.
 */
public final class DateEditorFactory implements EditorFactory<EditField, EditField>,
		AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	/**
	 * When set, it takes precedence, and the operand and operation fields are not read.
	 */
	@ConfigurableField(editor = EditorEnum.class,
			optional = true, jsonField = "conversion",
			label = "Bekannte Umrechnung", description = "Bekannte Umrechnungen werden vorrangig gegenüber benutzerdefinierten Umrechnungen berücksichtigt.")
	@EditorEnum.EdOptsEnum(sourceType = DateConversion.Predefined.class)
	private DateConversion.Predefined predefined;

	/**
	 * Minimum and default are 1; it is read only when no predefined conversion is configured.
	 */
	@ConfigurableField(editor = EditorInt.class,
			optional = true, jsonField = "operand",
			label = "Umrechungsoperand (alternativ zu bekannter Umrechnung)", description = "Umrechungsfaktor oder Umrechungsquotient - muss zusammen mit einer Umrechnungsoperation angegeben werden.")
	@EditorInt.EdOptsInt(min = 1, dflt = 1)
	private int operand;

	/**
	 * Defaults to ADD_DAYS in the editor options. With operand 1 and no predefined conversion,
	 * getDateConversion returns DateConversion.of(ADD_DAYS, 1).
	 */
	@ConfigurableField(editor = EditorEnum.class,
			optional = true, jsonField = "operation",
			label = "Umrechungsoperation (alternativ zu bekannter Umrechnung)", description = "Datumsoperation - muss zusammen mit einem Umrechnungsoperand angegeben werden.")
	@EditorEnum.EdOptsEnum(sourceType = DateConversion.Operation.class, dflt = "ADD_DAYS")
	private DateConversion.Operation operation;

	public DateConversion getDateConversion() {
		// Evaluated on every call, so an editor reflects the configuration as it stands when that
		// editor is created. The operand is boxed for DateConversion.of.
		return predefined != null ? predefined.getConversion() : DateConversion.of(operation, Integer.valueOf(operand));
	}

	@Override
	public DateEditor getEditor(final ViewContext ctx, final EditDesc editDesc) {
		// The conversion is passed to the constructor, so it stays fixed for the editor's
		// lifetime; configuration changes reach only editors built later.
		return Editors.initalizeEditor(ctx, new DateEditor(getDateConversion()), editDesc.editorParams);
	}

	@Override
	public DateEditor getSelectEditor(final ViewContext ctx, final EditDesc editDesc) {
		// Select mode gets the same editor and conversion as normal editing.
		return getEditor(ctx, editDesc);
	}

}
