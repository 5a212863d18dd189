/*
 * Answers isEditableAllowedForTopologie with true only for topology values 2 and 4 and false for
 * every other value; how that answer gates editing is decided by the GwTopologieControlledModel
 * base.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

public class GwMpModel extends GwTopologieControlledModel
{
    private static final long serialVersionUID = 9051902825569901292L;

    @ConfigurableConstructor
    public GwMpModel( @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext )
    {
        super( viewContext );
    }

    @Override
    public boolean isEditableAllowedForTopologie( int topologie )
    {
        return topologie == 2 || topologie == 4;
    }

}
