package xcnf.core.view.generator;

import java.util.Arrays;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextObject;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescModifier;

/**
 * Cache of the view descriptions and links of a view context, read from the XCNF tables. A view
 * description is cached per layout context and per access and layout profile; callers get copies,
 * which they may change.
 */
public final class ViewCache implements ViewContextObject {

    /**
     * Equality covers all four fields, so a description loaded for one layout context or profile
     * is never handed out for another.
     */
    private record Key(String viewName, String layoutContext, String accessProfile, String layoutProfile) {
    }

    private final Map<Key, ViewDesc> viewDescs = new ConcurrentHashMap<>();

    private final Map<String, LinkDesc[]> linkDescs = new ConcurrentHashMap<>();

    private final ViewContext viewContext;

    /**
     * @param viewContext the context whose tables the links are read from.
     */
    public ViewCache(final ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    /**
     * Makes the description of a view for the current profiles of the context.
     *
     * @param ctx the context.
     * @param viewName the name of the view.
     * @param viewDescModifier changes the description, may be {@code null}.
     * @param layoutContext the layout context, "*" for the layout of all contexts.
     * @param readOnly whether the view is shown read only.
     * @return a copy of the cached description.
     * @throws ViewGeneratorException if the view is not defined or cannot be read.
     */
    public ViewDesc makeViewDesc(final ViewContext ctx, final String viewName, final ViewDescModifier viewDescModifier,
            final String layoutContext, final boolean readOnly) throws ViewGeneratorException {
        // The profiles are read from the context on every call, so after a profile change the
        // lookup misses instead of returning a description for the old profiles.
        final Key key = new Key(viewName, layoutContext, ViewContexts.getAccessProfileFor(ctx), ViewContexts.getLayoutProfileFor(ctx));
        ViewDesc cached = viewDescs.get(key);
        try {
            if (cached == null) {
                // loaded outside the map, since loading may generate the models of other views
                final ViewDesc loaded = ViewDesc.load(ctx, viewName, layoutContext);
                // When two threads load the same key, putIfAbsent keeps the first stored
                // description and the other thread takes that one. putIfAbsent returns null when
                // this thread's value was stored.
                cached = Objects.requireNonNullElse(viewDescs.putIfAbsent(key, loaded), loaded);
            }
        } catch (NoSuchElementException failure) {
            // This catch must stay before the RuntimeException catch, which would otherwise take
            // undefined views too. Only loading is wrapped; failures of cloning or of the modifier
            // pass through unchanged.
            throw new ViewGeneratorException("view " + viewName + " is not defined", failure);
        } catch (RuntimeException failure) {
            throw new ViewGeneratorException("can't read view " + viewName, failure);
        }
        // The cached description is cloned before setEditable and the modifier run, so callers
        // never change the shared instance.
        final ViewDesc viewDesc = cached.makeClone(ctx);
        if (readOnly) {
            viewDesc.setEditable(false);
        }
        if (viewDescModifier != null) {
            viewDescModifier.modifyViewDesc(ctx, viewDesc);
        }
        return viewDesc;
    }

    /**
     * Makes the links of a view that are visible with a STATUS mask.
     *
     * @param viewName the name of the master view.
     * @param linkMask the STATUS bits that hide a link; -1 leaves only the links without status.
     * @return copies of the links in pane order.
     */
    public LinkDesc[] makeLinkDescsClone(final String viewName, final int linkMask) {
        LinkDesc[] cached = linkDescs.get(viewName);
        if (cached == null) {
            final LinkDesc[] loaded = LinkDesc.makeLinkDescs(viewContext, viewName);
            // Same first-stored-wins rule as for descriptions. Links are keyed by view name only,
            // not by profile.
            cached = Objects.requireNonNullElse(linkDescs.putIfAbsent(viewName, loaded), loaded);
        }
        // A link stays when none of its status bits is in the mask. Mask 0 keeps all links, and -1
        // keeps only status 0. For example, status 4 with mask 6 is hidden, and with mask 1 it
        // stays.
        return Arrays.stream(cached)
                .filter(linkDesc -> (linkDesc.status & linkMask) == 0)
                .map(LinkDesc::makeClone)
                .toArray(LinkDesc[]::new);
    }

    /**
     * Makes the links of a view that are visible with a STATUS mask, changed by a modifier.
     *
     * @param viewName the name of the master view.
     * @param linkMask the STATUS bits that hide a link.
     * @param linkDescModifier changes the links, may be {@code null}; links it renames to
     *            {@link LinkDescModifier#MARK_DELETED_LINK_NAME} are left out.
     * @return copies of the links in pane order.
     */
    public LinkDesc[] makeLinkDescsClone(final String viewName, final int linkMask, final LinkDescModifier linkDescModifier) {
        final LinkDesc[] clones = makeLinkDescsClone(viewName, linkMask);
        if (linkDescModifier == null) {
            return clones;
        }
        linkDescModifier.modifyLinkDescs(viewName, clones);
        // The modifier works on the clones, so deleted marks never reach the cache.
        return Arrays.stream(clones)
                .filter(linkDesc -> !LinkDescModifier.MARK_DELETED_LINK_NAME.equals(linkDesc.linkName))
                .toArray(LinkDesc[]::new);
    }

    /**
     * Forgets the cached description and links of a view, e.g. after its layout was saved.
     *
     * @param viewName the name of the view.
     */
    public void invalidate(final String viewName) {
        // Removes the view's descriptions for every layout context and profile.
        viewDescs.keySet().removeIf(key -> Objects.equals(key.viewName(), viewName));
        linkDescs.remove(viewName);
    }

    /**
     * Forgets everything, e.g. after the profiles changed.
     */
    public void clear() {
        viewDescs.clear();
        linkDescs.clear();
    }
}
