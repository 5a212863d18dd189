package xcnf.core.view.query;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * Calls the method declared by a {@link FunctionAnnotation} with the arguments written in the
 * query.
 *
 * <p>The method is looked up by its name and the declared parameter types. If the first declared
 * type is {@link ViewModel} or {@link ViewContext}, the current model or context is passed there
 * (a model only when there is one); the query arguments fill the other parameters. A String
 * parameter takes the argument as it is, other types are made from the argument without
 * surrounding blanks by their static {@code valueOf(String)} or a constructor taking a String. An instance method is called on a new
 * instance made by the public no-argument constructor. A null result gives the declared default.
 */
final class FunctionInvoker {

	/**
	 * Arguments for primitive parameters are converted through these wrappers, because int.class
	 * has no valueOf(String). Method.invoke then unboxes the result.
	 */
	private static final Map<String, Class<?>> PRIMITIVES = Map.of(
			"boolean", Boolean.class, "byte", Byte.class, "short", Short.class, "int", Integer.class,
			"long", Long.class, "float", Float.class, "double", Double.class, "char", Character.class);
	/**
	 * Class.forName cannot load primitive type names, so these are resolved here. The lookup is
	 * case-sensitive.
	 */
	private static final Map<String, Class<?>> PRIMITIVE_TYPES = Map.of(
			"boolean", boolean.class, "byte", byte.class, "short", short.class, "int", int.class,
			"long", long.class, "float", float.class, "double", double.class, "char", char.class);

	private final ViewContext viewContext;
	private final ViewModel viewModel;
	private final FunctionAnnotation function;

	private FunctionInvoker(ViewContext viewContext, ViewModel viewModel, FunctionAnnotation function) {
		this.viewContext = viewContext;
		this.viewModel = viewModel;
		this.function = Objects.requireNonNull(function);
	}

	static FunctionInvoker of(ViewModel viewModel, FunctionAnnotation function) {
		return new FunctionInvoker(viewModel.getViewContext(), viewModel, function);
	}

	static FunctionInvoker of(ViewContext viewContext, FunctionAnnotation function) {
		return new FunctionInvoker(viewContext, null, function);
	}

	/**
	 * @param arguments the arguments written in the query, as strings
	 * @return the result of the call, or the declared default if it is null
	 */
	Object invoke(Object[] arguments) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			InstantiationException, ClassNotFoundException, NoSuchMethodException, SecurityException {
		// The thread's context class loader is used, so classes visible to the application are
		// found. Without one, this class's loader is used.
		ClassLoader classLoader = Objects.requireNonNullElse(Thread.currentThread().getContextClassLoader(), FunctionInvoker.class.getClassLoader());
		Class<?> functionClass = Class.forName(function.getClassName(), true, classLoader);
		Class<?>[] parameterTypes = new Class<?>[function.getParameterTypeNames().size()];
		for (int i = 0; i < parameterTypes.length; i++) {
			String typeName = function.getParameterTypeNames().get(i);
			parameterTypes[i] = PRIMITIVE_TYPES.containsKey(typeName) ? PRIMITIVE_TYPES.get(typeName) : Class.forName(typeName, true, classLoader);
		}
		// getMethod finds only public methods, inherited ones included, whose parameter types
		// match exactly.
		Method method = functionClass.getMethod(function.getMethodName(), parameterTypes);

		int contextParameters = 0;
		Object contextArgument = null;
		// ViewModel is checked before ViewContext. An invoker created from a context alone passes
		// null as the model.
		if (parameterTypes.length > 0 && ViewModel.class.isAssignableFrom(parameterTypes[0])) {
			contextParameters = 1;
			contextArgument = viewModel;
		} else if (parameterTypes.length > 0 && ViewContext.class.isAssignableFrom(parameterTypes[0])) {
			contextParameters = 1;
			contextArgument = viewContext;
		}
		// "$f" and "$f()" come with one empty argument, which a function without arguments ignores.
		Object[] queryArguments = parameterTypes.length == contextParameters && arguments.length == 1 && "".equals(arguments[0])
				? new Object[0]
				: arguments;
		// Example: parametertypes {ViewContext, int, String} expects two query arguments, such as
		// "$f(4, x)".
		if (queryArguments.length != parameterTypes.length - contextParameters) {
			throw new IllegalArgumentException("Function " + function.getName() + " expects " + (parameterTypes.length - contextParameters)
					+ " arguments, got " + queryArguments.length + ".");
		}
		Object[] callArguments = new Object[parameterTypes.length];
		if (contextParameters == 1) {
			callArguments[0] = contextArgument;
		}
		for (int i = 0; i < queryArguments.length; i++) {
			String typeName = function.getParameterTypeNames().get(i + contextParameters);
			// Query argument i fills parameter i+1 when a context parameter comes first.
			Class<?> targetType = PRIMITIVES.getOrDefault(typeName, parameterTypes[i + contextParameters]);
			callArguments[i + contextParameters] = convert(queryArguments[i], targetType);
		}

		Object target = null;
		if (!Modifier.isStatic(method.getModifiers())) {
			// A new instance is made for every call. A missing public no-argument constructor
			// raises NoSuchMethodException.
			target = functionClass.getConstructor().newInstance();
		}
		Object result = method.invoke(target, callArguments);
		// Without a declared default, a null result stays null.
		return result != null ? result : function.getDefaultResult().orElse(null);
	}

	private static Object convert(Object argument, Class<?> targetType) throws IllegalAccessException, InvocationTargetException,
			InstantiationException, NoSuchMethodException {
		// null and arguments that already have the target type pass unconverted.
		if (argument == null || targetType.isInstance(argument)) {
			return argument;
		}
		// blanks around an argument, e.g. after the comma in "$f(4, 4)", are no part of a value
		String text = argument.toString().trim();
		// Character has no valueOf(String), so the single character is taken directly.
		if (targetType == Character.class) {
			if (text.length() != 1) {
				throw new IllegalArgumentException("Single character expected: " + text);
			}
			return text.charAt(0);
		}
		try {
			Method valueOf = targetType.getMethod("valueOf", String.class);
			// The static and return-type checks reject a valueOf that is an instance method or
			// returns another type. Integer.valueOf("4") gives 4.
			if (Modifier.isStatic(valueOf.getModifiers()) && targetType.isAssignableFrom(valueOf.getReturnType())) {
				return valueOf.invoke(null, text);
			}
		} catch (NoSuchMethodException noValueOf) {
			// the String constructor is tried next
		}
		// A missing String constructor here raises NoSuchMethodException.
		return targetType.getConstructor(String.class).newInstance(text);
	}
}
