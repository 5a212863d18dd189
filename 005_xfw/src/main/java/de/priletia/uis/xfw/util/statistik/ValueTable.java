/*
 * Maps integer positions, such as sample sizes, to tabulated values stored at evenly spaced
 * positions from mMinPos onward. Between neighbouring entries it interpolates linearly when the
 * step exceeds one.
 */
package de.priletia.uis.xfw.util.statistik;

public class ValueTable {
    private final double[] mValues;
    public final int mMinPos;
    public final int mMaxPos;
    private final int mStep;

    public ValueTable(int min, int step, double[] values) {
        mValues = values;
        mMinPos =  min;
        mStep = step;
        mMaxPos = min + (values.length - 1) * mStep;
    }

    public double getValue(int pos) {
        if (mStep == 1)
            return mValues[pos - mMinPos];

        // With min 10, step 5 and pos 12, fieldK is 0 and restK is 2, giving v0 + (v1 - v0) / 5 *
        // 2.
        int fieldK = (pos - mMinPos) / mStep;
        int restK = (pos - mMinPos) % mStep;
        if (restK == 0)
            // genauer Stichprobenumfang vorhanden
            return mValues[fieldK];
        else {
            // linear interpolieren
            return mValues[fieldK] + ((mValues[fieldK + 1] - mValues[fieldK]) / mStep * restK);
        }
    }
}
