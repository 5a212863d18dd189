/*
 * Marks which linked master rows of a satellite own some detail row. setMasterIndex must run
 * first: it takes the link positions, detail positions and key tuples, and resets one mark per
 * tuple; findMasterLink then runs per detail row.
 */
package xcnf.core.view.link;

import java.util.Objects;

/**
 * Matches detail rows against the key tuples of the master rows of a {@link ViewSatellite}.
 */
public final class SimpleSatelliteLink implements SatelliteLink {

    private final ViewSatellite satellite;
    /**
     * Empty until setMasterIndex, so earlier calls mark nothing.
     */
    private int[] masterLinkIndex = new int[0];
    private int[] detailIndex = new int[0];
    private Object[][] keys = new Object[0][];
    private boolean[] found = new boolean[0];

    public SimpleSatelliteLink(ViewSatellite satellite) {
        this.satellite = satellite;
    }

    @Override
    public void setMasterIndex() {
        masterLinkIndex = satellite.getMasterLinkIndex();
        int[] detail = satellite.getDetailModel().getDetailIndex();
        detailIndex = detail == null ? new int[0] : detail;
        Object[][] satelliteKeys = satellite.getKeys();
        keys = satelliteKeys == null ? new Object[0][] : satelliteKeys;
        found = new boolean[keys.length];
    }

    @Override
    public void findMasterLink(Object[] detailRow) {
        for (int link = 0; link < keys.length; link++) {
            // Set marks are skipped and stay set until the next setMasterIndex.
            if (!found[link] && matches(keys[link], detailRow)) {
                found[link] = true;
            }
        }
    }

    /**
     * Pairs with a negative or out-of-range position are skipped; no usable pair means no match.
     * Example: masterLinkIndex {1,-1}, detailIndex {3,0} compares only keyTuple[1] with
     * detailRow[3].
     */
    private boolean matches(Object[] keyTuple, Object[] detailRow) {
        if (keyTuple == null) {
            return false;
        }
        boolean anyKey = false;
        for (int k = 0; k < masterLinkIndex.length && k < detailIndex.length; k++) {
            int keyPos = masterLinkIndex[k];
            if (keyPos < 0 || keyPos >= keyTuple.length || detailIndex[k] < 0) {
                continue;
            }
            anyKey = true;
            if (!Objects.equals(keyTuple[keyPos], detailRow[detailIndex[k]])) {
                return false;
            }
        }
        return anyKey;
    }

    @Override
    public boolean[] getFoundIndizes() {
        // A copy, so callers can't change the marks.
        return found.clone();
    }
}
