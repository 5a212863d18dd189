package xcnf.core.configurable;

import xcnf.core.view.updater.Updater;

/**
 * The kind of Updater objects: writes the changes of a view.
 */
public final class ConfigTypeUpdater extends AbstractConfigType<Updater> {

    public ConfigTypeUpdater() {
        // Specifications of this kind must name an Updater class.
        super(Updater.class, "Updater", "The class and configuration of writes the changes of a view.");
    }
}
