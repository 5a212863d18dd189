package xcnf.core.view.query;

import java.util.Optional;

import xcnf.core.view.model.ViewModel;

/**
 * Variable of a {@link Annotation.Type#PARAMETER PARAMETER} annotation: the parameter value of the
 * view model, bound to a marker, or the SQL default of the annotation when the model holds none.
 */
final class ParameterVariable extends AbstractVariable {

	ParameterVariable(ParameterAnnotation annotation) {
		super(annotation.getName(), annotation.getValueType(), annotation.getDefault());
	}

	@Override
	public Optional<Condition> getValue(ViewModel viewModel) {
		// The value goes into the query as a ? marker with a binding, not as SQL text. Without a
		// value, the annotation's default SQL text is used.
		return viewModel.getParameterValue(getName()).map(value -> Condition.of("?", value));
	}
}
