package xcnf.core.view.query;

import java.util.Optional;

import xcnf.core.view.model.ViewModel;

/**
 * Variable resolving to the link condition of a view model.
 */
public final class LinkConditionVariable extends AbstractVariable {

	/*
	 * Constructor
	 */

	LinkConditionVariable() {
		// The "1=1" fallback keeps the surrounding WHERE clause valid when there is no link
		// condition.
		super(Variables.variableBasenameOf(Annotation.Type.NO_LINK_CONDITION).get(), "1=1");
	}

	@Override
	public Optional<Condition> getValue(ViewModel viewModel) {
		Condition linkCondition = viewModel.getLinkSql();
		// An empty Condition means no link condition, so the fallback value applies. The condition
		// itself is returned so that its bindings go into the query with its SQL.
		return Condition.of().equals(linkCondition) ? Optional.empty() : Optional.of(linkCondition);
	}

}
