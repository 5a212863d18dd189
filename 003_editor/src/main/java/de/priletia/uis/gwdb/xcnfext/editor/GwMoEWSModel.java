/*
 * Its only code is the configurable constructor, which takes the runtime ViewContext through the
 * RUNTIME_CONTEXT parameter and passes it unchanged to SeldatorModel.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

/**
 * Model with no behaviour of its own beyond the SeldatorModel base.
 */
public class GwMoEWSModel extends SeldatorModel
{
    private static final long serialVersionUID = 1L;

    @ConfigurableConstructor
    public GwMoEWSModel( @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext )
    {
        super( viewContext );
    }
}
