package xcnf.core.view.query;

import java.util.Optional;

import xcnf.core.jdbc.Dbi;
import xcnf.core.view.model.ViewModel;

/**
 * Variable resolving to the where conditions of a view model (user, link, selector and program
 * conditions), placed by the query itself when the view is annotated with
 * {@link Annotation.Type#NO_ADDITIONAL_WHERE_CONDITIONS}.
 */
final class AdditionalWhereConditionsVariable extends AbstractVariable {

	AdditionalWhereConditionsVariable() {
		// "1=1" keeps the surrounding WHERE clause valid when there are no conditions.
		super(Variables.variableBasenameOf(Annotation.Type.NO_ADDITIONAL_WHERE_CONDITIONS).get(), "1=1");
	}

	@Override
	public Optional<Condition> getValue(ViewModel viewModel) {
		Dbi dbi = viewModel.getDbi();
		Condition whereUsr = dbi == null ? Condition.of() : dbi.getWhereUsr();
		// A null or empty user condition gives empty, so the placeholder becomes the default
		// "1=1", not an empty string. Without a Dbi the condition counts as empty.
		return whereUsr == null || Condition.of().equals(whereUsr) ? Optional.empty() : Optional.of(whereUsr);
	}
}
