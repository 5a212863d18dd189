package xcnf.core.view.form.builder;

import java.util.ArrayList;
import java.util.List;

/**
 * The nets of keys ({@link NetSource}) of a form, in the order their elements were read; a key
 * element refers to its net by this index.
 */
final class NetSourceDesc {

    /**
     * The position in this list is the index a key element stores; removing a net moves all later
     * nets down by one.
     */
    private final List<NetSource> netSources = new ArrayList<>();

    /** @return the nets, null if the form has none */
    NetSource[] getNetSources() {
        // With no nets the result is null, not an empty array.
        return netSources.isEmpty() ? null : netSources.toArray(NetSource[]::new);
    }

    /** @return the index of the added net */
    int addNetSource(NetSource netSource) {
        netSources.add(netSource);
        return netSources.size() - 1;
    }

    void removeNetSource(NetSource netSource) {
        // Removes the first equal entry only; does nothing if the net is not in the list.
        netSources.remove(netSource);
    }

    /**
     * @return the net of the index
     * @throws IllegalArgumentException if the form has no such net
     */
    NetSource get(int index) {
        if (index < 0 || index >= netSources.size()) {
            throw new IllegalArgumentException("no net of keys " + index + " in form");
        }
        return netSources.get(index);
    }
}
