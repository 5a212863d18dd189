/*
 * A choice dialog that passes structured type descriptors and an edit-all flag to its choice
 * model.
 */
package xcnf.core.view.structured;

import java.awt.Component;
import java.awt.Frame;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.editor.ChoiceDialog;
import xcnf.core.view.column.editor.ChoiceModel;

public final class StructuredChoiceDialog extends ChoiceDialog {
  private static final long serialVersionUID = 1L;
  private TypeDesc[] myTds;
  private final boolean myEditAll;
  public StructuredChoiceDialog(ViewContext ctx, Frame parent, Component field,
                                int width,
                                boolean ordered
                                ,boolean editAll
                               ) {
    super(ctx, parent, field, width, ordered);
    myEditAll=editAll;
  }

  public void setTypeDesc(TypeDesc[] tds) {
    // The caller's array is cloned, so replacing its entries later does not change the dialog.
    myTds = tds.clone();
  }

  @Override
  protected ChoiceModel makeChoiceModel() {
    ChoiceModel result;
    if (myChoiceModelType != null) {
      try {
        // A configured model class is created by name; if that fails the error is reported and
        // StructuredChoiceModel is used instead.
        result = ViewContexts.newInstanceOf(getViewContext(),myChoiceModelType, ChoiceModel.class);
      } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
        Global.err(getViewContext(), "can't create class " + myChoiceModelType, exc);
        result=new StructuredChoiceModel(myEditAll);
      }
    }
     else
         result = new StructuredChoiceModel(myEditAll);
    // Type descriptors reach only StructuredChoiceModel instances, including configured
    // subclasses.
    if (result instanceof StructuredChoiceModel) {
    	((StructuredChoiceModel) result).setTypeDesc(myTds);
    }
    return result;
  }
}
