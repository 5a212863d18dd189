package xcnf.core.configurable;

import java.util.Optional;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.value.generator.ValueGenerator;

/**
 * The kind of value generator objects; a value generator is created with its column description
 * as runtime context.
 */
public final class ConfigTypeValueGenerator extends AbstractConfigType<ValueGenerator> {

    public ConfigTypeValueGenerator() {
        super(ValueGenerator.class, "Value generator", "The class and configuration of the generator of a column's values.");
    }

    /**
     * @param configType the kind
     * @param columnDesc the column the values are generated for
     * @param params the init or update parameters of the column
     * @return the configured generator, empty if the parameters are no configurable specification
     * @throws ConfigTypeException if the generator can't be created
     */
    public static Optional<ValueGenerator> newValueGeneratorInstanceFrom(final ConfigTypeValueGenerator configType,
            final AbstractColumnDesc columnDesc, final String params) {
        // The column description is the runtime context, and its view context supplies the
        // factory. The same kind serves both the init and the update parameters of the column.
        return configType.instantiate(columnDesc, columnDesc.getViewContext(), params);
    }
}
