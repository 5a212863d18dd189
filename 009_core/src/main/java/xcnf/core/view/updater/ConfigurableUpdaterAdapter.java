package xcnf.core.view.updater;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import xcnf.core.context.ViewContext;

/**
 * An {@link UpdaterAdapter} that can also be configured by a JSON configuration of its annotated
 * fields instead of parameters.
 */
public abstract class ConfigurableUpdaterAdapter extends UpdaterAdapter implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
}
