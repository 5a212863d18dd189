/*
 * Lists the supported coordinate reference systems. Each constant carries an EPSG-style name, a
 * numeric SRID, the digit count passed to FWRoundedDouble, and optional per-axis digit limits and
 * a BoundingBox of allowed values. ofSRID maps a number back to its constant, wrap builds rounded
 * values, and checkX and checkY test one coordinate against the box.
 */
package de.priletia.uis.xfw.service;

import de.priletia.uis.fw.util.FWRoundedDouble;

public enum CRS {

    GKZ3("EPSG:31467", 31467, 2, 7, 7,
        new BoundingBox(1000000d, 1000000d, 9999999d, 9999999d)),
    /**
     * GPS uses the three-argument constructor, so it has no box and -1 for both per-axis limits;
     * checkX and checkY therefore accept any value for it.
     */
    GPS("EPSG:4326", 4326, 8),
    UTM("EPSG:25832", 25832, 2, 7, 7,
        new BoundingBox(100000d, 1000000d, 999999d, 9999999d)),
    UTM_MIT_ZONE("EPSG:4647", 4647, 2, 8, 7,
        new BoundingBox(10000000d, 1000000d, 99999999d, 9999999d));

    private final String name;

    private final int srid;

    private final int maxNachkomma;

    private int maxVorkommaX;

    private int maxVorkommaY;

    private BoundingBox box;

    private CRS(final String name, final int srid, final int maxNachkomma) {
        this(name, srid, maxNachkomma, -1, -1, null);
    }

    private CRS(final String name, final int srid, final int maxNachkomma,
        final int maxVorkommaX, final int maxVorkommaY,
        BoundingBox box) {
        this.name = name;
        this.srid = srid;
        this.maxNachkomma = maxNachkomma;
        this.maxVorkommaX = maxVorkommaX;
        this.maxVorkommaY = maxVorkommaY;
        this.box = box;
    }

    /**
     * This is a linear scan over values() that returns null instead of throwing when no constant
     * matches. For example, ofSRID(4326) gives GPS and ofSRID(0) gives null.
     */
    public static CRS ofSRID(final int srid) {
        for (CRS crs : CRS.values()) {
            if (crs.getSRID() == srid) {
                return crs;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getSRID() {
        return srid;
    }

    /**
     * Both wrap overloads hand FWRoundedDouble this constant's maxNachkomma: 8 for GPS and 2 for
     * the other constants.
     */
    public FWRoundedDouble wrap(final Number val) {
        return FWRoundedDouble.adapt(val, maxNachkomma);
    }

    public FWRoundedDouble wrap(final double val) {
        return new FWRoundedDouble(val, maxNachkomma);
    }

    public final int getMaxNachkomma() {
        return maxNachkomma;
    }

    public final int getMaxVorkommaX() {
        return maxVorkommaX;
    }

    public final int getMaxVorkommaY() {
        return maxVorkommaY;
    }

    /**
     * A null value or a missing box counts as valid, and both bounds are inclusive. For UTM, x =
     * 100000 passes and x = 99999 fails.
     */
    public boolean checkX(final Number val) {
        if (val == null || box == null) {
            return true;
        }
        final double v = val.doubleValue();
        return (v >= box.xMin) && (v <= box.xMax);
    }

    public boolean checkY(final Number val) {
        if (val == null || box == null) {
            return true;
        }
        final double v = val.doubleValue();
        return (v >= box.yMin) && (v <= box.yMax);
    }

    public static long UTM_ZONE = 32000000;

}
