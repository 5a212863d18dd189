package xcnf.core.view;

import xcnf.core.context.ViewContext;

/**
 * Function interface for modifiers of view descriptions.
 */
public interface ViewDescModifier
{
    //~ Methoden *********************************************************************************************

    /**
     * Modifies a given view description in a specific context.
     * 
     * @param ctx Good old view context.
     * @param viewDesc Good old view description.
     */
    public void modifyViewDesc(ViewContext ctx, ViewDesc viewDesc);
}
