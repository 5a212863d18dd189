package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

/**
 * Model, in dem topologieabhängige Attribute nur für bestimmte Topologien editierbar sind.
 * 
 * @see GwPnValidator
 */
public class GwPnModel extends GwTopologieControlledModel {
	private static final long serialVersionUID = -46909674301838287L;

	@ConfigurableConstructor
	public GwPnModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}

	/**
	 * Prüft, ob die topologieabhängigen Attribute für eine bestimmte Topologie editierbar sind.
	 * 
	 * @param topologie Topologie-Nummer
	 * @return true=editierbar, false=schreibgeschützt
	 */
	@Override
	public boolean isEditableAllowedForTopologie(int topologie) {
		// Only topology numbers 3 and 4 allow editing; all others are read-only.
		return (topologie == 3) || (topologie == 4);
	}

}
