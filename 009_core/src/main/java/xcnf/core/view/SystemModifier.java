package xcnf.core.view;

import java.util.HashMap;
import java.util.Map;

import xcnf.core.context.ViewContext;

/**
 * The modifier an application sets as {@code ViewModelGenerator.systemModifier}: it applies the
 * modifier registered for the name of a view to every description of that view.
 */
public abstract class SystemModifier implements ViewDescModifier {

    /**
     * The modifier of a view.
     *
     * @param viewName the name of the view.
     * @param modifier the modifier.
     */
    public record ModDesc(String viewName, ViewDescModifier modifier) {
    }

    /**
     * Keyed by exact view name.
     */
    private final Map<String, ViewDescModifier> modifiers = new HashMap<>();

    /**
     * Registers the modifiers; a later one for the same view replaces an earlier one.
     */
    protected final void init(final ModDesc[] modDescs) {
        for (ModDesc modDesc : modDescs) {
            // A later entry for the same name replaces an earlier one. A null array throws
            // NullPointerException.
            modifiers.put(modDesc.viewName(), modDesc.modifier());
        }
    }

    @Override
    public void modifyViewDesc(final ViewContext ctx, final ViewDesc viewDesc) {
        final ViewDescModifier modifier = modifiers.get(viewDesc.getViewName());
        // Views without a registered modifier are left unchanged.
        if (modifier != null) {
            modifier.modifyViewDesc(ctx, viewDesc);
        }
    }
}
