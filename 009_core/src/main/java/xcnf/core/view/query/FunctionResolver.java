package xcnf.core.view.query;

import com.google.common.base.Functions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * Resolves column-relative functions contained in passed view queries and returns
 * resolved query.
 */
final class FunctionResolver {

	/**
	 * Matches "$name" or "$name(args)"; inside the parentheses a closing parenthesis or quote ends
	 * the arguments unless it sits within a double-quoted string, e.g. $f("a)b", c).
	 */
	final static String FUNCTION_REGEX = "\\$(\\w+)(\\s*\\((([^\"\\)]|\"[^\"]*\")*)\\))?";

	private final static Pattern FUNCTION_PATTERN = Pattern.compile(FUNCTION_REGEX);
	private final static int FUNCTION_PATTERN_NAME_GROUP = 1;
	/**
	 * Group 3 holds the argument text without the parentheses; group 2 is the optional
	 * parenthesised part.
	 */
	private final static int FUNCTION_PATTERN_ARGUMENTS_GROUP = 3;

	/**
	 * Splits on a comma only when an even number of double quotes follows it, so commas inside
	 * quoted arguments stay part of their argument.
	 */
	private final static Pattern REGEX_PATTERN_TO_SPLIT_COMMA_SEPARATED_STRING_BUT_IGNORING_COMMAS_IN_QUOTES =
				Pattern.compile("[,](?=([^\"]*\"[^\"]*\")*[^\"]*$)");

	final ViewContext viewContext;
	final Optional<ViewModel> viewModel;
	final Map<String, FunctionAnnotation> functions;

	private FunctionResolver(ViewContext viewContext, ViewModel viewModel, List<Annotation> annotations) {
		this.viewContext = viewContext;
		this.viewModel = Optional.ofNullable(viewModel);
		// Collectors.toMap throws IllegalStateException when two FUNCTION annotations share a
		// name.
		functions = Objects.requireNonNull(annotations).stream()
				.filter(annotation -> Annotation.Type.FUNCTION == annotation.getType())
				.map(FunctionAnnotation.class::cast)
				.collect(Collectors.toMap(FunctionAnnotation::getName, Functions.identity()));
	}

	/**
	 * Returns a function resolver based upon the passed view context and annotations
	 * without an associated view model.
	 *
	 * @param viewContext the view context
	 * @param annotations the annotations
	 * @return see description
	 */
	static FunctionResolver of(ViewContext viewContext, List<Annotation> annotations) {
		return new FunctionResolver(viewContext, null, annotations);
	}

	/**
	 * Returns a function resolver based upon the passed view model as the call of
	 * functions declared with annotations of type {@link Annotation.Type#FUNCTION FUNCTION}
	 * is performed with current context values.
	 *
	 * @param viewModel the view model
	 * @return see description
	 */
	static FunctionResolver of(ViewModel viewModel) {
		return new FunctionResolver(Objects.requireNonNull(viewModel).getViewContext(), viewModel, viewModel.getViewDesc().getAnnotations());
	}

	/**
	 * <p>Resolves all funtion-style invocations contained in the specified query
	 * with actual values of the column context. Query is returned with functions
	 * resolved to their declared values.
	 *
	 * <p>A function invocation is performed iff an annotation of type
	 * {@link Annotation.Type#FUNCTION FUNCTION} for that function is found.
	 *
	 * <p>A function invocation is specified as follows:<br>
	 * <code>$&lt;functionName&gt;</code> or <code>$&lt;functionName&gt;(&lt;arguments&gt;)</code><br>
	 * where the arguments are separated by commas; commas within double quotes do not
	 * separate arguments.
	 *
	 * @param query the SQL query
	 * @return the function-resolved sql query
	 */
	public String resolve(String query) {

		/*
		 * Invoke annotated functions and replace invocations with their returned values.
		 */
		Matcher functionMatcher = FUNCTION_PATTERN.matcher(query);
		Splitter functionArgumentSplitter = Splitter.on(REGEX_PATTERN_TO_SPLIT_COMMA_SEPARATED_STRING_BUT_IGNORING_COMMAS_IN_QUOTES);
		List<Object> invocationResults = new ArrayList<>();
		// Invocations run in the order they appear in the query; an undefined function name or any
		// failed invocation aborts the whole resolution.
		while (functionMatcher.find()) {

			/*
			 * Execute method.
			 */
			String functionName = functionMatcher.group(FUNCTION_PATTERN_NAME_GROUP);
			FunctionAnnotation functionDeclaration = functions.get(functionName);
			if (functionDeclaration == null) {
				throw new IllegalArgumentException("Function $" + functionName + " is not defined.");
			}
			// A call without parentheses yields a null group, treated as an empty argument string;
			// splitting that produces one empty argument, not none.
			String functionArguments = Strings.nullToEmpty(functionMatcher.group(FUNCTION_PATTERN_ARGUMENTS_GROUP));
			Object[] splittedFunctionArguments =
					functionArgumentSplitter.splitToList(functionArguments).stream()
							.map(xcnf.core.util.Strings::trimDoubleQuotesFrom)
							.toArray();
			FunctionInvoker invoker = viewModel.isPresent()
					? FunctionInvoker.of(viewModel.get(), functionDeclaration)
					: FunctionInvoker.of(viewContext, functionDeclaration);
			try {
				// Results are stored as strings; a null result becomes the text "null".
				invocationResults.add(Objects.toString(invoker.invoke(splittedFunctionArguments)));
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException |
					ClassNotFoundException | NoSuchMethodException | SecurityException failure) {
				throw new IllegalArgumentException("Invocation of " + functionName +" failed.", failure);
			}
		}

		/*
		 * Recreate the query string from function invocation results.
		 */
		String resolvedQuery = query;
		// Each pass replaces the first remaining match, so results must line up one to one with
		// the matches found above; a result that itself contains "$word" would be matched by the
		// next pass instead of the following call.
		for (Object invocationResult : invocationResults) {
			// Quoting keeps "$" and backslashes in a result from being read as group references.
			resolvedQuery = FUNCTION_PATTERN.matcher(resolvedQuery).replaceFirst(Matcher.quoteReplacement(Objects.toString(invocationResult)));
		}

		return resolvedQuery;
	}

}
