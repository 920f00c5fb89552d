// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private final float[] m_yVals;

    public BarEntry(float x, float y) {
        super(x, y);
        m_yVals = null;
    }

    /** A stacked bar. The array is kept as given, so changes made through getYVals count. */
    public BarEntry(float x, float[] vals) {
        super(x, 0f);
        m_yVals = vals;
    }

    /** Stacked values, or null for a simple bar. */
    public float[] getYVals() {
        return m_yVals;
    }

    /** For a stacked bar this is always the sum of its values; setY does not change it. */
    @Override
    public float getY() {
        if (m_yVals == null) {
            return super.getY();
        }

        float sum = 0f;
        for (float v : m_yVals) {
            sum += v;
        }
        return sum;
    }
}
