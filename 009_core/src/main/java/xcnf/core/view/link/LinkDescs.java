package xcnf.core.view.link;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import xcnf.core.view.panel.ViewPanel;

/**
 * Lookup of link descriptions by link name.
 */
public final class LinkDescs {

    private LinkDescs() {
    }

    /**
     * The link of the given name among the links of the panel's view.
     */
    public static Optional<LinkDesc> getOptionalLinkDesc(ViewPanel viewPanel, String linkName) {
        return getOptionalLinkDesc(viewPanel.getLinkDescs(), linkName);
    }

    /**
     * The link of the given name; null or missing links give an empty result.
     */
    public static Optional<LinkDesc> getOptionalLinkDesc(LinkDesc[] linkDescs, String linkName) {
        // A null array gives an empty result rather than an exception.
        if (linkDescs == null) {
            return Optional.empty();
        }
        // Null entries are skipped; with duplicate names the first wins, and a null name finds a
        // link whose name is null.
        return Arrays.stream(linkDescs)
                .filter(Objects::nonNull)
                .filter(linkDesc -> Objects.equals(linkDesc.linkName, linkName))
                .findFirst();
    }

    /**
     * The link of the given name among the links of the panel's view.
     *
     * @throws IllegalArgumentException if the view has no such link
     */
    public static LinkDesc getLinkDesc(ViewPanel viewPanel, String linkName) {
        return getOptionalLinkDesc(viewPanel, linkName).orElseThrow(
                () -> new IllegalArgumentException("no link '" + linkName + "' in view " + viewPanel.getViewName()));
    }

    /**
     * The link of the given name among the given links.
     *
     * @throws IllegalArgumentException if there is no such link
     */
    public static LinkDesc getlLinkDesc(LinkDesc[] linkDescs, String linkName) {
        // The message names only the link, as no view is known here.
        return getOptionalLinkDesc(linkDescs, linkName).orElseThrow(
                () -> new IllegalArgumentException("no link '" + linkName + "'"));
    }
}
