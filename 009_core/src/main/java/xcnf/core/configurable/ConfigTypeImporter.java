package xcnf.core.configurable;

import java.util.Optional;

import xcnf.core.view.importer.Importer;
import xcnf.core.view.panel.ViewPanel;

/**
 * The kind of importer objects; an importer is created with the view panel it imports into as
 * runtime context.
 */
public final class ConfigTypeImporter extends AbstractConfigType<Importer> {

    public ConfigTypeImporter() {
        super(Importer.class, "Importer", "The class and configuration of the importer of a view.");
    }

    /**
     * @param configType the kind
     * @param viewPanel the panel imported into
     * @param params the import action of the view
     * @return the configured importer, empty if the parameters are no configurable specification
     * @throws ConfigTypeException if the importer can't be created
     */
    public static Optional<Importer> newImporterInstanceFrom(final ConfigTypeImporter configType, final ViewPanel viewPanel,
            final String params) {
        // The view panel is the runtime context, so the importer can reach the panel it imports
        // into. The panel's view context supplies the factory.
        return configType.instantiate(viewPanel, viewPanel.getViewContext(), params);
    }
}
