package xcnf.core.configurable;

import xcnf.core.view.model.ViewModel;

/**
 * The kind of View model objects: the model of a view.
 */
public final class ConfigTypeViewModel extends AbstractConfigType<ViewModel> {

    public ConfigTypeViewModel() {
        // Specifications of this kind must name a ViewModel class.
        super(ViewModel.class, "View model", "The class and configuration of the model of a view.");
    }
}
