/*
 * An immutable axis-aligned rectangle held in four public final fields. The constructor sorts each
 * axis, so xMin ≤ xMax and yMin ≤ yMax hold no matter which order the corners are passed in. The
 * getters, width, height, hashing and equality all read those four fields directly.
 */
package de.priletia.uis.xfw.service;

public class BoundingBox {

    public final double xMin;

    public final double yMin;

    public final double xMax;

    public final double yMax;

    public BoundingBox(final double xMin, final double yMin, final double xMax, final double yMax) {
        super();

        // Reversed bounds are swapped rather than rejected. For example, new BoundingBox(5, 0, 2,
        // 1) stores xMin 2 and xMax 5.
        if (xMin <= xMax) {
            this.xMin = xMin;
            this.xMax = xMax;
        } else {
            this.xMin = xMax;
            this.xMax = xMin;
        }

        if (yMin <= yMax) {
            this.yMin = yMin;
            this.yMax = yMax;
        } else {
            this.yMin = yMax;
            this.yMax = yMin;
        }
    }

    public final double getMinX() {
        return xMin;
    }

    public final double getMinY() {
        return yMin;
    }

    public final double getMaxX() {
        return xMax;
    }

    public final double getMaxY() {
        return yMax;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Bounding box: [(X:").append(xMin).append("; Y:").append(yMin).append(") ");
        sb.append("(X:").append(xMax).append("; Y:").append(yMax).append(")");
        sb.append("]");
        return sb.toString();
    }

    public double getWidth() {
        // The constructor has already ordered the bounds, so a box from (5, 0, 2, 1) gives a width
        // of 5 − 2 = 3.
        return Math.abs(xMax - xMin);
    }

    public double getHeight() {
        return Math.abs(yMax - yMin);
    }

    /**
     * Each field's long bit pattern is folded to an int by XOR-ing its high and low halves, then
     * mixed into the result with the usual multiply-by-31 chain.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(xMax);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(xMin);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(yMax);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(yMin);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false here without a separate
        // check.
        if (!(obj instanceof BoundingBox)) {
            return false;
        }
        final BoundingBox bbox = (BoundingBox) obj;
        // Two boxes match when all four sorted bounds are equal, so boxes built from swapped
        // corners compare equal.
        return (this.xMin == bbox.xMin) && (this.yMin == bbox.yMin)
            && (this.xMax == bbox.xMax) && (this.yMax == bbox.yMax);
    }

}
