package xcnf.core.configurable;

import xcnf.core.view.column.SelectorDesc;

/**
 * The kind of Selector objects: a selector of a view.
 */
public final class ConfigTypeSelectorDesc extends AbstractConfigType<SelectorDesc> {

    public ConfigTypeSelectorDesc() {
        // Specifications of this kind must name a SelectorDesc class.
        super(SelectorDesc.class, "Selector", "The class and configuration of a selector of a view.");
    }
}
