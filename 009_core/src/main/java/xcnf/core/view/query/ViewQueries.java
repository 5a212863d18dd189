package xcnf.core.view.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import xcnf.auth.util.PlaceholderResolver;
import xcnf.auth.util.PropertyUtils;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;
import xcnf.core.util.CompositeMap;
import xcnf.core.view.model.ViewModel;

/**
 * Provides resolving capabilities for view queries relative to the contextual data of passed
 * view contexts or view models.
 */
public final class ViewQueries {

	private ViewQueries() {
	}

	/**
	 * Replaces the xcnf-style placeholders with the associated properties relative to
	 * the specified view model and returns the resulting query including the corresponding
	 * bindings.
	 *
	 * @param viewModel the view model
	 * @param sql the query to determine all placeholders from
	 * @param bindings the initial bindings or {@code empty} if none
	 * @return see description
	 * @throws IllegalArgumentException if a placeholder value could not be resolved
	 */
	public static SimpleViewQuery resolveQueryParameters(ViewModel viewModel, String sql, Object... bindings) {
		// Variables take precedence over plain properties as the first map of the composite.
		QueryPlaceholderResolver resolver = new QueryPlaceholderResolver(newQueryPropertMapOf(viewModel));
		String resolvedSQL = PropertyUtils.replaceProperties(sql, resolver);
		// Functions are evaluated after placeholders are replaced, so placeholder values can feed
		// function arguments; the bindings of the placeholders are put between the caller
		// bindings at the places of their markers.
		return resolver.toQuery(evaluateFunctions(resolvedSQL, viewModel), bindings);
	}

	/**
	 * Replaces the xcnf-style placeholders with the associated properties relative to
	 * the specified view context and given list of annotations and returns the resulting
	 * query including the corresponding bindings.
	 *
	 * @param viewContext the view context
	 * @param annotations the list of annotations
	 * @param sql the query to determine all placeholders from
	 * @param bindings the initial bindings or {@code empty} if none
	 * @return see description
	 * @throws IllegalArgumentException if a placeholder value could not be resolved
	 */
	public static SimpleViewQuery resolveQueryParameters(ViewContext viewContext, List<Annotation> annotations, String sql, Object... bindings) {
		QueryPlaceholderResolver resolver = new QueryPlaceholderResolver(newQueryPropertMapOf(annotations, Objects.requireNonNull(viewContext).getInstance(XCNFProperties.class)));
		String resolvedSQL = PropertyUtils.replaceProperties(sql, resolver);
		return resolver.toQuery(evaluateFunctions(resolvedSQL, viewContext, annotations), bindings);
	}

	/**
	 * Resolves all column-relative function calls within the specified sql
	 * and returns the resolved sql query.
	 *
	 * @param query the sql query
	 * @param viewModel the view model
	 * @return see description.
	 */
	private static String evaluateFunctions(String query, ViewModel viewModel) {
		// The function resolver is built only when a FUNCTION annotation exists, so queries
		// without one are returned unchanged.
		return Annotations.isAnnotated(Annotation.Type.FUNCTION, viewModel.getViewDesc().getAnnotations())
				? FunctionResolver.of(viewModel).resolve(query)
				: query;
	}

	/**
	 * Resolves the contained functions of the specified sql query and returns the
	 * resolved sql query based upon the given annotations.
	 *
	 * @param query the sql query
	 * @param viewContext the context
	 * @param annotations the list of annotations
	 * @return see description
	 */
	private static String evaluateFunctions(String query, ViewContext viewContext, List<Annotation> annotations) {
		return Annotations.isAnnotated(Annotation.Type.FUNCTION, annotations)
				? FunctionResolver.of(viewContext, annotations).resolve(query)
				: query;
	}

	/**
	 * Returns properties for the the specified view model that are relative to the
	 * associated view context.
	 *
	 * @param viewModel the view model
	 * @return see description
	 */
	private static Map<Object, Object> newQueryPropertMapOf(ViewModel viewModel) {
		return new CompositeMap<>(VariableResolver.of(viewModel), PropertyResolver.of(viewModel));
	}

	/**
	 * Returns properties based upon the specified list of annotations and properties.
	 *
	 * @param annotations the list of annotations
	 * @param properties the properties
	 * @return see description
	 */
	private static Map<Object, Object> newQueryPropertMapOf(List<Annotation> annotations, XCNFProperties properties) {
		return new CompositeMap<>(VariableResolver.of(annotations), PropertyResolver.of(properties));
	}

	/**
	 * A placeholder resolver used for plain or resolved placeholders.
	 */
    private static class QueryPlaceholderResolver implements PlaceholderResolver {

		/**
		 * Stands in the SQL for a query part with bindings, around the index of the part, until
		 * the bindings are put in order.
		 */
		private static final char PART_MARK = '\u0001';

		private final Map<Object, Object> properties;
		/**
		 * The query parts with bindings, in the order placeholders are resolved.
		 */
		private final List<QueryPart> parts = new ArrayList<>();

		QueryPlaceholderResolver(Map<Object, Object> properties) {
			this.properties = properties;
		}

		/**
		 * Puts the SQL of the query parts in place of their marks and orders the bindings as
		 * their markers stand in the SQL: a caller binding for each marker outside string
		 * literals, the bindings of a query part where it stands. Caller bindings left over, e.g.
		 * for markers the scan can't see, follow at the end.
		 *
		 * @param sql the resolved SQL with the marks of the query parts
		 * @param callerBindings the bindings of the markers of the SQL given to resolve
		 * @return the query
		 */
		final SimpleViewQuery toQuery(String sql, Object[] callerBindings) {
			if (parts.isEmpty()) {
				return new SimpleViewQuery(sql, callerBindings);
			}
			StringBuilder query = new StringBuilder(sql.length());
			List<Object> bindings = new ArrayList<>();
			int nextCallerBinding = 0;
			boolean inLiteral = false;
			for (int i = 0; i < sql.length(); i++) {
				char c = sql.charAt(i);
				if (c == PART_MARK) {
					int end = sql.indexOf(PART_MARK, i + 1);
					QueryPart part = parts.get(Integer.parseInt(sql.substring(i + 1, end)));
					query.append(part.getSQL());
					bindings.addAll(part.getBindings());
					i = end;
					continue;
				}
				if (c == '\'') {
					inLiteral = !inLiteral;
				} else if (c == '?' && !inLiteral && nextCallerBinding < callerBindings.length) {
					bindings.add(callerBindings[nextCallerBinding++]);
				}
				query.append(c);
			}
			bindings.addAll(Arrays.asList(callerBindings).subList(nextCallerBinding, callerBindings.length));
			return new SimpleViewQuery(query.toString(), bindings.toArray());
		}

        @Override
        public String resolvePlaceholder(String placeholderName) {

        	/*
        	 * Get the value for the specified placeholder name, add it to the list
        	 * of bindings and return the sql part only.
        	 */
            Object resolvedValue = properties.get(placeholderName);
            // A null result signals an unresolved placeholder to the placeholder replacement.
            if (resolvedValue == null) {
            	return null;
            } else if (resolvedValue instanceof String) {
            	return (String)resolvedValue;
            } else if (resolvedValue instanceof QueryPart) {
            	// A query part contributes its bindings as well as its SQL text, so its bind
            	// markers keep their values; with bindings it is marked until they are ordered.
            	QueryPart part = (QueryPart)resolvedValue;
            	if (part.getBindings().isEmpty()) {
            		return part.getSQL();
            	}
            	parts.add(part);
            	return PART_MARK + Integer.toString(parts.size() - 1) + PART_MARK;
            } else {
                return String.valueOf(resolvedValue);
            }
        }

    };

}
