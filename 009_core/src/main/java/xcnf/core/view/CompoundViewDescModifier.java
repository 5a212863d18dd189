package xcnf.core.view;

import java.util.List;

import xcnf.core.context.ViewContext;

/**
 * Applies several view modifiers one after the other.
 */
public final class CompoundViewDescModifier implements ViewDescModifier {

    private final List<ViewDescModifier> modifiers;

    private CompoundViewDescModifier(final List<ViewDescModifier> modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * @param modifiers the modifiers in the order they are applied.
     * @return the compound modifier.
     */
    public static CompoundViewDescModifier of(final ViewDescModifier... modifiers) {
        // List.of copies the array, so later changes to it have no effect. It throws
        // NullPointerException for a null modifier.
        return new CompoundViewDescModifier(List.of(modifiers));
    }

    @Override
    public void modifyViewDesc(final ViewContext ctx, final ViewDesc viewDesc) {
        // Each modifier sees the changes of the earlier ones. An exception stops the rest and
        // keeps the earlier changes.
        for (ViewDescModifier modifier : modifiers) {
            modifier.modifyViewDesc(ctx, viewDesc);
        }
    }
}
