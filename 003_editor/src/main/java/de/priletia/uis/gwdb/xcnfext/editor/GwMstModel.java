/*
 * The constructor only forwards the runtime ViewContext, injected through the RUNTIME_CONTEXT
 * parameter, to SeldatorModel; apart from serialVersionUID the class declares no members of its
 * own.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

/**
 * Uses only the SeldatorModel behaviour plus the MstConstants constants.
 */
public class GwMstModel extends SeldatorModel implements MstConstants
{
    private static final long serialVersionUID = 8751013339350854863L;

    @ConfigurableConstructor
    public GwMstModel( @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext )
    {
        super( viewContext );
    }
}
