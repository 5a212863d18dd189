package xcnf.core.view.form.builder;

import java.util.ArrayList;
import java.util.List;

/**
 * The numbering of the nets of keys while a form description is written: a net gets the next
 * number when it is written first; key elements refer to their net by it.
 */
final class RdNetSourceDesc {

    private final List<NetSource> written = new ArrayList<>();

    /** Starts a new description. */
    void reset() {
        written.clear();
    }

    /**
     * @return the number of the net, a new one if it was not written yet
     */
    int indexOf(NetSource netSource) {
        // Nets are matched with equals. Numbers count from 0 in the order first asked, so the
        // third new net gets 2.
        int index = written.indexOf(netSource);
        if (index == -1) {
            written.add(netSource);
            index = written.size() - 1;
        }
        return index;
    }
}
