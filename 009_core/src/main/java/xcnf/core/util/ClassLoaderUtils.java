package xcnf.core.util;

import com.google.common.primitives.Primitives;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and instantiates the classes named in the view configuration. Configurations may still
 * name classes of the framework by an older package; such names are mapped to the package the
 * class stands in now.
 */
public final class ClassLoaderUtils {

	/** The packages of the framework whose classes are named in configurations. */
	private static final List<String> FRAMEWORK_PACKAGES = List.of(
			"xcnf.core.view.panel", "xcnf.core.view.panel.cmd", "xcnf.core.view.panel.filter",
			"xcnf.core.view.form.pane", "xcnf.core.view.form.builder", "xcnf.core.view.select",
			"xcnf.core.view.column", "xcnf.core.view.column.editor", "xcnf.core.view.column.field",
			"xcnf.core.view.column.renderer", "xcnf.core.view.column.checker", "xcnf.core.view.column.value",
			"xcnf.core.view.column.value.generator", "xcnf.core.view.model", "xcnf.core.view.model.filter",
			"xcnf.core.view.updater", "xcnf.core.view.creator", "xcnf.core.view.validator",
			"xcnf.core.view.modifier", "xcnf.core.view.link", "xcnf.core.view.export", "xcnf.core.view.importer",
			"xcnf.core.view.importer.wizard", "xcnf.core.view.structured", "xcnf.core.view.paster",
			"xcnf.core.diagramm", "xcnf.core.keylist", "xcnf.core.app", "xcnf.core.dip", "xcnf.core.view");

	/**
	 * Caches the resolved name for each trimmed configured name. A name is probed at most once,
	 * even when no package holds it; it then maps to itself.
	 */
	private static final Map<String, String> MAPPED = new ConcurrentHashMap<>();

	private ClassLoaderUtils() {
		// hidden
	}

	private static boolean exists(String className) {
		try {
			// With initialize false, probing runs no static initializers. A class that can't be
			// linked counts as missing.
			Class.forName(className, false, ClassLoaderUtils.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException | LinkageError exc) {
			return false;
		}
	}

	/**
	 * Maps the name of a framework class that moved to another package to its current name.
	 *
	 * @param className a class name from a configuration, may be {@code null}
	 * @return the current name of the class, or the name itself if the class exists under it
	 *         or isn't found in the framework's packages
	 */
	public static String mapLegacyClassNameToDesiredClassName(String className) {
		if (className == null) {
			return null;
		}
		final String trimmed = className.trim();
		if (trimmed.isEmpty()) {
			return trimmed;
		}
		// computeIfAbsent runs the lookup once per name, even when several threads ask at the same
		// time.
		return MAPPED.computeIfAbsent(trimmed, name -> {
			if (exists(name)) {
				return name;
			}
			// A name without a dot makes lastIndexOf return -1, so the whole name is the simple
			// name. For example, a.b.Foo becomes the first <package>.Foo that exists, in the order
			// of FRAMEWORK_PACKAGES.
			final String simpleName = name.substring(name.lastIndexOf('.') + 1);
			for (String frameworkPackage : FRAMEWORK_PACKAGES) {
				final String candidate = frameworkPackage + '.' + simpleName;
				if (exists(candidate)) {
					return candidate;
				}
			}
			return name;
		});
	}

	/**
	 * Creates an instance of a named class.
	 *
	 * @param <T> the expected type
	 * @param genesisClassLoaderClass the class whose class loader loads the named class
	 * @param className the name of the class (a legacy name is mapped)
	 * @param designatedClassType the expected type of the instance
	 * @param constructorParameters the arguments of the constructor
	 * @return the new instance
	 * @throws InstantiationException if the class can't be instantiated, has no fitting
	 *             constructor or isn't of the expected type
	 * @throws IllegalAccessException if the constructor isn't accessible
	 * @throws ClassNotFoundException if there is no such class
	 */
	public static <T> T newInstanceOf(Class<?> genesisClassLoaderClass, String className, Class<T> designatedClassType,
			Object... constructorParameters)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// a class of the platform (e.g. Object) has no class loader of its own that sees the
		// application's classes
		final ClassLoader classLoader = genesisClassLoaderClass == null || genesisClassLoaderClass.getClassLoader() == null
				? ClassLoaderUtils.class.getClassLoader() : genesisClassLoaderClass.getClassLoader();
		// The name is probed with this class's loader while mapping but loaded here with the
		// chosen one. With initialize true, static initializers run now.
		final Class<?> type = Class.forName(mapLegacyClassNameToDesiredClassName(className), true, classLoader);
		// This check comes before any constructor is called, so a class of the wrong type is never
		// instantiated.
		if (!designatedClassType.isAssignableFrom(type)) {
			throw new InstantiationException(type.getName() + " is no " + designatedClassType.getName());
		}
		// A null varargs array, as from passing a sole null, means no arguments.
		final Object[] arguments = constructorParameters == null ? new Object[0] : constructorParameters;
		// The first constructor whose parameters accept the arguments is used. With null arguments
		// several may fit.
		for (Constructor<?> constructor : type.getDeclaredConstructors()) {
			if (fits(constructor.getParameterTypes(), arguments)) {
				try {
					// Non-public constructors are used as well.
					constructor.setAccessible(true);
					return designatedClassType.cast(constructor.newInstance(arguments));
				} catch (InvocationTargetException exc) {
					// The constructor's own exception becomes the cause, so callers can examine
					// it.
					final InstantiationException failure = new InstantiationException(
							"constructor of " + type.getName() + " failed: " + exc.getCause());
					failure.initCause(exc.getCause());
					throw failure;
				}
			}
		}
		throw new InstantiationException("no constructor of " + type.getName() + " for " + arguments.length + " arguments");
	}

	private static boolean fits(Class<?>[] parameterTypes, Object[] arguments) {
		if (parameterTypes.length != arguments.length) {
			return false;
		}
		for (int i = 0; i < parameterTypes.length; i++) {
			final Object argument = arguments[i];
			final Class<?> parameterType = Primitives.wrap(parameterTypes[i]);
			// A null argument fits any parameter except a primitive one. A primitive parameter
			// accepts its wrapper, so int takes an Integer.
			if (argument == null ? parameterTypes[i].isPrimitive() : !parameterType.isInstance(argument)) {
				return false;
			}
		}
		return true;
	}
}
