package xcnf.core.configurable;

import xcnf.core.view.creator.Creator;

/**
 * The kind of Creator objects: creates new rows of a view.
 */
public final class ConfigTypeCreator extends AbstractConfigType<Creator> {

    /**
     * Specifications of this kind must name a Creator class.
     */
    public ConfigTypeCreator() {
        super(Creator.class, "Creator", "The class and configuration of creates new rows of a view.");
    }
}
