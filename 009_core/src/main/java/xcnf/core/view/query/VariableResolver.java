package xcnf.core.view.query;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import xcnf.core.view.model.ViewModel;

/**
 * A read-only map from the placeholder names {@code xcnf.<variable>} of a view query to the
 * values of its variables; a variable without value maps to its default.
 */
final class VariableResolver extends AbstractMap<Object, Object> {

	private static final String PREFIX = "xcnf.";

	private final Optional<ViewModel> viewModel;
	private final Map<String, Variable> variables;

	private VariableResolver(ViewModel viewModel, Map<String, Variable> variables) {
		this.viewModel = Optional.ofNullable(viewModel);
		this.variables = variables;
	}

	/**
	 * @param viewModel the model whose variables and values are used
	 * @return see description
	 */
	static Map<Object, Object> of(ViewModel viewModel) {
		// The model's supplier is called each time a resolver is made.
		return new VariableResolver(viewModel, viewModel.getVariableMapSupplier().get());
	}

	/**
	 * Without a model every variable resolves to its default.
	 *
	 * @param annotations the annotations defining the variables
	 * @return see description
	 */
	static Map<Object, Object> of(List<Annotation> annotations) {
		return new VariableResolver(null, Variables.variableMapOf(annotations));
	}

	private Optional<Variable> variableOf(Object key) {
		// Only String keys starting with "xcnf." can name a variable. For any other key, get
		// returns null and containsKey returns false.
		if (!(key instanceof String name) || !name.startsWith(PREFIX)) {
			return Optional.empty();
		}
		// For example, "xcnf.ROW_LIMIT" looks up the variable named ROW_LIMIT.
		return Optional.ofNullable(variables.get(name.substring(PREFIX.length())));
	}

	@Override
	public boolean containsKey(Object key) {
		return variableOf(key).isPresent();
	}

	@Override
	public Object get(Object key) {
		return variableOf(key).map(this::valueOf).orElse(null);
	}

	private Object valueOf(Variable variable) {
		// With no model, or no value for the variable, the default SQL text is used.
		Optional<?> value = viewModel.flatMap(model -> variable.getValue(model).map(Object.class::cast));
		return value.isPresent() ? value.get() : variable.getDefault();
	}

	@Override
	public Set<Entry<Object, Object>> entrySet() {
		// Values are computed on every call, so get and entrySet follow the model's current state
		// rather than a snapshot.
		return variables.values().stream()
				.map(variable -> Map.entry((Object)(PREFIX + variable.getName()), valueOf(variable)))
				.collect(Collectors.toUnmodifiableSet());
	}
}
