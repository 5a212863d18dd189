package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

/**
 * Model for the EWS views. Its behaviour is entirely that of SeldatorModel.
 */
public class GwEWSModel extends SeldatorModel {
	private static final long serialVersionUID = 1L;

	@ConfigurableConstructor
	public GwEWSModel(
			@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}
}
