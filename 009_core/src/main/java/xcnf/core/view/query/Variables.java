package xcnf.core.view.query;

import com.google.common.base.Functions;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public final class Variables {

	/**
	 * Matches exactly "${xcnf.<basename>}", with the basename in word characters, e.g.
	 * "${xcnf.LINK_CONDITION}".
	 */
	private static final String VARIABLE_REGEX = "\\$\\{%s(\\w+)\\}".formatted("xcnf.");

	private static final Pattern VARIABLE_PATTERN = Pattern.compile(VARIABLE_REGEX);
	private static final int VARIABLE_PATTERN_BASENAME_GROUP = 1;

	private Variables() {
	}

	/**
	 * Returns the variable basename of the specified variable name matching
	 * <code>${xcnf.&lt;basename>}</code>.
	 *
	 * @param variable the variable name
	 * @return see description
	 * @throws IllegalArgumentException if not a variable of format <code>${xcnf.&lt;basename>}</code>
	 */
	public static String basenameOf(String variable) {
		Matcher basenameMatcher = VARIABLE_PATTERN.matcher(variable);
		if (basenameMatcher.matches()) {
			return basenameMatcher.group(VARIABLE_PATTERN_BASENAME_GROUP);
		}
		throw new IllegalArgumentException("Not a ${%s<basename>}-style variable: %s".formatted("xcnf.", variable));
	}

	/**
	 * Returns the variable name of the specified annotation type if any, else {@code null}.
	 *
	 * @param type the annotation type
	 * @return see description
	 */
	public static String variableNameOf(Annotation.Type type) {
		Optional<String> basename = variableBasenameOf(type);
		if (!basename.isPresent()) {
			return null;
		}
		return variableNameOf(basename.get());
	}

	/**
	 * Returns the variable basename from the specified annotation type.
	 *
	 * @param type the annotation type
	 * @return see description
	 */
	static Optional<String> variableBasenameOf(Annotation.Type type) {
		return switch (type) {
			// The basename is the annotation constant without its "NO_" prefix, e.g.
			// NO_ROWNUM_LIMIT gives "ROWNUM_LIMIT".
			case NO_ADDITIONAL_WHERE_CONDITIONS, NO_LINK_CONDITION, NO_ROWNUM_LIMIT -> Optional.of(type.name().substring("NO_".length()));
			default -> Optional.empty();
		};
	}

	/**
	 * Returns the surrounded variable name from the specified variable basename.
	 *
	 * @param internalName the variable basename
	 * @return see description
	 */
	private static String variableNameOf(String internalName) {
		return new StringBuilder()
				.append('$')
				.append('{')
				.append("xcnf.")
				.append(internalName)
				.append('}')
				.toString();
	}

	/**
	 * Converts the passed annotation to the corresponding variable.
	 *
	 * @param annotation
	 *            the annotation to convert
	 * @return the variable
	 */
	private static Optional<AbstractVariable> variableOf(Annotation annotation) {
		return switch (annotation.getType()) {
			case NO_ADDITIONAL_WHERE_CONDITIONS -> Optional.of(new AdditionalWhereConditionsVariable());
			case NO_LINK_CONDITION -> Optional.of(new LinkConditionVariable());
			case NO_ROWNUM_LIMIT -> Optional.of(new RownumLimitVariable());
			// Only parameter annotations carry data into their variable; the other variables need
			// only their type.
			case PARAMETER -> Optional.of(new ParameterVariable((ParameterAnnotation)annotation));
			default -> Optional.empty();
		};
	}

	/**
	 * <p>Returns the evaluated default value of the passed variable if any, else
	 * {@code null}. The default value is evaluated by the datasource of the view descriptor
	 * of passed context.
	 *
	 * @param ctx
	 *            the context to get the datasource from
	 * @param variable
	 *            the variable to get the default value from
	 * @return the evaluated default value or {@code null}
	 * @throws SQLException
	 *             if SQL evaluation fails
	 */
	@Deprecated
	public static Object evaluateDefaultValue(ViewContext ctx, Variable variable) throws SQLException {
		// The default is inserted as raw SQL and evaluated with a single-row select; the variable
		// type picks the result class, with Object for any other type.
		String sql = "select " + variable.getDefault() + " from dual";
		if (String.class.equals(variable.getType())) {
			return SqlExecutor.selectSingleValue(ctx, sql, String.class);
		} else if (Integer.class.equals(variable.getType())) {
			return SqlExecutor.selectSingleValue(ctx, sql, Integer.class);
		} else if (Long.class.equals(variable.getType())) {
			return SqlExecutor.selectSingleValue(ctx, sql, Long.class);
		} else if (Date.class.equals(variable.getType())) {
			return SqlExecutor.selectSingleValue(ctx, sql, Date.class);
		}
		return SqlExecutor.selectSingleValue(ctx, sql, Object.class);
	}

	/**
	 * Creates a map of {@link Variable} according to the passed annotations.
	 *
	 * @param annotations
	 *            the {@link Annotation} annotations to extract variables from
	 *
	 * @return returns a map of variables by internal variable names
	 */
	public static Map<String, Variable> variableMapOf(List<Annotation> annotations) {
		// Annotations without a variable are skipped; two variables of the same name make toMap
		// throw IllegalStateException.
		final Map<String, Variable> variableMap =
				annotations
						.stream()
						.map(Variables::variableOf)
						.filter(Optional::isPresent)
						.map(Optional::get)
						.collect(Collectors.toMap(Variable::getName, Functions.identity()));
		// The row limit variable is always added and must not clash with a name already produced
		// from the annotations.
		if (variableMap.put(RowLimitVariable.instance().getName(), RowLimitVariable.instance()) != null) {
			throw new IllegalStateException("Duplicate variable '%s' encountered.".formatted(RowLimitVariable.instance().getName()));
		}
		return variableMap;
	}

}
