package xcnf.core.view.form.builder;

import java.io.IOException;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.query.Condition;

/**
 * The options of the mask builder (view XF_OPTIONS: the kind of element to add, grid shown,
 * layout locked): one row kept in memory while the builder is open.
 */
public final class OptionsModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    @ConfigurableConstructor
    public OptionsModel(
            @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
        super(viewContext);
    }

    /** The options are not read from a table: their rows stay as they are. */
    @Override
    public void refresh(Condition whereTerm) throws IOException {
        // No reload: listeners are told the data changed, so views show the row as it is.
        fireTableDataChanged();
    }

    /** Takes the options as they are as saved; they are not written to a table. */
    @Override
    public void save(boolean commit) {
        // The commit flag plays no part here.
        confirm();
    }
}
