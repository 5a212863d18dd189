package xcnf.core.view.query;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;

/**
 * Runs the SQL of the {@link Annotation.Type#ACTION ACTION} annotations of a view before and after
 * its query is executed. The statements may use the placeholders of the query, e.g.
 * {@code ${xcnf.<parameter>}}.
 */
public final class ActionExecutor {

	private final ViewModel viewModel;
	private final List<ActionAnnotation> actions;

	private ActionExecutor(ViewModel viewModel, List<ActionAnnotation> actions) {
		this.viewModel = viewModel;
		this.actions = actions;
	}

	/**
	 * @param viewModel the model whose query is executed
	 * @return the executor of the model's actions; without a view description it runs nothing
	 */
	public static ActionExecutor of(ViewModel viewModel) {
		// Only ACTION annotations are kept, in the order they were read, so statements run in the
		// order they are written above the query. Without a view description the list is empty and
		// both methods do nothing.
		List<ActionAnnotation> actions = viewModel.getViewDesc() == null
				? List.of()
				: viewModel.getViewDesc().getAnnotations().stream()
						.filter(annotation -> annotation.getType() == Annotation.Type.ACTION)
						.map(ActionAnnotation.class::cast)
						.toList();
		return new ActionExecutor(viewModel, actions);
	}

	/**
	 * Runs the "before" statements in the order of their annotations.
	 *
	 * @throws SQLException if a statement fails
	 */
	public void executeBeforeAction() throws SQLException {
		execute(ActionAnnotation::getBefore);
	}

	/**
	 * Runs the "after" statements in the order of their annotations.
	 *
	 * @throws SQLException if a statement fails
	 */
	public void executeAfterAction() throws SQLException {
		execute(ActionAnnotation::getAfter);
	}

	/**
	 * Each statement is resolved against the model's variables right before it runs, so
	 * placeholders take the current parameter values. The first failing statement throws, and the
	 * statements after it are not run.
	 */
	private void execute(Function<ActionAnnotation, Optional<String>> statementOf) throws SQLException {
		for (ActionAnnotation action : actions) {
			Optional<String> statement = statementOf.apply(action);
			if (statement.isPresent()) {
				ViewQuery query = ViewQueries.resolveQueryParameters(viewModel, statement.get());
				SqlExecutor.executeCmd(viewModel.getViewContext(), query);
			}
		}
	}
}
