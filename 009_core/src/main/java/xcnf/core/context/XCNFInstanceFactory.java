package xcnf.core.context;

import xcnf.core.util.ClassLoaderUtils;

/**
 * Creates the instances of classes named in the view descriptions (models, panels, editors,
 * updaters, ...) for a {@link ViewContext}.
 */
public class XCNFInstanceFactory implements ViewContextObject {

    /**
     * Creates a new instance of the named class.
     *
     * @param genesisClassLoaderClass the class whose class loader loads the named class.
     * @param className the name of the class.
     * @param designatedClassType the expected type of the new instance.
     * @param constructorParameters the parameters passed to the constructor.
     * @param <T> the expected type.
     * @return the new instance.
     * @throws InstantiationException if the class cannot be instantiated.
     * @throws IllegalAccessException if access to the constructor is denied.
     * @throws ClassNotFoundException if the class cannot be found.
     */
    public <T> T newInstanceOf(
            final Class<?> genesisClassLoaderClass,
            final String className,
            final Class<T> designatedClassType,
            final Object... constructorParameters)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // The class loader of genesisClassLoaderClass, not the caller's, resolves className, so
        // classes visible only to that loader can be named.
        return ClassLoaderUtils.newInstanceOf(genesisClassLoaderClass, className, designatedClassType, constructorParameters);
    }
}
