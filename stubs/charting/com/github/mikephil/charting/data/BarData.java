// Stand-in for the chart library com.github.mikephil.charting, written from the app's calls.
// It keeps what it is given but does not draw.

package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    private float m_barWidth = 0.85f;

    public BarData() {
    }

    /** Bar width in x units. */
    public void setBarWidth(float width) {
        m_barWidth = width;
    }

    public float getBarWidth() {
        return m_barWidth;
    }

    /** Width of one group of side-by-side bars, one bar per data set. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return (m_barWidth + barSpace) * getDataSetCount() + groupSpace;
    }

    /**
     * Moves the entries into groups: the i-th entry of every data set goes into group i, which
     * starts at fromX + i * groupWidth. Inside a group each bar is centred in its barWidth +
     * barSpace slot, after half of the group space.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        float groupWidth = getGroupWidth(groupSpace, barSpace);

        int maxCount = 0;
        for (BarDataSet set : getDataSets()) {
            maxCount = Math.max(maxCount, set.getEntryCount());
        }

        for (int i = 0; i < maxCount; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;

            for (BarDataSet set : getDataSets()) {
                x += barSpace / 2f + m_barWidth / 2f;

                if (i < set.getEntryCount()) {
                    set.getEntryForIndex(i).setX(x);
                }

                x += m_barWidth / 2f + barSpace / 2f;
            }
        }
    }
}
