/*
 * Configurable factory for LongConversionEditors. Three optional fields, read from the JSON fields
 * conversion, operand and operation, decide the conversion. A predefined conversion takes
 * precedence; otherwise the operation and the operand together define it. getEditor builds a new
 * editor around that conversion and initializes it with the editor parameters.
 */
package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorLong;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.value.LongConversion;
import xcnf.core.view.column.value.NumberConversion;

/**
 * An editor factory for long values using a number conversion.
 */
public final class LongConversionEditorFactory
    extends NumberConversionEditorFactory<Long>
{
  @ConfigurableField(
      editor = EditorEnum.class,
      optional = true,
      jsonField = "conversion",
      label = "Bekannte Umrechnung",
      description = "Bekannte Umrechnungen werden vorrangig gegenüber benutzerdefinierten"
          + " Umrechnungen berücksichtigt."
  )
  @EditorEnum.EdOptsEnum(
      sourceType = LongConversion.Predefined.class
  )
  private LongConversion.Predefined predefined;
  /**
   * Bounded from 1 to 2147483647 with default 86400000; it is used only when no predefined
   * conversion is set.
   */
  @ConfigurableField(
      editor = EditorLong.class,
      optional = true,
      jsonField = "operand",
      label = "Umrechungsoperand (alternativ zu bekannter Umrechnung)",
      description = "Umrechungsfaktor oder Umrechungsquotient - muss zusammen mit einer"
          + " Umrechnungsoperation angegeben werden."
  )
  @EditorLong.EdOptsLong(
      min = 1,
      max = 2147483647,
      dflt = 86400000
  )
  private long operand;
  @ConfigurableField(
      editor = EditorEnum.class,
      optional = true,
      jsonField = "operation",
      label = "Umrechungsoperation (alternativ zu bekannter Umrechnung)",
      description = "Multiplikation oder Division - muss zusammen mit einem Umrechnungsoperand"
          + " angegeben werden."
  )
  @EditorEnum.EdOptsEnum(
      sourceType = NumberConversion.Operation.class,
      dflt = "MULTIPLY"
  )
  private NumberConversion.Operation operation;


  @Override
  public LongConversion getNumberConversion()
  {
    // For example, with predefined null, operation DIVIDE and operand 1000, this returns
    // LongConversion.of(DIVIDE, 1000); any non-null predefined value ignores both of those fields.
    return predefined != null
        ? predefined.getConversion()
        : LongConversion.of(operation, operand);
  }//____________________________________________________________________________

  @Override
  public LongConversionEditor getEditor(ViewContext ctx, EditDesc E)
  {
    // The conversion is derived anew on each call, so a change to the fields affects editors
    // created afterwards.
    return Editors.initalizeEditor(
        ctx, new LongConversionEditor(getNumberConversion()), E.editorParams);
  }//____________________________________________________________________________

}//class LongConversionEditorFactory
